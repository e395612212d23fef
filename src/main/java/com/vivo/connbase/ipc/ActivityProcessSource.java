/*
 * Finds the process name or the first package name for a pid by scanning the running-process list
 * from the Android activity service. The activity manager is fetched once in the constructor and
 * shared by both lookups. Each lookup is a linear scan. A pid that is not found gives null. Any
 * exception during the scan is logged and also gives null.
 */
package com.vivo.connbase.ipc;

import android.app.ActivityManager;
import android.content.Context;

import app.obvezo.ConnLog;
import com.vivo.obvezo.messaging.ErrorDescriber;

import java.util.List;

public class ActivityProcessSource implements ErrorDescriber {
  private static final String TAG = "ProcessDataSourceImpl";
  private final ActivityManager activityManager;

  public ActivityProcessSource(Context context) {
    if (context == null) {
      throw new NullPointerException("Context is null.");
    }
    // Resolved once here so both lookups reuse the same manager without going back to the context.
    activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
  }

  @Override
  public String getErrorName(int pid) {
    try {
      List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList =
          activityManager.getRunningAppProcesses();

      // If getRunningAppProcesses returned null, this for-each would throw NullPointerException,
      // which the catch below turns into a null result.
      for (ActivityManager.RunningAppProcessInfo process : runningAppProcessInfoList) {
        if (pid == process.pid) {
          return process.processName;
        }
      }
    } catch (Exception e) {
      ConnLog.warn(TAG, "getProcessNameByPid: " + pid + " error. " + e.getMessage());
    }

    return null;
  }

  @Override
  public String getErrorMessage(int pid) {
    try {
      List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList =
          activityManager.getRunningAppProcesses();

      for (ActivityManager.RunningAppProcessInfo process : runningAppProcessInfoList) {
        if (pid == process.pid) {
          // Only the first entry of pkgList is reported, even when the process hosts several
          // packages.
          String pkgName = process.pkgList[0];
          // Requests coming from this package itself are reported as the handoff package
          if ("com.vivo.connbase".equals(pkgName)) {
            ConnLog.warn(TAG, "getPackageNameByPid: " + pid + " return pkgName.com.vivo.handoff");
            return "com.vivo.handoff";
          }
          return pkgName;
        }
      }
    } catch (Exception e) {
      ConnLog.warn(TAG, "getPackageNameByPid: " + pid + " error. " + e.getMessage());
    }
    return null;
  }
}
