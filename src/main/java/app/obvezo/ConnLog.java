/*
 * Provides static logging helpers like LogHelper, but with its own threshold and prefix, plus
 * variants that put a numeric marker into the tag. Each method checks the static logLevel against
 * a level and then calls VLog with prefix, optional marker, and tag joined together. The static
 * fields are shared by all callers, and logLevel starts at 0, so all messages pass until
 * setLogLevel is called.
 */
package app.obvezo;

import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import vivo.util.VLog;

public class ConnLog {

    /**
     * Unlike LogHelper, no separator is added, so prefix "Share" and tag "Conn" give "ShareConn".
     */
    private static String tagPrefix = "";

    /**
     * Android log levels
     */
    public static final int LEVEL_ALL = 0;

    /**
     * These constants come from android.util.Log, so they hold the same numbers 2 to 7 that
     * LogHelper hard-codes.
     */
    public static final int LEVEL_VERBOSE = Log.VERBOSE;

    public static final int LEVEL_DEBUG = Log.DEBUG;

    public static final int LEVEL_INFO = Log.INFO;

    public static final int LEVEL_WARN = Log.WARN;

    public static final int LEVEL_ERROR = Log.ERROR;

    public static final int LEVEL_ASSERT = Log.ASSERT;

    /**
     * Current log level. Any attempt to produce logs with log level lower than
     * this value will be ignored.
     */
    private static int logLevel;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnLogLevel {
    }

    public static void setLogLevel(@ConnLogLevel int level) {
        // Messages whose gate level is below this value are dropped. For example, LEVEL_ERROR (6)
        // lets only the error methods through.
        logLevel = level;
    }

    public static void setTagPrefix(@NonNull String tagPrefix) {
        if (TextUtils.isEmpty(tagPrefix)) {
            tagPrefix = "";
        }
        // An empty or null argument is stored as "", which leaves tags without a prefix.
        ConnLog.tagPrefix = tagPrefix;
    }

    public static void debug(@NonNull String tag, String message) {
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
     * 获取ConnBase Debug的调试是否开启过
     * <p>
     * adb shell "setprop vivo.obvezo.debug.ctrl 1"
     */
    public static boolean isDebugControlEnabled() {
        // Only the exact string "1" counts as enabled. An unset property reads as an empty string
        // and gives false.
        return "1".equals(SystemProperties.get("vivo.obvezo.debug.ctrl"));
    }

    /**
     * The marker gets a leading underscore, so prefix "P" and tag "T" give "P_1001T". This method
     * writes at debug priority, but it is gated at LEVEL_INFO, so it still prints when the
     * threshold is set to info.
     */
    public static void debug1001(String tag, String message) {
        if (logLevel <= LEVEL_INFO) {
            VLog.d(tagPrefix + "_1001" + tag, message);
        }
    }

    public static void error(String tag, String message, Throwable tr) {
        if (logLevel <= LEVEL_ERROR) {
            VLog.e(tagPrefix + tag, message, tr);
        }
    }

    public static void debug1002(String tag, String message) {
        // Same layout as debug1001 with marker "_1002", also gated at LEVEL_INFO.
        if (logLevel <= LEVEL_INFO) {
            VLog.d(tagPrefix + "_1002" + tag, message);
        }
    }

    public static void info(String tag, String message, Throwable tr) {
        if (logLevel <= LEVEL_INFO) {
            VLog.i(tagPrefix + tag, message, tr);
        }
    }

    public static void debug1003(String tag, String message) {
        if (logLevel <= LEVEL_INFO) {
            VLog.d(tagPrefix + "_1003" + tag, message);
        }
    }

    public static void verbose(@NonNull String tag, String message, Throwable tr) {
        if (logLevel <= LEVEL_VERBOSE) {
            VLog.v(tagPrefix + tag, message, tr);
        }
    }

    public static void debug1004(String tag, String message) {
        if (logLevel <= LEVEL_INFO) {
            VLog.d(tagPrefix + "_1004" + tag, message);
        }
    }

    public static void warn(String tag, String message, Throwable tr) {
        if (logLevel <= LEVEL_WARN) {
            VLog.w(tagPrefix + tag, message, tr);
        }
    }

    /**
     * Same layout with marker "_9999", also gated at LEVEL_INFO while writing at debug priority.
     */
    public static void debug9999(String tag, String message) {
        if (logLevel <= LEVEL_INFO) {
            VLog.d(tagPrefix + "_9999" + tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (logLevel <= LEVEL_ERROR) {
            VLog.e(tagPrefix + tag, message);
        }
    }

    /**
     * The marker here has no underscore, so prefix "P" and tag "T" give "P1005T".
     */
    public static void error1005(String tag, String message) {
        if (logLevel <= LEVEL_ERROR) {
            VLog.e(tagPrefix + "1005" + tag, message);
        }
    }

    public static void error1007(String tag, String message) {
        if (logLevel <= LEVEL_ERROR) {
            VLog.e(tagPrefix + "1007" + tag, message);
        }
    }

    public static void error1008(String tag, String message) {
        if (logLevel <= LEVEL_ERROR) {
            VLog.e(tagPrefix + "1008" + tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (logLevel <= LEVEL_INFO) {
            VLog.i(tagPrefix + tag, message);
        }
    }

    /**
     * Written at info priority with marker "1005" and no underscore, gated at LEVEL_INFO.
     */
    public static void info1005(String tag, String message) {
        if (logLevel <= LEVEL_INFO) {
            VLog.i(tagPrefix + "1005" + tag, message);
        }
    }

    public static void info1007(String tag, String message) {
        if (logLevel <= LEVEL_INFO) {
            VLog.i(tagPrefix + "1007" + tag, message);
        }
    }

    public static void info1008(String tag, String message) {
        if (logLevel <= LEVEL_INFO) {
            VLog.i(tagPrefix + "1008" + tag, message);
        }
    }

    public static void verbose(@NonNull String tag, String message) {
        if (logLevel <= LEVEL_VERBOSE) {
            VLog.v(tagPrefix + tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (logLevel <= LEVEL_WARN) {
            VLog.w(tagPrefix + tag, message);
        }
    }

    /**
     * Written at warn priority with marker "1005" and no underscore, so it passes whenever
     * logLevel is at most LEVEL_WARN (5).
     */
    public static void warn1005(String tag, String message) {
        if (logLevel <= LEVEL_WARN) {
            VLog.w(tagPrefix + "1005" + tag, message);
        }
    }

    public static void warn1007(String tag, String message) {
        if (logLevel <= LEVEL_WARN) {
            VLog.w(tagPrefix + "1007" + tag, message);
        }
    }

    public static void warn1008(String tag, String message) {
        if (logLevel <= LEVEL_WARN) {
            VLog.w(tagPrefix + "1008" + tag, message);
        }
    }
}
