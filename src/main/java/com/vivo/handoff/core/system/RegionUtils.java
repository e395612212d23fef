package com.vivo.handoff.core.system;

import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * Whether this is an overseas build: the vendor's region property names a region other than CN.
 */
public class RegionUtils {
    private RegionUtils() {
    }

    public static boolean isOversea() {
        String region = SystemProperties.get("ro.product.customize.bbk", "CN");
        return !TextUtils.isEmpty(region) && !"CN".equalsIgnoreCase(region);
    }
}
