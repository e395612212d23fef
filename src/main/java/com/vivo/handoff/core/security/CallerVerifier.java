package com.vivo.handoff.core.security;

import android.os.Process;

import com.vivo.handoff.core.pkg.PackageUtils;

/**
 * Decides whether a binder caller may use the connect-center APIs: this app itself, a system
 * uid, or a uid that runs one of the authorized apps.
 */
public class CallerVerifier {
    private CallerVerifier() {
    }

    public static boolean isTrustedCaller(int pid, int uid) {
        if (uid == Process.myUid() || uid < Process.FIRST_APPLICATION_UID) {
            return true;
        }
        for (String pkg : PackageUtils.getPackagesForUid(uid)) {
            if (PackageUtils.isAuthorizedApp(pkg)) {
                return true;
            }
        }
        return false;
    }
}
