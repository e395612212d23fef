package com.vivo.handoff.core.system;

/**
 * Feature switches of the connect center. Bound-list sync needs the account server, which this
 * build has not.
 */
public class ConfigUtils {
    private ConfigUtils() {
    }

    public static boolean isSupportBoundSync() {
        return false;
    }
}
