/*
 * Reads the accessibility state from the system service on every call and caches nothing.
 */
package com.vivo.handoff.core.util;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Whether a screen reader (touch exploration) is on.
 */
public final class AccessibilityUtils {
    private AccessibilityUtils() {
    }

    public static boolean isEnabled(Context context) {
        AccessibilityManager manager = context.getSystemService(AccessibilityManager.class);
        // Both flags must hold; a missing manager reads as off.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
