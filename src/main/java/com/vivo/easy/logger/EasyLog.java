/*
 * Static logging front end over VLog that filters each call against one shared minimum level and
 * prepends a shared prefix to the tag. Level and prefix are set process-wide through setLevel and
 * setPrefix and read by every logging method without synchronization. The numbered variants also
 * insert a fixed code between prefix and tag.
 */
package com.vivo.easy.logger;

import android.os.SystemProperties;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import vivo.util.VLog;

public class EasyLog {
    public static final int ALL = 0;
    public static final int ASSERT = 7;
    public static final int DEBUG = 3;
    public static final int ERROR = 6;
    public static final int INFO = 4;
    /**
     * A call logs only when its priority constant is at least this value; ALL (0) lets everything
     * through, and ASSERT (7) silences every method here because none gates above ERROR (6).
     */
    private static int level = ALL;
    private static String PREFIX = "";
    public static final int VERBOSE = 2;
    public static final int WARN = 5;


    /**
     * Source-retained marker with no members; the level setter takes a plain int, so any value is
     * accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }

    public static void v(@NonNull String tag, String msg) {
        // Example: after setLevel(WARN), 5 <= 2 is false, so verbose output is dropped.
        if (level <= VERBOSE) {
            VLog.v(PREFIX + tag, msg);
        }
    }

    public static void d(@NonNull String tag, String msg) {
        if (level <= DEBUG) {
            VLog.d(PREFIX + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (level <= INFO) {
            VLog.i(PREFIX + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (level <= WARN) {
            VLog.w(PREFIX + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (level <= ERROR) {
            VLog.e(PREFIX + tag, msg);
        }
    }

    public static void v(@NonNull String tag, String msg, Throwable tr) {
        if (level <= VERBOSE) {
            VLog.v(PREFIX + tag, msg, tr);
        }
    }

    public static void d(@NonNull String tag, String msg, Throwable tr) {
        if (level <= DEBUG) {
            VLog.d(PREFIX + tag, msg, tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (level <= INFO) {
            VLog.i(PREFIX + tag, msg, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (level <= WARN) {
            VLog.w(PREFIX + tag, msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (level <= ERROR) {
            VLog.e(PREFIX + tag, msg, tr);
        }
    }

    public static void setLevel(int level) {
        // Takes any int without range checks; a value above ERROR suppresses every logging method.
        EasyLog.level = level;
    }

    public static void setPrefix(@NonNull String prefix) {
        // Null and empty both become the empty string, so tags are then passed through unchanged.
        PREFIX = TextUtils.isEmpty(prefix) ? "" : prefix;
    }

    public static boolean isSystemDebugOn() {
        // True only when the system property reads exactly "1"; it does not change the level.
        return "1".equals(SystemProperties.get("vivo.obvezo.debug.ctrl"));
    }

    public static void d1001(String tag, String msg) {
        if (level <= DEBUG) {
            // Example: prefix "App" and tag "Net" give the tag "App_1001Net".
            VLog.d(PREFIX + "_1001" + tag, msg);
        }
    }

    public static void d1002(String tag, String msg) {
        // Writes at debug priority but is gated on INFO, so it still appears when the level is
        // INFO; d1003, d1004, d1101 and d9999 follow the same pattern.
        if (level <= INFO) {
            VLog.d(PREFIX + "_1002" + tag, msg);
        }
    }

    public static void d1003(String tag, String msg) {
        if (level <= INFO) {
            VLog.d(PREFIX + "_1003" + tag, msg);
        }
    }

    public static void d1004(String tag, String msg) {
        if (level <= INFO) {
            VLog.d(PREFIX + "_1004" + tag, msg);
        }
    }

    public static void i1005(String className, String msg) {
        if (level <= INFO) {
            // The int 1005 is concatenated as text with no underscore: prefix "App" and class name
            // "Sync" give "App1005Sync", unlike the underscored d1001 to d1004 tags.
            VLog.i(PREFIX + 1005 + className, msg);
        }
    }

    public static void e1005(String className, String msg) {
        if (level <= ERROR) {
            VLog.e(PREFIX + 1005 + className, msg);
        }
    }

    public static void w1005(String className, String msg) {
        if (level <= WARN) {
            VLog.w(PREFIX + 1005 + className, msg);
        }
    }

    public static void i1101(String className, String msg) {
        if (level <= INFO) {
            VLog.i(PREFIX + 1101 + className, msg);
        }
    }

    public static void d1101(String className, String msg) {
        if (level <= INFO) {
            VLog.d(PREFIX + 1101 + className, msg);
        }
    }

    public static void i1007(String className, String msg) {
        if (level <= INFO) {
            VLog.i(PREFIX + 1007 + className, msg);
        }
    }

    public static void e1007(String className, String msg) {
        if (level <= ERROR) {
            VLog.e(PREFIX + 1007 + className, msg);
        }
    }

    public static void w1007(String className, String msg) {
        if (level <= WARN) {
            VLog.w(PREFIX + 1007 + className, msg);
        }
    }


    public static void i1008(String className, String msg) {
        if (level <= INFO) {
            VLog.i(PREFIX + 1008 + className, msg);
        }
    }

    public static void e1008(String className, String msg) {
        if (level <= ERROR) {
            VLog.e(PREFIX + 1008 + className, msg);
        }
    }

    public static void w1008(String className, String msg) {
        if (level <= WARN) {
            VLog.w(PREFIX + 1008 + className, msg);
        }
    }

    public static void i1009(String className, String msg) {
        if (level <= INFO) {
            VLog.i(PREFIX + 1009 + className, msg);
        }
    }

    public static void e1009(String className, String msg) {
        if (level <= ERROR) {
            VLog.e(PREFIX + 1009 + className, msg);
        }
    }

    public static void w1009(String className, String msg) {
        if (level <= WARN) {
            VLog.w(PREFIX + 1009 + className, msg);
        }
    }

    public static void d9999(String className, String msg) {
        if (level <= INFO) {
            VLog.d(PREFIX + "_9999" + className, msg);
        }
    }

}
