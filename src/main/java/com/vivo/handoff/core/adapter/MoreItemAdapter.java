/*
 * Keeps its own copy of the rows and inflates the platform's one-line list layout for each. On
 * every bind it sets the title, the card-style side margins and a click handler that hands the
 * bound row to the current listener. Card style is read anew on each bind, so a style change shows
 * once rows are bound again.
 */
package com.vivo.handoff.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.handoff.core.style.ListStyleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a "more" list: one title a row, each with a key that tells the click listener which
 * row was tapped. Card style (ListStyleHelper) insets the rows from the list's edges.
 */
public class MoreItemAdapter extends RecyclerView.Adapter<MoreItemAdapter.ViewHolder> {
    /**
     * Inset in dp; on a screen of density 3 it becomes round(12 × 3) = 36 px at each side.
     */
    private static final int CARD_INSET_DP = 12;
    private final List<MoreItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(MoreItem item);
    }

    public static class MoreItem {
        private final String key;
        private final String title;

        public MoreItem(String key, String title) {
            this.key = key;
            this.title = title;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
        }
    }

    /**
     * Copies the rows rather than keeping the caller's list, then redraws the whole list; passing
     * null throws from addAll.
     */
    public void setItems(List<MoreItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MoreItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // Margins are set on every bind, including 0 outside card style, so a recycled row never
        // keeps an inset from an earlier bind.
        int inset = ListStyleHelper.isCardStyle()
                ? Math.round(CARD_INSET_DP * holder.itemView.getResources().getDisplayMetrics().density) : 0;
        // The cast relies on RecyclerView giving its children margin-capable layout params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        params.setMarginStart(inset);
        params.setMarginEnd(inset);
        // The listener field is read when the row is tapped, so a listener set after binding still
        // gets taps; with none set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
