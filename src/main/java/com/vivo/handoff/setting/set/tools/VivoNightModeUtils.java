/*
 * Chooses day or night resources for views from a system setting, and reflectively calls a hidden
 * setNightMode(int) on views and canvases. The static block resolves a base class and then looks
 * up that method on it, caching both in static fields. If any lookup fails, its field stays null
 * and the matching setNightMode overload does nothing. The resource helpers read the setting again
 * on every call, so they reflect the current mode without caching it.
 */
package com.vivo.handoff.setting.set.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import java.lang.reflect.Method;

public class VivoNightModeUtils {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_NIGHT = 1;
    /**
     * Returned by getCurrentMode when the setting cannot be read; the resource helpers treat every
     * value other than MODE_NIGHT, including this one, as day.
     */
    public static final int MODE_NORMAL = -2;
    /**
     * Stays null if the class or method lookup fails; the setNightMode overloads check for that
     * before invoking.
     */
    private static Method setNightModeOnView;
    private static Method setNightModeOnCanvas;
    private static Class<?> vivoBaseViewClazz;
    private static Class<?> baseCanvas;

    static {
        // Order matters: each method lookup reads the class field set just before it, so running a
        // method lookup first would leave its method null.
        initVivoBaseViewClass();
        initSetNightModeOnViewMethod();
        initBaseCanvasClass();
        initSetNightModeOnCanvasMethod();
    }


    /**
     * Returns the stored integer as is, so values other than 0 or 1 pass through unchanged; a
     * missing setting or any other failure yields MODE_NORMAL.
     */
    public static int getCurrentMode(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), "vivo_nightmode_used");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MODE_NORMAL;
    }

    private static void initBaseCanvasClass() {
        try {
            baseCanvas = Class.forName("android.graphics.BaseCanvas");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void initSetNightModeOnCanvasMethod() {
        try {
            if (baseCanvas != null) {
                // getDeclaredMethod finds only a method declared on this class itself, not an
                // inherited one.
                setNightModeOnCanvas = baseCanvas.getDeclaredMethod("setNightMode", int.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initSetNightModeOnViewMethod() {
        try {
            if (vivoBaseViewClazz != null) {
                setNightModeOnView = vivoBaseViewClazz.getDeclaredMethod("setNightMode", int.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initVivoBaseViewClass() {
        try {
            // On Q and later the method is searched on View itself; on earlier releases it is
            // searched on a class loaded by name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vivoBaseViewClazz = View.class;
            } else {
                vivoBaseViewClazz = Class.forName("android.view.VivoBaseView");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Example: a stored value of 1 selects night; 0 or MODE_NORMAL (-2) selects day.
     */
    public static void setBackgroundResource(View view, @ColorRes @DrawableRes int day, @ColorRes @DrawableRes int night) {
        try {
            int mode = getCurrentMode(view.getContext());
            view.setBackgroundResource(mode == MODE_NIGHT ? night : day);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The mode is read through the EditText's context, while the colour is resolved through the
     * context that is passed in.
     */
    public static void setHintTextColor(Context context, EditText editText, @ColorRes int dayTres, @ColorRes int nightRes) {
        try {
            int mode = getCurrentMode(editText.getContext());
            editText.setHintTextColor(context.getResources().getColor(mode == MODE_NIGHT ? nightRes : dayTres));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void setImageResource(ImageView imageView, @ColorRes @DrawableRes int dayRes, @ColorRes @DrawableRes int nightRes) {
        try {
            int mode = getCurrentMode(imageView.getContext());
            imageView.setImageResource(mode == MODE_NIGHT ? nightRes : dayRes);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when reflection setup failed or the canvas is not an instance of the resolved
     * class; any invocation error is printed and swallowed.
     */
    public static void setNightMode(Canvas canvas, int mode) {
        if (baseCanvas == null || setNightModeOnCanvas == null) {
            return;
        }
        if (baseCanvas.isInstance(canvas)) {
            try {
                setNightModeOnCanvas.invoke(canvas, mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setNightMode(View view, int mode) {
        if (vivoBaseViewClazz == null || setNightModeOnView == null) {
            return;
        }
        // The isInstance check lets the invoke call go ahead only on a matching receiver; a null
        // view fails the check, so the call becomes a no-op.
        if (vivoBaseViewClazz.isInstance(view)) {
            try {
                setNightModeOnView.invoke(view, mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * As with the hint colour, the mode comes from the TextView's context and the colour from the
     * context that is passed in.
     */
    public static void setTextColor(Context context, TextView textView, @ColorRes int dayTres, @ColorRes int nightRes) {
        try {
            int mode = getCurrentMode(textView.getContext());
            textView.setTextColor(context.getResources().getColor(mode == MODE_NIGHT ? nightRes : dayTres));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
