package com.torviria.widget.recyclerview;

import android.graphics.drawable.Drawable;

import com.torviria.widget.vclickdrawable.VListItemSelectorDrawable;

/**
 * Lets a row background that is a list-item selector play a highlight itself, instead of the list's
 * colour animation.
 */
public class VListItemSelectorBase {
    /** Plays the highlight on a background; false when the background cannot. */
    public interface IListItemSelector {
        boolean highlightBackgroundInternal(Drawable background);
    }

    public static IListItemSelector getIListItemSelector(Drawable background) {
        return d -> d instanceof VListItemSelectorDrawable && ((VListItemSelectorDrawable) d).highlight();
    }
}
