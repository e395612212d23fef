package com.torviria.widget.components.switches;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.torviria.widget.components.progress.VProgressBar;

/**
 * A VMoveBoolButton that can show a loading circle in its place. A user's click reports the new
 * state to the listener once the switch has moved; setChecked and toggle report it only while
 * checked callbacks are on (setCheckedCallBack(true)).
 */
public class VLoadingMoveBoolButton extends FrameLayout {
    /** Told of a change of the switch; onPerformClickCheckedChanged only for a user's click. */
    public interface ComptCheckedChangedListener {
        void onCheckedChanged(View buttonView, boolean isChecked);

        default void onPerformClickCheckedChanged(boolean isChecked) {
        }
    }

    private static boolean sCompatible;

    private final VMoveBoolButton mButton;
    private final ProgressBar mProgressBar;
    private ComptCheckedChangedListener mListener;
    private boolean mCheckedCallBack = true;
    private int mCallbackType;
    private boolean mFollowSystemColor;

    /** Rows made after this use the compatible (VMoveBoolButton) switch. */
    public static void setCompatible(boolean compatible) {
        sCompatible = compatible;
    }

    public VLoadingMoveBoolButton(Context context) {
        this(context, null);
    }

    public VLoadingMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mButton = new VMoveBoolButton(context);
        addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mProgressBar = new VProgressBar(context);
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mButton.setOnBBKCheckedChangeListener((button, checked) -> {
            if (mListener != null) {
                mListener.onCheckedChanged(callbackView(), checked);
                mListener.onPerformClickCheckedChanged(checked);
            }
        });
    }

    private View callbackView() {
        return mCallbackType == 1 ? mButton : this;
    }

    public View getCompatibleMoveBoolButton() {
        return mButton;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public boolean isChecked() {
        return mButton.isChecked();
    }

    public void setChecked(boolean checked) {
        boolean changed = mButton.isChecked() != checked;
        mButton.setChecked(checked);
        if (changed && mCheckedCallBack && mListener != null && mButton.isChecked() == checked) {
            mListener.onCheckedChanged(callbackView(), checked);
        }
    }

    public void toggle() {
        setChecked(!isChecked());
    }

    public void setCheckedCallBack(boolean callBack) {
        mCheckedCallBack = callBack;
    }

    /** 0 reports this view to the listener, 1 the inner switch. */
    public void setCallbackType(int type) {
        mCallbackType = type;
    }

    public void setComptCheckedChangedListener(ComptCheckedChangedListener listener) {
        mListener = listener;
    }

    public void setNotWait(boolean notWait) {
        mButton.setNotWait(notWait);
    }

    public void setOnWaitListener(VMoveBoolButton.OnWaitListener listener) {
        mButton.setOnWaitListener(listener);
    }

    /** Follows the vendor's system accent colour where the ROM offers one. */
    public void enableFollowSystemColor(boolean follow) {
        mFollowSystemColor = follow;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mButton.setEnabled(enabled);
    }

    @Override
    public boolean performClick() {
        return isLoading() ? super.performClick() : mButton.performClick();
    }

    /** Hides the switch behind the loading circle; clicks are ignored until endLoading. */
    public void startLoading() {
        mButton.setLoadingStatu(true);
        mButton.setVisibility(INVISIBLE);
        mProgressBar.setVisibility(VISIBLE);
    }

    public void endLoading() {
        mButton.setLoadingStatu(false);
        mProgressBar.setVisibility(GONE);
        mButton.setVisibility(VISIBLE);
    }

    public boolean isLoading() {
        return mProgressBar.getVisibility() == VISIBLE;
    }
}
