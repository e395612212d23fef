package com.vivo.handoff.core.util;

import android.os.SystemProperties;

/**
 * Switches of the settings screens' optional features.
 */
public final class FeatureUtils {
    private FeatureUtils() {
    }

    /**
     * Whether bound devices can be reordered by a long press and drag; on unless the
     * "persist.vivo.handoff.drag_sort" property turns it off.
     */
    public static boolean isDragSortEnabled() {
        return SystemProperties.getBoolean("persist.vivo.handoff.drag_sort", true);
    }
}
