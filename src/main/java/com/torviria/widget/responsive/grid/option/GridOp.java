/*
 * Packs one breakpoint's level, view span, child span and GridLayout into final fields, each
 * number wrapped in its own small holder; the holders' constructors are package-private, so
 * outside this package they are obtained only through GridOp. No field is reassigned after
 * construction, so a changed width needs a new GridOp.
 */
package com.torviria.widget.responsive.grid.option;

import com.torviria.widget.responsive.GridLayout;

/**
 * The grid that applies at one breakpoint: the level, the span a view takes, the span of each
 * child, and the grid's columns, gutter and margin (dp) at the current window width.
 */
public class GridOp {
    private final BreakPoint mBreakPoint;
    private final GridPair mGridPair;
    private final GridChild mGridChild;
    private final GridLayout mGridLayout;

    /**
     * GridRule passes the view span as the child span when a level gives no child value, and the
     * child span is kept as a float.
     */
    public GridOp(int level, int span, float childSpan, GridLayout gridLayout) {
        mBreakPoint = new BreakPoint(level);
        mGridPair = new GridPair(span);
        mGridChild = new GridChild(childSpan);
        mGridLayout = gridLayout;
    }

    public BreakPoint getBreakPoint() {
        return mBreakPoint;
    }

    public GridPair getGridPair() {
        return mGridPair;
    }

    public GridChild getGridChild() {
        return mGridChild;
    }

    public GridLayout getGridLayout() {
        return mGridLayout;
    }

    @Override
    public String toString() {
        // The layout part relies on GridLayout's own toString.
        return "GridOp{level=" + mBreakPoint.getLevel() + ", span=" + mGridPair.getSpan()
                + ", childSpan=" + mGridChild.getChildSpan() + ", layout=" + mGridLayout + "}";
    }

    public static class BreakPoint {
        private final int mLevel;

        BreakPoint(int level) {
            mLevel = level;
        }

        public int getLevel() {
            return mLevel;
        }
    }

    public static class GridPair {
        private final int mSpan;

        GridPair(int span) {
            mSpan = span;
        }

        public int getSpan() {
            return mSpan;
        }
    }

    public static class GridChild {
        private final float mChildSpan;

        GridChild(float childSpan) {
            mChildSpan = childSpan;
        }

        public float getChildSpan() {
            return mChildSpan;
        }
    }
}
