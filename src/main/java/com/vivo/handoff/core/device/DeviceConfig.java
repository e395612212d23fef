package com.vivo.handoff.core.device;

import android.content.Context;

import com.vivo.core.SystemProperties;

/**
 * What this device's handoff settings may offer.
 */
public final class DeviceConfig {
    private static volatile DeviceConfig sInstance;

    private DeviceConfig() {
    }

    public static DeviceConfig getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DeviceConfig.class) {
                if (sInstance == null) {
                    sInstance = new DeviceConfig();
                }
            }
        }
        return sInstance;
    }

    /**
     * A pad offers a restricted set: it has no messages of its own to share, and calls and Wi-Fi
     * content only where it supports them.
     */
    public boolean isRestricted() {
        return SystemProperties.IS_PAD;
    }
}
