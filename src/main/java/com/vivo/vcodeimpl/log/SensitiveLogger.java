package com.vivo.vcodeimpl.log;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.throttle.LogThrottler;

/**
 * LogUtil for sensitive info
 */
public class SensitiveLogger {

    /**
     * Send a {@link LogUtil#logInfoChunked} log message when allowed for the tag.
     *
     * @param tag for log
     * @param Message for log
     */
    public static void logDebug(String tag, String Message) {
        // logDebug writes through logInfoChunked, and logInfo writes through LogUtil.logDebug.
        // Text is not masked; it is printed when the throttle allows the tag or test mode is on.
        if (LogThrottler.getInstance().allowLog(tag) || TestUtil.isLogSensitiveTestMode()) {
            LogUtil.logInfoChunked(tag, Message);
        }
    }

    /**
     * Send a {@link LogUtil#logDebug} log message when allowed for the tag.
     *
     * @param tag for log
     * @param Message for log
     */
    public static void logInfo(String tag, String Message) {
        if (LogThrottler.getInstance().allowLog(tag) || TestUtil.isLogSensitiveTestMode()) {
            LogUtil.logDebug(tag, Message);
        }
    }

}
