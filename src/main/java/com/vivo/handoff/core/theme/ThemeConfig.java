package com.vivo.handoff.core.theme;

import androidx.annotation.ColorInt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The system theme's corner rounding, as the settings screens read it: a radius level, and
 * listeners told when the level changes.
 */
public interface ThemeConfig {
    /** The system colour mode (style) a screen is drawn in. */
    @Retention(RetentionPolicy.SOURCE)
    @interface ColorMode {
    }

    /** The corner-rounding level: 0 small, 1 medium (the default), 2 large, 3 extra large. */
    @Retention(RetentionPolicy.SOURCE)
    @interface ColorModeType {
    }

    /** Whether a colour is the system's own (above 0) or the app's. */
    @Retention(RetentionPolicy.SOURCE)
    @interface ColorConfigType {
    }

    /** Told when the system's primary colour changes. */
    interface ThemeChangeListener {
        void onColorChanged(@ColorMode int colorMode, int primaryColor, int oldColor);
    }

    interface DisplayStateListener {
        void onRadiusChanged(int radiusLevel, int color);
    }

    int getRadiusLevel();

    void addDisplayStateListener(DisplayStateListener listener);

    void removeDisplayStateListener(DisplayStateListener listener);

    @ColorInt
    int getPrimaryColor();

    @ColorMode
    int getColorMode();

    @ColorModeType
    int getColorVariant();

    void addThemeChangeListener(ThemeChangeListener listener);

    void removeThemeChangeListener(ThemeChangeListener listener);

    void release();
}
