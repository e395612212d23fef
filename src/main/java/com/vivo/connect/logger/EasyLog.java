/*
 * Static logging front end that passes each message to VLog only when the configured threshold
 * allows it. Every tag gets the shared PREFIX in front of it. Each method compares the single
 * static level against its own priority constant. Messages at or above the threshold are written
 * and lower ones are dropped.
 */
package com.vivo.connect.logger;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import vivo.util.VLog;

public class EasyLog {
    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker {
    }

    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;
    public static final int ALL = 0;

    /**
     * Starts at 0, the value of ALL, so every method logs until setLevel is called. For example,
     * setLevel(WARN) silences d, i and v while w and e still write.
     */
    private static int level;

    private static String PREFIX = "";

    public static void d(@NonNull String tag, String msg) {
        if (level <= DEBUG) {
            VLog.d(PREFIX + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (level <= ERROR) {
            VLog.e(PREFIX + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (level <= INFO) {
            VLog.i(PREFIX + tag, msg);
        }
    }

    public static void v(@NonNull String tag, String msg) {
        if (level <= VERBOSE) {
            VLog.v(PREFIX + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (level <= WARN) {
            VLog.w(PREFIX + tag, msg);
        }
    }

    public static void d(@NonNull String tag, String msg, Throwable tr) {
        if (level <= DEBUG) {
            VLog.d(PREFIX + tag, msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (level <= ERROR) {
            VLog.e(PREFIX + tag, msg, tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (level <= INFO) {
            VLog.i(PREFIX + tag, msg, tr);
        }
    }

    public static void v(@NonNull String tag, String msg, Throwable tr) {
        if (level <= VERBOSE) {
            VLog.v(PREFIX + tag, msg, tr);
        }
    }


    public static void w(String tag, String msg, Throwable tr) {
        if (level <= WARN) {
            VLog.w(PREFIX + tag, msg, tr);
        }
    }

    /**
     * Gated like i, at INFO, but written through VLog.d with "_1001" placed between prefix and
     * tag. With prefix "X" and tag "T", the tag becomes "X_1001T".
     */
    public static void i1001(String tag, String msg) {
        if (level <= INFO) {
            VLog.d(PREFIX + "_1001" + tag, msg);
        }
    }

    /**
     * No range check is made. ASSERT (7) or anything higher silences every method, because the
     * highest gate here is ERROR (6).
     */
    public static void setLevel(@Marker int level) {
        EasyLog.level = level;
    }

    public static void setPrefix(@NonNull final String prefix) {
        // TextUtils.isEmpty is also true for null, so a null prefix becomes "" and "null" never
        // appears in front of tags.
        PREFIX = TextUtils.isEmpty(prefix) ? "" : prefix;
    }
}
