package com.vivo.handoff.core.theme;

import android.content.Context;
import android.util.TypedValue;

import com.torviria.core.utils.VThemeIconUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The theme's corner rounding. This build has no system theme service to ask, so the level is the
 * theme's default (medium) and never changes; getCornerRadius turns a level into pixels. The
 * primary colour is the app theme's accent colour, the colour mode the default (0); neither changes
 * while a screen shows, so the listeners are kept until release and not called.
 */
public class ThemeConfigProvider implements ThemeConfig {
    /** Small, medium and large rounding. */
    private static final int[] RADIUS_DP = {4, 12, 17};
    private static final int DEFAULT_LEVEL = 1;

    private static final int DEFAULT_COLOR_MODE = 0;

    private final List<DisplayStateListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<ThemeChangeListener> mThemeListeners = new CopyOnWriteArrayList<>();
    private final Context mContext;

    public ThemeConfigProvider(Context context) {
        mContext = context;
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

    @Override
    public int getPrimaryColor() {
        return VThemeIconUtils.getThemeMainColor(mContext);
    }

    @Override
    public int getColorMode() {
        return DEFAULT_COLOR_MODE;
    }

    @Override
    public int getColorVariant() {
        return getRadiusLevel();
    }

    @Override
    public void addThemeChangeListener(ThemeChangeListener listener) {
        mThemeListeners.add(listener);
    }

    @Override
    public void removeThemeChangeListener(ThemeChangeListener listener) {
        mThemeListeners.remove(listener);
    }

    @Override
    public void release() {
        mListeners.clear();
        mThemeListeners.clear();
    }
}
