/*
 * Wraps one VListContent as a RecyclerView row; the view is both the holder's itemView and its
 * listContent field.
 */
package com.vivo.handoff.core.holder;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.listitem.VListContent;

/**
 * A list row that is one {@link VListContent}.
 */
public class ListContentViewHolder extends RecyclerView.ViewHolder {
    /**
     * The same view the holder was built with, so subclasses configure the row directly through
     * this field.
     */
    public final VListContent listContent;

    public ListContentViewHolder(@NonNull VListContent listContent) {
        super(listContent);
        this.listContent = listContent;
    }
}
