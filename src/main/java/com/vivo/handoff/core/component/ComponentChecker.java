/*
 * Reads this package's activities from the package manager and logs, at debug level, each one
 * whose effective state is off; it changes no state, and a failed lookup is logged as an error
 * rather than thrown.
 */
package com.vivo.handoff.core.component;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vivo.easy.logger.L;

/**
 * At the settings process's start, logs which of this package's activities are switched off
 * (a settings entry that the device type turns on later, for example).
 */
public final class ComponentChecker {
    private static final String TAG = "ComponentChecker";

    private ComponentChecker() {
    }

    public static void check(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // A package that declares no activities leaves this array null, so there is nothing to
            // check.
            if (info.activities == null) {
                return;
            }
            for (ActivityInfo activity : info.activities) {
                int state = pm.getComponentEnabledSetting(new ComponentName(activity.packageName, activity.name));
                // An explicit ENABLED always counts as on, and DEFAULT falls back to the
                // activity's manifest flag; any other state, such as disabled by the app or user
                // or disabled until used, counts as off.
                boolean enabled = state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && activity.enabled);
                if (!enabled) {
                    L.d(TAG, "check %s is disabled", activity.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, e, "check failed");
        }
    }
}
