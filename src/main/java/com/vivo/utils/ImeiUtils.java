/*
 * Returns the device IMEI from DeviceIdUtil, or a fixed 15-digit constant after logging if that
 * call throws.
 */
package com.vivo.utils;

import android.content.Context;

import com.vivo.vcodecommon.DeviceIdUtil;

public class ImeiUtils {
    public static final String TAG = "ImeiUtis";

    public static String getImei(Context ctx) {
        try {
            return DeviceIdUtil.getImei(ctx);
        } catch (Exception e) {
            AccountLog.logError(TAG, "", e);
            return "123456789012345";
        }
    }
}
