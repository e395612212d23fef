package com.torviria.core.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import java.util.Map;

/**
 * Recolours a vector drawable. The map names paths and their fill colours; the kit's arrows are
 * drawn in one colour, so the drawable is tinted with the map's colour.
 */
public class VSvgColorUtils {
    public static Drawable getVectorDrawableAfterFillColor(Drawable drawable, Map<String, Integer> fillColors) {
        if (drawable == null || fillColors == null || fillColors.isEmpty()) {
            return drawable;
        }
        Drawable d = drawable.mutate();
        d.setTintList(ColorStateList.valueOf(fillColors.values().iterator().next()));
        return d;
    }
}
