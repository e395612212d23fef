/*
 * Once registered with the Application, the system calls these callbacks as each activity changes
 * state. Each callback writes one debug line, naming the event and the activity's simple class
 * name, through a shared helper.
 */
package com.vivo.handoff.core.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vivo.easy.logger.L;

/**
 * Logs the settings screens' lifecycle in the settings process.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifecycleTracker";

    /**
     * The simple class name keeps each line short; the system always passes a non-null activity
     * here.
     */
    private static void log(String event, Activity activity) {
        L.d(TAG, "%s %s", event, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log("created", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log("started", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log("resumed", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log("paused", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log("stopped", activity);
    }

    /**
     * Saving state is left unlogged, so the log shows only the lifecycle transitions.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log("destroyed", activity);
    }
}
