package com.torviria.widget.responsive;

/** Told when a container's grid indent changes; returns whether it handled the change. */
public interface IGridChangeListener {
    boolean onGridChanged(int indent, boolean isGridIndent);
}
