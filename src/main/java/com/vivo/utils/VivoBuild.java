/*
 * Extends Build with the product solution system property, read once at class load, and flags
 * derived from it.
 */
package com.vivo.utils;

import android.os.Build;
import android.os.SystemProperties;

public class VivoBuild extends Build {
    public static final String UNKNOWN_VALUE = "unknown";
    /**
     * Reads "unknown" when the property is unset, and then both flags below are false.
     */
    public static final String PRODUCT_SOLUTION = getSystemProperty("ro.vivo.product.solution");
    /**
     * equalsIgnoreCase lets the property value match in any letter case.
     */
    public static final boolean IS_QUALCOMM = "qcom".equalsIgnoreCase(PRODUCT_SOLUTION);
    public static final boolean IS_MEDIATEK = "mtk".equalsIgnoreCase(PRODUCT_SOLUTION);

    private static String getSystemProperty(String key) {
        return SystemProperties.get(key, UNKNOWN_VALUE);
    }

    public static boolean isApi26OrAbove() {
        // VERSION_CODES.O is API level 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        }
        return false;
    }
}
