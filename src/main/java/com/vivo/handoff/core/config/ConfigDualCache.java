package com.vivo.handoff.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Remembers, per device, which dual switches and apps it bound, and tells readers of the dual
 * provider when a shared state changed.
 */
public final class ConfigDualCache {
    private static final String PREFS = "handoff_dual_cache";
    private static final String STATE_SHARE_URI = "content://com.vivo.handoff.dual.settings/handoff_state_share_service/key/";

    private ConfigDualCache() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setDualSwitchNames(Context context, String deviceId, String names) {
        prefs(context).edit().putString("switch_" + deviceId, names).apply();
    }

    public static String getDualSwitchNames(Context context, String deviceId) {
        return prefs(context).getString("switch_" + deviceId, null);
    }

    public static void setDualAppPkgNames(Context context, String deviceId, String pkgNames) {
        prefs(context).edit().putString("app_" + deviceId, pkgNames).apply();
    }

    public static String getDualAppPkgNames(Context context, String deviceId) {
        return prefs(context).getString("app_" + deviceId, null);
    }

    /**
     * Forgets the value remembered for a state share, so the next read goes to the database.
     */
    public static void clearStateShare(Context context, String vaid, String key) {
        prefs(context).edit().remove("state_" + vaid + "_" + key).apply();
    }

    public static void refreshStateShare(Context context, String vaid, String key) {
        context.getContentResolver().notifyChange(Uri.parse(STATE_SHARE_URI + key), null);
    }
}
