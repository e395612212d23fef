package com.vivo.handoff.core.style;

import com.vivo.handoff.core.util.DeviceUtils;

/**
 * The list style screens apply before their rows bind: card rows (inset from the screen edges) on
 * OS5, full-width rows before it.
 */
public final class ListStyleHelper {
    private static volatile boolean cardStyle;

    private ListStyleHelper() {
    }

    public static void apply() {
        cardStyle = DeviceUtils.isOs5();
    }

    public static boolean isCardStyle() {
        return cardStyle;
    }
}
