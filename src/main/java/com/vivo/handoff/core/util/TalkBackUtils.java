/*
 * Queries the system accessibility manager anew on each call; SortSupportUtils uses the answer to
 * block drag sorting.
 */
package com.vivo.handoff.core.util;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Whether a screen reader (TalkBack) is driving the screen.
 */
public final class TalkBackUtils {
    private TalkBackUtils() {
    }

    public static boolean isTalkBackEnabled(Context context) {
        AccessibilityManager am = context.getSystemService(AccessibilityManager.class);
        // True only when the service is enabled and touch exploration is on; no manager means
        // false.
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }
}
