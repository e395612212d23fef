/*
 * Static logging front end that prefixes every tag with a shared prefix and forwards to VLog at
 * five levels, each gated by its own static flag. Debug output is off unless the system property
 * persist.sys.log.ctrl reads "yes"; the other four levels start enabled and nothing here turns
 * them off. setLogPrefix swaps the prefix and re-reads that property, so all later calls in the
 * process use the new values.
 */
package com.vivo.utils;

import android.text.TextUtils;

import vivo.util.VLog;

public class AccountLog {

    static final String LOG_PREFIX_DEFAULT = "AccountSDK-";

    /**
     * Plain mutable static shared by every log call; it changes only through setLogPrefix.
     */
    static String logPrefix = LOG_PREFIX_DEFAULT;

    /**
     * Evaluated once when the class loads; the "no" default keeps debug off when the property is
     * unset.
     */
    static boolean debugEnabled = DeviceProperties.getSystemProperty("persist.sys.log.ctrl", "no").equals("yes");

    static boolean infoEnabled = true;

    static boolean verboseEnabled = true;

    static boolean warnEnabled = true;

    static boolean errorEnabled = true;

    static void setLogPrefix(String prefix) {
        // A null or empty prefix is ignored, which leaves both the prefix and the debug flag
        // unchanged.
        if (!TextUtils.isEmpty(prefix)) {
            logPrefix = prefix;
            // Debug output is re-read from the same system property that sets it at start.
            debugEnabled = DeviceProperties.getSystemProperty("persist.sys.log.ctrl", "no").equals("yes");
        }
    }

    public static void logDebug(String tag, String message) {
        if (debugEnabled) {
            VLog.d(logPrefix + tag, message);
        }
    }

    public static void logDebug(String tag, String message, Throwable throwable) {
        if (debugEnabled) {
            VLog.d(logPrefix + tag, message, throwable);
        }
    }

    public static void logError(String tag, String message) {
        if (errorEnabled) {
            VLog.e(logPrefix + tag, message);
        }
    }

    public static void logError(String tag, String message, Throwable throwable) {
        if (errorEnabled) {
            // The exception marker is glued directly before the message with no separator, so
            // message "x" is logged as "BBKAccountSDK-Exceptionx".
            VLog.e(logPrefix + tag, "BBKAccountSDK-Exception" + message, throwable);
        }
    }

    public static final String EXCEPTION_TAG = "BBKAccountSDK-Exception";

    public static void logInfo(String tag, String message) {
        if (infoEnabled) {
            VLog.i(logPrefix + tag, message);
        }
    }

    public static void logInfo(String tag, String message, Throwable throwable) {
        if (infoEnabled) {
            VLog.i(logPrefix + tag, message, throwable);
        }
    }


    public static void logVerbose(String tag, String message) {
        if (verboseEnabled) {
            VLog.v(logPrefix + tag, message);
        }
    }

    public static void logVerbose(String tag, String message, Throwable throwable) {
        if (verboseEnabled) {
            VLog.v(logPrefix + tag, message, throwable);
        }
    }

    public static void logWarn(String tag, String message) {
        if (warnEnabled) {
            VLog.w(logPrefix + tag, message);
        }
    }

    public static void logWarn(String tag, String message, Throwable throwable) {
        if (warnEnabled) {
            VLog.w(logPrefix + tag, message, throwable);
        }
    }
}
