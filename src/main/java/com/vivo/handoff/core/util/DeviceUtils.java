package com.vivo.handoff.core.util;

import android.os.SystemProperties;

/**
 * The vendor OS generation the screens style themselves by: OS n runs on ROM 10 + n
 * ("ro.vivo.os.version"). Where the property is absent the newest generation, OS 5, is assumed.
 */
public class DeviceUtils {
    private static final int NEWEST_OS = 5;

    static int osGeneration() {
        try {
            String v = SystemProperties.get("ro.vivo.os.version", "");
            return v.isEmpty() ? NEWEST_OS : (int) Float.parseFloat(v) - 10;
        } catch (RuntimeException e) {
            return NEWEST_OS;
        }
    }

    public static boolean isOs1() {
        return osGeneration() <= 1;
    }

    public static boolean isOs1Style() {
        return isOs1();
    }

    public static boolean isOs4() {
        return osGeneration() == 4;
    }

    public static boolean isOs4Style() {
        return isOs4();
    }

    public static boolean isOs5() {
        return osGeneration() >= 5;
    }

    public static boolean isOs5Style() {
        return isOs5();
    }

    public static boolean isOs5Supported() {
        return isOs5();
    }

    /** The smart-upgrade row is switched off on builds that set "persist.vivo.smart_upgrade.disable". */
    public static boolean isSmartUpgradeDisabled() {
        return SystemProperties.getBoolean("persist.vivo.smart_upgrade.disable", false);
    }
}
