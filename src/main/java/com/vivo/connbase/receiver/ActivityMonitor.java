/*
 * Singleton holding one process observer stub; start registers it with the system activity
 * manager, and only the foreground-activity and process-death callbacks write a log line, the
 * other two do nothing.
 */
package com.vivo.connbase.receiver;

import android.app.ActivityManager;
import android.app.IProcessObserver;

import app.obvezo.ConnLog;

/**
 * Logs, for the debug page, which processes bring activities to the foreground or die, through
 * the activity manager's process observer (a system app's right). start registers it once.
 */
public class ActivityMonitor {

    private static final String TAG = "ActivityMonitor";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile ActivityMonitor instance;

    private boolean started;

    private final IProcessObserver observer = new IProcessObserver.Stub() {
        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName,
                                     String processName) {
        }

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foreground) {
            ConnLog.info(TAG, "foreground activities pid=" + pid + " uid=" + uid + " foreground=" + foreground);
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
        }

        @Override
        public void onProcessDied(int pid, int uid) {
            ConnLog.info(TAG, "process died pid=" + pid + " uid=" + uid);
        }
    };

    private ActivityMonitor() {
    }

    public static ActivityMonitor getInstance() {
        if (instance == null) {
            synchronized (ActivityMonitor.class) {
                if (instance == null) {
                    instance = new ActivityMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized keeps two concurrent callers from both registering the observer.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        try {
            ActivityManager.getService().registerProcessObserver(observer);
            // started is set only after registration succeeds, so after an exception the next
            // start tries again.
            started = true;
        } catch (Exception e) {
            // Any exception is logged as a warning rather than passed to the caller.
            ConnLog.warn(TAG, "registerProcessObserver failed: " + e.getMessage());
        }
    }
}
