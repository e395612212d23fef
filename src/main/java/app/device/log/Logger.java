package app.device.log;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import vivo.util.VLog;

/**
 * Static logger over VLog. Every tag is prefixed with tagPrefix, and each call is dropped unless
 * the current level is at or below the call's level.
 */
public class Logger {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Loggable {

    }

    /**
     * A message prints when level <= its own level, so a lower setting prints more. With
     * setLevel(LEVEL_WARN), which is 5, warn (5) and error (6) print while info (4) does not.
     */
    public static final int LEVEL_ALL = 0;

    public static final int LEVEL_VERBOSE = LEVEL_ALL + 2;

    public static final int LEVEL_DEBUG = LEVEL_ALL + 3;

    public static final int LEVEL_INFO = LEVEL_ALL + 4;

    public static final int LEVEL_WARN = LEVEL_ALL + 5;

    public static final int LEVEL_ERROR = LEVEL_ALL + 6;

    /**
     * Above LEVEL_ERROR, so setting it suppresses every call.
     */
    public static final int LEVEL_OFF = LEVEL_ALL + 7;

    /**
     * Starts at 0, LEVEL_ALL, so everything is logged until setLevel is called.
     */
    private static int level;


    /**
     * Static and shared by all callers, so a change applies to every later log line.
     */
    private static String tagPrefix = "";


    /**
     * No range check is made. Any int is stored, and values above LEVEL_OFF also silence
     * everything.
     */
    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    /**
     * A null or empty prefix gives no prefix.
     */
    public static void setTagPrefix(@NonNull String prefix) {
        tagPrefix = TextUtils.isEmpty(prefix) ? "" : prefix;
    }

    /**
     * Outputs a verbose message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void verbose(@NonNull String tag, String message) {
        if (level <= LEVEL_VERBOSE) {
            v(tag, message);
        }
    }

    /**
     * Outputs a verbose message with the exception.
     *
     * @param tag       Used to identify the source of a log message. It usually identifies
     *                  the class or activity where the log call occurs.
     * @param message   The message you would like logged.
     * @param throwable A throwable exception containing.
     */
    public static void verboseWithThrowable(
            @NonNull String tag, String message, Throwable throwable) {
        if (level <= LEVEL_VERBOSE) {
            v(tag, message, throwable);
        }
    }

    /**
     * Outputs a debug message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void debug(@NonNull String tag, String message) {
        if (level <= LEVEL_DEBUG) {
            d(tag, message);
        }
    }

    /**
     * Outputs a debug message with the exception.
     *
     * @param tag       Used to identify the source of a log message. It usually identifies
     *                  the class or activity where the log call occurs.
     * @param message   The message you would like logged.
     * @param throwable A throwable exception containing.
     */
    public static void debugWithThrowable(@NonNull String tag, String message, Throwable throwable) {
        if (level <= LEVEL_DEBUG) {
            d(tag, message, throwable);
        }
    }

    /**
     * Outputs a debug message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void debugWithCode(String tag, String message) {
        // Gated on the info level but written at debug priority, so it still prints at LEVEL_INFO
        // while plain debug does not. The tag becomes tagPrefix + "_1001" + tag, so with prefix
        // "Dev" and tag "Scan" it is "Dev_1001Scan".
        if (level <= LEVEL_INFO) {
            d("_1001" + tag, message);
        }
    }

    /**
     * Outputs a info message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void info(String tag, String message) {
        if (level <= LEVEL_INFO) {
            i(tag, message);
        }
    }

    /**
     * Outputs a info message with the exception.
     *
     * @param tag       Used to identify the source of a log message. It usually identifies
     *                  the class or activity where the log call occurs.
     * @param message   The message you would like logged.
     * @param throwable A throwable exception containing.
     */
    public static void infoWithThrowable(String tag, String message, Throwable throwable) {
        if (level <= LEVEL_INFO) {
            i(tag, message, throwable);
        }
    }

    /**
     * Outputs a warning message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void warn(String tag, String message) {
        if (level <= LEVEL_WARN) {
            w(tag, message);
        }
    }

    /**
     * Outputs a warning message with the exception.
     *
     * @param tag       Used to identify the source of a log message. It usually identifies
     *                  the class or activity where the log call occurs.
     * @param message   The message you would like logged.
     * @param throwable A throwable exception containing.
     */
    public static void warnWithThrowable(String tag, String message, Throwable throwable) {
        if (level <= LEVEL_WARN) {
            w(tag, message, throwable);
        }
    }

    /**
     * Outputs an error message.
     *
     * @param tag     Used to identify the source of a log message. It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void error(String tag, String message) {
        if (level <= LEVEL_ERROR) {
            e(tag, message);
        }
    }

    /**
     * Outputs an error message with the exception.
     *
     * @param tag       Used to identify the source of a log message. It usually identifies
     *                  the class or activity where the log call occurs.
     * @param message   The message you would like logged.
     * @param throwable A throwable exception containing.
     */
    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        if (level <= LEVEL_ERROR) {
            e(tag, message, throwable);
        }
    }

    /**
     * Every private writer applies the prefix here, so the public methods pass the bare tag.
     */
    private static void v(String tag, String message) {
        VLog.v(tagPrefix + tag, message);
    }

    private static void v(String tag, String message, Throwable throwable) {
        VLog.v(tagPrefix + tag, message, throwable);
    }

    private static void d(String tag, String message) {
        VLog.d(tagPrefix + tag, message);
    }

    private static void d(String tag, String message, Throwable throwable) {
        VLog.d(tagPrefix + tag, message, throwable);
    }

    private static void i(String tag, String message) {
        VLog.i(tagPrefix + tag, message);
    }

    private static void i(String tag, String message, Throwable throwable) {
        VLog.i(tagPrefix + tag, message, throwable);
    }

    private static void w(String tag, String message) {
        VLog.w(tagPrefix + tag, message);
    }

    private static void w(String tag, String message, Throwable throwable) {
        VLog.w(tagPrefix + tag, message, throwable);
    }

    private static void e(String tag, String message) {
        VLog.e(tagPrefix + tag, message);
    }

    private static void e(String tag, String message, Throwable throwable) {
        VLog.e(tagPrefix + tag, message, throwable);
    }

}
