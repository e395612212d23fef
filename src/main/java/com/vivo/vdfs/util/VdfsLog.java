/*
 * Static logging helpers that pass messages to VLog under a tag made by putting a shared SDK
 * prefix before the caller's tag. The r variants log at verbose level and add a fixed number
 * segment between prefix and tag; i, w and e map to VLog's info, warn and error levels.
 */
package com.vivo.vdfs.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import vivo.util.VLog;

public class VdfsLog {

    private static final String LOG_CTRL = "persist.sys.log.ctrl";
    /**
     * Joined to each tag with no separator, so tag "Net" becomes "v_dfs_sdkNet", and r_1000 makes
     * it "v_dfs_sdk1000_Net".
     */
    private static String PREFIX = "v_dfs_sdk";

    public static void d(@NonNull String tag, int msg) {
    }

    public static void d(@NonNull String tag, String msg) {
    }

    public static void r(@NonNull String tag, String msg) {
        VLog.v(PREFIX + tag, msg);
    }

    public static void r_1000(@NonNull String tag, String msg) {
        VLog.v(PREFIX + "1000_" + tag, msg);
    }

    public static void r_1001(@NonNull String tag, String msg) {
        VLog.v(PREFIX + "1001_" + tag, msg);
    }

    public static void r_1002(@NonNull String tag, String msg) {
        VLog.v(PREFIX + "1002_" + tag, msg);
    }

    public static void r_1003(@NonNull String tag, String msg) {
        VLog.v(PREFIX + "1003_" + tag, msg);
    }

    public static void r_2000(@NonNull String tag, String msg) {
        VLog.v(PREFIX + "2000_" + tag, msg);
    }

    public static void i(@NonNull String tag, String msg) {
        VLog.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        VLog.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        VLog.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
            return;
        }
    }

    public static void printStackInfo(String tag, String msg, int extraStackDepth) {
        // Index 0 of this trace is printStackInfo itself, so extraStackDepth 0 picks index 1, the
        // direct caller, and each extra unit moves one frame further out.
        StackTraceElement[] stack = (new Throwable()).getStackTrace();
        // Returns without logging when the requested frame lies past the end of the stack, which
        // avoids an out-of-bounds read.
        if (stack.length <= extraStackDepth + 1) {
            return;
        }

        StackTraceElement traceElement = stack[extraStackDepth + 1];
        String className = traceElement.getClassName();
        String fileName = traceElement.getFileName();
        d(tag, className + "." + traceElement.getMethodName() + "(" + fileName + ":" + traceElement.getLineNumber() + ")" + msg);
    }

    public static void printStackTrace() {
    }
}
