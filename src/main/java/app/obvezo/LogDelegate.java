/*
 * Adds printf-style formatting on top of LogHelper, so it shares LogHelper's static level and tag
 * prefix, including the underscore added to the prefix. Each method builds the message with
 * String.format and passes it, with any throwable, to the LogHelper method of the same level.
 */
package app.obvezo;

import androidx.annotation.NonNull;

import app.log.LogHelper;

public final class LogDelegate {

    /**
     * Set log level.
     */
    public static void setLogLevel(@LogHelper.LogLevel int level) {
        // This sets LogHelper's threshold only. ConnLog keeps its own threshold.
        LogHelper.setLogLevel(level);
    }

    public static void setTagPrefix(@NonNull String tagPrefix) {
        LogHelper.setTagPrefix(tagPrefix);

    }

    /**
     * String.format runs before LogHelper checks the level. Formatting work and any
     * IllegalFormatException from a bad pattern happen even when the message is then dropped.
     */
    public static void debug(@NonNull String tag, String format, Object... args) {
        LogHelper.debug(tag, String.format(format, args));
    }

    public static void warn(String tag, Throwable tr) {
        // This passes the throwable straight through without formatting anything.
        LogHelper.warn(tag, tr);
    }

    public static void debug(@NonNull String tag, Throwable tr, String format, Object... args) {
        LogHelper.debug(tag, String.format(format, args), tr);
    }

    public static void error(String tag, String format, Object... args) {
        LogHelper.error(tag, String.format(format, args));
    }

    public static void error(String tag, Throwable tr, String format, Object... args) {
        LogHelper.error(tag, String.format(format, args), tr);
    }

    public static void info(String tag, String format, Object... args) {
        LogHelper.info(tag, String.format(format, args));
    }

    public static void info(String tag, Throwable tr, String format, Object... args) {
        LogHelper.info(tag, String.format(format, args), tr);
    }

    public static void verbose(@NonNull String tag, String format, Object... args) {
        LogHelper.verbose(tag, String.format(format, args));
    }

    public static void verbose(@NonNull String tag, Throwable tr, String format, Object... args) {
        LogHelper.verbose(tag, String.format(format, args), tr);
    }

    public static void warn(String tag, String format, Object... args) {
        LogHelper.warn(tag, String.format(format, args));
    }

    public static void warn(String tag, Throwable tr, String format, Object... args) {
        LogHelper.warn(tag, String.format(format, args), tr);
    }
}
