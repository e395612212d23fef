package com.vivo.handoff.core.phone;

import android.content.Context;
import android.content.pm.PackageManager;

import com.vivo.handoff.setting.core.tools.AppTools;

/**
 * Whether this device places calls itself; a device that does not needs the phone-handoff app's
 * permission before call handoff is turned on.
 */
public final class PhoneCallSupport {
    private PhoneCallSupport() {
    }

    /**
     * Call sharing: the phone app offers its call-share authorisation page.
     */
    public static boolean isCallShareSupported(Context context) {
        return AppTools.isActionSupport(context, "com.vivo.telephony.AuthorizationProtocalActivity");
    }

    public static boolean isSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
