/*
 * Mixin interface that lets a class satisfy IGridContainer by supplying one delegate: each default
 * method forwards its call, arguments and result to getGridContainer(). The delegate is fetched on
 * every call rather than stored, so an implementation may return a different container over time.
 * It must not return null, or any forwarded call throws NullPointerException. bindGridRule is the
 * only method that adds work, registering this object's breakpoint listener on the rule before
 * forwarding.
 */
package com.torviria.widget.responsive;

import android.content.res.Configuration;
import android.view.View;

import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;

public interface IGridContainerImpl extends IGridContainer {

    /**
     * The one method an implementer must provide. All state, such as indent, offset, card style
     * and split-screen flags, lives in the returned container.
     */
    IGridContainer getGridContainer();

    @Override
    default ResponsiveState getResponsiveState() {
        return getGridContainer().getResponsiveState();
    }

    @Override
    default boolean isSystemIndentSupport() {
        return getGridContainer().isSystemIndentSupport();
    }

    @Override
    default boolean isSplitScreen() {
        return getGridContainer().isSplitScreen();
    }

    @Override
    default void refreshViewIndent(View changedView) {
        // Both refreshViewIndent overloads forward unchanged; the delegate decides what the
        // changed view affects.
        getGridContainer().refreshViewIndent(changedView);
    }

    @Override
    default void refreshViewIndent() {
        getGridContainer().refreshViewIndent();
    }

    @Override
    default void setUseDisplayCutout(boolean isReflectDisplayCutout) {
        getGridContainer().setUseDisplayCutout(isReflectDisplayCutout);
    }

    @Override
    default void setIndentStyle(int indentStyle) {
        getGridContainer().setIndentStyle(indentStyle);
    }

    @Override
    default void setOffset(int offset) {
        // The offset is stored and read back only through the delegate, so getOffset reports
        // whatever the current delegate holds.
        getGridContainer().setOffset(offset);
    }

    @Override
    default int getOffset() {
        return getGridContainer().getOffset();
    }

    @Override
    default int getGridIndent() {
        return getGridContainer().getGridIndent();
    }

    @Override
    default int getFoldPageMargin() {
        return getGridContainer().getFoldPageMargin();
    }

    @Override
    default void setFoldPageMargin(int px) {
        getGridContainer().setFoldPageMargin(px);
    }

    @Override
    default void setGridIndent(boolean isGridIndent) {
        getGridContainer().setGridIndent(isGridIndent);
    }

    @Override
    default boolean isGridIndent() {
        return getGridContainer().isGridIndent();
    }

    @Override
    default void resetIndent() {
        getGridContainer().resetIndent();
    }

    @Override
    default void setGridIndentListener(IGridChangeListener listener) {
        getGridContainer().setGridIndentListener(listener);
    }

    @Override
    default void setCardStyle(boolean isCardStyle) {
        // Card style is forwarded as is; this interface keeps no copy of the flag.
        getGridContainer().setCardStyle(isCardStyle);

    }

    @Override
    default boolean isCardStyle() {
        return getGridContainer().isCardStyle();
    }

    @Override
    default void setFullColumn(boolean isSpecialEdgePen) {
        // The isSpecialEdgePen argument is forwarded as is to the delegate's setFullColumn.
        getGridContainer().setFullColumn(isSpecialEdgePen);
    }

    @Override
    default boolean isFullColumnMode() {
        return getGridContainer().isFullColumnMode();
    }

    @Override
    default void setIndentType(int type) {
        getGridContainer().setIndentType(type);
    }

    @Override
    default int getIndentType() {
        return getGridContainer().getIndentType();
    }

    @Override
    default BaseStateManager getBaseStateManager() {
        return getGridContainer().getBaseStateManager();
    }

    @Override
    default boolean getIsDisplayCutout() {
        return getGridContainer().getIsDisplayCutout();
    }

    @Override
    default int getCustomDefaultIndent() {
        return getGridContainer().getCustomDefaultIndent();
    }

    @Override
    default void setCustomResponsiveState(ResponsiveState state) {
        // Custom state and default indent are forwarded, so they apply to whichever container
        // getGridContainer returns at call time.
        getGridContainer().setCustomResponsiveState(state);
    }

    @Override
    default void setCustomDefaultIndent(int indent) {
        getGridContainer().setCustomDefaultIndent(indent);
    }

    @Override
    default void setSplitScreen(boolean isSplitScreen) {
        getGridContainer().setSplitScreen(isSplitScreen);
    }

    @Override
    default void setLeftSplitScreen(boolean isLeftSplitScreen) {
        getGridContainer().setLeftSplitScreen(isLeftSplitScreen);
    }

    @Override
    default boolean isLeftSplitScreen() {
        return getGridContainer().isLeftSplitScreen();
    }

    @Override
    default GridRule getGridRule() {
        return getGridContainer().getGridRule();
    }

    @Override
    default boolean filterBreakPoint(int needScreenWidth, Configuration config, ResponsiveState state, Object o) {
        // The filter decision belongs entirely to the delegate; the result is returned unchanged.
        return getGridContainer().filterBreakPoint(needScreenWidth, config, state, o);
    }

    @Override
    default void bindGridRule(GridRule gridRule) {
        // The listener is added before the delegate binds the rule, so it is already in place
        // while the delegate binds. The rule must not be null.
        gridRule.addBreakPointChangeListener(getBreakPointChangeListener());
        getGridContainer().bindGridRule(gridRule);
    }

    /**
     * Returns null unless overridden, so by default bindGridRule passes null to
     * addBreakPointChangeListener. Override it to receive breakpoint changes from bound rules.
     */
    default BreakPointChangeListener getBreakPointChangeListener() {
        return null;
    }

}
