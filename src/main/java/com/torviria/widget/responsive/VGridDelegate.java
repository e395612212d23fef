/*
 * Computes a grid-based side padding for one view and applies it: a bound GridRule is filtered by
 * the window width (or the view's own width for a component reference), getGridIndent turns the
 * resulting span into a symmetric indent, and refreshViewIndent writes it as padding start and end
 * and tells the listener when it changes. The setters for offset, card style, full column and
 * custom default indent re-apply the indent at once; the other setters only store a value.
 * resetIndent restores the padding captured at construction.
 */
package com.torviria.widget.responsive;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.option.GridOp;

/**
 * The grid container behaviour a view delegates to. With grid indent on, the view's padding start
 * and end become the indent: the window width the grid's columns leave beside the span the view
 * takes (its GridRule's GridOp, or the whole grid without a rule), plus the offset. A custom
 * default indent, when set, takes the place of the computed one.
 */
public class VGridDelegate implements IGridContainer {
    private final View mView;
    private GridRule mGridRule;
    private ResponsiveState mCustomState;
    private final BaseStateManager mBaseStateManager = new BaseStateManager();
    private IGridChangeListener mListener;
    private boolean mGridIndent;
    private boolean mCardStyle;
    private boolean mFullColumn;
    private boolean mSplitScreen;
    private boolean mLeftSplitScreen;
    private boolean mUseDisplayCutout;
    private int mIndentStyle;
    private int mIndentType;
    private int mOffset;
    private int mFoldPageMargin;
    /**
     * Any negative value means no custom indent; 0 or more replaces the computed one.
     */
    private int mCustomDefaultIndent = -1;
    /**
     * The last indent reported to the listener; -1 means none yet, so the next refresh reports.
     */
    private int mAppliedIndent = -1;
    /**
     * Start and end padding at construction time; resetIndent puts these back, so padding set on
     * the view afterwards is lost on reset.
     */
    private final int mOriginalStart;
    private final int mOriginalEnd;

    public VGridDelegate(View view) {
        mView = view;
        mOriginalStart = view.getPaddingStart();
        mOriginalEnd = view.getPaddingEnd();
    }

    public VGridDelegate(View view, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(view);
    }

    /**
     * Order matters: the state manager recomputes its state first, then the rule is re-filtered at
     * the new width, and only then is the indent recomputed from the updated rule.
     */
    public void afterConfigurationChanged(Configuration newConfig) {
        mBaseStateManager.afterConfigurationChanged(newConfig);
        filterBreakPoint(-1, newConfig, getResponsiveState(), null);
        refreshViewIndent();
    }

    private int windowWidth() {
        return mView.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean filterBreakPoint(int breakPoint, Configuration newConfig, ResponsiveState responsiveState, Object obj) {
        if (mGridRule != null) {
            // A component-referenced rule uses the view's width once laid out; before layout
            // (width 0) or for any other reference, the window's pixel width is used. The
            // arguments are not read, and the result is true in every case.
            int width = "component".equals(mGridRule.getReference()) && mView.getWidth() > 0 ? mView.getWidth() : windowWidth();
            mGridRule.filter(width, mView.getResources().getDisplayMetrics().density);
        }
        return true;
    }

    @Override
    public void bindGridRule(GridRule gridRule) {
        // Filtering at once sets the rule's current op and tells its listeners the starting level.
        mGridRule = gridRule;
        filterBreakPoint(-1, null, null, null);
    }

    @Override
    public GridRule getGridRule() {
        return mGridRule;
    }

    @Override
    public ResponsiveState getResponsiveState() {
        // Without a custom state, a new state is built from the context on each call rather than
        // taken from the state manager.
        return mCustomState != null ? mCustomState : ResponsiveCalculate.fromContext(mView.getContext());
    }

    @Override
    public void setCustomResponsiveState(ResponsiveState state) {
        mCustomState = state;
    }

    @Override
    public int getGridIndent() {
        // Precedence: custom default indent first, then full column (offset only), then the
        // computed grid indent.
        if (mCustomDefaultIndent >= 0) {
            return mCustomDefaultIndent + mOffset;
        }
        if (mFullColumn) {
            return mOffset;
        }
        float density = mView.getResources().getDisplayMetrics().density;
        int width = windowWidth();
        GridOp op = mGridRule != null ? mGridRule.filter(width, density)
                : new GridRule.Builder().build().filter(width, density);
        GridLayout grid = op.getGridLayout().setCard(mCardStyle);
        int columns = grid.getGridSum();
        // Span is clamped to 1..columns; a rule without ops for the level gives a span equal to
        // the column count.
        int span = Math.min(columns, Math.max(1, op.getGridPair().getSpan()));
        // Item width is added as pixels while the gutter is scaled by density; e.g. span 4, item
        // width 200 and space 16 at density 3 give 800 + 3*48 = 944.
        int content = span * grid.getGridItemWidth() + (span - 1) * Math.round(grid.getGridSpace() * density);
        // Half the leftover width goes on each side, floored at 0: for a 1080 window and content
        // 944 that is 68, plus the offset.
        return Math.max(0, (width - content) / 2) + mOffset;
    }

    @Override
    public void refreshViewIndent(View changedView) {
        if (!mGridIndent) {
            return;
        }
        int indent = getGridIndent();
        // Start and end get the same indent; top and bottom padding are kept.
        changedView.setPaddingRelative(indent, changedView.getPaddingTop(), indent, changedView.getPaddingBottom());
        // The listener hears only changes, so repeated refreshes at the same width stay silent.
        if (indent != mAppliedIndent) {
            mAppliedIndent = indent;
            if (mListener != null) {
                mListener.onGridChanged(indent, true);
            }
        }
    }

    @Override
    public void refreshViewIndent() {
        refreshViewIndent(mView);
    }

    @Override
    public void resetIndent() {
        // Clearing the applied indent makes the next refresh report even an unchanged value.
        mAppliedIndent = -1;
        mView.setPaddingRelative(mOriginalStart, mView.getPaddingTop(), mOriginalEnd, mView.getPaddingBottom());
        if (mListener != null) {
            // Unlike a refresh, a reset notifies every time, with indent 0 and false.
            mListener.onGridChanged(0, false);
        }
    }

    @Override
    public void setGridIndent(boolean isGridIndent) {
        mGridIndent = isGridIndent;
        if (isGridIndent) {
            refreshViewIndent();
        } else {
            resetIndent();
        }
    }

    @Override
    public boolean isGridIndent() {
        return mGridIndent;
    }

    @Override
    public boolean isSystemIndentSupport() {
        return true;
    }

    @Override
    public boolean isSplitScreen() {
        return mSplitScreen;
    }

    @Override
    public void setSplitScreen(boolean isSplitScreen) {
        mSplitScreen = isSplitScreen;
    }

    @Override
    public void setLeftSplitScreen(boolean isLeftSplitScreen) {
        mLeftSplitScreen = isLeftSplitScreen;
    }

    @Override
    public boolean isLeftSplitScreen() {
        return mLeftSplitScreen;
    }

    @Override
    public void setUseDisplayCutout(boolean isReflectDisplayCutout) {
        mUseDisplayCutout = isReflectDisplayCutout;
    }

    @Override
    public boolean getIsDisplayCutout() {
        return mUseDisplayCutout;
    }

    @Override
    public void setIndentStyle(int indentStyle) {
        mIndentStyle = indentStyle;
    }

    @Override
    public void setOffset(int offset) {
        mOffset = offset;
        refreshViewIndent();
    }

    @Override
    public int getOffset() {
        return mOffset;
    }

    @Override
    public int getFoldPageMargin() {
        return mFoldPageMargin;
    }

    @Override
    public void setFoldPageMargin(int px) {
        mFoldPageMargin = px;
    }

    @Override
    public void setGridIndentListener(IGridChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setCardStyle(boolean isCardStyle) {
        mCardStyle = isCardStyle;
        refreshViewIndent();
    }

    @Override
    public boolean isCardStyle() {
        return mCardStyle;
    }

    @Override
    public void setFullColumn(boolean isSpecialEdgePen) {
        mFullColumn = isSpecialEdgePen;
        refreshViewIndent();
    }

    @Override
    public boolean isFullColumnMode() {
        return mFullColumn;
    }

    @Override
    public void setIndentType(int type) {
        mIndentType = type;
    }

    @Override
    public int getIndentType() {
        return mIndentType;
    }

    @Override
    public BaseStateManager getBaseStateManager() {
        return mBaseStateManager;
    }

    @Override
    public int getCustomDefaultIndent() {
        return mCustomDefaultIndent;
    }

    @Override
    public void setCustomDefaultIndent(int indent) {
        mCustomDefaultIndent = indent;
        refreshViewIndent();
    }
}
