/*
 * Reports this layout's own height to a weakly held listener whenever a layout pass changes that
 * height. onLayout compares the new height with the last one and dispatches only when they differ.
 * The listener reference is dropped on detach, so it must be set again after the view is
 * reattached.
 */
package com.vivo.handoff.setting.set.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vivo.easy.logger.L;

import java.lang.ref.WeakReference;

public class HandoffSettingTipLayout extends LinearLayout {

    /**
     * Last height seen. It starts at 0, so a first layout at height 0 dispatches nothing.
     */
    private int height = 0;

    public HandoffSettingTipLayout(Context context) {
        super(context);
    }

    public HandoffSettingTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandoffSettingTipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeightChangeListener(HeightChangeListener listener){
        // Only a weak reference is kept, so the caller must hold the listener itself or callbacks
        // stop once it is collected.
        heightListener = new WeakReference<>(listener);
    }

    private WeakReference<HeightChangeListener> heightListener;


    private void dispatchHeightChanged(int height){
        if(heightListener != null){
            HeightChangeListener listener = heightListener.get();
            if (listener != null) {
                // A listener that throws is logged, and the layout pass continues.
                try {
                    listener.onHeightChanged(height);
                } catch (Exception e) {
                    L.d("HandoffSettingTipLayout", "dispatchOnViewHeightChanged failed; e:%s", e.getMessage());
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        heightListener = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: top 100 and bottom 340 give 240, which is dispatched; a later pass with the
        // same bounds dispatches nothing.
        if (height != (bottom - top)) {
            height = bottom - top;
            dispatchHeightChanged(height);
        }
    }

    public interface HeightChangeListener {
       void onHeightChanged(int height);
    }
}
