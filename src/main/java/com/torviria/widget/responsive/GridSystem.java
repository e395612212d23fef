/*
 * Picks a responsive grid preset from a window width in pixels and builds a GridLayout for it.
 * Widths are compared against dp limits converted with this class's dp2Px. That method prefers the
 * display's initial density, read by reflection, over the current system density, so breakpoints
 * follow the stock density. The density is cached in a static field, where -1 means unread or
 * unavailable. The preset tables are constants resolved once at class load, including the region
 * and foldable checks.
 */
package com.torviria.widget.responsive;

import android.content.res.Resources;
import android.text.TextUtils;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;

import java.lang.reflect.Method;

public class GridSystem {
    public static final String TAG = "GridSystemFactory";
    /**
     * Volatile so that the double-checked lock in get publishes a fully constructed instance.
     */
    private static volatile GridSystem instance;
    private static Method sGetInitialDisplayDensity = null;
    /**
     * Public and writable; -1 means the value has not been read yet or reflection failed.
     */
    public static int sDefaultDisplayDensity = -1;
    private static Class sWindowManagerGlobal = null;
    private static Method sGetWindowManagerService = null;

    /**
     * Each value is a distinct bit.
     */
    public static class LAYOUT {
        public static final int WATCH = 1;
        public static final int SMALL = 2;
        public static final int MEDIUM = 4;
        public static final int LARGE = 8;
        public static final int LAYOUT_ALL = 16;
    }

    /**
     * In each preset table, MAX_WIDTH is the dp bound compared in createGridLayout, SUM is the
     * column count, and SPACE, MARGINS and CARDMARGINS are dp sizes. LARGE takes every width above
     * MEDIUM.
     */
    public static class WATCH {
        public static final int MAX_WIDTH = 200;
        public static final int SUM = 2;
        public static final int SPACE = 8;
        public static final int MARGINS = 8;
        public static final int CARDMARGINS = 8;
    }

    public static class SMALL {
        public static final int MAX_WIDTH = 480;
        public static final int SUM = 4;
        public static final int SPACE = 8;
        public static final int MARGINS = VReflectionUtils.isOverSeas() ? 26 : 24;
        public static final int CARDMARGINS = VReflectionUtils.isOverSeas() ? 22 : 20;
    }

    public static class MEDIUM {
        public static final int MAX_WIDTH = 920;
        public static final int SUM = 8;
        public static final int SPACE = 8;
        /**
         * On the foldable feature type, both medium margins reuse SMALL.MARGINS; otherwise the
         * region picks the value.
         */
        public static final int MARGINS = isNex() ? SMALL.MARGINS : VReflectionUtils.isOverSeas() ? 32 : 30;
        public static final int CARDMARGINS = isNex() ? SMALL.MARGINS : VReflectionUtils.isOverSeas() ? 26 : 24;
    }

    public static class LARGE {
        public static final int MAX_WIDTH = 2000;
        public static final int SUM = 12;
        public static final int SPACE = 8;
        public static final int MARGINS = VReflectionUtils.isOverSeas() ? 32 : 30;
        public static final int CARDMARGINS = VReflectionUtils.isOverSeas() ? 26 : 24;
    }

    public static GridSystem get() {
        if (instance == null) {
            synchronized (GridSystem.class) {
                if (instance == null) {
                    instance = new GridSystem();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the initial density of the default display through the window manager service by
     * reflection, caching the Method objects. Any Throwable results in -1.
     */
    public static int getDefaultDisplayDensity() {
        int densityDpi = -1;
        try {
            if (sWindowManagerGlobal == null) {
                sWindowManagerGlobal = Class.forName("android.view.WindowManagerGlobal");
            }
            if (sGetWindowManagerService == null) {
                sGetWindowManagerService = sWindowManagerGlobal.getMethod("getWindowManagerService");
            }
            sGetWindowManagerService.setAccessible(true);
            // The receiver argument is ignored because getWindowManagerService is called as a
            // static method.
            Object windowManagerService = sGetWindowManagerService.invoke(sWindowManagerGlobal);
            if (sGetInitialDisplayDensity == null) {
                sGetInitialDisplayDensity = windowManagerService.getClass().getMethod("getInitialDisplayDensity", int.class);
            }
            sGetInitialDisplayDensity.setAccessible(true);
            densityDpi = (Integer) sGetInitialDisplayDensity.invoke(windowManagerService, android.view.Display.DEFAULT_DISPLAY);
            VLogUtils.d(TAG, "getDefaultDisplayDensity sucess , value : " + densityDpi + ", density : " + Resources.getSystem().getDisplayMetrics().density);
        } catch (Throwable e) {
            VLogUtils.d(TAG, "getDefaultDisplayDensity error , " + e.getMessage());
        }
        return densityDpi;
    }

    public static int getInitialDisplayDensity() {
        // A failed read leaves -1, so every later call retries the reflection until one succeeds.
        if (sDefaultDisplayDensity == -1) {
            resetDefaultDisplayDensity();
        }
        return sDefaultDisplayDensity;
    }

    public static boolean isNex() {
        return TextUtils.equals("foldable", ResponsiveCalculate.getFeatureType());
    }

    /**
     * Forces a fresh reflective read, replacing the cached value even with -1 on failure.
     */
    public static void resetDefaultDisplayDensity() {
        sDefaultDisplayDensity = getDefaultDisplayDensity();
    }

    public GridLayout createGridLayout(int windowWidth) {
        return createGridLayout(windowWidth, false);
    }

    /**
     * isTransport forces the SMALL preset regardless of width. The bounds are inclusive: at an
     * initial density of 480 dpi, 1440 px equals dp2Px(480) and still gets SMALL, while 1441 px
     * gets MEDIUM.
     */
    public GridLayout createGridLayout(int windowWidth, boolean isTransport) {
        if (isTransport) {
            return new GridLayout(windowWidth, LAYOUT.SMALL, SMALL.MAX_WIDTH, SMALL.SUM, SMALL.SPACE, SMALL.MARGINS, SMALL.CARDMARGINS);
        } else if (windowWidth <= dp2Px(WATCH.MAX_WIDTH)) {
            return new GridLayout(windowWidth, LAYOUT.WATCH, WATCH.MAX_WIDTH, WATCH.SUM, WATCH.SPACE, WATCH.MARGINS, WATCH.CARDMARGINS);
        } else if (windowWidth <= dp2Px(SMALL.MAX_WIDTH)) {
            return new GridLayout(windowWidth, LAYOUT.SMALL, SMALL.MAX_WIDTH, SMALL.SUM, SMALL.SPACE, SMALL.MARGINS, SMALL.CARDMARGINS);
        } else if (windowWidth <= dp2Px(MEDIUM.MAX_WIDTH)) {
            return new GridLayout(windowWidth, LAYOUT.MEDIUM, MEDIUM.MAX_WIDTH, MEDIUM.SUM, MEDIUM.SPACE, MEDIUM.MARGINS, MEDIUM.CARDMARGINS);
        }
        return new GridLayout(windowWidth, LAYOUT.LARGE, LARGE.MAX_WIDTH, LARGE.SUM, LARGE.SPACE, LARGE.MARGINS, LARGE.CARDMARGINS);
    }

    public static int dp2Px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        int dpi = getInitialDisplayDensity();
        // Densities below 160 dpi and the -1 failure value fall back to the system density. For
        // example, 480 dpi gives 3.0, so dp2Px(200) is 600.
        if (dpi != -1 && dpi >= 160) {
            density = dpi / 160f;
        }
        return Math.round(dp * density);
    }
}
