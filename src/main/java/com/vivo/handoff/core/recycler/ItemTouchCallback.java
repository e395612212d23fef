package com.vivo.handoff.core.recycler;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts the drag of a row through the list's ItemTouchHelper.
 */
public class ItemTouchCallback {
    private final ItemTouchHelper itemTouchHelper;

    public ItemTouchCallback(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    public void startDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }
}
