package com.vivo.handoff.core.region;

import com.vivo.handoff.core.system.RegionUtils;

/**
 * Overseas check of the connect-center manager; the same answer as RegionUtils.
 */
public class OverseaChecker {
    private OverseaChecker() {
    }

    public static boolean isOversea() {
        return RegionUtils.isOversea();
    }
}
