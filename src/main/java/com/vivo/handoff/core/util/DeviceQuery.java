package com.vivo.handoff.core.util;

import com.vivo.core.SystemProperties;

/**
 * The device form: phones and foldables versus pads.
 */
public final class DeviceQuery {
    private DeviceQuery() {
    }

    public static boolean isPhoneOrFoldable() {
        return !SystemProperties.IS_PAD;
    }
}
