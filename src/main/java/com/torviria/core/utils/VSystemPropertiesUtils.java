package com.torviria.core.utils;

import android.os.SystemProperties;

/** Reads system properties, with the default where a property is absent or unreadable. */
public class VSystemPropertiesUtils {
    public static int get(String key, int def) {
        try {
            return SystemProperties.getInt(key, def);
        } catch (Throwable t) {
            return def;
        }
    }

    public static String get(String key, String def) {
        try {
            return SystemProperties.get(key, def);
        } catch (Throwable t) {
            return def;
        }
    }
}
