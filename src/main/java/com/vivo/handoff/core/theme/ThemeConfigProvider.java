package com.vivo.handoff.core.theme;

import android.content.Context;
import android.util.TypedValue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The theme's corner rounding. This build has no system theme service to ask, so the level is the
 * theme's default (medium) and never changes; getCornerRadius turns a level into pixels.
 */
public class ThemeConfigProvider implements ThemeConfig {
    /** Small, medium and large rounding. */
    private static final int[] RADIUS_DP = {4, 12, 17};
    private static final int DEFAULT_LEVEL = 1;

    private final List<DisplayStateListener> mListeners = new CopyOnWriteArrayList<>();

    public ThemeConfigProvider(Context context) {
    }

    public static int getCornerRadius(Context context, int radiusLevel) {
        int dp = RADIUS_DP[Math.max(0, Math.min(RADIUS_DP.length - 1, radiusLevel))];
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public int getRadiusLevel() {
        return DEFAULT_LEVEL;
    }

    @Override
    public void addDisplayStateListener(DisplayStateListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeDisplayStateListener(DisplayStateListener listener) {
        mListeners.remove(listener);
    }
}
