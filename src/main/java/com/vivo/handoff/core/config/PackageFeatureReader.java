package com.vivo.handoff.core.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads what an installed package declares about itself in its application meta-data.
 */
public final class PackageFeatureReader {
    private PackageFeatureReader() {
    }

    /**
     * The meta-data value under key, or null when the package or the key is missing.
     */
    public static Object readFeature(Context context, String packageName, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
