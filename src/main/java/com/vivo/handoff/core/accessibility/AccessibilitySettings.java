package com.vivo.handoff.core.accessibility;

import android.content.Context;
import android.provider.Settings;

/** Accessibility settings the list widgets adapt to. */
public class AccessibilitySettings {
    private static final AccessibilitySettings INSTANCE = new AccessibilitySettings();

    public static AccessibilitySettings getInstance() {
        return INSTANCE;
    }

    /** The system's high-contrast text switch. */
    public boolean isHighTextContrastEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "high_text_contrast_enabled", 0) == 1;
    }
}
