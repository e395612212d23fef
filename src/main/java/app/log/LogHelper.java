/*
 * Provides static logging helpers that forward to VLog only when the message's level is at or
 * above a process-wide threshold, adding a shared tag prefix. Both the threshold and the prefix
 * are static, so one setter call affects every caller in the process. Until setLogLevel is called,
 * logLevel is 0, so every message passes.
 */
package app.log;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import vivo.util.VLog;

public class LogHelper {

    /**
     * This starts empty, so tags pass through unchanged until setTagPrefix is called.
     */
    private static String tagPrefix = "";
    private static final boolean debugEnabled = false;

/**
 * Android log levels
 */
    public static final int LEVEL_ALL = 0;
    /**
     * These values match the Android log priorities. A message is written when logLevel is less
     * than or equal to its level.
     */
    public static final int LEVEL_VERBOSE = 2;
    public static final int LEVEL_DEBUG = 3;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_WARN = 5;
    public static final int LEVEL_ERROR = 6;
    public static final int LEVEL_ASSERT = 7;

    @Retention(RetentionPolicy.SOURCE)

    public @interface LogLevel {}

    /**
     * Current log level. Any attempt to produce logs with log level lower than
     * this value will be ignored.
     */
    private static int logLevel;

    /**
     * Set log level.
     */
    public static void setLogLevel(@LogLevel int level) {
        logLevel = level;
    }

    /**
     * The setter always appends an underscore. For example, "Share" followed by debug("Conn", ...)
     * logs under "Share_Conn". An empty or null prefix becomes "", which leaves the prefix as "_".
     */
    public static void setTagPrefix(@NonNull String tagPrefix) {
        if (TextUtils.isEmpty(tagPrefix)) {
            tagPrefix = "";
        }
        LogHelper.tagPrefix = tagPrefix + "_";
    }

    public static void debug(@NonNull String tag, String message) {
        // Example: after setLogLevel(LEVEL_WARN), which is 5, this check is 5 <= 3 and fails, so
        // debug is dropped. error passes because 5 <= 6.
        if (logLevel <= LEVEL_DEBUG) {
            VLog.d(tagPrefix + tag, message);
        }
    }

    public static void debug(@NonNull String tag, String message, Throwable tr) {
        if (logLevel <= LEVEL_DEBUG) {
            VLog.d(tagPrefix + tag, message, tr);
        }
    }

    /**
     * Logs only the throwable, with no message text.
     */
    public static void warn(String tag, Throwable tr) {
        if (logLevel <= LEVEL_WARN) {
            VLog.w(tagPrefix + tag, tr);
        }
    }

    public static void error(String tag, String message) {
        if (logLevel <= LEVEL_ERROR) {
            VLog.e(tagPrefix + tag, message);
        }
    }

    public static void error(String tag, String message, Throwable tr) {
        if (logLevel <= LEVEL_ERROR) {
            VLog.e(tagPrefix + tag, message, tr);
        }
    }

    public static void info(String tag, String message) {
        if (logLevel <= LEVEL_INFO) {
            VLog.i(tagPrefix + tag, message);
        }
    }

    public static void info(String tag, String message, Throwable tr) {
        if (logLevel <= LEVEL_INFO) {
            VLog.i(tagPrefix + tag, message, tr);
        }
    }

    public static void verbose(@NonNull String tag, String message) {
        if (logLevel <= LEVEL_VERBOSE) {
            VLog.v(tagPrefix + tag, message);
        }
    }

    public static void verbose(@NonNull String tag, String message, Throwable tr) {
        if (logLevel <= LEVEL_VERBOSE) {
            VLog.v(tagPrefix + tag, message, tr);
        }
    }

    public static void warn(String tag, String message) {
        if (logLevel <= LEVEL_WARN) {
            VLog.w(tagPrefix + tag, message);
        }
    }

    public static void warn(String tag, String message, Throwable tr) {
        if (logLevel <= LEVEL_WARN) {
            VLog.w(tagPrefix + tag, message, tr);
        }
    }
}
