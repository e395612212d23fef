package com.vivo.handoff.core.identifier;

import android.content.Context;

import device.ids.DeviceIdHelper;

/**
 * The device identifiers the tracker reports; it hands on to the device-identifier service.
 */
public final class IdentifierUtil {
    private IdentifierUtil() {
    }

    /** The VAID, or the empty string when the device knows none. */
    public static String getVaid(Context context) {
        String vaid = DeviceIdHelper.getVaid(context);
        return vaid == null ? "" : vaid;
    }
}
