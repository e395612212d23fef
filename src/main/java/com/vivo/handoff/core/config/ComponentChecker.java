package com.vivo.handoff.core.config;

import android.content.Context;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;

/**
 * Checks on the settings and components the handoff screens and providers depend on.
 */
public final class ComponentChecker {
    /**
     * The multi-device link switch, kept as a setting in the handoff settings DB.
     */
    public static final String KEY_MULTI_DEVICE_LINK = "multi_device_link";

    private ComponentChecker() {
    }

    /**
     * True unless the multi-device link setting exists and is off.
     */
    public static boolean isMultiDeviceHandOffEnabled(Context context) {
        HandOffSetManagerImpl.initManager(context);
        HandOffSetting link = HandOffSetManagerImpl.getInstance().getDBHelper().queryHandOffSet(KEY_MULTI_DEVICE_LINK);
        return link == null || link.isEnable();
    }
}
