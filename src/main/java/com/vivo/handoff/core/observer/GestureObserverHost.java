/*
 * Default methods that let an implementing screen register and remove a ContentObserver on the
 * system task-bar visibility setting.
 */
package com.vivo.handoff.core.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

/**
 * A screen that follows the task bar's visibility setting.
 */
public interface GestureObserverHost {
    String TASK_BAR_VISIBLE = "pref_task_bar_visible_for_others";

    default void registerObserverIfNeeded(Context context, ContentObserver observer) {
        // false means that only this exact setting's URI notifies the observer.
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor(TASK_BAR_VISIBLE), false, observer);
    }

    default void unregisterObserverIfRegistered(Context context, ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
