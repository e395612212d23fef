/*
 * Defines the day and night colour-mode values and the listener contract by which screens hear of
 * a colour-mode change; ThemeConfigProvider implements it and always passes 0 as themeResId.
 */
package com.vivo.handoff.core.display;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tells screens when the display's colour mode (day or night) changes.
 */
public interface DisplayStateManager {
    int COLOR_MODE_DAY = 0;
    int COLOR_MODE_NIGHT = 1;

    @IntDef({COLOR_MODE_DAY, COLOR_MODE_NIGHT})
    @Retention(RetentionPolicy.SOURCE)
    @interface ColorModeType {
    }

    interface DisplayStateListener {
        /**
         * modeType is COLOR_MODE_DAY or COLOR_MODE_NIGHT.
         */
        void onDisplayStateChanged(@ColorModeType int modeType, int themeResId);
    }

    void addListener(DisplayStateListener listener);

    void removeListener(DisplayStateListener listener);

    void release();
}
