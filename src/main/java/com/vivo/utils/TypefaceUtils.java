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
     * Empty settings load the primary font file; any variation settings use the fallback file
     * instead.
     */
    private static Typeface getTypefaceForVariations(String str) {
        if (str.isEmpty()) {
            return loadTypeface(PRIMARY_FONT_PATH, "");
        }
        return loadTypeface(FALLBACK_FONT_PATH, str);
    }

    /**
     * 0 means the axis is not given. w is scaled by 10 and v by 100, so (50, 1) gives "'wght'
     * 500,'wdth' 100".
     */
    private static Typeface getTypeface(int i, int i2) {
        if (i == 0 && i2 == 0) {
            return getTypefaceForVariations("");
        }
        if (i2 == 0) {
            return getTypefaceForVariations("'wght' " + (i * 10));
        }
        if (i == 0) {
            return getTypefaceForVariations("'wdth' " + (i2 * 100));
        }
        return getTypefaceForVariations("'wght' " + (i * 10) + ",'wdth' " + (i2 * 100));
    }

    public static void applyToButton(Button t, int w, int v) {
        t.setTypeface(getTypeface(w, v));
    }

    public static void applyToTextView(TextView t, int w, int v) {
        t.setTypeface(getTypeface(w, v));
    }

    /**
     * The cache key is path plus settings. Failures return null and are not cached, so they are
     * retried on each call. Below API 26 the file loads without variation settings.
     */
    private static Typeface loadTypeface(String str, String str2) {
        String str3 = str + str2;
        if (typefaceCache.containsKey(str3)) {
            return typefaceCache.get(str3);
        }
        try {
            Typeface create = Build.VERSION.SDK_INT >= 26 ? !str2.isEmpty() ? new Typeface.Builder(str).setFontVariationSettings(str2).build() : new Typeface.Builder(str).build() : Typeface.createFromFile(str);
            typefaceCache.put(str3, create);
            return create;
        } catch (Exception e) {
            ConnLog.debug(TAG, "getTypeface exception: " + e.getMessage());
            return null;
        }
    }
}
