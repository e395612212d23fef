package com.vivo.handoff.core.log;

import android.content.Context;

import com.vivo.easy.logger.EasyLog;

/**
 * The connect center's log: hands on to EasyLog, which needs no context.
 */
public class AppLog {
    private AppLog() {
    }

    public static void init(Context context) {
    }

    public static void d(String tag, String msg) {
        EasyLog.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        EasyLog.w(tag, msg);
    }
}
