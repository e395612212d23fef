package com.torviria.core.utils;

import android.content.Context;

/**
 * Caps a size at a font-scale level. Levels are 1-based steps of the system font scale; a size given
 * at the current scale is brought to what it would be at the limit level.
 */
public class VFontSizeLimitUtils {
    private static final float[] LEVELS = {0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.4f, 1.6f};

    public static int getCurFontLevel(Context context) {
        float scale = context.getResources().getConfiguration().fontScale;
        for (int i = 0; i < LEVELS.length; i++) {
            if (scale < LEVELS[i] + 0.001f) {
                return i + 1;
            }
        }
        return LEVELS.length;
    }

    public static float getFontSizeIfNeeded(Context context, int size, int limitLevel) {
        return resetFontsizeIfneeded(context, size, limitLevel);
    }

    public static float resetFontsizeIfneeded(Context context, int size, int limitLevel) {
        int level = getCurFontLevel(context);
        if (limitLevel > 0 && limitLevel <= LEVELS.length && level > limitLevel) {
            return size / context.getResources().getConfiguration().fontScale * LEVELS[limitLevel - 1];
        }
        return size;
    }
}
