/*
 * Drives vertical drag-to-reorder for a RecyclerView. LongClickListener starts a drag on the
 * pressed row, and getMovementFlags allows it only while the data source holds more than one item.
 * onMove swaps the two entries in that same list and moves the adapter rows to match, and
 * clearView reports where the dragged row came to rest. The data source's list is edited in place,
 * so the adapter has to show that very list for rows and data to stay aligned. After release,
 * drags are refused and no listener hears anything.
 */
package com.vivo.handoff.setting.set.view.adapter;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.handoff.core.recycler.ItemTouchCallback;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Drag sorting of a list: a long press starts the drag (see {@link LongClickListener}), each step
 * swaps the rows in the data source's list and tells the listeners, and the drop reports the final
 * position.
 */
public class ItemDragHelper<T> extends ItemTouchHelper.Callback {

    /** The list a drag reorders. */
    public interface DragDataSource<T> {
        List<T> getDataList();

        ItemTouchHelper getItemTouchHelper();
    }

    /** Hears each step of a drag and its drop. */
    public interface DragStateListener {
        void onMoving(int fromPosition, int toPosition);

        void onMoveComplete(int position);
    }

    /** Starts dragging the long-pressed row. */
    public static class LongClickListener implements View.OnLongClickListener {
        private final ItemTouchHelper itemTouchHelper;
        private final RecyclerView recyclerView;

        public LongClickListener(ItemTouchHelper itemTouchHelper, RecyclerView recyclerView) {
            this.itemTouchHelper = itemTouchHelper;
            this.recyclerView = recyclerView;
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemTouchHelper == null || recyclerView == null) {
                return false;
            }
            // findContainingViewHolder also accepts a child view inside a row; for a view that is
            // not in this list it gives null, and the long click is then left unconsumed.
            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(v);
            if (holder == null) {
                return false;
            }
            itemTouchHelper.startDrag(holder);
            return true;
        }
    }

    private DragDataSource<T> dataSource;
    private ItemTouchCallback itemTouchCallback;
    /**
     * Copy-on-write set: adding the same listener twice keeps one entry, and a listener may add or
     * remove others while it is being notified.
     */
    private final Set<DragStateListener> listeners = new CopyOnWriteArraySet<>();

    public ItemDragHelper(DragDataSource<T> dataSource, DragStateListener listener) {
        this.dataSource = dataSource;
        addDragStateListener(listener);
    }

    public void setItemTouchCallback(ItemTouchCallback itemTouchCallback) {
        this.itemTouchCallback = itemTouchCallback;
    }

    public void addDragStateListener(DragStateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void release() {
        listeners.clear();
        dataSource = null;
        itemTouchCallback = null;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // The long-click listener starts drags, so it can check first whether sorting is allowed.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // With one item or none there is nothing to reorder, so the drag flags are 0; the swipe
        // flags are always 0.
        boolean canDrag = dataSource != null && dataSource.getDataList().size() > 1;
        return makeMovementFlags(canDrag ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (dataSource == null || from < 0 || to < 0) {
            return false;
        }
        List<T> data = dataSource.getDataList();
        if (from >= data.size() || to >= data.size()) {
            return false;
        }
        // Example: with [A, B, C] and A dragged down one row, from is 0 and to is 1; the swap
        // gives [B, A, C], then the adapter and each listener hear (0, 1).
        Collections.swap(data, from, to);
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemMoved(from, to);
        }
        for (DragStateListener listener : listeners) {
            listener.onMoving(from, to);
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Read after super.clearView. A row no longer bound to the adapter yields -1, and then no
        // completion is reported.
        int position = viewHolder.getAdapterPosition();
        if (position >= 0) {
            for (DragStateListener listener : listeners) {
                listener.onMoveComplete(position);
            }
        }
    }
}
