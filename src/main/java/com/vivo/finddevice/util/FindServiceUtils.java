/*
 * Static helpers that report whether a system setting marks a video widget mix as present, and
 * whether a service id equals one fixed service name.
 */
package com.vivo.finddevice.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.obvezo.ConnLog;

public final class  FindServiceUtils {
    private static final String LOG_TAG = "FindServiceUtilsTAG";

    private FindServiceUtils() {
    }

    public static boolean isVideoWidgetMixExist(Context context) {
        boolean exists = false;
        if (context == null) {
            return false;
        }
        try {
            // Only a stored value of exactly 1 counts; a missing setting reads as 0, and any
            // exception is logged and also reported as false.
            if (Settings.System.getInt(context.getContentResolver(), "video_widget_mix_exist", 0) == 1) {
                exists = true;
            }
            return exists;
        } catch (Exception e) {
            ConnLog.error(LOG_TAG, "isVideoWidgetMixExist error:" + e.toString());
            return false;
        }
    }



    public static boolean isVideoWidgetService(String uuid) {
        // TextUtils.equals accepts null, so a null uuid returns false instead of throwing.
        return TextUtils.equals(uuid, "com.vivo.videowidgetmix.SERVICE");
    }
}
