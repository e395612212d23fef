package com.vivo.handoff.core.config;

import android.app.Activity;
import android.view.WindowManager;

/**
 * How the activity's window is shown: in multi-window, picture-in-picture, or embedded beside
 * another activity (activity embedding on large screens).
 */
public final class WindowsTools {
    private WindowsTools() {
    }

    public static boolean isInMultiWindowMode(Activity activity) {
        return ScreenUtils.isMultiWindow(activity);
    }

    public static boolean isInPictureInPictureMode(Activity activity) {
        return activity.isInPictureInPictureMode();
    }

    public static boolean isInMultiOrPictureMode(Activity activity) {
        return isInMultiWindowMode(activity) || isInPictureInPictureMode(activity);
    }

    /**
     * Embedded: the activity shares its task's full window with another one beside it, so its
     * bounds are narrower than the window's outside multi-window.
     */
    public static boolean isActivityEmbedded(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        return !activity.isInMultiWindowMode()
                && wm.getCurrentWindowMetrics().getBounds().width() < wm.getMaximumWindowMetrics().getBounds().width();
    }
}
