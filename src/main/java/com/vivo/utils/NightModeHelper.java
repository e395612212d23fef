/*
 * Applies night-mode state to Android views and canvases, and picks day or night resources from a
 * system setting. A static initializer uses reflection to find a view class and a canvas class
 * that declare setNightMode(int), and caches those methods. setViewNightMode and
 * setCanvasNightMode call the cached method only when both lookups succeeded and the object is an
 * instance of that class; otherwise they do nothing. The resource setters read the setting
 * vivo_nightmode_used on every call and choose the night resource only when it equals
 * NIGHT_MODE_ON.
 */
package com.vivo.utils;

import android.graphics.Canvas;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.connbase.App;

import java.lang.reflect.Method;

public class NightModeHelper {

    public static final int NIGHT_MODE_ON = 1;
    /**
     * Returned when the setting is missing or cannot be read; it is not 1, so every resource
     * setter falls back to the day resource.
     */
    public static final int NIGHT_MODE_UNKNOWN = -2;
    /**
     * Null whenever the reflective class lookup fails, which turns the matching setter into a
     * no-op.
     */
    private static Class<?> nightModeCanvasClass;
    private static Class<?> nightModeViewClass;
    private static Method setNightModeCanvasMethod;
    private static Method setNightModeViewMethod;

    static {
        // Each method lookup reads the class field set just before it, so the class must be
        // resolved first or the method stays null.
        initViewClass();
        initViewNightMethod();
        initCanvasClass();
        initCanvasNightMethod();
    }

    public static int getNightMode() {
        try {
            // Throws SettingNotFoundException when the key is absent; other failures, such as a
            // missing App instance, fall into the generic catch below.
            return Settings.System.getInt(App.getInstance().getContentResolver(), "vivo_nightmode_used");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return -2;
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
    }

    public static void setCanvasNightMode(Canvas canvas, int mode) {
        // All three conditions must hold, so a missing class, a missing method or a canvas of
        // another type is skipped silently.
        if (nightModeCanvasClass != null && setNightModeCanvasMethod != null && nightModeCanvasClass.isInstance(canvas)) {
            try {
                // The mode is boxed for the reflective call; any failure inside invoke is only
                // printed.
                setNightModeCanvasMethod.invoke(canvas, Integer.valueOf(mode));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setViewNightMode(View view, int mode) {
        if (nightModeViewClass != null && setNightModeViewMethod != null && nightModeViewClass.isInstance(view)) {
            try {
                setNightModeViewMethod.invoke(view, Integer.valueOf(mode));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setBackgroundByNightMode(View view, @androidx.annotation.ColorRes @androidx.annotation.DrawableRes int dayResId, @androidx.annotation.ColorRes @androidx.annotation.DrawableRes int nightResId) {
        try {
            // Example: a mode of 1 selects nightResId, while 0 or -2 selects dayResId; a null view
            // raises NullPointerException, which is caught and printed.
            view.setBackgroundResource(getNightMode() == 1 ? nightResId : dayResId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void setHintColorByNightMode(EditText editText, @androidx.annotation.ColorRes int dayColorResId, @androidx.annotation.ColorRes int nightColorResId) {
        try {
            // The chosen id goes through Resources.getColor, so it must name a color resource even
            // though the hint is being set.
            editText.setHintTextColor(App.getInstance().getResources().getColor(getNightMode() == 1 ? nightColorResId : dayColorResId));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void setImageByNightMode(ImageView imageView, @androidx.annotation.ColorRes @androidx.annotation.DrawableRes int dayResId, @androidx.annotation.ColorRes @androidx.annotation.DrawableRes int nightResId) {
        try {
            imageView.setImageResource(getNightMode() == 1 ? nightResId : dayResId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void setTextColorByNightMode(TextView textView, @androidx.annotation.ColorRes int dayColorResId, @androidx.annotation.ColorRes int nightColorResId) {
        try {
            textView.setTextColor(App.getInstance().getResources().getColor(getNightMode() == 1 ? nightColorResId : dayColorResId));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private static void initCanvasClass() {
        try {
            nightModeCanvasClass = Class.forName("android.graphics.BaseCanvas");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initCanvasNightMethod() {
        try {
            if (nightModeCanvasClass != null) {
                // getDeclaredMethod looks only at methods declared on that exact class, not
                // inherited ones; if it fails, the field stays null.
                setNightModeCanvasMethod = nightModeCanvasClass.getDeclaredMethod("setNightMode", int.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initViewNightMethod() {
        try {
            if (nightModeViewClass != null) {
                setNightModeViewMethod = nightModeViewClass.getDeclaredMethod("setNightMode", int.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initViewClass() {
        try {
            // From Android Q on, View itself is used; on older releases the class is looked up by
            // name, and ClassNotFoundException leaves the field null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                nightModeViewClass = View.class;
            } else {
                nightModeViewClass = Class.forName("android.view.VivoBaseView");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
