/*
 * Keeps its own copy of the rows, inflates item_setting_search for each and shows the row's title
 * in title_tv. A tap hands the bound Item to whichever listener is set at that moment, so the key
 * tells the caller which setting was picked.
 */
package com.vivo.handoff.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.handoff.setting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of titled rows that Settings search can point at by key; a tapped row goes to the listener.
 */
public class SettingSearchAdapter extends RecyclerView.Adapter<SettingSearchAdapter.Holder> {
    private final List<Item> mItems = new ArrayList<>();
    private OnItemClickListener mListener;

    /**
     * One row: the key search knows it by and its title.
     */
    public static class Item {
        private final String mKey;
        private final String mTitle;

        public Item(String key, String title) {
            mKey = key;
            mTitle = title;
        }

        public String getKey() {
            return mKey;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_tv);
        }
    }

    /**
     * Returns the live backing list, not a copy; changing it directly skips the redraw that
     * setItems triggers.
     */
    public List<Item> getItems() {
        return mItems;
    }

    /**
     * Replaces all rows with a copy of the given list and redraws the whole list; passing null
     * throws from addAll.
     */
    public void setItems(List<Item> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Item item = mItems.get(position);
        holder.title.setText(item.getTitle());
        // Each bind installs a new handler, so a recycled row reports the item it now shows rather
        // than an earlier one.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
