package com.vivo.handoff.core.theme;

/**
 * The system theme's corner rounding, as the settings screens read it: a radius level, and
 * listeners told when the level changes.
 */
public interface ThemeConfig {
    interface DisplayStateListener {
        void onRadiusChanged(int radiusLevel, int color);
    }

    int getRadiusLevel();

    void addDisplayStateListener(DisplayStateListener listener);

    void removeDisplayStateListener(DisplayStateListener listener);
}
