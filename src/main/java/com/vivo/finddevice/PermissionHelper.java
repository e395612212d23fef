/*
 * Decides whether a calling process, identified by uid, may use the scan service, and whether a
 * claimed package name belongs to a calling uid. Both methods find the uid among ActivityManager's
 * running processes and read each listed package's ApplicationInfo, where FLAG_SYSTEM or
 * FLAG_UPDATED_SYSTEM_APP is enough to pass. checkPermission also accepts packages that
 * DeviceScanManager reports as white-listed. It remembers each verdict per uid in two static
 * lists, which it checks before any lookup and which nothing here clears. verifyPackageForUid
 * caches only exact package matches per uid.
 */
package com.vivo.finddevice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.finddevice.util.IoTLog;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionHelper {
    private static final String TAG = "PermissionHelper";

    /**
     * Verdicts are cached by uid in Vectors so that add and contains are synchronized across
     * threads; entries stay for the life of the process.
     */
    private static final Vector<Integer> allowedUids = new Vector<>();
    private static final Vector<Integer> deniedUids = new Vector<>();

    /**
     * Maps a uid to the package name last confirmed for it by verifyPackageForUid; a later call
     * with a different name for the same uid falls through to a fresh lookup.
     */
    private static final Map<Integer, String> packageCache = new ConcurrentHashMap<>();

    /**
     * Returns false without caching until DeviceScanManager and its context exist. Otherwise the
     * answer comes from the cache, or from the first package of a running process with this uid
     * whose ApplicationInfo loads. That package's verdict is cached under its uid and returned at
     * once, so the process's later packages are never examined. If no running process has the uid,
     * or every lookup throws, the result is false and nothing is cached, so the next call tries
     * again.
     */
    public static boolean checkPermission(int pid, int uid) {
        boolean found = false;
        try {
            if (DeviceScanManager.getInstance() == null) {
                IoTLog.logVerbose(TAG, "no init");
                return found;
            }
            Context context = DeviceScanManager.getInstance().getContext();
            if (context == null) {
                IoTLog.logVerbose(TAG, "context is null");
                return found;
            }

            if (allowedUids.contains(uid)) {
                IoTLog.logVerbose(TAG, "quick allow " + uid);
                return true;
            } else if (deniedUids.contains(uid)) {
                IoTLog.logVerbose(TAG, "quick deny " + uid);
                return false;
            }

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : processList) {
                boolean findTargetProcess = false;
                // A process with a null pkgList is skipped even when its uid matches.
                if (null != info.pkgList) {
                    if (uid == info.uid) {
                        findTargetProcess = true;
                    }
                }

                if (findTargetProcess) {
                    for (String srcPackage : info.pkgList) {
                        try {
                            ApplicationInfo packageInf = context.getPackageManager().getApplicationInfo(srcPackage, 0);
                            // system apps (and updated system apps) are always allowed, others only if white-listed
                            if ((packageInf.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (packageInf.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                                IoTLog.logVerbose(TAG, "allow add " + packageInf.packageName);
                                found = true;
                            } else if (DeviceScanManager.getInstance().isWhiteList(packageInf.packageName)) {
                                IoTLog.logVerbose(TAG, "allow WL " + packageInf.packageName);
                                found = true;
                            }
                            if (found) {
                                allowedUids.add(packageInf.uid);
                            } else {
                                deniedUids.add(packageInf.uid);
                            }
                            return found;
                        } catch (Exception e) {
                            // A package that cannot be resolved is skipped, and the next package
                            // in the same process is tried.
                            continue;
                        }
                    }
                } else {
                    IoTLog.logVerbose(TAG, "skip " + info.processName);
                }
            }
        } catch (Exception e) {
            // Any other exception, such as iterating a null process list, is logged and the method
            // falls through to return found.
            IoTLog.logThrowable(TAG, "permissionCheck: ", e);
        }
        return found;
    }

    /**
     * A cached match for this uid returns true without any process query. Otherwise it examines
     * each package of every running process with callingUid. An exact name match is cached and
     * returns true. Any resolvable package flagged as system or updated system returns true
     * without caching, whether or not it equals packageName. Packages that fail to resolve are
     * ignored, and with no match the result is false.
     */
    public static boolean verifyPackageForUid(Context context, int callingUid, String packageName) {
        String pkg = packageCache.get(callingUid);
        if (TextUtils.equals(pkg, packageName)) {
            return true;
        }
        boolean lookUpConfirmed = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processList) {
            boolean findTargetProcess = false;
            if (null != info.pkgList) {
                if (callingUid == info.uid) {
                    findTargetProcess = true;
                }
            }

            if (!findTargetProcess) {
                IoTLog.logVerbose(TAG, "skip " + info.processName);
                continue;
            }

            for (String srcPackage : info.pkgList) {
                try {
                    ApplicationInfo packageInf = context.getPackageManager().getApplicationInfo(srcPackage, 0);
                    if (TextUtils.equals(srcPackage, packageName)) {
                        packageCache.put(callingUid, srcPackage);
                        return true;
                    } else if ((packageInf != null) && ((packageInf.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (packageInf.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                        return true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        return lookUpConfirmed;
    }
}
