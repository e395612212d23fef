/*
 * Sends ContentResolver change notifications for the hand-off settings and app-settings URIs,
 * either for a whole table or for one row keyed by appId or udid. It picks the notifyChange
 * overload that fits the running Android version.
 */
package com.vivo.handoff.setting.core.tools;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

public final class ContentProviderTools {

    private final static String AUTHORITIES = "com.vivo.handoff.settings";

    private final static String QUERY_HANDOFF_SETTING_URI =
            String.format("content://%s/handoff_setting", AUTHORITIES);
    private final static String QUERY_HANDOFF_APP_SETTING_URI =
            String.format("content://%s/handoff_app_setting", AUTHORITIES);
    /**
     * Passed as the notifyChange flags only on Android R and later.
     */
    public final static int NOTIFY_NO_DELAY = 0x8000;

    public static void notifyAppSetting(@NonNull Context context) {
        notifyContentResolver(context, Uri.parse(QUERY_HANDOFF_APP_SETTING_URI));
    }

    public static void notifyAppSetting(@NonNull Context context,
            int appId) {
        Uri uri = Uri.parse(String.format("%s/%s", QUERY_HANDOFF_APP_SETTING_URI, appId));
        notifyContentResolver(context, uri);
    }

    @SuppressLint("WrongConstant")
    private static void notifyContentResolver(@NonNull Context context, @NonNull Uri uri) {
        // R is checked first, so R and later devices use the flags overload. N through Q use
        // NOTIFY_SYNC_TO_NETWORK, and older versions use the two-argument call. The null observer
        // means no observer is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.getApplicationContext()
                    .getContentResolver()
                    .notifyChange(uri, null, NOTIFY_NO_DELAY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.getApplicationContext().getContentResolver().notifyChange(uri,
                    null,
                    ContentResolver.NOTIFY_SYNC_TO_NETWORK);
        } else {
            context.getApplicationContext().getContentResolver().notifyChange(uri, null);
        }
    }

    public static void notifyHandoffSetting(@NonNull Context context) {
        notifyContentResolver(context, Uri.parse(QUERY_HANDOFF_SETTING_URI));
    }

    public static void notifyHandoffSetting(@NonNull Context context,
            String udid) {
        // A null udid gives a path ending in "null", because String.format prints null that way.
        Uri uri = Uri.parse(String.format("%s/%s", QUERY_HANDOFF_SETTING_URI, udid));
        notifyContentResolver(context, uri);
    }

}
