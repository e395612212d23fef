/*
 * Enables or disables one of the app's own manifest components by class name, logging and
 * swallowing any failure.
 */
package com.vivo.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.obvezo.ConnLog;

public class ComponentUtils {
    private static final String TAG = "PackageUtils";

    public static void setComponentEnabled(Context ctx, String className, boolean isEnabled) {
        if (ctx != null && !TextUtils.isEmpty(className)) {
            try {
                ComponentName componentName = new ComponentName(ctx, className);
                PackageManager packageManager = ctx.getPackageManager();
                // States 1 and 2 are PackageManager's ENABLED and DISABLED states, and flag 1 is
                // DONT_KILL_APP, so the app is not stopped by the change.
                packageManager.setComponentEnabledSetting(componentName, isEnabled ? 1 : 2, 1);
            } catch (Exception e) {
                ConnLog.debug(TAG, "enableComponent e: ", e);
            }
        }
    }
}
