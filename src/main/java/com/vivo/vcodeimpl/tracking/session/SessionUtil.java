/*
 * Treats a session as expired when two times lie further apart than the configured timeout.
 */
package com.vivo.vcodeimpl.tracking.session;

import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * Session Util
 */
public final class SessionUtil {

    /**
     * is session expired time.
     */
    public static boolean isSessionExpired(long startTime, long endTime) {
        // Argument order doesn't matter; with timeout 30000, a gap of 31000 expires and 30000
        // doesn't.
        return Math.abs(startTime - endTime) > TrackerConfigImpl.getInstance()
            .getSessionTimeoutMillis();
    }
}
