/*
 * Caps TextView text sizes when the system font scale is above a chosen level. The system's scale
 * levels come from a semicolon-separated system property read by reflection, with a built-in
 * seven-step table as the fallback, and are cached on first use. The current level is the first
 * entry the font scale does not exceed. Views above the limit are resized to the limit's factor,
 * and a weak map keeps each view's original size so repeated calls start again from it.
 */
package com.torviria.widget.guide.utils;

import android.content.Context;
import android.os.SystemProperties;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 功能说明：调整字号，避免文字显示不全的问题
 */


public class VFontSizeLimitUtils {
    /**
     * Tolerance for float comparison: a scale of 1.0001 still counts as level 3 in the default
     * table.
     */
    private final static float FONT_SCALE_THRESHLOD = 0.001f;

    /**
     * Per TextView: {size before limiting, size after limiting}.
     */
    private static final Map<TextView, float[]> sLimitedSizes = new WeakHashMap<>();

    /**
     * 根据字号级别调节TextView的字号，保证文字内容不会显示不全
     * @param context 上下文
     * @param textView TextView
     * @param limitLevel 最高限制字号级别
     * @return 是否修改了TextView的字号大小
     */
    public static boolean resetFontsizeIfneeded(Context context, TextView textView, int limitLevel){
        // A null view returns false and changes nothing.
        if (textView != null){
            List<TextView> textViews = new ArrayList<>();
            textViews.add(textView);
            return resetFontsizeIfneeded(context, textViews, limitLevel);
        }
        return false;
    }

    /**
     * 根据字号级别调节TextView的字号列表，保证文字内容不会显示不全
     * @param context 上下文
     * @param textViews TextView 列表
     * @param limitLevel 最高限制字号级别
     * @return 是否修改了TextView的字号大小
     */
    public static boolean resetFontsizeIfneeded(Context context, List<TextView> textViews, int limitLevel){
        try {
            int level = getCurFontLevel(context);
            float[] fontSysLevels = getSysLevel();
            // Acts only when a positive limit is set, the current level is above it and within the
            // table. Because limitLevel < level <= length, limitLevel - 1 is always a valid index.
            if (limitLevel > 0 && level  > limitLevel && level >0 && level <= fontSysLevels.length && textViews != null){
                for (TextView textView : textViews){
                    float textSize = textView.getTextSize();
                    float[] sizes = sLimitedSizes.get(textView);
                    // If the view still shows the size this method set last time, the stored
                    // original is used, so repeated calls do not shrink the text further.
                    if (sizes != null && sizes[1] == textSize) {
                        textSize = sizes[0];
                    }
                    float fontScale = context.getResources().getConfiguration().fontScale;
                    // Dividing by fontScale removes the system scaling, then the limit's factor is
                    // applied: 60 px at scale 1.54 with limit 4 (1.12) gives 60 / 1.54 × 1.12 ≈
                    // 43.6 px.
                    float limitedFontSize = (textSize / fontScale) * fontSysLevels[limitLevel -1];
                    VLogUtils.d("need limt font size, current sys level = " + level + ", limit level = " + limitLevel + ", current size = " + textSize + ", limit size = " + limitedFontSize);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, limitedFontSize);
                    // The size is read back after setting it, so the equality check above compares
                    // against exactly what the view reports.
                    sLimitedSizes.put(textView, new float[]{textSize, textView.getTextSize()});
                }
                return true;
            }
        } catch (Exception e) {
            // The exception is reported as false even if some views in the list were already
            // resized.
            VLogUtils.e("resetFontsizeIfneeded error = " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns a 1-based level, the first entry that fontScale is below after adding the tolerance.
     * With the default table, scale 1.12 gives level 4 and 1.3 gives level 6. A scale above every
     * entry gives the table length.
     */
    private static int getCurFontLevel(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        float[] fontSysLevels = getSysLevel();
        //最底层的字号级别为1，类似原生，从1开始
        for (int i = 0; i < fontSysLevels.length; i++) {
            if (fontScale < fontSysLevels[i] + FONT_SCALE_THRESHLOD) {
                return i + 1;
            }
        }
        return fontSysLevels.length;
    }

    private static float[] sSysFontLevel;
    /**
     * The first result, parsed or fallback, is cached, so later changes to the property are never
     * seen. A value like "0.8;1;1.2" yields three levels, and any parse failure falls back to the
     * default table.
     */
    public static float[] getSysLevel(){
        if(sSysFontLevel!=null) {
            return sSysFontLevel;
        }
        try {
            String sysFlevel = getSystemProperties("persist.vivo.font_size_level");
            VLogUtils.d("getSysLevel: " + sysFlevel);
            if (sysFlevel != null) {
                String[] sysFontLevels = sysFlevel.split(";");
                sSysFontLevel = new float[sysFontLevels.length];
                for(int i=0;i<sysFontLevels.length;i++){
                    sSysFontLevel [i] = Float.parseFloat(sysFontLevels[i]);
                }
                return sSysFontLevel;
            }
        } catch (Exception e) {
            VLogUtils.e("getSysLevel error = " + e.getMessage());
        }
        //字号大小分级{0.8;0.9;1;1.12;1.25;1.54;1.88}
        return sSysFontLevel = new float[]{0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f};
    }

    /**
     * Calls SystemProperties.get by reflection and returns null if the call fails.
     */
    public static String getSystemProperties(String key){
        String value = null;
        try {
            Class<?> SystemPropertiesClass = SystemProperties.class;
            Method get = SystemPropertiesClass.getDeclaredMethod("get", String.class);
            //设置私有方法权限
            get.setAccessible(true);
            value = (String) get.invoke(null, key);
        } catch (Exception e) {
            VLogUtils.e("getSystemProperties exception, e = " + e.getMessage());
        }

        return value;
    }
}
