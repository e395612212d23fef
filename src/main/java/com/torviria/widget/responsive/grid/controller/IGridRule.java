/*
 * Binds a GridRule to its implementer, reads it back, and re-applies it through filterBreakPoint,
 * which reports its outcome as a boolean.
 */
package com.torviria.widget.responsive.grid.controller;

import android.content.res.Configuration;

import com.torviria.widget.responsive.ResponsiveState;

/** Something laid out by a GridRule. */
public interface IGridRule {
    boolean filterBreakPoint(int breakPoint, Configuration newConfig, ResponsiveState responsiveState, Object obj);

    void bindGridRule(GridRule gridRule);

    GridRule getGridRule();
}
