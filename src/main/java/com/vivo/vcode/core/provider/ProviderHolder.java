/*
 * Process-wide holder of the tracker engine, its config, the crash handler and the traffic
 * recorder. One synchronized init builds them all, and callers read them afterwards through
 * unsynchronized getters. The volatile fields let other threads see the objects once init has
 * published them.
 */
package com.vivo.vcode.core.provider;

import android.content.Context;

import com.vivo.vcode.interf.ITracker;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcode.interf.exception.IExceptionHandler;
import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.event.exception.JavaExceptionHandler;
import com.vivo.vcodeimpl.event.quality.QualityManager;

/**
 * Holds the engine objects behind the facades. Every getter answers null until init has run.
 */
public final class ProviderHolder {
    private static volatile ITrackerConfig sTrackerConfig;
    private static volatile ITracker sTracker;
    private static volatile IExceptionHandler sExceptionHandler;
    private static volatile INetworkTraffic sNetworkTraffic;

    private ProviderHolder() {
    }

    /**
     * The config is built first: the others, AppPrefs and the stores read its context.
     */
    public static synchronized void init(Context context) {
        // The config is assigned last, so a non-null config means init finished and every later
        // call does nothing. If a constructor throws, the config stays null and init can run
        // again.
        if (sTrackerConfig != null) {
            return;
        }
        TrackerConfigImpl config = new TrackerConfigImpl(context);
        sNetworkTraffic = new QualityManager();
        sExceptionHandler = new JavaExceptionHandler();
        // The instance is discarded; nothing here keeps a reference to it.
        new ModuleConfigManager();
        sTracker = new TrackerImpl();
        sTrackerConfig = config;
    }

    public static ITracker getTracker() {
        return sTracker;
    }

    public static ITrackerConfig getTrackerConfig() {
        return sTrackerConfig;
    }

    /**
     * Reads the same field as getTrackerConfig, so both return the one config object.
     */
    public static ITrackerConfig getConfig() {
        return sTrackerConfig;
    }

    public static IExceptionHandler getExceptionHandler() {
        return sExceptionHandler;
    }

    public static INetworkTraffic getNetworkTraffic() {
        return sNetworkTraffic;
    }
}
