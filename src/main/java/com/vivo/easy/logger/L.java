package com.vivo.easy.logger;

import app.obvezo.LogDelegate;

/**
 * Short logger the settings code calls; it hands each call on to {@link LogDelegate}.
 */
public final class L {

    private L() {
    }

    public static void d(String tag, String format, Object... args) {
        LogDelegate.debug(tag, format, args);
    }

    public static void d(String tag, Throwable tr, String format, Object... args) {
        LogDelegate.debug(tag, tr, format, args);
    }

    public static void e(String tag, Throwable tr, String format, Object... args) {
        LogDelegate.error(tag, tr, format, args);
    }

    public static void i(String tag, String msg) {
        LogDelegate.info(tag, "%s", msg);
    }
}
