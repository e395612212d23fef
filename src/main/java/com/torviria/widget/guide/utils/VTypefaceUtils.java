/*
 * Builds variable-font Typeface objects from fixed font file paths, caches them, and tells whether
 * the system font link points at the default font. The four-argument getHanYiTypeface can scale
 * the weight by a ratio of two system properties. It then passes weight and width to the two-int
 * overload, which turns them into a font-variation string. The String overload picks the font
 * file, and getTypefaceFromPath builds a Typeface or reuses a cached one. The cache and sMultiple
 * are static and shared by all callers, and get reads integer system properties by reflection.
 */
package com.torviria.widget.guide.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemProperties;
import android.system.Os;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

public class VTypefaceUtils {
    private static final String TAG = "VTypefaceUtils";
    private static final String FONT_PATH;

    static {
        // Only the major release number chooses FONT_PATH; for example "12.1" splits into ["12",
        // "1"], so 12 > 11 selects the first path, while "11" selects the second.
        String androidVersionSdk = Build.VERSION.RELEASE;
        final String[] version = androidVersionSdk.split("\\.");
        int mainVersion = Integer.parseInt(version.length > 0 ? version[0] : androidVersionSdk);
        FONT_PATH = (mainVersion > 11) ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";
    }

    /**
     * Keyed by file path concatenated with the variation string; entries are only ever added, so a
     * cached Typeface lives for the life of the process.
     */
    private static final ConcurrentHashMap<String, Typeface> sTypefacesCache = new ConcurrentHashMap<String, Typeface>();
    /**
     * Read once at class load; stays 550 when the property is absent or the reflective call fails.
     */
    public static final int DEFAULT_WEIGHT = get("persist.vivo.defaultsize", 550);
    private static final String HAN_YI_TTF = "system/fonts/DroidSansFallbackMonster.ttf";
    private static final String HAN_YI_Hei_TTF = "system/fonts/HYLiLiangHeiJ.ttf";
    /**
     * Holds the last computed scale ratio; it is written only on the system, default-font, scaled
     * path.
     */
    private static float sMultiple = 0.0f;

    /**
     * 获取汉仪字体
     *
     * @param fontWeight        ： 字重
     * @param fontWidth         ： 字宽
     * @param isSystem          : 是否是系统字重
     * @param isChangeFontScale : 是否根据系统字号改变字重
     */
    public static Typeface getHanYiTypeface(int fontWeight, int fontWidth, boolean isSystem, boolean isChangeFontScale) {
        if (isSystem) {
            if (isDefaultFont()) {
                if (isChangeFontScale) {
                    int currentFontSize = get("persist.system.vivo.fontsize", DEFAULT_WEIGHT);
                    // Example: a font-size property of 660 with DEFAULT_WEIGHT 550 gives 1.2, so
                    // fontWeight 70 becomes wght 84, later written as "'wght' 840".
                    sMultiple = currentFontSize * 1.0f / DEFAULT_WEIGHT;
                    int wght = (int) (fontWeight * sMultiple);
                    VLogUtils.d("fontWeight = " + currentFontSize + " wght = " + wght);
                    return getHanYiTypeface(wght, fontWidth);
                } else {
                    return getHanYiTypeface(fontWeight, fontWidth);
                }
            } else {
                // A non-default system font returns the platform default and ignores both weight
                // and width.
                return Typeface.DEFAULT;
            }
        }
        return getHanYiTypeface(fontWeight, fontWidth);
    }

    /**
     * Weight is multiplied by 10 and width by 100, and a zero value is left out: (70, 0) gives
     * "'wght' 700", (70, 1) gives "'wght' 700,'wdth' 100", and (0, 0) gives an empty string.
     */
    public static Typeface getHanYiTypeface(int fontWeight, int fontWidth) {
        if (fontWeight == 0 && fontWidth == 0) {
            return getHanYiTypeface("");
        } else if (fontWidth == 0) {
            return getHanYiTypeface("'wght' " + fontWeight * 10);
        } else if (fontWeight == 0) {
            return getHanYiTypeface("'wdth' " + fontWidth * 100);
        } else {
            return getHanYiTypeface("'wght' " + fontWeight * 10 + ",'wdth' " + fontWidth * 100);
        }
    }

    public static Typeface getHanYiTypeface(String fontVariation) {
        // An empty string switches to HAN_YI_Hei_TTF with no variation; a null string throws
        // NullPointerException here.
        if (fontVariation.isEmpty()) {
            return getTypefaceFromPath(HAN_YI_Hei_TTF, "");
        } else {
            return getTypefaceFromPath(HAN_YI_TTF, fontVariation);
        }
    }

    public static int get(String key, int def) {
        try {
            // (key,default)
            Method method = SystemProperties.class.getDeclaredMethod("getInt", String.class, Integer.TYPE);
            def = (int) method.invoke(SystemProperties.class, key, def);
        } catch (Exception e) {
            VLogUtils.d("get(<int>), e = " + e);
        }
        return def;
    }

    /**
     * Always uses HAN_YI_TTF with weight times 10 and no width, and applies no font-size scaling,
     * unlike getHanYiTypeface.
     */
    public static Typeface getCurrentTypeface(int fontWeight, boolean isSystem) {
        String fontVariation = "";
        fontVariation += "'wght' " + fontWeight * 10;
        if (isSystem) {
            if (isDefaultFont()) {
                return getTypefaceFromPath(HAN_YI_TTF, fontVariation);
            } else {
                return Typeface.DEFAULT;
            }
        }
        return getTypefaceFromPath(HAN_YI_TTF, fontVariation);
    }

    private static Typeface getTypefaceFromPath(String filePath, String fontVariation) {
        String key = filePath + fontVariation;
        // Entries are never removed, so get returns the stored Typeface once containsKey is true.
        if (sTypefacesCache.containsKey(key)) {
            return sTypefacesCache.get(key);
        }
        try {
            Typeface typeface = new Typeface.Builder(filePath).setFontVariationSettings(fontVariation).build();
            sTypefacesCache.put(key, typeface);
            return typeface;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
    }

    public static boolean isDefaultFont() {
        try {
            // Reads the symbolic link target of FONT_PATH; a missing file, a non-link or any other
            // error counts as not default.
            return Os.readlink(FONT_PATH).contains("DroidSansFallbackBBK");
        } catch (Exception e) {
            return false;
        }
    }
}
