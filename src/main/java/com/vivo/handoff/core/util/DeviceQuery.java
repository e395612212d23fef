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

    /**
     * A foldable has a hinge angle sensor.
     */
    public static boolean isFoldable() {
        return android.app.ActivityThread.currentApplication().getPackageManager()
                .hasSystemFeature(android.content.pm.PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
    }
}
