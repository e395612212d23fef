/*
 * Builds a settings row as a switch-type VListContent and reuses its summary view as a status
 * label on a rounded background, hidden until a binder shows it; create is the only way to build
 * one.
 */
package com.vivo.handoff.core.holder;

import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.listitem.VListBase;
import com.torviria.widget.listitem.VListContent;

/**
 * A settings switch row: title, subtitle and icon, the switch at the end, and a status label
 * (on a pill background) in the summary place.
 */
public class SettingItemViewHolder extends ListContentViewHolder {
    public final TextView statusText;

    private SettingItemViewHolder(@NonNull VListContent listContent) {
        super(listContent);
        // The summary text is cleared first so the status label starts empty before it is taken
        // over.
        listContent.setSummary("");
        statusText = listContent.getSummaryView();
        GradientDrawable pill = new GradientDrawable();
        // The corner radius is 12dp in pixels: at a density of 3 it is 36px, which gives the pill
        // shape on a short label.
        pill.setCornerRadius(listContent.getResources().getDisplayMetrics().density * 12);
        statusText.setBackground(pill);
        // Hidden by default; whoever binds the row must make it visible to show a status.
        statusText.setVisibility(android.view.View.GONE);
    }

    public static SettingItemViewHolder create(ViewGroup parent) {
        VListContent listContent = new VListContent(parent.getContext());
        // MATCH_PARENT width with WRAP_CONTENT height so the row fills the list's width and sizes
        // to its content.
        listContent.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listContent.setWidgetType(VListBase.WIDGET_SWITCH);
        return new SettingItemViewHolder(listContent);
    }
}
