package com.torviria.widget.recyclerview;

/** Told when a scroll back to the top reaches the top. */
public interface IScrollTopExpandListener {
    void onScrollTopExpand();
}
