/*
 * Static helpers that read app icons and labels from PackageManager, check for installed packages
 * and matching activities, and store small hand-off values in one private SharedPreferences file.
 * Every getter and putter opens that same file under its own key. Most helpers return a default
 * when the context is null instead of throwing. Each write uses commit, so it finishes before
 * returning and reports whether it succeeded.
 */
package com.vivo.handoff.setting.core.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.vivo.content.IconRedrawManger;

import java.util.List;

public final class AppTools {

    /**
     * Name of the single preferences file that every getter and putter below shares.
     */
    private static final String SP_NAME = "handoff_setting_sp";

    private static final String SP_KEY_LAST_SHOW_LOGIN_TIME = "sp_key_last_show_login_time";
    private static final String SP_KEY_DB_CACHE = "db_cache";
    private static final String SP_KEY_APP_SET_GROUP_ID = "sp_key_app_set_group_id";
    private static final String SP_KEY_CONNECT_BASE_PERMISSION_STATUS = "sp_key_connectBase_permission_status";
    private static final String SP_KEY_HANDOFF_CONFIGURATION_VERSION = "sp_key_handoff_configuration_version";

    /**
     * Prefers the icon of the package's launcher activity and falls back to the application icon.
     * On Q and later, it redraws the icon through IconRedrawManger and trims a border. Any
     * exception, including an unknown package, is printed and gives null.
     */
    @Nullable
    public static Drawable getAppIcon(Context context, String pkgName) {
        try {
            Context appContext = context.getApplicationContext();
            PackageManager pm = appContext.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);
            Drawable appIcon = getLaunchActivityIcon(pm, applicationInfo.packageName);
            if (appIcon == null) {
                appIcon = pm.getApplicationIcon(applicationInfo);
            }
            // When both icon lookups give null, the redraw step is skipped and null is returned.
            if (appIcon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Bitmap bmp = IconRedrawManger.getInstance(context).createIconBitmap(context, appIcon, pkgName, null, true);
                // Cuts 10 pixels from each edge. For example, a 192x192 bitmap becomes a 172x172
                // clip that starts at (10,10). A bitmap 20 pixels or narrower makes createBitmap
                // throw, and the catch then returns null.
                int padding = 10;
                Bitmap clip = Bitmap.createBitmap(bmp, padding, padding,
                        bmp.getWidth() - 2 * padding, bmp.getHeight() - 2 * padding);
                appIcon = new BitmapDrawable(clip);
            }
            return appIcon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves the label through the package's labelRes resource. Only NameNotFoundException is
     * caught, which gives null. Other exceptions reach the caller.
     */
    @Nullable
    public static CharSequence getAppName(Context context, String pkgNmae) {
        Context appContext = context.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(pkgNmae, 0);
            return pm.getText(pkgNmae, packageInfo.applicationInfo.labelRes, null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives defaultValue when the context is null or when no group id has been stored.
     */
    public static long getAppSetDefaultGroupId(Context context, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(SP_KEY_APP_SET_GROUP_ID, defaultValue);
    }

    public static boolean getConnectBasePermissionStatus(Context context, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_CONNECT_BASE_PERMISSION_STATUS, defaultValue);
    }

    /**
     * The version defaults to 1 when nothing has been stored.
     */
    public static long getHandOffConfigurationVersion(Context context) {
        return getHandOffConfigurationVersion(context, 1);
    }

    public static long getHandOffConfigurationVersion(Context context, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(SP_KEY_HANDOFF_CONFIGURATION_VERSION, defaultValue);
    }

    /**
     * Gives an empty string when there is no context or no cached JSON.
     */
    public static String getJson(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_KEY_DB_CACHE, "");
    }

    /**
     * Gives 0 when there is no context or no stored time. putLastShowLoginDialogTime writes this
     * value in epoch milliseconds.
     */
    public static long getLastShowLoginDialogTime(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(SP_KEY_LAST_SHOW_LOGIN_TIME, 0);
    }

    /**
     * Walks every launcher activity on the device and returns the icon of the first one that
     * belongs to pkgName, or null if none match.
     */
    @Nullable
    @SuppressLint("QueryPermissionsNeeded")
    private static Drawable getLaunchActivityIcon(PackageManager pm, String pkgName) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (resolveInfo.activityInfo.packageName.equals(pkgName)) {
                return resolveInfo.loadIcon(pm);
            }
        }
        return null;
    }

    /**
     * 工具方法 判断是否有Activity可以响应指定的action
     */
    public static boolean isActionSupport(Context context, String action) {
        // A null context or an empty action answers false without asking PackageManager.
        if (context == null || TextUtils.isEmpty(action)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfos != null && !resolveInfos.isEmpty();
    }

    /**
     * Does a linear scan over all installed packages for an exact name match. The context is not
     * null-checked here, unlike the preference helpers.
     */
    public static boolean isAppInstall(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null && !packages.isEmpty()) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tells a status that was never stored apart from one stored as false; the boolean getter
     * cannot do this.
     */
    public static boolean isInitConnectBasePermissionStatus(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.contains(SP_KEY_CONNECT_BASE_PERMISSION_STATUS);
    }

    public static boolean putAppSetDefaultGroupId(Context context, long value) {
        // Negative ids are rejected and nothing is written.
        if (context == null || value < 0) {
            return false;
        }
        SharedPreferences.Editor editor =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(SP_KEY_APP_SET_GROUP_ID, value);
        // commit is synchronous and returns false if the write to disk fails.
        return editor.commit();
    }

    public static boolean putConnectBasePermissionStatus(Context context, boolean value) {
        if (context == null) {
            return false;
        }
        SharedPreferences.Editor editor =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SP_KEY_CONNECT_BASE_PERMISSION_STATUS, value);
        return editor.commit();
    }

    public static boolean putHandOffConfigurationVersion(Context context, long value) {
        // Negative versions are rejected, the same way as group ids.
        if (context == null || value < 0) {
            return false;
        }
        SharedPreferences.Editor editor =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(SP_KEY_HANDOFF_CONFIGURATION_VERSION, value);
        return editor.commit();
    }

    public static boolean putJson(Context context, String json) {
        if (context == null) {
            return false;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(SP_KEY_DB_CACHE, json);
        return editor.commit();
    }

    public static boolean putLastShowLoginDialogTime(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences.Editor editor =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        // Stores the current wall-clock time, not a value passed in by the caller.
        editor.putLong(SP_KEY_LAST_SHOW_LOGIN_TIME, System.currentTimeMillis());
        return editor.commit();
    }

}
