package com.vivo.handoff.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.torviria.core.utils.VThemeIconUtils;

/**
 * Window and navigation-bar settings the settings screens share.
 */
public final class CommonViewUtils {
    private CommonViewUtils() {
    }

    /**
     * Lets the content draw behind the system bars.
     */
    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        }
    }

    /**
     * The screen's current mode: its orientation and night mode together.
     */
    public static int getDeviceMode(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation * 100 + (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    public static boolean isTransparentNavSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * 0 with the three-button bar, 2 with gesture navigation.
     */
    public static int getNavigationMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0) == 1 ? 2 : 0;
    }

    /**
     * A white bar with the three buttons by day; a transparent one otherwise.
     */
    public static boolean useWhiteNavigationBar(Context context) {
        return getNavigationMode(context) == 0 && !VThemeIconUtils.isNightMode(context);
    }

    public static void refreshNavigationBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.requestApplyInsets();
    }
}
