/*
 * Wraps Resources calls so that a bad id is logged under VResUtils and falls back to 0 or null.
 * Colour and drawable lookups pass the context's theme, so theme attributes inside those resources
 * resolve. isAvailableResId checks an id's package byte, and setAlphaComponent swaps the alpha of
 * a colour int.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/** Resource look-ups of the widget kit; a missing resource yields 0 or null instead of throwing. */
public class VResUtils {
    private static final String TAG = "VResUtils";

    public static int getColor(Context context, int resId) {
        try {
            return context.getResources().getColor(resId, context.getTheme());
        } catch (Exception e) {
            VLogUtils.e(TAG, "getColor error: " + resId, e);
            // 0 is also transparent black, so callers cannot tell a failed lookup from a real
            // transparent colour.
            return 0;
        }
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        try {
            return context.getResources().getColorStateList(resId, context.getTheme());
        } catch (Exception e) {
            VLogUtils.e(TAG, "getColorStateList error: " + resId, e);
            return null;
        }
    }

    public static int getDimensionPixelSize(Context context, int resId) {
        try {
            return context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            VLogUtils.e(TAG, "getDimensionPixelSize error: " + resId, e);
            return 0;
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        try {
            return context.getResources().getDrawable(resId, context.getTheme());
        } catch (Exception e) {
            VLogUtils.e(TAG, "getDrawable error: " + resId, e);
            return null;
        }
    }

    public static int getIdentifier(Context context, String name, String type, String pkg) {
        // Returns 0 when the name is not found; this call has no try block, unlike the lookups
        // above.
        return context.getResources().getIdentifier(name, type, pkg);
    }

    /** A resource id carries its package in the top byte; 0 there means no resource. */
    public static boolean isAvailableResId(int resId) {
        // The unsigned shift isolates the package byte: 0x7f010001 >>> 24 is 0x7f and passes,
        // while 0x00010001 gives 0 and is rejected.
        return resId != 0 && (resId >>> 24) != 0;
    }

    public static int setAlphaComponent(int color, int alpha) {
        // Masks off the old alpha before OR-ing in the new one, so alpha is expected in 0..255;
        // for example, 0xff112233 with alpha 0x80 gives 0x80112233.
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
