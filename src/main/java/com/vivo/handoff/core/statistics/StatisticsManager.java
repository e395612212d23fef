package com.vivo.handoff.core.statistics;

import android.app.Application;

/**
 * Stand-in for the system's WLAN usage statistics session of the settings process: the
 * statistics are kept by the device's network service, which this host does not have, so
 * attach and detach only mark the process's session.
 */
public final class StatisticsManager {
    private static final StatisticsManager INSTANCE = new StatisticsManager();
    private volatile Application mApplication;

    private StatisticsManager() {
    }

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public void attach(Application application) {
        mApplication = application;
    }

    public void detach(Application application) {
        if (mApplication == application) {
            mApplication = null;
        }
    }

    /**
     * Starts the session's counts afresh (a screen that shows usage calls it when it opens); the
     * counts live in the device's network service, so this host keeps none to reset.
     */
    public void resetAll() {
    }
}
