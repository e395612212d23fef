/*
 * Collects display metrics, status bar height, a product version string and the app's version into
 * static fields once init is called, and exposes them through plain getters. Until init runs, the
 * getters return zero, null, "0" or -1. init fills the display fields first, using fixed defaults
 * if the resources fail. It then reads the status bar height, parses the product version property
 * and finally has PackageVersion load the package version.
 */
package com.vivo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceInfo {
    private static final String DEFAULT_VALUE = "0";
    private static Context appContext = null;
    private static float density;
    private static int screenHeight;
    private static int screenWidth;
    private static double screenSizeInches;
    private static int statusBarHeight;
    private static final String TAG = "BBKCloud.DeviceInfo";
    private static String productRegion = null;
    private static final int UNKNOWN_INT = -1;
    private static String productName = null;
    private static String productVersion = null;

    public static class PackageVersion {
        public static String getVersionName() {
            return DeviceInfo.versionName;
        }

        public static int getVersionCode() {
            return DeviceInfo.versionCode;
        }

        /**
         * Leaves the "0" and -1 defaults in place if the package is not found.
         */
        protected static void loadVersionInfo(Context context) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                try {
                    PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
                    if (pkgInfo != null) {
                        DeviceInfo.versionCode = pkgInfo.versionCode;
                        DeviceInfo.versionName = pkgInfo.versionName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads appContext, so it is only valid after init has assigned it.
     */
    private static double computeScreenSizeInches() {
        Context context = appContext;
        WindowManager wm = (WindowManager) context.getSystemService("window");
        Point rawSize = new Point();
        try {
            // getRealSize includes system decorations; if it throws, rawSize stays 0 by 0 and the
            // result is 0.
            wm.getDefaultDisplay().getRealSize(rawSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The diagonal in inches comes from width and height in inches: 1080 by 2400 pixels at 400
        // dpi gives 2.7 and 6.0, so sqrt(7.29 + 36) ≈ 6.58.
        return Math.sqrt(Math.pow(rawSize.x / displayMetrics.xdpi, 2.0d) + Math.pow(rawSize.y / displayMetrics.ydpi, 2.0d));
    }

    public static double getScreenSizeInches() {
        return screenSizeInches;
    }

    public static void init(Context ctx) {
        appContext = ctx;
        Resources res = ctx.getResources();
        try {
            screenWidth = res.getDisplayMetrics().widthPixels;
            screenHeight = res.getDisplayMetrics().heightPixels;
            density = res.getDisplayMetrics().density;
            // Any failure in this block replaces all four values with the defaults below,
            // including ones already read.
            screenSizeInches = computeScreenSizeInches();
        } catch (Exception e) {
            AccountLog.logError(TAG, "get Resource is null or getDisplaymetrics is null");
            screenWidth = 720;
            screenHeight = 1080;
            density = 2.0f;
            screenSizeInches = 5.0d;
        }
        // Reset first, so a failed lookup leaves 0 rather than a value from an earlier init.
        statusBarHeight = 0;
        try {
            // Reads the platform's internal resource id for the status bar dimension, then
            // resolves it to pixels with these resources.
            Integer id = (Integer) StaticFieldUtil.getStaticField("com.android.internal.R$dimen", "status_bar_height");
            statusBarHeight = res.getDimensionPixelSize(id.intValue());
        } catch (Exception e2) {
            AccountLog.logError(TAG, "Status Bar Height: get failed");
        }
        String prVer = DeviceProperties.getSystemProperty("ro.vivo.product.version", null);
        if (prVer != null) {
            productVersion = prVer;
            try {
                // For a value "A_B_C" the name is "A" and the region is "C"; with fewer than three
                // parts the index error is caught after productName is set, and the region keeps
                // its previous value.
                String[] split = prVer.split("_");
                productName = split[0];
                productRegion = split[2];
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        PackageVersion.loadVersionInfo(ctx);
    }

    public static float getDensity() {
        return density;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static String getProductRegion() {
        return productRegion;
    }

    public static String getProductName() {
        return productName;
    }

    public static String getProductVersion() {
        return productVersion;
    }

    /**
     * These are initialized during class loading like the fields above, so the defaults hold
     * before init runs.
     */
    private static String versionName = DEFAULT_VALUE;
    private static int versionCode = -1;
}
