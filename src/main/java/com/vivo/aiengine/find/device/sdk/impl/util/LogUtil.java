package com.vivo.aiengine.find.device.sdk.impl.util;

import android.content.Context;

import com.vivo.easy.logger.EasyLog;

/**
 * The log of the connect-center SDK classes; hands on to EasyLog, which needs no context.
 */
public class LogUtil {
    private LogUtil() {
    }

    public static void setContext(Context context) {
    }

    public static void d(String tag, String msg) {
        EasyLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        EasyLog.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        EasyLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        EasyLog.e(tag, msg, tr);
    }
}
