package com.vivo.handoff.core.util;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * Text styles of the settings screens: 0 regular, 1 medium (bold).
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setTextStyle(TextView view, int style) {
        view.setTypeface(Typeface.create(view.getTypeface(), style == 1 ? Typeface.BOLD : Typeface.NORMAL));
    }

    /**
     * The vendor framework's per-view night-mode switch (0 keeps a view's own colours at night).
     * This host's framework draws no night variant of its own, so there is nothing to switch.
     */
    public static void setNightMode(View view, int mode) {
    }

    /** Shows or hides view; a missing view is skipped. */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
