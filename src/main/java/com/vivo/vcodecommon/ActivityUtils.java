/*
 * Turns an Activity into a short display name: the component's short class name with any leading
 * dot removed, or "unknown" when the activity, its component or the name is null.
 */
package com.vivo.vcodecommon;

import android.app.Activity;
import android.content.ComponentName;

public class ActivityUtils {

    public static String getActivityName(Activity activity) {
        if (activity != null) {
            ComponentName componentName = activity.getComponentName();
            if (componentName != null) {
                String shortClassName = stripLeadingDot(componentName.getShortClassName());
                if (shortClassName != null) {
                    return shortClassName;
                }
            }
        }
        return "unknown";
    }

    /**
     * Null passes through unchanged; ".MainActivity" becomes "MainActivity", and "com.x.Main" is
     * returned as is.
     */
    public static String stripLeadingDot(String shortClassName) {
        if (shortClassName != null && shortClassName.startsWith(".")) {
            shortClassName = shortClassName.substring(1);
        }
        return shortClassName;
    }

}
