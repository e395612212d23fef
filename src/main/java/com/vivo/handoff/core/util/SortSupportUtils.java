package com.vivo.handoff.core.util;

import android.content.Context;

/**
 * Whether the bound devices can be sorted by dragging right now.
 */
public final class SortSupportUtils {
    private SortSupportUtils() {
    }

    /**
     * A drag needs direct touch: with a screen reader exploring by touch the rows can't be dragged.
     */
    public static boolean canSort(Context context) {
        return !TalkBackUtils.isTalkBackEnabled(context);
    }
}
