/*
 * Checks by package lookup whether the phone-handoff package is installed; each getInstance call
 * builds a fresh checker.
 */
package com.vivo.handoff.core.phonehandoff;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the phone-handoff app (com.vivo.phonehandoff) is on this device.
 */
public final class PhoneHandOffSupport {
    private static final String PACKAGE = "com.vivo.phonehandoff";
    private final Context mContext;

    private PhoneHandOffSupport(Context context) {
        mContext = context.getApplicationContext();
    }

    public static PhoneHandOffSupport getInstance(Context context) {
        return new PhoneHandOffSupport(context);
    }

    public boolean isSupported() {
        try {
            // Flags 0 asks for no extra package detail; all that matters is whether the lookup
            // throws.
            mContext.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
