/*
 * Registers one activity lifecycle callback on the application, which forwards each activity's
 * component name to Tracker.onResume and Tracker.onPause and ignores all other lifecycle events.
 * The singleton and the synchronized flag keep a second init from adding a duplicate callback.
 */
package com.vivo.vcode.core.init;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vivo.vcode.Tracker;

/**
 * Hands the app's activity resumes and pauses to the Tracker, which counts them as activity
 * durations when that is switched on (TrackerConfig.setActivityDurationAutoStat).
 */
public final class InitHelper {
    private static final InitHelper INSTANCE = new InitHelper();
    private boolean mRegistered;

    private InitHelper() {
    }

    public static InitHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        // A null application returns without setting the flag, so a later call with a real
        // application can still register.
        if (mRegistered || application == null) {
            return;
        }
        // Set before registering, so any later init, even with another Application, returns early
        // and resumes and pauses are never forwarded twice.
        mRegistered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) {
                Tracker.onResume(activity.getComponentName());
            }

            @Override public void onActivityPaused(Activity activity) {
                Tracker.onPause(activity.getComponentName());
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override public void onActivityStarted(Activity activity) {
            }

            @Override public void onActivityStopped(Activity activity) {
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
