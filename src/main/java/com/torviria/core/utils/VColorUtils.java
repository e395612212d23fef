package com.torviria.core.utils;

import android.graphics.Color;

/** Colour measures of the widget kit. */
public class VColorUtils {
    /** The grey level (0..255) that a colour shows: its luma, 0.299 R + 0.587 G + 0.114 B. */
    public static double getColorGray(int color) {
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
    }
}
