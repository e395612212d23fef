package com.vivo.handoff.core.init;

import android.app.Application;

import com.vivo.handoff.core.config.ResourceProvider;

/**
 * Sets up, at the settings process's start, the helpers the screens reach without a context.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init(Application application) {
        ResourceProvider.getInstance(application);
    }
}
