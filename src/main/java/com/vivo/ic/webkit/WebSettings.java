/*
 * Declares an abstract settings object for a web view: subclasses implement every setter and
 * getter, and callers configure and read settings through this type. Nested enums give typed
 * options for layout, plugin state, render priority, text size and zoom density. Int constants
 * cover modes, priorities and states passed as plain ints. The one static entry point,
 * getDefaultUserAgent, needs no instance and always answers from the platform
 * android.webkit.WebSettings, only logging a warning when CoreUtils reports Singularity enabled.
 */
package com.vivo.ic.webkit;

import android.content.Context;

import com.vivo.handoff.core.util.CoreUtils;
import com.vivo.handoff.core.log.AppLog;

public abstract class WebSettings {
    public static final int FLAG_FOUR = 4;
    /**
     * INVALID_MODE is -1, outside the range 0 to 3 used by the MODE_ constants, so it cannot
     * collide with a real mode.
     */
    public static final int INVALID_MODE = -1;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_THREE = 3;
    public static final int MODE_TWO = 2;
    /**
     * The PRIORITY_ values equal the ordinals of RenderPriority: NORMAL is 0, HIGH 1 and LOW 2, so
     * ordinal() of an enum constant gives the matching int.
     */
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_LOW = 2;
    public static final int PRIORITY_NORMAL = 0;
    /**
     * The STATE_ ints do not follow PluginState's declaration order. For example, PluginState.OFF
     * has ordinal 2 while STATE_OFF is 0, so convert by name, not by ordinal.
     */
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int STATE_ON_DEMAND = 2;

    public enum LayoutAlgorithm {
        NORMAL,
        /**
         * The two deprecated constants still hold ordinals 1 and 2, so removing them would shift
         * TEXT_AUTOSIZING from 3 and change any stored ordinal.
         */
        @Deprecated SINGLE_COLUMN,
        @Deprecated NARROW_COLUMNS,
        TEXT_AUTOSIZING
    }

    public enum PluginState {
        ON,
        ON_DEMAND,
        OFF
    }

    public enum RenderPriority {
        NORMAL,
        HIGH,
        LOW
    }

    public enum TextSize {
        SMALLEST(50),
        SMALLER(75),
        NORMAL(100),
        LARGER(150),
        LARGEST(200);
        
        /**
         * Package-private with no getter, unlike ZoomDensity, so only code in com.vivo.ic.webkit
         * can read the number, for example 100 for NORMAL.
         */
        int value;

        private TextSize(int size) {
            this.value = size;
        }
    }

    public enum ZoomDensity {
        /**
         * FAR carries the largest value, 150, and CLOSE the smallest, 75.
         */
        FAR(150),
        MEDIUM(100),
        CLOSE(75);
        
        int value;

        private ZoomDensity(int size) {
            this.value = size;
        }

        /**
         * Exposes the per-constant number to any caller; MEDIUM returns 100.
         */
        public int getValue() {
            return this.value;
        }
    }

    /**
     * Static, so it works before any WebSettings instance exists; the context is passed straight
     * to the platform method.
     */
    public static String getDefaultUserAgent(Context context) {
        // The Singularity core has no static getter, so the system WebView is always used here.
        if (CoreUtils.isSingularityEnabled()) {
            AppLog.w("WebSettings", "getDefaultUserAgent Singularity not support static getter will use os");
        }
        // Reached on both branches, so the result never depends on the Singularity check, which
        // only affects logging.
        return android.webkit.WebSettings.getDefaultUserAgent(context);
    }

    /**
     * Each abstract setter below has no body here; any validation or storage belongs to the
     * concrete subclass.
     */
    public abstract void setAllowContentAccess(boolean allow);

    public abstract void setAllowFileAccess(boolean allow);

    public abstract void setAllowFileAccessFromFileURLs(boolean allow);

    public abstract void setAllowUniversalAccessFromFileURLs(boolean allow);

    public abstract void setAppCacheEnabled(boolean enabled);

    public abstract void setAppCacheMaxSize(long maxSize);

    public abstract void setAppCachePath(String path);

    public abstract void setBlockNetworkImage(boolean block);

    public abstract void setBlockNetworkLoads(boolean block);

    public abstract void setBuiltInZoomControls(boolean enabled);

    /**
     * Takes a plain int rather than an enum, so nothing in this class limits the accepted range.
     */
    public abstract void setCacheMode(int mode);

    public abstract void setCursiveFontFamily(String font);

    public abstract void setDatabaseEnabled(boolean enabled);

    public abstract void setDatabasePath(String path);

    public abstract void setDefaultFixedFontSize(int size);

    public abstract void setDefaultFontSize(int size);

    public abstract void setDefaultTextEncodingName(String encoding);

    public abstract void setDefaultZoom(ZoomDensity zoomDensity);

    public abstract void setDisabledActionModeMenuItems(int menuItems);

    public abstract void setDisplayZoomControls(boolean enabled);

    public abstract void setDomStorageEnabled(boolean enabled);

    public abstract void setEnableSmoothTransition(boolean enabled);

    public abstract void setFantasyFontFamily(String font);

    public abstract void setFixedFontFamily(String font);

    public abstract void setGeolocationDatabasePath(String path);

    public abstract void setGeolocationEnabled(boolean enabled);

    public abstract void setJavaScriptCanOpenWindowsAutomatically(boolean allow);

    public abstract void setJavaScriptEnabled(boolean enabled);

    public abstract void setLayoutAlgorithm(LayoutAlgorithm layoutAlgorithm);

    public abstract void setLightTouchEnabled(boolean enabled);

    public abstract void setLoadWithOverviewMode(boolean overview);

    public abstract void setLoadsImagesAutomatically(boolean enabled);

    public abstract void setMediaPlaybackRequiresUserGesture(boolean require);

    public abstract void setMinimumFontSize(int size);

    public abstract void setMinimumLogicalFontSize(int size);

    public abstract void setMixedContentMode(int mode);

    public abstract void setNeedInitialFocus(boolean flag);

    public abstract void setOffscreenPreRaster(boolean enabled);

    public abstract void setPluginState(PluginState pluginState);

    public abstract void setRenderPriority(RenderPriority renderPriority);

    public abstract void setSafeBrowsingEnabled(boolean enabled);

    public abstract void setSansSerifFontFamily(String font);

    public abstract void setSavePassword(boolean save);

    public abstract void setSaveFormData(boolean save);

    public abstract void setSerifFontFamily(String font);

    public abstract void setStandardFontFamily(String font);

    public abstract void setSupportMultipleWindows(boolean support);

    public abstract void setSupportZoom(boolean support);

    /**
     * Text scaling has two separate abstract methods, setTextSize with an enum and setTextZoom
     * with an int; this class defines no link between them.
     */
    public abstract void setTextSize(TextSize textSize);

    public abstract void setTextZoom(int textZoom);

    public abstract void setUseWideViewPort(boolean use);

    public abstract void setUserAgentString(String userAgent);

    /**
     * Getters follow; the enum-typed ones return the same nested types the matching setters
     * accept, such as LayoutAlgorithm here.
     */
    public abstract LayoutAlgorithm getLayoutAlgorithm();

    public abstract int getMinimumFontSize();

    public abstract int getMinimumLogicalFontSize();

    public abstract int getMixedContentMode();

    public abstract String getSansSerifFontFamily();

    public abstract String getSerifFontFamily();

    public abstract int getTextZoom();

    public abstract boolean getSupportZoom();

    public abstract boolean isAllowContentAccess();

    public abstract boolean isAllowFileAccess();

    public abstract boolean isAllowFileAccessFromFileURLs();

    public abstract boolean isAllowUniversalAccessFromFileURLs();

    public abstract boolean isAppCacheEnabled();

    public abstract boolean isBlockNetworkImage();

    public abstract boolean isBlockNetworkLoads();

    public abstract boolean isBuiltInZoomControls();

    public abstract boolean isDatabaseEnabled();

    public abstract boolean isDisplayZoomControls();

    public abstract boolean isDomStorageEnabled();

    public abstract boolean isJavaScriptCanOpenWindowsAutomatically();

    public abstract boolean isJavaScriptEnabled();

    public abstract boolean isLightTouchEnabled();

    public abstract boolean isLoadWithOverviewMode();

    public abstract boolean isLoadsImagesAutomatically();

    /**
     * Uses a get prefix, unlike the neighbouring is-prefixed boolean getters, to pair with
     * setMediaPlaybackRequiresUserGesture.
     */
    public abstract boolean getMediaPlaybackRequiresUserGesture();

    public abstract boolean isOffscreenPreRaster();

    public abstract boolean isSafeBrowsingEnabled();

    public abstract boolean isSaveFormData();

    public abstract boolean isSavePassword();

    public abstract boolean isSupportMultipleWindows();

    public abstract boolean isUseWideViewPort();

    public abstract int getDefaultFixedFontSize();

    public abstract int getDefaultFontSize();

    public abstract int getCacheMode();

    public abstract String getCursiveFontFamily();

    public abstract String getDatabasePath();

    public abstract int getDisabledActionModeMenuItems();

    public abstract TextSize getTextSize();

    /**
     * Pairs with setDefaultTextEncodingName despite the shorter name.
     */
    public abstract String getDefaultTextEncoding();

    public abstract String getFantasyFontFamily();

    public abstract String getFixedFontFamily();

    public abstract ZoomDensity getDefaultZoom();

    public abstract String getStandardFontFamily();

    /**
     * Returns the per-instance user agent, unlike the static getDefaultUserAgent, which never
     * reads an instance.
     */
    public abstract String getUserAgentString();
}
