package com.vivo.handoff.core.permission;

import android.os.Process;

import com.vivo.handoff.core.pkg.PackageUtils;

/**
 * Lets a caller reach the connect-center binder when it is this app, a system uid, or an
 * installed app (a uid with packages); ApiManager then checks that app is trusted.
 */
public class PermissionChecker {
    private PermissionChecker() {
    }

    public static boolean isCallerAllowed(int pid, int uid) {
        return uid == Process.myUid() || uid < Process.FIRST_APPLICATION_UID
                || !PackageUtils.getPackagesForUid(uid).isEmpty();
    }
}
