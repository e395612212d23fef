package com.vivo.handoff.core.phone;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether this device places calls itself; a device that does not needs the phone-handoff app's
 * permission before call handoff is turned on.
 */
public final class PhoneCallSupport {
    private PhoneCallSupport() {
    }

    public static boolean isSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
