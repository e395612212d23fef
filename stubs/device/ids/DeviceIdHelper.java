package device.ids;

import android.content.Context;

/**
 * Stand-in for the vendor's device-identifier service (VAID). That service is part of the device
 * and is not on this host, so no identifier is known: getVaid answers null.
 */
public final class DeviceIdHelper {
    private DeviceIdHelper() {
    }

    public static String getVaid(Context context) {
        return null;
    }
}
