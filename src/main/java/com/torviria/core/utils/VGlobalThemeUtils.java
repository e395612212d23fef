package com.torviria.core.utils;

import android.content.Context;
import android.provider.Settings;

/** A global (theme-store) theme replaces the kit's colours by the theme's named resources. */
public class VGlobalThemeUtils {
    public static boolean isApplyGlobalTheme(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), "theme_apply_global", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /** The named resource of the global theme when it applies and exists, else resId. */
    public static int getGlobalIdentifier(Context context, int resId, boolean applyGlobalTheme, String name, String type, String pkg) {
        if (!applyGlobalTheme) {
            return resId;
        }
        int id = context.getResources().getIdentifier(name, type, pkg);
        return id != 0 ? id : resId;
    }

    /** The named resource of the global theme, 0 when it is absent. */
    public static int getGlobalIdentifier(Context context, String name, String type, String pkg) {
        return context.getResources().getIdentifier(name, type, pkg);
    }
}
