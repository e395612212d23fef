/*
 * Item decoration that splits horizontal spacing between grid cells so that every column loses the
 * same width, mirroring left and right for RTL. For GridLayoutManager, each item's insets come
 * from its span index and span size, and edgeSpaceValid chooses whether the outer edges also get a
 * full spacing. Staggered grids get full spacing on both sides, and other layout managers get no
 * offset at all.
 */
package com.torviria.widget.recyclerview;

import android.graphics.Rect;
import android.util.LayoutDirection;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.core.view.ViewCompat;
import androidx.annotation.NonNull;

/**
 * 重新处理recyclerview间隔的问题
 */
public class VGridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean edgeSpaceValid;

    public VGridSpacingItemDecoration(int spanCount, int spacing, boolean edgeSpaceValid) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.edgeSpaceValid = edgeSpaceValid;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int spanSize = gridLayoutManager.getSpanSizeLookup().getSpanSize(index);
            int spanIndex = gridLayoutManager.getSpanSizeLookup().getSpanIndex(index, gridLayoutManager.getSpanCount());
            boolean isRtl = ViewCompat.getLayoutDirection(parent) == LayoutDirection.RTL;
            if(edgeSpaceValid) {
                if (isRtl) {
                    // With edges, spacing 30 and 3 spans, columns 0, 1 and 2 get start/end insets
                    // of 30/10, 20/20 and 10/30, so each cell loses 40 in total.
                    outRect.right = spacing - spanIndex * spacing / spanCount;
                    outRect.left = spacing * (spanIndex + spanSize) / spanCount;

                } else {
                    outRect.left = spacing - spanIndex * spacing / spanCount;
                    outRect.right = spacing * (spanIndex + spanSize) / spanCount;
                }
            }else {
                // Without edges, the same grid gives 0/20, 10/10 and 20/0, so outer columns touch
                // the parent and inner gaps stay 30. Integer division truncates when spacing is
                // not divisible by spanCount.
                int right = spacing  - spacing * (spanIndex + spanSize) / spanCount ;
                if (isRtl) {
                    outRect.right = spanIndex * spacing / spanCount;
                    outRect.left = right;
                } else {
                    outRect.left = spanIndex * spacing / spanCount;
                    outRect.right = right;
                }

            }
        }else if(layoutManager instanceof StaggeredGridLayoutManager) {
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }
}
