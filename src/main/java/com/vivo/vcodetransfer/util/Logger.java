/*
 * Thin static wrappers over VLog, one pair per log level, each returning VLog's result. Two
 * helpers also describe the current process and format a throwable into a single info-level
 * message.
 */
package com.vivo.vcodetransfer.util;

import android.os.Process;

import java.util.Objects;

import vivo.util.VLog;

public final class Logger {

    public static String describeProcess() {
        // Gives, for example, "uid: 1000, pid: 4321, tid: 4330(12)": tid is the kernel thread id
        // and the bracketed number is the Java thread id.
        return "uid: " + Process.myUid() + ", pid: " + Process.myPid() +
                ", tid: " + Process.myTid() + "(" + Thread.currentThread().getId() + ")";
    }

    public static void logThrowable(String label, Throwable throwable) {
        // Both arguments are required; a null throws NullPointerException before anything is
        // logged.
        Objects.requireNonNull(label);
        Objects.requireNonNull(throwable);

        StringBuilder builder = new StringBuilder();
        builder.append(throwable).append("\n");

        StackTraceElement[] stes = throwable.getStackTrace();
        for (StackTraceElement ste : stes) {
            builder.append("\tat ").append(ste).append("\n");
        }
        // The Suppressed header is written even when there are none; each suppressed throwable
        // adds only its toString, prefixed with a tab.
        builder.append("\n").append("Suppressed: ").append("\n");
        Throwable[] tmpThrowables = throwable.getSuppressed();
        for (Throwable subThrowable : tmpThrowables) {
            builder.append("\t").append(subThrowable);
        }
        builder.append("\n");

        Throwable cause = throwable.getCause();
        // Only the direct cause's toString is added, not its stack or any deeper causes.
        if (cause != null) {
            builder.append("Caused by: ").append("\n")
                    .append("\t").append(cause).append("\n");
        }
        // The whole report is logged at info level, not error.
        info(label, builder.toString());
    }

    // level: verbose
    public static int verbose(String tag, String message) {
        return VLog.v(tag, message);
    }

    /**
     * The three-argument forms pass the throwable to VLog, which formats it itself.
     */
    public static int verbose(String tag, String message, Throwable tr) {
        return VLog.v(tag, message, tr);
    }

    // level: debug
    public static int debug(String tag, String message) {
        return VLog.d(tag, message);
    }

    public static int debug(String tag, String message, Throwable tr) {
        return VLog.d(tag, message, tr);
    }

    // level: info
    public static int info(String tag, String message) {
        return VLog.i(tag, message);
    }

    public static int info(String tag, String message, Throwable tr) {
        return VLog.i(tag, message, tr);
    }

    // level: warning
    public static int warning(String tag, String message) {
        return VLog.w(tag, message);
    }

    public static int warning(String tag, String message, Throwable tr) {
        return VLog.w(tag, message, tr);
    }

    // level: error
    public static int error(String tag, String message) {
        return VLog.e(tag, message);
    }

    public static int error(String tag, String message, Throwable tr) {
        return VLog.e(tag, message, tr);
    }
}
