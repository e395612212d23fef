package com.vivo.handoff.core.util;

import android.graphics.Typeface;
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
}
