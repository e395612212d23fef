/*
 * Static helper that loads a drawable through ResourcesCompat with the given theme, so
 * theme-dependent attributes resolve against it; the private constructor keeps it from being
 * instantiated.
 */
package com.vivo.handoff.core.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/** Loads drawables from resources. */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    public static Drawable getDrawable(Resources resources, int resId, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(resources, resId, theme);
    }
}
