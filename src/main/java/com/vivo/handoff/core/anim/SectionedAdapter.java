package com.vivo.handoff.core.anim;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.VRoundedCornerDrawable;
import com.torviria.widget.listitem.VListContent;
import com.vivo.handoff.core.theme.ThemeConfigProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * A list adapter whose rows fall into sections, each drawn as one card or left plain. A row's
 * rounded-corner type says where it sits in its card.
 */
public interface SectionedAdapter<VH extends RecyclerView.ViewHolder> {
    /** The link word of the "where is NFC" tip. */
    String WHERE_NFC_TIP = "where_nfc_tip";

    /** Not in a card. */
    int ROUND_NONE = 0;
    /** First row of a card: rounded top. */
    int ROUND_TOP = 1;
    /** A row between the first and the last. */
    int ROUND_MIDDLE = 2;
    /** Last row of a card: rounded bottom. */
    int ROUND_BOTTOM = 3;
    /** The card's only row: rounded all round. */
    int ROUND_ALL = 4;

    @IntDef({ROUND_NONE, ROUND_TOP, ROUND_MIDDLE, ROUND_BOTTOM, ROUND_ALL})
    @Retention(RetentionPolicy.SOURCE)
    @interface RoundedCornerType {
    }

    /**
     * The sections in list order.
     */
    List<SectionItem> getSectionItems();

    /**
     * The row view of a holder, which a card section draws with rounded corners.
     */
    VListContent getListContent(VH holder);

    /**
     * Draws the row as its place in its card wants: the card's outer corners rounded (by the
     * theme's default rounding); a row outside any card keeps its own background.
     */
    default void bindSectionStyle(VH holder, int position, List<Object> payloads) {
        int type = getRoundedCornerType(position);
        if (type == ROUND_NONE) {
            // Only a card background left from an earlier binding of this holder is dropped.
            if (getListContent(holder).getBackground() instanceof VRoundedCornerDrawable) {
                getListContent(holder).setBackground(null);
            }
            return;
        }
        VListContent listContent = getListContent(holder);
        int radius = ThemeConfigProvider.getCornerRadius(listContent.getContext(), 1);
        boolean top = type == ROUND_TOP || type == ROUND_ALL;
        boolean bottom = type == ROUND_BOTTOM || type == ROUND_ALL;
        listContent.setCornerRadius(radius, top, top, bottom, bottom);
    }

    @RoundedCornerType
    default int getRoundedCornerType(int position) {
        int start = 0;
        for (SectionItem section : getSectionItems()) {
            if (position < start + section.count) {
                if (section.type == SectionItem.TYPE_PLAIN) {
                    return ROUND_NONE;
                }
                int index = position - start;
                if (section.count == 1) {
                    return ROUND_ALL;
                }
                return index == 0 ? ROUND_TOP : index == section.count - 1 ? ROUND_BOTTOM : ROUND_MIDDLE;
            }
            start += section.count;
        }
        return ROUND_NONE;
    }

    /**
     * count rows drawn plain (type 0) or as a card (type 1).
     */
    class SectionItem {
        public static final int TYPE_PLAIN = 0;
        public static final int TYPE_CARD = 1;
        public final int count;
        public final int type;

        public SectionItem(int count, int type) {
            this.count = count;
            this.type = type;
        }
    }

    /**
     * The change payload that asks a row to redraw its corners only.
     */
    class RoundUpdatePayload {
    }
}
