package com.vivo.handoff.core.log;

import com.vivo.easy.logger.EasyLog;

/**
 * Error log of the business logger; hands on to EasyLog.
 */
public class HandoffLog {
    private HandoffLog() {
    }

    public static void e(String tag, String msg, Throwable tr) {
        EasyLog.e(tag, msg, tr);
    }
}
