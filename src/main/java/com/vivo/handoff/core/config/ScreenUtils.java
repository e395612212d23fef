package com.vivo.handoff.core.config;

import android.app.Activity;

/**
 * How the screen shows an activity.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static boolean isMultiWindow(Activity activity) {
        return activity.isInMultiWindowMode();
    }
}
