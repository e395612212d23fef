package com.torviria.widget.responsive.grid.controller;

import com.torviria.widget.responsive.GridLayout;
import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;
import com.torviria.widget.responsive.grid.option.GridOp;

import java.util.ArrayList;
import java.util.List;

/**
 * How a view sits in the layout grid at each of five width breakpoints (level 0 min, under 360dp;
 * 1 small, under 600dp; 2 medium, under 840dp; 3 large, under 1200dp; 4 max): the span it takes,
 * an offset, the span of its children, and the grid's columns, gutter and margin (dp). A rule told
 * a width (filter) tells its listeners the GridOp of that width whenever the level changes.
 */
public class GridRule {
    static final int[] BREAKPOINTS_DP = {360, 600, 840, 1200};
    private static final int LEVELS = 5;

    private final String mAdapter;
    private final String mReference;
    private final int mReferenceComponentId;
    private final int[][] mOps;
    private final int[] mColumns;
    private final int[] mGutters;
    private final int[] mMargins;
    private final List<BreakPointChangeListener> mListeners = new ArrayList<>();
    private GridOp mCurrentOp;

    GridRule(Builder b) {
        mAdapter = b.adapter;
        mReference = b.reference;
        mReferenceComponentId = b.referenceComponentId;
        mOps = b.ops;
        mColumns = b.columns;
        mGutters = b.gutters;
        mMargins = b.margins;
    }

    public String getReference() {
        return mReference;
    }

    public int getReferenceComponentId() {
        return mReferenceComponentId;
    }

    public void addBreakPointChangeListener(BreakPointChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** The level of a width in dp. */
    public static int levelOf(float widthDp) {
        int level = 0;
        while (level < BREAKPOINTS_DP.length && widthDp >= BREAKPOINTS_DP[level]) {
            level++;
        }
        return level;
    }

    /** The grid option of each level, at the width last applied (the screen's before any). */
    public List<GridOp> getGridOps() {
        int windowWidthPx = mCurrentOp != null ? mCurrentOp.getGridLayout().getWindowWidth()
                : android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
        List<GridOp> ops = new ArrayList<>();
        for (int level = 0; level < LEVELS; level++) {
            ops.add(opOf(level, windowWidthPx));
        }
        return ops;
    }

    private GridOp opOf(int level, int windowWidthPx) {
        int[] op = mOps[level];
        int columns = mColumns[level];
        int span = op != null && op.length > 0 ? op[0] : columns;
        float childSpan = op != null && op.length > 2 ? op[2] : span;
        GridLayout layout = new GridLayout(windowWidthPx, level, windowWidthPx, columns, mGutters[level],
                mMargins[level], mMargins[level]);
        return new GridOp(level, span, childSpan, layout);
    }

    /** Applies the width: on a new level the listeners get its GridOp. Returns the op in force. */
    public GridOp filter(int windowWidthPx, float density) {
        int level = levelOf(windowWidthPx / density);
        if (mCurrentOp == null || mCurrentOp.getBreakPoint().getLevel() != level
                || mCurrentOp.getGridLayout().getWindowWidth() != windowWidthPx) {
            boolean levelChanged = mCurrentOp == null || mCurrentOp.getBreakPoint().getLevel() != level;
            mCurrentOp = opOf(level, windowWidthPx);
            if (levelChanged) {
                for (BreakPointChangeListener l : new ArrayList<>(mListeners)) {
                    l.onBreakPointChange(mCurrentOp);
                }
            }
        }
        return mCurrentOp;
    }

    public GridOp getCurrentOp() {
        return mCurrentOp;
    }

    public static class Builder {
        private String adapter = "spring";
        private String reference = "window";
        private int referenceComponentId;
        private final int[][] ops = new int[LEVELS][];
        private int[] columns = {4, 4, 8, 12, 12};
        private int[] gutters = {12, 16, 16, 24, 24};
        private int[] margins = {16, 24, 32, 40, 48};

        public Builder adapter(String adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder reference(String reference) {
            this.reference = reference;
            return this;
        }

        public Builder minOp(int... values) {
            ops[0] = values;
            return this;
        }

        public Builder smallOp(int... values) {
            ops[1] = values;
            return this;
        }

        public Builder mediumOp(int... values) {
            ops[2] = values;
            return this;
        }

        public Builder largeOp(int... values) {
            ops[3] = values;
            return this;
        }

        public Builder maxOp(int... values) {
            ops[4] = values;
            return this;
        }

        /** 5 values, one a level; 3 values are small, medium and large (min as small, max as large). */
        private static int[] perLevel(int[] v) {
            return v.length >= LEVELS ? v : new int[]{v[0], v[0], v[1], v[2], v[2]};
        }

        public Builder column(int... values) {
            columns = perLevel(values);
            return this;
        }

        public Builder gutter(int... values) {
            gutters = perLevel(values);
            return this;
        }

        public Builder margin(int... values) {
            margins = perLevel(values);
            return this;
        }

        public GridRule build() {
            return new GridRule(this);
        }
    }
}
