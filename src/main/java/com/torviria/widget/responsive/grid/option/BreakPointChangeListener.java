package com.torviria.widget.responsive.grid.option;

/** Told the grid option that applies when the width crosses into another breakpoint. */
public interface BreakPointChangeListener {
    void onBreakPointChange(GridOp gridOp);
}
