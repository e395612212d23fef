package com.torviria.core.utils;

import android.content.Context;

/**
 * The ROM version the widgets style themselves by: the property "ro.vivo.os.version" (e.g. "15.0").
 * Where the property is absent (any non-vendor device) the newest style the kit knows, 15, is used.
 */
public class VRomVersionUtils {
    private static final float DEFAULT_ROM = 15.0f;
    private static float sRomVersion = -1f;

    public static float getMergedRomVersion(Context context) {
        if (sRomVersion < 0) {
            float rom = DEFAULT_ROM;
            try {
                String v = VSystemPropertiesUtils.get("ro.vivo.os.version", "");
                if (!v.isEmpty()) {
                    rom = Float.parseFloat(v);
                }
            } catch (NumberFormatException e) {
                VLogUtils.e("VRomVersionUtils", "bad rom version", e);
            }
            sRomVersion = rom;
        }
        return sRomVersion;
    }

    /** The domestic style: a domestic build, or the merged style the overseas build has from ROM 14. */
    public static boolean isDomesticStyle(Context context) {
        return !VReflectionUtils.isOverSeas() || getMergedRomVersion(context) >= 14.0f;
    }

    /** Domestic (not overseas) build of ROM 15 or later. */
    public static boolean isDomesticStyle15(Context context) {
        return !VReflectionUtils.isOverSeas() && getMergedRomVersion(context) >= 15.0f;
    }

    public static boolean isDomesticStyle16(Context context) {
        return !VReflectionUtils.isOverSeas() && getMergedRomVersion(context) >= 16.0f;
    }

    /** The overseas line numbers its ROM "vos"; "ro.vivo.os.name" tells it. */
    public static boolean isGreaterThanVos6_0(Context context) {
        return "vos".equalsIgnoreCase(VSystemPropertiesUtils.get("ro.vivo.os.name", ""))
                && getMergedRomVersion(context) > 6.0f;
    }
}
