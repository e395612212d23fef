/*
 * Reaches framework members that exist only on some builds. The lookups walk up the class chain
 * and return null when the name is absent. invoke calls the method only when it is found, and it
 * logs instead of throwing. isOverSeas reads a build property and treats an unset one as "no".
 */
package com.torviria.core.utils;

import android.graphics.Canvas;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reflection helpers; vendor-only framework members are looked up and skipped when absent. */
public class VReflectionUtils {
    private static final String TAG = "VReflectionUtils";

    public static boolean isOverSeas() {
        return "yes".equals(VSystemPropertiesUtils.get("ro.vivo.product.overseas", "no"));
    }

    /** Searches the object's class and its superclasses. */
    public static Method getDeclaredMethod(Object object, String name, Class<?>[] parameterTypes) {
        // A Class argument is searched as itself, so static methods can be found without an
        // instance; otherwise the search starts at the runtime class. A null object throws
        // NullPointerException.
        for (Class<?> c = object instanceof Class ? (Class<?>) object : object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    public static Field getDeclaredField(Object object, String name) {
        // Here even a Class argument is searched through its runtime class, java.lang.Class.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /** The vendor View.setNightMode(int) keeps the system's night repaint off a view. */
    public static void setNightMode(View view, int mode) {
        invoke(view, "setNightMode", mode);
    }

    public static void setCanvasNightMode(Canvas canvas, int mode) {
        invoke(canvas, "setNightMode", mode);
    }

    private static void invoke(Object target, String name, int mode) {
        try {
            Method m = getDeclaredMethod(target, name, new Class[]{int.class});
            if (m != null) {
                // The method may be non-public; setAccessible lets invoke skip the access check.
                m.setAccessible(true);
                m.invoke(target, mode);
            }
        } catch (Exception e) {
            // Catches both a failed lookup or call and any exception thrown inside the target
            // method, which arrives wrapped.
            VLogUtils.e(TAG, name + " error", e);
        }
    }
}
