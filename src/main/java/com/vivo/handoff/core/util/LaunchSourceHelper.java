package com.vivo.handoff.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Who opened a settings screen.
 */
public final class LaunchSourceHelper {
    /** The extra the Settings app (and its search) puts on the screens it opens. */
    private static final String EXTRA_SETTINGS_ARGS_KEY = ":settings:fragment_args_key";

    private LaunchSourceHelper() {
    }

    /**
     * The package that started the activity (its referrer), or null when unknown.
     */
    public static String getLaunchSource(Activity activity) {
        Uri referrer = activity.getReferrer();
        return referrer != null ? referrer.getHost() : null;
    }

    public static boolean isLaunchedFromSettings(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_SETTINGS_ARGS_KEY);
    }
}
