package com.vivo.handoff.core.easyshare;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.vivo.obvezo.connectcenter.CCPackageName;

/**
 * Reads the easy-share app's configuration version from its manifest meta-data; 0 when the app or
 * the value is missing.
 */
public class EasyShareUtils {
    public static final String META_VERSION = "easyshare_meta_version";

    private EasyShareUtils() {
    }

    public static int getMetaVersion(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    CCPackageName.PKG_EASY_SHARE, PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt(META_VERSION);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return 0;
        }
    }
}
