package com.vivo.handoff.core.config;

import android.content.Context;
import android.content.Intent;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;

/**
 * What kind of device this is, as far as the handoff settings care.
 */
public final class DeviceTypeChecker {
    private static final String PHONE_HANDOFF_PACKAGE = "com.vivo.phonehandoff";
    private static final String AUTH_DIALOG_ACTION = "com.vivo.phonehandoff.AuthDialogActivity";

    private DeviceTypeChecker() {
    }

    /**
     * A new phone's phone-handoff app answers the authorisation dialog action; an older one only
     * has its settings page.
     */
    public static boolean isNewPhone(Context context) {
        Intent intent = new Intent(AUTH_DIALOG_ACTION).setPackage(PHONE_HANDOFF_PACKAGE);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Whether the phone-handoff app is installed and enabled, so an older phone can hand off calls
     * through it.
     */
    public static boolean isEnabled(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(PHONE_HANDOFF_PACKAGE, 0).enabled;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The one-touch (phone handoff) feature: its entry, app 90001, is switched on in the settings DB.
     */
    public static boolean isFeatureSwitchOn(Context context) {
        HandOffSetManagerImpl.initManager(context);
        HandOffAppSet phone = HandOffSetManagerImpl.getInstance().getDBHelper().queryHandOffAppSet("90001");
        return phone != null && phone.isEnable();
    }
}
