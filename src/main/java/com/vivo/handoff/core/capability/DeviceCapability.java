package com.vivo.handoff.core.capability;

import android.content.Context;
import android.content.pm.PackageManager;

import com.vivo.handoff.core.config.DeviceTypeChecker;

/**
 * Whether this device shares communication (SMS, calls, network) with its other devices: that
 * takes the cross-device service, com.vivo.vdfs.
 */
public final class DeviceCapability {
    private static final String VDFS_PACKAGE = "com.vivo.vdfs";
    private final Context mContext;

    private DeviceCapability(Context context) {
        mContext = context.getApplicationContext();
    }

    public static DeviceCapability getInstance(Context context) {
        return new DeviceCapability(context);
    }

    /**
     * The newer phone handoff: the phone-handoff app answers its authorisation dialog.
     */
    public boolean isSupportNewHandOff() {
        return DeviceTypeChecker.isNewPhone(mContext);
    }

    public boolean isSupported() {
        try {
            mContext.getPackageManager().getPackageInfo(VDFS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
