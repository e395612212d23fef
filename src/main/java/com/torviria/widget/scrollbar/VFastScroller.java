/*
 * Draws a thin rounded scroll thumb over a RecyclerView as an item decoration. The constructor
 * registers it on the list. On every frame, onDrawOver sizes and places the thumb from the list's
 * vertical scroll range, extent and offset. setPadding, setScrollBarEnabled and onScrollChanged
 * change that shared state and invalidate the list so the next draw picks it up.
 */
package com.torviria.widget.scrollbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A scroll thumb drawn over a list along its end edge, inside the given padding. Its position
 * follows the list's scroll offset; a translation (the list springing past its ends) moves it along.
 */
public class VFastScroller extends RecyclerView.ItemDecoration {
    private final RecyclerView mList;
    private final Rect mPadding = new Rect();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Width and minimum height are fixed in dp and turned into pixels once with the display
     * density, e.g. 3 dp at density 2 gives 6 px.
     */
    private final int mThumbWidth;
    private final int mThumbMinHeight;
    private boolean mEnabled = true;
    private float mTranslation;

    VFastScroller(RecyclerView list, Rect padding, int color) {
        mList = list;
        float density = list.getResources().getDisplayMetrics().density;
        mThumbWidth = Math.round(3 * density);
        mThumbMinHeight = Math.round(36 * density);
        mPaint.setColor(color);
        if (padding != null) {
            mPadding.set(padding);
        }
        list.addItemDecoration(this);
    }

    public void setPadding(Rect padding) {
        mPadding.set(padding);
        mList.invalidate();
    }

    public void setScrollBarEnabled(boolean enabled) {
        // Remembering the old flag keeps enabling an already enabled scroller from adding the
        // decoration a second time.
        boolean wasEnabled = mEnabled;
        mEnabled = enabled;
        if (!enabled) {
            mList.removeItemDecoration(this);
        } else if (!wasEnabled) {
            mList.addItemDecoration(this);
        }
        mList.invalidate();
    }

    public void onScrollChanged(float translation) {
        mTranslation = translation;
        mList.invalidate();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int range = parent.computeVerticalScrollRange();
        int extent = parent.computeVerticalScrollExtent();
        // No thumb is drawn when the content fits or no extent is reported; this also keeps range
        // minus extent above zero for the division below.
        if (!mEnabled || range <= extent || extent <= 0) {
            return;
        }
        int top = mPadding.top;
        int track = parent.getHeight() - mPadding.top - mPadding.bottom;
        // The thumb takes the visible share of the track but never less than the minimum: range
        // 2000, extent 500 and track 1000 give 250 px.
        int thumb = Math.max(mThumbMinHeight, track * extent / range);
        // The offset maps linearly onto the free track, with the product taken in long. With the
        // numbers above and offset 750, y is top + 750 * 750 / 1500 = top + 375.
        int y = top + (int) ((long) (track - thumb) * parent.computeVerticalScrollOffset() / (range - extent));
        boolean rtl = parent.getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
        int x = rtl ? mPadding.left : parent.getWidth() - mPadding.right - mThumbWidth;
        // The translation is added after placing, so the thumb moves with the list while it is
        // pulled past its ends.
        y += Math.round(mTranslation);
        c.drawRoundRect(x, y, x + mThumbWidth, y + thumb, mThumbWidth / 2f, mThumbWidth / 2f, mPaint);
    }
}
