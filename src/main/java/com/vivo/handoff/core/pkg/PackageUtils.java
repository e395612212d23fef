package com.vivo.handoff.core.pkg;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.handoff.core.biz.ApplicationHelper;
import com.vivo.obvezo.connectcenter.CCPackageName;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Package lookups for the connect center: who is calling, and which apps may bind devices.
 */
public class PackageUtils {
    /** The apps whose devices the connect center binds and serves. */
    private static final Set<String> AUTHORIZED_APPS = new HashSet<>(Arrays.asList(
            CCPackageName.PKG_OBVEZO, CCPackageName.PKG_EASY_SHARE, CCPackageName.PKG_HEALTH,
            CCPackageName.PKG_HEALTH_EX, CCPackageName.PKG_HEADSET_AIRPODS, CCPackageName.PKG_TWS,
            CCPackageName.PKG_TWS_EX, CCPackageName.PKG_CAR, CCPackageName.PKG_UPNPSERVER,
            CCPackageName.PKG_HANDOFF, CCPackageName.PKG_VDFS, CCPackageName.PKG_VHOME,
            CCPackageName.PKG_PRINT, CCPackageName.PKG_CONNECT_CENTER, CCPackageName.PKG_PCSUITE));

    private PackageUtils() {
    }

    public static boolean isAuthorizedApp(String pkgName) {
        return !TextUtils.isEmpty(pkgName) && AUTHORIZED_APPS.contains(pkgName);
    }

    /** The packages that run under a uid; empty when the uid has none. */
    public static List<String> getPackagesForUid(int uid) {
        Context context = ApplicationHelper.getApplication();
        String[] pkgs = context == null ? null : context.getPackageManager().getPackagesForUid(uid);
        return pkgs == null ? Collections.emptyList() : Arrays.asList(pkgs);
    }

    /** The package of the calling process, found by its pid; null when it is not running. */
    public static String getCallingPackage(int pid) {
        Context context = ApplicationHelper.getApplication();
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid && info.pkgList != null && info.pkgList.length > 0) {
                    return info.pkgList[0];
                }
            }
        }
        return null;
    }

    public static boolean isSystemApp(String pkgName) {
        Context context = ApplicationHelper.getApplication();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }
}
