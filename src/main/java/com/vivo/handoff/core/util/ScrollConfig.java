package com.vivo.handoff.core.util;

import android.os.SystemProperties;

/** Tuning values of the scroll kit, overridable by a system property of the same name (for tests on a device). */
public class ScrollConfig {
    public static float getFloat(String key, float def) {
        try {
            String v = SystemProperties.get("debug.scroll." + key, "");
            return v.isEmpty() ? def : Float.parseFloat(v);
        } catch (RuntimeException e) {
            return def;
        }
    }
}
