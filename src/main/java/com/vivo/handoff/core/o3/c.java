package com.vivo.handoff.core.o3;

import android.content.Context;
import android.provider.Settings;

/** Accessibility settings the list widgets adapt to: e() is the system's high-contrast text switch. */
public class c {
    private static final c INSTANCE = new c();

    public static c d() {
        return INSTANCE;
    }

    public boolean e(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "high_text_contrast_enabled", 0) == 1;
    }
}
