/*
 * Reads four fixed system properties that name the cast and handoff packages and services, each
 * through its own static getter. The private constructor keeps the class from being instantiated.
 * SystemProperties.get returns an empty string for an unset key, so callers get "" rather than
 * null.
 */
package com.vivo.finddevice.util;

import android.os.SystemProperties;

public final class ObvezoProperties {
    private static final String CAST_PACKAGE_PROP = "obvezo.pkg.cast";
    private static final String CAST_SERVICE_PROP = "obvezo.service.cast";
    private static final String HANDOFF_PACKAGE_PROP = "obvezo.pkg.handoff";
    private static final String HANDOFF_SERVICE_PROP = "obvezo.service.handoff";

    private ObvezoProperties() {
    }

    public static String getCastPackage() {
        return SystemProperties.get(CAST_PACKAGE_PROP);
    }

    public static String getCastService() {
        return SystemProperties.get(CAST_SERVICE_PROP);
    }

    public static String getHandoffPackage() {
        return SystemProperties.get(HANDOFF_PACKAGE_PROP);
    }

    public static String getHandoffService() {
        return SystemProperties.get(HANDOFF_SERVICE_PROP);
    }
}
