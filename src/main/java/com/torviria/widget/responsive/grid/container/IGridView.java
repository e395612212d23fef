/*
 * Lets a view implement the grid rule interface by delegating to the GridManager singleton.
 * Binding, rule lookup and attribute parsing use getView() as the key, while break point filtering
 * goes through the manager's grid container, which is its most recently bound delegate.
 */
package com.torviria.widget.responsive.grid.container;

import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.widget.responsive.ResponsiveState;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.controller.IGridRule;

/**
 * 栅格布局控件管理
 */
public interface IGridView extends IGridRule {
    View getView();

    /**
     * 代理到 GridManager
     * @param breakPoint 断点
     * @return 是否已刷新过栅格
     */
    default boolean filterBreakPoint(int breakPoint) {
        // Uses the view's current configuration and the responsive state of the manager's current
        // delegate.
        filterBreakPoint(breakPoint, getView().getContext().getResources().getConfiguration(), GridManager.getInstance().getGridContainer().getResponsiveState(), null);
        return true;
    }

    /**
     * 代理到 GridManager
     * @param breakPoint 断点
     * @param newConfig 配置信息
     * @param responsiveState 当前代理刷新的断点的状态
     * @param obj 原刷新数据。刷新栅格代理完毕后刷新状态自动恢复为原数据
     * @return 是否已刷新过栅格
     */
    @Override
    default boolean filterBreakPoint(int breakPoint, Configuration newConfig, ResponsiveState responsiveState, Object obj) {
        GridManager.getInstance().getGridContainer()
                .filterBreakPoint(breakPoint, newConfig, responsiveState, obj);
        // Returns true whatever the container returns.
        return true;
    }

    /**
     * 代理到 GridManager
     * */
    @Override
    default void bindGridRule(GridRule gridRule) {
        // Always binds with the break point listener added.
        GridManager.getInstance().bindGridRule(getView(), gridRule, true);
    }

    /**
     * 代理到 GridManager
     * */
    @Override
    default GridRule getGridRule() {
        return GridManager.getInstance().getGridRule(getView());
    }

    /**
     * 代理到 GridManager
     * */
    default void gridAttrParse(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        GridManager.getInstance().gridAttrParse(getView(), attrs, defStyleAttr, defStyleRes);
    }

}
