package com.torviria.core.utils;

/** Device kind, from the vendor's device-type property ("tablet" on pads). */
public class VDeviceUtils {
    public static boolean isPad() {
        return "tablet".equals(VSystemPropertiesUtils.get("ro.vivo.device.type", ""));
    }

    /** From ROM 14 the overseas build merges into the domestic one. */
    public static boolean isAarOverSeasMergeRom(float romVersion) {
        return romVersion >= 14.0f;
    }
}
