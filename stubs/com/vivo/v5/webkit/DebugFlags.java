package com.vivo.v5.webkit;

/**
 * Stand-in for the debug switch of the vendor's own browser core (the "v5" web core that the web
 * SDK loads in place of the system WebView). That core is not on this host, so its debug switch
 * is never on: isDebug answers false.
 */
public final class DebugFlags {
    private DebugFlags() {
    }

    public static boolean isDebug() {
        return false;
    }
}
