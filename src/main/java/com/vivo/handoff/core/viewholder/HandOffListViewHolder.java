/*
 * Builds list rows in code instead of from a layout: create makes a VListContent and wraps it in a
 * holder that exposes it for binding.
 */
package com.vivo.handoff.core.viewholder;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.listitem.VListContent;

/**
 * A row of a handoff settings list: one list content (icon, title, summary, arrow).
 */
public class HandOffListViewHolder extends RecyclerView.ViewHolder {
    public final VListContent listContent;

    private HandOffListViewHolder(VListContent listContent) {
        super(listContent);
        this.listContent = listContent;
    }

    public static HandOffListViewHolder create(ViewGroup parent) {
        VListContent content = new VListContent(parent.getContext());
        // The row spans the parent's width and wraps its own height; the params are of
        // RecyclerView's own type because the view is a direct child of it.
        content.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HandOffListViewHolder(content);
    }
}
