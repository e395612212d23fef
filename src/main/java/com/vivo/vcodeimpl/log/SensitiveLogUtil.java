package com.vivo.vcodeimpl.log;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogSwitch;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.security.SecUtils;

/**
 * LogUtil for sensitive info
 *
 */
public final class SensitiveLogUtil {
    private static final String TAG = TagUtil.getTag(SensitiveLogUtil.class);

    /**
     * Outside test mode the message is replaced by its encrypted form. If encryption fails it
     * becomes empty, so only the prefix is logged; prefixes are never masked.
     */
    private static String maskMessage(String Message) {
        if (TestUtil.isLogSensitiveTestMode()) {
            return Message;
        }

        String encryptedMessage = SecUtils.encryptData(Message);
        if (encryptedMessage != null) {
            return encryptedMessage;
        } else {
            LogUtil.logError(TAG, "LogSensitiveUtil getMessage encryptLog fail");
            return "";
        }
    }

    /**
     * Send a {@link LogUtil#logDebug} log message.
     *
     * @param tag Used to identify the source of log.
     * @param message Sensitive message
     */
    public static void logInfo(String tag, String message) {
        // Forwards with no prefix.
        logInfo(tag, null, message);
    }

    /**
     * Send a {@link LogUtil#logDebug} log message.
     *
     * @param tag Used to identify the source of log.
     * @param prefix The prefix of log
     * @param message Sensitive message
     */
    public static void logInfo(String tag, String prefix, String message) {
        // A null tag or message drops the call. The Throwable variants also drop it when tr is
        // null, instead of logging without the exception.
        if (null == tag || null == message) {
            return;
        }

        // The logInfo overloads check LogSwitch before encrypting, so nothing is encrypted while
        // logging is off.
        if (!LogSwitch.isEnabled()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix);
        }
        sb.append(maskMessage(message));
        LogUtil.logDebug(tag, sb.toString());
    }

    /**
     * Send a {@link LogUtil#logDebug} log message.
     *
     * @param tag Used to identify the source of log.
     * @param prefix The prefix of log
     * @param message Sensitive message
     * @param tr An exception to log
     */
    public static void logInfo(String tag, String prefix, String message, Throwable tr) {
        if (null == tag || null == message || null == tr) {
            return;
        }

        if (!LogSwitch.isEnabled()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix);
        }

        sb.append(maskMessage(message));
        LogUtil.logDebugWithThrowable(tag, sb.toString(), tr);
    }

    /**
     * Send a {@link LogUtil#logDebug} log message.
     *
     * @param tag Used to identify the source of log.
     * @param message Sensitive message
     * @param tr An exception to log
     */
    public static void logInfo(String tag, String message, Throwable tr) {
        // Forwards with no prefix.
        logInfo(tag, null, message, tr);
    }

    /**
     * Send a {@link LogUtil#logInfoChunked} log message.
     *
     * @param tag Used to identify the source of log.
     * @param message Sensitive message
     */
    public static void logDebug(String tag, String message) {
        // Forwards with no prefix.
        logDebug(tag, null, message);
    }

    /**
     * Send a {@link LogUtil#logInfoChunked} log message.
     *
     * @param tag Used to identify the source of log.
     * @param prefix The prefix of log
     * @param message Sensitive message
     */
    public static void logDebug(String tag, String prefix, String message) {
        // Unlike logInfo, there is no LogSwitch check here, so the message is encrypted on every
        // call.
        if (null == tag || null == message) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (null != prefix) {
            sb.append(prefix);
        }
        sb.append(maskMessage(message));
        LogUtil.logInfoChunked(tag, sb.toString());
    }

    /**
     * Send a {@link LogUtil#logInfoChunked} log message.
     *
     * @param tag Used to identify the source of log.
     * @param prefix The prefix of log
     * @param message Sensitive message
     * @param tr An exception to log
     */
    public static void logDebug(String tag, String prefix, String message, Throwable tr) {
        // A null Throwable drops the whole entry rather than logging the message alone.
        if (null == tag || null == message || null == tr) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix);
        }
        sb.append(maskMessage(message));
        LogUtil.logInfoChunkedWithThrowable(tag, sb.toString(), tr);
    }

    /**
     * Send a {@link LogUtil#logInfoChunked} log message.
     *
     * @param tag Used to identify the source of log.
     * @param message Sensitive message
     * @param tr An exception to log
     */
    public static void logDebug(String tag, String message, Throwable tr) {
        // Forwards with no prefix.
        logDebug(tag, null, message, tr);
    }
}
