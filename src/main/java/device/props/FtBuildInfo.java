/*
 * Looks up a platform build-info class and three of its static getters by reflection once, in the
 * static initializer, and caches the resulting Method objects. Each public getter invokes its
 * cached method with a null receiver, since the targets are static. When the class or method was
 * not found, or the call failed, the getter returns UNKNOWN or DEFAULT_FLOAT instead, so callers
 * never see the reflection exceptions.
 */
package device.props;

import android.annotation.TargetApi;

import app.log.LogHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public
class FtBuildInfo {
    public static final float DEFAULT_FLOAT = 0.0f;
    public static final String UNKNOWN = "unknown";
    private static final String FT_BUILD_CLASS_NAME = "FtBuild";
    /**
     * Stays null when the class cannot be loaded; the three method fields then stay null too, and
     * every getter returns its fallback.
     */
    private static Class<?> ftBuildClass = null;
    private static Method romVersionMethod = null;
    private static Method osNameMethod = null;
    private static Method osVersionMethod = null;

    static {
        try {
            ftBuildClass = Class.forName("android.os." + FT_BUILD_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            LogHelper.debug(FT_BUILD_CLASS_NAME, "ClassNotFound FtFeature");
        }

        // Skipping the lookups here avoids a NullPointerException when the class is absent; each
        // lookup has its own try, so one missing method does not prevent caching the others.
        if (null != ftBuildClass) {
            try {
                romVersionMethod = ftBuildClass.getDeclaredMethod("getRomVersion");
            } catch (NoSuchMethodException e) {
                LogHelper.debug(FT_BUILD_CLASS_NAME, "NoSuchMethod : getRomVersion");
            }

            try {
                osNameMethod = ftBuildClass.getDeclaredMethod("getOsName");
            } catch (NoSuchMethodException e) {
                LogHelper.debug(FT_BUILD_CLASS_NAME, "NoSuchMethod : getOsName");
            }

            try {
                osVersionMethod = ftBuildClass.getDeclaredMethod("getOsVersion");
            } catch (NoSuchMethodException e) {
                LogHelper.debug(FT_BUILD_CLASS_NAME, "NoSuchMethod : getOsVersion");
            }
        }
    }


    @TargetApi(30)
    public static String getOsName() {
        if (null != osNameMethod) {
            try {
                return (String) osNameMethod.invoke(null);
            } catch (IllegalAccessException | InvocationTargetException e) {
                LogHelper.debug(FT_BUILD_CLASS_NAME, "e = " + e);
            }
        }
        return  UNKNOWN;
    }

    @TargetApi(30)
    public static String getOsVersion() {
        if (null != osVersionMethod) {
            try {
                return (String) osVersionMethod.invoke(null);
            } catch (IllegalAccessException | InvocationTargetException e) {
                LogHelper.debug(FT_BUILD_CLASS_NAME, "e = " + e);
            }
        }
        return  UNKNOWN;
    }

    public static float getRomVersion(){
        if (null != romVersionMethod) {
            try {
                // Unboxes the returned object as a float; on an access or invocation failure the
                // call falls through to DEFAULT_FLOAT.
                return (float) romVersionMethod.invoke(null);
            } catch (IllegalAccessException | InvocationTargetException e) {
                LogHelper.debug(FT_BUILD_CLASS_NAME, "e = " + e);
            }
        }
        return  DEFAULT_FLOAT;
    }
}
