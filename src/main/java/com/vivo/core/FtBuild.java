/*
 * Reads OS build details and feature flags from platform classes that only some devices ship,
 * using reflection. The static initializer looks up the two classes once, then their no-argument
 * getters and a one-string feature query, and leaves each Method null when its class or member is
 * absent. Each public getter checks its Method, invokes it statically, and falls back to
 * "unknown", 0f or false, so callers never see reflection exceptions.
 */
package com.vivo.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FtBuild {
    private static final String TAG = "FtBuild";
    /**
     * Sentinel returned by the string getters when the platform value cannot be read;
     * SystemProperties compares against the same text to fall back to system properties.
     */
    public static final String UNKNOWN_STRING_VALUE = "unknown";
    public static final float UNKNOWN_FLOAT_VALUE = 0f;

    /**
     * Cached reflection handles; each stays null when its class or method is missing, and every
     * getter checks for null before invoking.
     */
    private static Class<?> ftBuildClass;
    private static Method romVersionMethod;
    private static Method osNameMethod;
    private static Method osVersionMethod;
    private static Method firstOsVersionMethod;


    private static Class<?> ftFeatureClass;
    private static Method isFeatureSupportMethod;

    static {
        try {
            ftBuildClass = Class.forName("android.os.FtBuild");
        } catch (ClassNotFoundException e) {
            EasyLog.d(TAG, "ClassNotFound FtFeature");
        }

        try {
            ftFeatureClass = Class.forName("android.util.FtFeature");
        } catch (ClassNotFoundException e) {
            EasyLog.d(TAG, "ClassNotFound ftFeatureClazz");
        }

        // Method lookups run only for a class that was found, and each has its own try, so one
        // missing getter leaves the others usable.
        if (ftBuildClass != null) {
            try {
                romVersionMethod = ftBuildClass.getDeclaredMethod("getRomVersion");
            } catch (NoSuchMethodException e) {
                EasyLog.d(TAG, "NoSuchMethod : getRomVersion");
            }
            try {
                osNameMethod = ftBuildClass.getDeclaredMethod("getOsName");
            } catch (NoSuchMethodException e) {
                EasyLog.d(TAG, "NoSuchMethod : getOsName");
            }
            try {
                osVersionMethod = ftBuildClass.getDeclaredMethod("getOsVersion");
            } catch (NoSuchMethodException e) {
                EasyLog.d(TAG, "NoSuchMethod : getOsVersion");
            }
            try {
                firstOsVersionMethod = ftBuildClass.getDeclaredMethod("getFirstOsVersion");
            } catch (NoSuchMethodException e) {
                EasyLog.d(TAG, "NoSuchMethod : getFirstOsVersion");
            }
        }

        if (ftFeatureClass != null) {
            try {
                isFeatureSupportMethod = ftFeatureClass.getDeclaredMethod("isFeatureSupport", String.class);
            } catch (NoSuchMethodException e) {
                EasyLog.d(TAG, "NoSuchMethod : isFeatureSupport");
            }
        }
    }

    /**
     * TargetApi only silences lint API-level warnings and adds no runtime check; SystemProperties
     * gates these calls on SDK_INT above Q itself.
     */
    @TargetApi(Build.VERSION_CODES.R)
    public static String getFirstOsVersion() {
        if (firstOsVersionMethod == null) {
            return UNKNOWN_STRING_VALUE;
        }
        try {
            // The null receiver makes this a static invocation; a failure inside the target
            // arrives as InvocationTargetException and is logged.
            return (String) firstOsVersionMethod.invoke(null);
        } catch (IllegalAccessException | InvocationTargetException e) {
            EasyLog.d(TAG, "e = " + e);
        }
        return UNKNOWN_STRING_VALUE;
    }

    @TargetApi(Build.VERSION_CODES.R)
    public static String getOsName() {
        if (osNameMethod == null) {
            return UNKNOWN_STRING_VALUE;
        }
        try {
            return (String) osNameMethod.invoke(null);
        } catch (IllegalAccessException | InvocationTargetException e) {
            EasyLog.d(TAG, "e = " + e);
        }
        return UNKNOWN_STRING_VALUE;
    }

    @TargetApi(Build.VERSION_CODES.R)
    public static String getOsVersion() {
        if (osVersionMethod == null) {
            return UNKNOWN_STRING_VALUE;
        }
        try {
            return (String) osVersionMethod.invoke(null);
        } catch (IllegalAccessException | InvocationTargetException e) {
            EasyLog.d(TAG, "e = " + e);
        }
        return UNKNOWN_STRING_VALUE;
    }

    public static float getRomVersion() {
        if (romVersionMethod == null) {
            return UNKNOWN_FLOAT_VALUE;
        }
        try {
            // The boxed Float is unboxed; 0f also means unknown, so a real version of 0 cannot be
            // told apart from a failure.
            return (Float) romVersionMethod.invoke(null);
        } catch (IllegalAccessException | InvocationTargetException e) {
            EasyLog.d(TAG, "e = " + e);
        }
        return UNKNOWN_FLOAT_VALUE;
    }

    public static boolean isFeatureSupport(String feature) {
        // A null or empty feature name returns false without invoking the platform method.
        if (isFeatureSupportMethod == null || TextUtils.isEmpty(feature)) {
            return false;
        }
        try {
            return (Boolean) isFeatureSupportMethod.invoke(null, feature);
        } catch (IllegalAccessException | InvocationTargetException e) {
            EasyLog.d(TAG, "e = " + e);
        }
        return false;
    }
}
