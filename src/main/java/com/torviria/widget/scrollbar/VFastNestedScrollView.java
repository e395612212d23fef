package com.torviria.widget.scrollbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/** The kit's NestedScrollView with a scroll bar that can be switched on and shown on demand. */
public class VFastNestedScrollView extends NestedScrollView {
    public VFastNestedScrollView(Context context) {
        super(context);
    }

    public VFastNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VFastNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollBarEnabled(boolean enabled) {
        setVerticalScrollBarEnabled(enabled);
    }

    /** Shows the scroll bar now (it fades out again after a while). */
    public void setScrollBarShow(boolean show) {
        if (show) {
            awakenScrollBars();
        }
    }
}
