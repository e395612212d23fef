package com.vivo.handoff.core.util;

/**
 * Stand-in for the web SDK's check whether the vendor's own "Singularity" browser core is in use.
 * That core is not on this host, so it is never enabled and the system WebView serves:
 * isSingularityEnabled answers false.
 */
public final class CoreUtils {
    private CoreUtils() {
    }

    public static boolean isSingularityEnabled() {
        return false;
    }
}
