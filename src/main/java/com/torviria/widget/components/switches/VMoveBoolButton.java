package com.torviria.widget.components.switches;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.vivo.vivowidget.BbkMoveBoolButton;

/**
 * The kit's switch: the animated BbkMoveBoolButton with a waiting mode. While waiting (notWait is
 * false and a wait listener is set) a click leaves the switch as it is and asks the listener, which
 * decides whether the change may happen (and may call setNotWait(true)).
 */
public class VMoveBoolButton extends BbkMoveBoolButton {
    /** Asked on a click while the switch waits. */
    public interface OnWaitListener {
        void onWait(VMoveBoolButton button);
    }

    private boolean mNotWait = true;
    private OnWaitListener mOnWaitListener;

    public VMoveBoolButton(Context context) {
        super(context);
    }

    public VMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNotWait(boolean notWait) {
        mNotWait = notWait;
    }

    public void setOnWaitListener(OnWaitListener listener) {
        mOnWaitListener = listener;
    }

    @Override
    public boolean performClick() {
        if (!mNotWait && mOnWaitListener != null && isEnabled()) {
            mOnWaitListener.onWait(this);
            return true;
        }
        return super.performClick();
    }

    /** Describes the switch to accessibility services as a checkable switch in its state. */
    public void setAccessibilityNodeInfo(AccessibilityNodeInfoCompat info) {
        info.setClassName(Switch.class.getName());
        info.setCheckable(true);
        info.setChecked(isChecked());
    }
}
