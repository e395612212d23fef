package com.vivo.vcodecommon;

import java.util.concurrent.TimeUnit;

import com.vivo.vcodecommon.log.LogUtil;

public final class SleepUtil {
    private static final String TAG = TagUtil.getTag(TimeUnit.class);

    private SleepUtil() {
    }

    /**
     * Same as the tagged sleep, but logs nothing unless interrupted.
     */
    public static void sleep(final long timeMillis) {
        sleep(null, timeMillis);
    }

    /**
     * A null tag skips the sleep and wakeup logs. An interruption ends the sleep early, is logged
     * (under TAG when tag is null) and stays set on the thread.
     */
    public static void sleep(final String tag, final long timeMillis) {
        if (tag != null) {
            LogUtil.logInfoChunked(tag, "sleep " + timeMillis + "ms");
        }
        try {
            Thread.sleep(timeMillis);
        } catch (InterruptedException e) {
            LogUtil.logError(tag != null ? tag : TAG, "error: " + e.getMessage());
            Thread.currentThread().interrupt();
        }
        if (tag != null) {
            LogUtil.logInfoChunked(tag, "wakeup");
        }
    }
}
