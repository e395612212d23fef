package com.torviria.widget.recyclerview;

/** Told the new span count when a grid list changes its columns at a breakpoint. */
public interface IGridSpacingListener {
    void onSpanChange(int spanCount);
}
