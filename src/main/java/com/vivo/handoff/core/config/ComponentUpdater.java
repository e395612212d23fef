package com.vivo.handoff.core.config;

import android.content.Context;
import android.net.Uri;

import com.vivo.handoff.setting.core.tools.ContentProviderTools;

/**
 * Tells the observers of both settings providers that a switch changed: notify* for the switch
 * provider (com.vivo.handoff.settings.switch), sync* for the read provider (com.vivo.handoff.settings).
 */
public final class ComponentUpdater {
    private static final String SWITCH_BASE = "content://com.vivo.handoff.settings.switch/";

    private ComponentUpdater() {
    }

    private static void notify(Context context, String path) {
        context.getContentResolver().notifyChange(Uri.parse(SWITCH_BASE + path), null);
    }

    public static void notifyLinkChanged(Context context) {
        notifySettingChanged(context, ComponentChecker.KEY_MULTI_DEVICE_LINK);
    }

    public static void syncLinkState(Context context) {
        syncSettingState(context, ComponentChecker.KEY_MULTI_DEVICE_LINK);
    }

    /**
     * The link switch gates every other switch, so every app set and setting is reported changed.
     */
    public static void refreshLinkComponents(Context context) {
        notify(context, "handoff_all_app_set");
        ContentProviderTools.notifyAppSetting(context);
    }

    public static void broadcastLinkChanged(Context context) {
        ContentProviderTools.notifyHandoffSetting(context);
    }

    public static void notifySettingChanged(Context context, String key) {
        notify(context, "handoff_switch_setting/" + key);
    }

    public static void syncSettingState(Context context, String key) {
        ContentProviderTools.notifyHandoffSetting(context, key);
    }

    public static void notifyAppSetChanged(Context context, String appId) {
        notify(context, "handoff_switch_app_setting/" + appId);
    }

    public static void syncAppSetState(Context context, String appId) {
        ContentProviderTools.notifyAppSetting(context, Integer.parseInt(appId));
    }
}
