package com.vivo.vcode.fbe;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DirectBootHelper {
    private static final String TAG = TagUtil.getTagForName("VCodeContextCompat");


    /**
     * Device-protected storage exists only from Android N on. Below that, the other helpers here
     * return their default value.
     */
    public static boolean isDeviceProtectedSupported() {
        // Device protected Storage is not supported at sdk before android N. we should ignore all
        // re-createDeviceProtectedStorageContext logic
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? false : true;
    }

    /**
     * if app is direct aware , return true ,otherwise return false
     */
    public static boolean isDirectBootAware(Context context) {
        if (isDeviceProtectedSupported() == false) {
            // This api should not be called at sdk before android N. Return false simply.
            return false;
        }
        // A context already in device-protected storage counts as aware without a package lookup.
        if (context.isDeviceProtectedStorage()) {
            return true;
        }

        try {
            ApplicationInfo appInfo;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);
            if (packageInfo != null) {
                appInfo = packageInfo.applicationInfo;
                if (appInfo != null) {
                    LogUtil.logDebug(TAG, "app info " + appInfo);
                    // Both methods are reached by reflection. The app counts as aware if either
                    // returns true.
                    Method method1 = ApplicationInfo.class.getDeclaredMethod("isPartiallyDirectBootAware");
                    Method method2 = ApplicationInfo.class.getDeclaredMethod("isDirectBootAware");
                    return ((boolean) method1.invoke(appInfo) || (boolean) method2.invoke(appInfo)) ? true : false;
                }
            }
            LogUtil.logInfoChunked(TAG, "package info is null!");
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logInfoChunked(TAG, "get appInfo error!!! " + e.getMessage());
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtil.logError(TAG, " Get isDirectBootAware " + e.getMessage());
        }

        // Reached only after a failed name lookup or a reflection failure. The app is then treated
        // as direct-boot aware, unlike a missing package info, which gives false.
        return true;
    }

    /**
     * Returns null for a null context, below Android N, or when the platform call throws, so
     * callers must check the result.
     */
    public static Context createDeviceProtectedContext(Context context) {
        if (context == null) {
            LogUtil.logInfoChunked(TAG, "createDEContext context is null");
            return null;
        }

        if (isDeviceProtectedSupported() == false) {
            // This api should not be called at sdk before android N. return null simply.
            return null;
        }
        try {
            return context.createDeviceProtectedStorageContext();
        } catch (final Exception e) {
            LogUtil.logInfoChunkedWithThrowable(TAG, "createDEContext error : ", e);
            return null;
        }
    }

    /**
     * From Android N on, context must be non-null because it is dereferenced without a check.
     */
    public static boolean isInDeviceProtectedStorage(Context context) {
        if (isDeviceProtectedSupported() == false) {
            // This api should not be called at sdk before android N. return false simply.
            return false;
        }

        return context.isDeviceProtectedStorage();
    }

}
