/*
 * Applies a system font, with optional weight and width variation axes, to buttons and text views.
 * getTypeface turns the integer arguments into a variation-settings string, and
 * getTypefaceForVariations picks a font file by whether that string is empty. loadTypeface builds
 * the Typeface and caches it per path and settings in a concurrent map shared by all callers.
 */
package com.vivo.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;

import app.obvezo.ConnLog;

public class TypefaceUtils {
    private static final String FALLBACK_FONT_PATH = "system/fonts/DroidSansFallbackMonster.ttf";
    private static final String PRIMARY_FONT_PATH = "system/fonts/HYLiLiangHeiJ.ttf";
    private static final String TAG = ("pcsuite_" + TypefaceUtils.class.getSimpleName());
    private static ConcurrentHashMap<String, Typeface> typefaceCache = new ConcurrentHashMap<>();

    /**
     * With no settings the primary font file is used; any weight or width switches to the fallback
     * font file with those settings.
     */
    private static Typeface getTypefaceForVariations(String variationSettings) {
        if (variationSettings.isEmpty()) {
            return loadTypeface(PRIMARY_FONT_PATH, "");
        }
        return loadTypeface(FALLBACK_FONT_PATH, variationSettings);
    }

    /**
     * 0 means the axis is not given. weight is scaled by 10 and width by 100, so (50, 1) gives "'wght'
     * 500,'wdth' 100".
     */
    private static Typeface getTypeface(int weight, int width) {
        if (weight == 0 && width == 0) {
            return getTypefaceForVariations("");
        }
        if (width == 0) {
            return getTypefaceForVariations("'wght' " + (weight * 10));
        }
        if (weight == 0) {
            return getTypefaceForVariations("'wdth' " + (width * 100));
        }
        return getTypefaceForVariations("'wght' " + (weight * 10) + ",'wdth' " + (width * 100));
    }

    public static void applyToButton(Button view, int weight, int width) {
        // A null Typeface from a failed load is passed on to setTypeface.
        view.setTypeface(getTypeface(weight, width));
    }

    public static void applyToTextView(TextView view, int weight, int width) {
        view.setTypeface(getTypeface(weight, width));
    }

    private static Typeface loadTypeface(String path, String variationSettings) {
        // Concatenating path and settings gives each combination its own entry, for example the
        // fallback path followed by "'wght' 500".
        String cacheKey = path + variationSettings;
        if (typefaceCache.containsKey(cacheKey)) {
            return typefaceCache.get(cacheKey);
        }
        try {
            // Before API 26 the settings are ignored and the file is loaded plainly, though the
            // cache key still includes them.
            Typeface typeface = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? !variationSettings.isEmpty() ? new Typeface.Builder(path).setFontVariationSettings(variationSettings).build() : new Typeface.Builder(path).build() : Typeface.createFromFile(path);
            typefaceCache.put(cacheKey, typeface);
            return typeface;
        } catch (Exception e) {
            ConnLog.debug(TAG, "getTypeface exception: " + e.getMessage());
            return null;
        }
    }
}
