package com.vivo.handoff.setting.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;

import androidx.annotation.IntDef;

import com.vivo.core.SystemProperties;
import com.vivo.handoff.core.ui.CommonViewUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * What a settings screen remembers about the device it opened on.
 */
public interface BaseActivityCallbacks {
    /**
     * 1 phone, 2 pad.
     */
    @IntDef({1, 2})
    @Retention(RetentionPolicy.SOURCE)
    @interface DeviceType {
    }

    int getCachedDeviceMode();

    int getLastUiMode();

    @DeviceType
    default int getInitialDeviceType(Activity activity) {
        return SystemProperties.IS_PAD ? 2 : 1;
    }

    /**
     * True when the device mode or the UI mode differs from what the screen last saw.
     */
    default boolean hasConfigurationChanged(Context context, Configuration newConfig) {
        return CommonViewUtils.getDeviceMode(context) != getCachedDeviceMode() || newConfig.uiMode != getLastUiMode();
    }

    /**
     * A screen may act on a key before it is dispatched; true when it did.
     */
    /**
     * Charging or super power saving started (true) or ended; screens may dim their animations.
     */
    default void onPowerModeChanged(boolean isChargingOrSuperPowerSaving) {
    }

    default boolean handleKeyEvent(KeyEvent event) {
        return false;
    }
}
