/*
 * Wraps PackageManager and ActivityManager queries: version code and name, signatures, the module
 * id from manifest metadata, permission grants, and whether the caller's own process is in the
 * foreground. Each "Own" variant passes context.getPackageName() to the general method. An unknown
 * package name is caught and logged, and the caller gets 0 or null instead of an exception.
 */
package com.vivo.vcodecommon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import com.vivo.vcodecommon.log.LogUtil;

public final class PackageUtil {

    private static final String TAG = TagUtil.getTag(PackageUtil.class);
    /**
     * Application meta-data key read by getModuleId.
     */
    private static final String MODULE_ID_KEY = "com.vivo.vcode.moduleId";
    /**
     * Meta-data key read by isNoNetConnect. Only the string value "true" counts as set.
     */
    private static final String NO_NET_CONNECT_KEY = "com.vivo.vcode.noNetConnect";

    private PackageUtil() {
    }

    public static long getVersionCode(Context context, String pkgName) {
        PackageManager pkgManager = context.getPackageManager();
        long versionCode = 0;
        try {
            PackageInfo info = pkgManager.getPackageInfo(pkgName, 0);
            if (info != null) {
                // From API 28, getLongVersionCode is used; it also carries the major version in
                // its upper 32 bits. Older releases only have the int versionCode.
                if (Build.VERSION.SDK_INT >= 28) {
                    versionCode = info.getLongVersionCode();
                } else {
                    versionCode = info.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logDebug(TAG, "check component not exists " + pkgName);
        }
        return versionCode;
    }

    private static String getModuleId(ApplicationInfo info) {
        return getMetaDataString(info, MODULE_ID_KEY);
    }

    private static String getMetaDataString(ApplicationInfo info, String key) {
        // Null info or an empty key gives null, as does an application with no meta-data bundle.
        if ((info == null) || TextUtils.isEmpty(key)) {
            return null;
        }

        Bundle bundle = info.metaData;
        return (bundle == null) ? null : bundle.getString(key);
    }

    public static boolean hasInternetPermission(Context context) {
        return hasPermissions(context, "android.permission.INTERNET");
    }

    /**
     * Returns true only if every given permission is granted to the caller's own package. A null
     * context, no permissions, a null PackageManager or any exception gives false.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if ((context == null) || (permissions == null) || (permissions.length == 0)) {
            return false;
        }
        try {
            final PackageManager pkgManager = context.getPackageManager();
            if (pkgManager == null) {
                return false;
            }
            for (String perm : permissions) {
                if (pkgManager
                        .checkPermission(perm, context.getPackageName()) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(TAG, "check permission failed.", e);
            return false;
        }
    }

    public static String getVersionName(Context context, String pkgName) {
        PackageManager pkgManager = context.getPackageManager();
        String versionName = null;
        try {
            PackageInfo info = pkgManager.getPackageInfo(pkgName, 0);
            if (info != null) {
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logDebug(TAG, "check component not exists " + pkgName);
        }
        return versionName;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermissions(context, "android.permission.READ_PHONE_STATE");
    }

    private static boolean isNoNetConnect(ApplicationInfo info) {
        return "true".equals(getMetaDataString(info, NO_NET_CONNECT_KEY));
    }

    public static String getModuleIdOf(Context context, String module) {
        if (module == null) {
            return null;
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager
                        .getApplicationInfo(module, PackageManager.GET_META_DATA);
                return getModuleId(applicationInfo);
            } catch (PackageManager.NameNotFoundException ignored) {
                return null;
            }
        }
    }

    public static boolean hasPrivilegedPhoneStatePermission(Context context) {
        return hasPermissions(context, "android.permission.READ_PRIVILEGED_PHONE_STATE");
    }

    public static long getOwnVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * Returns the package's signing signatures requested with GET_SIGNATURES. A null argument or
     * an unknown package gives null.
     */
    public static Signature[] getSignatures(Context context, String pkgName) {
        if ((context == null) || (pkgName == null)) {
            return null;
        }

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            return info.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logErrorWithThrowable(TAG, StringUtils.concatNonNull("No found ", pkgName), e);
        }
        return null;
    }

    public static String getOwnVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    public static String getOwnModuleId(Context context) {
        return getModuleIdOf(context, context.getPackageName());
    }

    /**
     * Finds the process whose name equals the caller's package name and reports whether its
     * importance is IMPORTANCE_FOREGROUND. If there is no such process, it returns false.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = manager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : appProcessInfoList) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }


}
