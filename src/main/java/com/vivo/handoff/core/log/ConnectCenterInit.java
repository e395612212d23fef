package com.vivo.handoff.core.log;

import com.vivo.easy.logger.EasyLog;

/**
 * Marks the connect center's start in the log, once a process.
 */
public class ConnectCenterInit {
    private static volatile boolean sInit;

    private ConnectCenterInit() {
    }

    public static void init() {
        if (!sInit) {
            sInit = true;
            EasyLog.i("ConnectCenterInit", "connect center initialised");
        }
    }
}
