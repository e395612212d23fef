package com.vivo.handoff.setting.core.base;

import android.view.View;

/**
 * Keeps the views a screen padded for the task bar, so the padding can be taken back.
 */
public class StatusBarHelper {
    private View mPaddedView;
    private int mOriginalBottom;

    /**
     * Pads view's bottom by inset (0 takes the padding back).
     */
    public void padBottom(View view, int inset) {
        if (mPaddedView != view) {
            clear();
            mPaddedView = view;
            mOriginalBottom = view.getPaddingBottom();
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), mOriginalBottom + inset);
    }

    public void clear() {
        if (mPaddedView != null) {
            mPaddedView.setPadding(mPaddedView.getPaddingLeft(), mPaddedView.getPaddingTop(),
                    mPaddedView.getPaddingRight(), mOriginalBottom);
            mPaddedView = null;
        }
    }
}
