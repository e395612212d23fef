/*
 * Collects padding and thumb colour for a list and passes them to VFastScroller, whose constructor
 * attaches the thumb. Each build call creates and attaches another scroller.
 */
package com.torviria.widget.scrollbar;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

/** Builds the VFastScroller of a list. */
public class VFastScrollerBuilder {
    private final RecyclerView mList;
    /**
     * Null by default, in which case the scroller keeps zero padding.
     */
    private Rect mPadding;
    private int mColor = 0x66000000;

    public VFastScrollerBuilder(RecyclerView list) {
        mList = list;
    }

    public VFastScrollerBuilder setPadding(Rect padding) {
        mPadding = padding;
        return this;
    }

    /** The kit's thumb colour (translucent grey). */
    public VFastScrollerBuilder useDefaultStyle() {
        mColor = 0x66000000;
        return this;
    }

    public VFastScroller build() {
        return new VFastScroller(mList, mPadding, mColor);
    }
}
