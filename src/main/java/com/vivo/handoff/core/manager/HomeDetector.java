package com.vivo.handoff.core.manager;

/**
 * Whether the user is at home, as the AI engine's location service tells. This build has no such
 * service, so no place is known as home.
 */
public class HomeDetector {
    private HomeDetector() {
    }

    public static boolean isAtHome() {
        return false;
    }
}
