package com.torviria.widget.scrollbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/** The kit's NestedScrollView, whose scroll bar the list kit's fast scroller style replaces. */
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
}
