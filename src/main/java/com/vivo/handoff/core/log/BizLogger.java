/*
 * Writes business log lines through EasyLog, each prefixed with the BizLogType's logFormat(); the
 * long names (info, error) route through the short ones (i, e), except the Throwable overload,
 * which calls EasyLog directly.
 */
package com.vivo.handoff.core.log;

import com.vivo.easy.logger.EasyLog;
import com.vivo.obvezo.connectcenter.utils.bizLog.BizLogType;

/**
 * Business log: each line is prefixed with the BizLogType's formatted code, source and stage.
 */
public class BizLogger {
    private BizLogger() {
    }

    public static void i(String tag, BizLogType type, String msg) {
        EasyLog.i(tag, type.logFormat() + msg);
    }

    public static void info(String tag, BizLogType type, String msg) {
        i(tag, type, msg);
    }

    public static void infoWithSource(String tag, BizLogType type, String source, String msg) {
        // The source is applied through setSource, and the BizLogType it returns is the one whose
        // logFormat() is used for the prefix.
        i(tag, type.setSource(source), msg);
    }

    public static void e(String tag, BizLogType type, String msg) {
        EasyLog.e(tag, type.logFormat() + msg);
    }

    public static void error(String tag, BizLogType type, String msg) {
        e(tag, type, msg);
    }

    public static void error(String tag, BizLogType type, String msg, Throwable tr) {
        EasyLog.e(tag, type.logFormat() + msg, tr);
    }
}
