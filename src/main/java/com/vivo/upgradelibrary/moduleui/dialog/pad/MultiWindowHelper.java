/*
 * Classifies an activity's window as full screen, a split-screen share or a freeform window.
 * getWindowState first checks Android's multi-window flag, then isFreeformMode, which probes
 * device-specific methods by reflection in a way that depends on the Android release. Finally, it
 * compares the window size with the long side of the physical display. The class keeps no state,
 * and a missing activity or window manager falls back to PORTRAIT_FULL_SCREEN.
 */
package com.vivo.upgradelibrary.moduleui.dialog.pad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.upgradelibrary.common.log.Logger;

import java.lang.reflect.Method;

public final class MultiWindowHelper {

    /**
     * Thirds and halves name the share of the screen's long side that the window takes up, as
     * computed in getWindowState.
     */
    public enum ActivityWindowState {
        LANDSCAPE_ONE_THIRD,//横屏平铺三分之一
        LANDSCAPE_ONE_SECOND,//横屏平铺二分之一
        LANDSCAPE_TWO_THIRDS,//横屏平铺三分之二
        LANDSCAPE_FULL_SCREEN,//横向全屏
        PORTRAIT_ONE_THIRD, //竖屏平铺三分之一
        PORTRAIT_ONE_SECOND, //竖屏平铺二分之一
        PORTRAIT_TWO_THIRDS, //竖屏平铺三分之二
        PORTRAIT_FULL_SCREEN, //竖向全屏
        PICTURE_MODE; //自由窗口模式
    }

    /**
     * 根据activity当前窗口大小返回当前窗口状态
     */
    public static ActivityWindowState getWindowState(Activity activity) {
        if (activity == null) {
            Logger.info("MultiWindowHelper", "activity == null");
            return ActivityWindowState.PORTRAIT_FULL_SCREEN;
        }
        // From Android N on, a window outside multi-window mode is full screen in the current
        // orientation. On older releases this check is skipped and the size comparison below
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !activity.isInMultiWindowMode()) {
            //当前窗口模式不是分屏，窗口模式为全屏，需要根据横竖屏判断返回什么模式
            return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    ? ActivityWindowState.PORTRAIT_FULL_SCREEN : ActivityWindowState.LANDSCAPE_FULL_SCREEN;

        }
        // Freeform is tested before the size ratio, so a floating window is never classed as a
        // split share.
        if (isFreeformMode(activity)) {
            return ActivityWindowState.PICTURE_MODE;
        }
        final Rect displaySize = new Rect();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            Logger.debug("MultiWindowHelper", "windowManager == null");
            return ActivityWindowState.PORTRAIT_FULL_SCREEN;
        }
        Display d = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealSize(realSize);
        }
        // The long side of the real display becomes screenHeight whatever the rotation, so both
        // branches measure against the same length.
        displaySize.set(0, 0, realSize.x, realSize.y);
        int screenHeight = Math.max(displaySize.width(), displaySize.height());
        int screenWidth = Math.min(displaySize.width(), displaySize.height());
        int windowHeight = activity.getResources().getDisplayMetrics().heightPixels;
        int windowWidth = activity.getResources().getDisplayMetrics().widthPixels;
        //竖屏
        if (windowWidth == screenWidth) {
            // A window as wide as the short side is a portrait split, and its height is measured
            // against the long side. Example: on a 1600x2560 screen, a 1600x1280 window gives 50,
            // which is PORTRAIT_ONE_SECOND.
            float precent = (float) windowHeight / (float) screenHeight * 100;
            // The bands are above 20 up to 40, above 40 up to 60, and above 60 below 80; 20 or
            // less and 80 or more count as full screen.
            if (precent > 20 && precent <= 40) {
                return ActivityWindowState.PORTRAIT_ONE_THIRD;
            } else if (precent > 40 && precent <= 60) {
                return ActivityWindowState.PORTRAIT_ONE_SECOND;
            } else if (precent > 60 && precent < 80) {
                return ActivityWindowState.PORTRAIT_TWO_THIRDS;
            } else {
                return ActivityWindowState.PORTRAIT_FULL_SCREEN;
            }

        } else {
            // Otherwise the window width is compared with the long side; for example, 850 of 2560
            // gives about 33.2, which is LANDSCAPE_ONE_THIRD.
            float precent = (float) windowWidth / (float) screenHeight * 100;

            if (precent > 20 && precent <= 40) {
                return ActivityWindowState.LANDSCAPE_ONE_THIRD;
            } else if (precent > 40 && precent <= 60) {
                return ActivityWindowState.LANDSCAPE_ONE_SECOND;
            } else if (precent > 60 && precent < 80) {
                return ActivityWindowState.LANDSCAPE_TWO_THIRDS;
            } else {
                return ActivityWindowState.LANDSCAPE_FULL_SCREEN;
            }
        }
    }

    /**
     * Looks up a public no-argument method by name on the named class and invokes it on obj. Any
     * failure, such as an unknown class or method, returns null, which callers read as not
     * freeform.
     */
    private static Object invokeMethod(Object obj, String className, String method) {
        Method declaredMethod;
        Object ret = null;
        try {
            declaredMethod = Class.forName(className).getMethod(method);
            if (declaredMethod != null) {
                declaredMethod.setAccessible(true);
                ret = declaredMethod.invoke(obj);
            }

        } catch (Exception e) {
            e.getMessage();
        }
        return ret;
    }

    private static boolean isFreeformMode(Activity activity) {
        //反射window
        boolean bRes = false;
        // From Android R, the window's superclass is searched for getWindowControllerCallback.
        // That callback object is then searched for isInVivoFreeformMode, and the found method is
        // invoked on it. Any exception leaves the answer false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Window window = activity.getWindow();
                Class clWindow = window.getClass();
                Method registerActivityObserverMethod = null;
                if (clWindow != null && clWindow.getSuperclass() != null) {
                    Method[] methods = clWindow.getSuperclass().getDeclaredMethods();
                    for (Method method : methods) {
                        if (method != null
                            && "getWindowControllerCallback".equals(method.getName())) {
                            registerActivityObserverMethod = method;
                        }
                    }
                }
                if (registerActivityObserverMethod != null) {
                    Object registerActivityObserver =
                        registerActivityObserverMethod.invoke(window);
                    if (registerActivityObserver != null) {
                        Method[] methods = registerActivityObserver.getClass().getDeclaredMethods();
                        for (Method method : methods) {
                            if (method != null && "isInVivoFreeformMode".equals(method.getName())) {
                                registerActivityObserverMethod = method;
                            }
                        }
                        bRes = (Boolean) registerActivityObserverMethod.invoke(
                            registerActivityObserver);
                    }
                } else {
                    Logger.debug("MultiWindowHelper",
                        "<isWindowModeFreeForm> registerActivityObserver not implement in IActivityManager");
                }
            } catch (Exception e) {
                Logger.info("MultiWindowHelper", "<isWindowModeFreeForm> registerActivityObserver-e = ",
                    e);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Object tempRet = invokeMethod(activity, "android.app.Activity",
                "isInVivoFreeformMode");
            if (tempRet != null) {
                bRes = (Boolean) tempRet;
            }
        } else {
            // Before P, a window stack id of 2 counts as freeform, while a null result or any
            // other id gives false.
            Object tempRet = invokeMethod(activity, "android.app.Activity",
                "getWindowStackId");
            if (tempRet != null && (int) tempRet == 2) {
                bRes = true;
            }
        }
        Logger.debug("MultiWindowHelper", "isWindowModeFreeForm，ret = " + bRes);
        return bRes;
    }
}
