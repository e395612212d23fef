package com.vivo.handoff.util;

import android.content.Context;
import android.provider.Settings;

public final class ObveZoPermissionTools {
    public static final String OBVEZO_PERMISSION_AGREED = "obvezo_permission_agreed";
    public static final String DEVICE_PROVISIONED = "device_provisioned";
    public static final String APP_AUTH_STATUS = "app_auth_status";

    private static final int LEAVE_DEVICE_PROVISIONED = 1;
    private static final int PERMISSION_AGREED_STATUS = 1;
    private static final int APP_AUTHED_STATUS = 1;

    /**
     * constructor
     */
    private ObveZoPermissionTools() {
    }


    /**
     * True only when device_provisioned is 1 and either obvezo_permission_agreed or
     * app_auth_status is 1. A missing setting reads as 0, so it counts as not set. A null context
     * returns false.
     */
    public static boolean getConnectBasePermissionStatus(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            if (LEAVE_DEVICE_PROVISIONED == Settings.Global.getInt(appContext.getContentResolver(), DEVICE_PROVISIONED, 0)
                    && (PERMISSION_AGREED_STATUS == Settings.Global.getInt(appContext.getContentResolver(), OBVEZO_PERMISSION_AGREED, 0)
                    || APP_AUTHED_STATUS == Settings.Global.getInt(appContext.getContentResolver(), APP_AUTH_STATUS, 0))) {
                return true;
            }
            return false;
        }
        return false;
    }
}
