package com.torviria.widget.responsive;

import android.view.View;

import com.torviria.widget.responsive.grid.controller.IGridRule;

/**
 * A container whose content is indented from its sides to sit on the layout grid: on wide windows
 * the content keeps the grid's width and the rest becomes padding start and end (the indent).
 */
public interface IGridContainer extends IGridRule {
    ResponsiveState getResponsiveState();

    boolean isSystemIndentSupport();

    boolean isSplitScreen();

    void refreshViewIndent(View changedView);

    void refreshViewIndent();

    void setUseDisplayCutout(boolean isReflectDisplayCutout);

    void setIndentStyle(int indentStyle);

    void setOffset(int offset);

    int getOffset();

    int getGridIndent();

    int getFoldPageMargin();

    void setFoldPageMargin(int px);

    void setGridIndent(boolean isGridIndent);

    boolean isGridIndent();

    void resetIndent();

    void setGridIndentListener(IGridChangeListener listener);

    void setCardStyle(boolean isCardStyle);

    boolean isCardStyle();

    void setFullColumn(boolean isSpecialEdgePen);

    boolean isFullColumnMode();

    void setIndentType(int type);

    int getIndentType();

    BaseStateManager getBaseStateManager();

    boolean getIsDisplayCutout();

    int getCustomDefaultIndent();

    void setCustomResponsiveState(ResponsiveState state);

    void setCustomDefaultIndent(int indent);

    void setSplitScreen(boolean isSplitScreen);

    void setLeftSplitScreen(boolean isLeftSplitScreen);

    boolean isLeftSplitScreen();
}
