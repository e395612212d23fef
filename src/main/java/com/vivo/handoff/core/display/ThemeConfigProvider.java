package com.vivo.handoff.core.display;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the application's configuration and tells its listeners when night mode turns on or off.
 */
public class ThemeConfigProvider implements DisplayStateManager {
    private final Context mContext;
    private final List<DisplayStateListener> mListeners = new CopyOnWriteArrayList<>();
    private int mNightMode;
    private final ComponentCallbacks mCallbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            int nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (nightMode != mNightMode) {
                mNightMode = nightMode;
                int mode = nightMode == Configuration.UI_MODE_NIGHT_YES ? COLOR_MODE_NIGHT : COLOR_MODE_DAY;
                for (DisplayStateListener listener : mListeners) {
                    listener.onDisplayStateChanged(mode, 0);
                }
            }
        }

        @Override
        public void onLowMemory() {
        }
    };

    public ThemeConfigProvider(Context context) {
        mContext = context.getApplicationContext();
        mNightMode = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        mContext.registerComponentCallbacks(mCallbacks);
    }

    @Override
    public void addListener(DisplayStateListener listener) {
        mListeners.add(listener);
    }

    /**
     * A method reference makes a new object each time, so a listener added as this::method is
     * not found again by a later this::method; release drops every listener.
     */
    @Override
    public void removeListener(DisplayStateListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void release() {
        mListeners.clear();
        mContext.unregisterComponentCallbacks(mCallbacks);
    }
}
