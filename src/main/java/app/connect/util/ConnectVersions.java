package app.connect.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The connect base's version is the version code of the app that hosts the connect service.
 */
public final class ConnectVersions {

    private static final String CONNECT_PACKAGE = "com.vivo.connbase";

    private ConnectVersions() {
    }

    /**
     * @return the version code, or -1 when the connect app is not installed
     */
    public static int getBaseVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(CONNECT_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
