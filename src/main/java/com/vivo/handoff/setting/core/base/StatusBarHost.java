package com.vivo.handoff.setting.core.base;

import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;

import com.vivo.handoff.core.observer.GestureObserverHost;

/**
 * A screen that keeps its content clear of the task bar when the task bar shows over apps.
 */
public interface StatusBarHost {
    StatusBarHelper getStatusBarHelper();

    default void updateTaskBarInsets(View decorView) {
        boolean taskBarShown = Settings.System.getInt(decorView.getContext().getContentResolver(),
                GestureObserverHost.TASK_BAR_VISIBLE, 0) == 1;
        WindowInsets insets = decorView.getRootWindowInsets();
        int bottom = taskBarShown && insets != null ? insets.getInsets(WindowInsets.Type.navigationBars()).bottom : 0;
        getStatusBarHelper().padBottom(decorView, bottom);
    }
}
