/*
 * Builds Typeface objects from two system font files and caches them for reuse.
 * setHanYiTypeface(int,int) turns weight and width steps into a font-variation string.
 * setHanYiTypeface(String) picks the file by whether that string is empty. setTypeface loads the
 * file and keeps the result in a process-wide map keyed by path plus settings.
 */
package com.vivo.handoff.setting.set.tools;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Build;

import app.log.LogHelper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 设置字体字重和字宽
 * setTypeface：系统默认DroidSansFallbackMonster.ttf字体按照字重和字宽设置字体
 */
@SuppressLint("AppCompatCustomView")
public class HanYiTypeTextViewTools{
    private static final java.lang.String TAG = "HanYiTypeTextview";

    private static final java.lang.String HAN_YI_TTF = "system/fonts/DroidSansFallbackMonster.ttf";
    private static final java.lang.String HAN_YI_Hei_TTF = "system/fonts/HYLiLiangHeiJ.ttf";
    private static final ConcurrentHashMap<java.lang.String, Typeface> mTypefacesCache = new ConcurrentHashMap();

    public HanYiTypeTextViewTools() {
    }

    /**
     * Each step is scaled before use, weight by 10 and width by 100, and a zero leaves that axis
     * out. For example, (70, 1) gives "'wght' 700,'wdth' 100", (0, 1) gives "'wdth' 100", and (0,
     * 0) gives an empty string.
     */
    public static Typeface setHanYiTypeface(int wghtInt, int wdthInt) {
        String fontVariationSettings = "";
        if (wghtInt == 0 && wdthInt == 0) {
            fontVariationSettings = "";
        } else if (wdthInt == 0) {
            fontVariationSettings = "'wght' " + wghtInt * 10;
        } else if (wghtInt == 0) {
            fontVariationSettings = "'wdth' " + wdthInt * 100;
        } else {
            fontVariationSettings = "'wght' " + wghtInt * 10 + "," + "'wdth' " + wdthInt * 100;
        }

        return setHanYiTypeface(fontVariationSettings);
    }

    public static Typeface setHanYiTypeface(String fontVariationSettings) {
        // An empty string loads the second font file with no variations; any other string goes to
        // the first file together with the settings.
        return fontVariationSettings.isEmpty() ? setTypeface("system/fonts/HYLiLiangHeiJ.ttf", "") : setTypeface("system/fonts/DroidSansFallbackMonster.ttf", fontVariationSettings);
    }

    public static Typeface setTypeface(String fName, String fontVariationSettings) {
        String key = fName + fontVariationSettings;
        if (mTypefacesCache.containsKey(key)) {
            return (Typeface)mTypefacesCache.get(key);
        } else {
            try {
                Typeface typeface;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!fontVariationSettings.isEmpty()) {
                        typeface = (new Typeface.Builder(fName)).setFontVariationSettings(fontVariationSettings).build();
                    } else {
                        typeface = (new Typeface.Builder(fName)).build();
                    }
                } else {
                    typeface = Typeface.createFromFile(fName);
                }

                // Only a built typeface is stored. When loading throws, null is returned and
                // nothing is cached, so the next call with the same key tries again.
                mTypefacesCache.put(key, typeface);
                return typeface;
            } catch (Exception e) {
                LogHelper.debug("HanYiTypeTextview", "getTypeface exception: " + e.getMessage());
                return null;
            }
        }
    }
}
