package com.vivo.handoff.core.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.vivo.handoff.core.phone.PhoneCallSupport;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.tools.AppTools;

/**
 * Names and figures the settings rows show for an app entry.
 */
public final class IconUtils {
    /** The phone (call) entry, named by the settings rather than by an installed app. */
    private static final String PHONE_APP_ID = "90001";

    private IconUtils() {
    }

    /**
     * The entry's title: the call entry's own name, else the installed app's label ("" when the
     * package is not installed).
     */
    public static CharSequence getAppLabel(Context context, String packageName, String appId) {
        if (TextUtils.equals(appId, PHONE_APP_ID)) {
            return context.getString(PhoneCallSupport.isCallShareSupported(context)
                    ? R.string.handoff_call_share : R.string.handoff_set_phone_app_name);
        }
        CharSequence label = AppTools.getAppName(context, packageName);
        return label == null ? "" : label;
    }

    /**
     * A data amount in bytes as the user reads it (for example "1.2 MB").
     */
    public static String formatDataUsage(Context context, long bytes) {
        return Formatter.formatShortFileSize(context, bytes);
    }
}
