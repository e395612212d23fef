/*
 * Connects one ProcessObserverAdapter to the system activity manager so it receives process
 * creation, death and foreground changes. The constructor resolves the activity manager once
 * through reflection; registerObserver then tries the vendor registration call that takes a user
 * id and process names, and only if that throws does it fall back to the standard
 * registerProcessObserver. Both registrations pass a private binder stub that forwards each
 * callback to the current adapter field, and unregisterObserver uses a flag to remove the same
 * stub that was added. Reflected Method objects are looked up on first use and reused afterwards.
 */
package com.vivo.pcsuite.pcconnect.process;

import android.app.IProcessObserver;
import android.app.IVivoProcessObserver;
import android.content.ComponentName;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.obvezo.ConnLog;

/**
 * Lazy singleton that registers one adapter with the activity manager through reflection. It tries
 * the IVivoProcessObserver first and falls back to the standard IProcessObserver.
 */
public class ProcessObserverManager {

    private static final String TAG = "a";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile ProcessObserverManager instance;
    private Method registerMethod;
    private Method unregisterMethod;
    private Method registerVivoMethod;
    private Method unregisterVivoMethod;
    /**
     * Result of ActivityManagerNative.getDefault(); while it is null, both register and unregister
     * only log and return.
     */
    private Object activityManager;
    private Class<?> activityManagerClass;
    /**
     * Records which stub was registered so unregisterObserver removes that one; it is never set
     * when the standard fallback succeeds.
     */
    private boolean vivoObserverRegistered;
    /**
     * Read by the stub callbacks, which may run on threads other than the caller of
     * registerObserver; while it is null, events are logged and dropped.
     */
    private volatile ProcessObserverAdapter observer;

    /**
     * Standard observer stub: logs only the callback name and forwards the arguments unchanged to
     * observer when one is set.
     */
    private final IProcessObserver processObserver = new IProcessObserver.Stub() {

        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
            ConnLog.info(TAG, "onProcessStarted");
            // Checked on every callback because unregisterObserver clears the field before
            // removing the stub, so late events find null and are dropped.
            if (observer != null) {
                observer.onProcessStarted(pid, processUid, packageUid, packageName, processName);
            }
        }

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foreground) {
            ConnLog.info(TAG, "onForegroundActivitiesChanged");
            if (observer != null) {
                observer.onForegroundActivitiesChanged(pid, uid, foreground);
            }
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
            ConnLog.info(TAG, "onForegroundServicesChanged");
            if (observer != null) {
                observer.onForegroundServicesChanged(pid, uid, serviceTypes);
            }
        }

        @Override
        public void onProcessDied(int pid, int uid) {
            ConnLog.info(TAG, "onProcessDied");
            if (observer != null) {
                observer.onProcessDied(pid, uid);
            }
        }
    };

    /**
     * Forwards all four IVivoProcessObserver callbacks to the same adapter as the standard stub.
     */
    private final IVivoProcessObserver vivoProcessObserver = new IVivoProcessObserver.Stub() {

        @Override
        public void onProcessCreated(final int pid,
                final int uid,
                final String packageName,
                final String processName) {
            // Unlike the standard stub, these callbacks log every argument before forwarding.
            ConnLog.info(TAG, "onProcessCreated pid=" + pid + ",uid=" + uid
                    + ",packageName=" + packageName + ",processName=" + processName);
            if (observer != null) {
                observer.onProcessCreated(pid, uid, packageName, processName);
            }
        }

        @Override
        public void onProcessDied(final int pid,
                final int uid,
                final String packageName,
                final String processName) {
            ConnLog.info(TAG, "onProcessDied pid=" + pid + ",uid=" + uid
                    + ",packageName=" + packageName + ",processName=" + processName);
            if (observer != null) {
                observer.onProcessDied(pid, uid, packageName, processName);
            }
        }

        @Override
        public void onForegroundActivitiesChanged(final int pid,
                final int uid,
                final boolean foregroundActivities,
                final String packageName,
                final String processName,
                ComponentName cpn) {
            ConnLog.info(TAG, "onForegroundActivitiesChanged pid=" + pid + ",uid=" + uid
                    + ",foregroundActivities=" + foregroundActivities
                    + ",packageName=" + packageName + ",processName=" + processName
                    + ",cpn=" + cpn);
            if (observer != null) {
                observer.onForegroundActivitiesChanged(pid, uid, foregroundActivities, packageName, processName, cpn);
            }
        }

        @Override
        public void onForegroundServicesChanged(final int pid,
                final int uid,
                final int foregroundServices,
                final String packageName,
                final String processName) {
            ConnLog.info(TAG, "onForegroundServicesChanged pid=" + pid + ",uid=" + uid
                    + ",serviceTypes=" + foregroundServices
                    + ",packageName=" + packageName + ",processName=" + processName);
            if (observer != null) {
                observer.onForegroundServicesChanged(pid, uid, foregroundServices, packageName, processName);
            }
        }
    };

    /**
     * getDefault is found by getDeclaredMethod with null parameter types, which reflection treats
     * as no parameters, and is invoked with no arguments; any of the caught failures leaves
     * activityManager null.
     */
    private ProcessObserverManager() {
        try {
            Class<?> activityManagerNativeClass = ReflectUtils.loadClass("android.app.ActivityManagerNative");
            activityManagerClass = ReflectUtils.loadClass("android.app.IActivityManager");
            activityManager = ReflectUtils.invokeStaticMethodTyped(activityManagerNativeClass, activityManagerClass,
                    "getDefault", null);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException
                | IllegalAccessException e) {
            ConnLog.error(TAG, "ActivityManagerDelegate error :" + e.getMessage());
        }
    }

    /**
     * The unsynchronized read skips the lock once the instance exists, and the second check inside
     * the lock stops two racing threads from both constructing one.
     */
    public static ProcessObserverManager getInstance() {
        if (instance == null) {
            synchronized (ProcessObserverManager.class) {
                if (instance == null) {
                    instance = new ProcessObserverManager();
                }
            }
        }
        return instance;
    }

    /**
     * The argument is ignored; the stored adapter is cleared first, so no further events reach it
     * even if the reflective unregister fails.
     */
    public void unregisterObserver(ProcessObserverAdapter observer) {
        this.observer = null;
        if (activityManager == null || activityManagerClass == null) {
            ConnLog.error(TAG, "ActivityManagerService is null, unregisterActivityObserver failed");
            return;
        }
        if (vivoObserverRegistered) {
            try {
                // getDeclaredMethod finds the method only if IActivityManager itself declares it;
                // the Method is kept for later calls.
                if (unregisterVivoMethod == null) {
                    unregisterVivoMethod = activityManagerClass
                            .getDeclaredMethod("unregisterVivoProcessObserver", IVivoProcessObserver.class);
                    unregisterVivoMethod.setAccessible(true);
                }
                unregisterVivoMethod.invoke(activityManager, vivoProcessObserver);
                ConnLog.error(TAG, " unregister vivoProcessObserver ");
                // The flag is reset only on success, so after a failed unregister it stays true
                // and the next call retries the vendor path.
                vivoObserverRegistered = false;
            } catch (Exception e) {
                ConnLog.debug(TAG, " unregister vivoProcessObserver failed", e);
            }
        } else {
            // Taken whenever the vendor stub is not recorded as registered, including when the
            // standard registration also failed or was never reached.
            try {
                if (unregisterMethod == null) {
                    unregisterMethod = activityManagerClass
                            .getMethod("unregisterProcessObserver", IProcessObserver.class);
                    unregisterMethod.setAccessible(true);
                }
                unregisterMethod.invoke(activityManager, processObserver);
                ConnLog.error(TAG, "ActivityManagerService unregisterProcessObserver success!");
            } catch (NoSuchMethodException | InvocationTargetException
                    | IllegalAccessException e) {
                ConnLog.error(TAG, "unregisterProcessObserver error : " + e);
            }
        }
    }

    public void registerObserver(ProcessObserverAdapter observer,
            int userId, String[] processNames) {
        // Only the first adapter is accepted, and later calls are ignored until unregisterObserver
        // clears the field. The adapter is stored before the activity-manager check, so even a
        // failed registration blocks further ones.
        if (this.observer == null) {
            this.observer = observer;
            if (activityManager == null || activityManagerClass == null) {
                ConnLog.error(TAG,
                        "ActivityManagerService is null, registerActivityObserver failed");
                return;
            }
            try {
                if (registerVivoMethod == null) {
                    registerVivoMethod = activityManagerClass
                            .getDeclaredMethod("registerVivoProcessObserverWithPkg",
                                    IVivoProcessObserver.class, int.class, String[].class);
                    registerVivoMethod.setAccessible(true);
                }
                // Passes the vendor stub together with userId and processNames; the standard
                // fallback takes no such parameters, so they are dropped when it is used.
                registerVivoMethod.invoke(activityManager, vivoProcessObserver, userId,
                        processNames);
                ConnLog.error(TAG, " register vivoProcessObserver ");
                vivoObserverRegistered = true;
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                ConnLog.debug(TAG, "register vivoProcessObserver failed", e);
                // fall back to the standard process observer
                try {
                    if (registerMethod == null) {
                        registerMethod = activityManagerClass
                                .getMethod("registerProcessObserver", IProcessObserver.class);
                        registerMethod.setAccessible(true);
                    }
                    // A failure here is only logged, which leaves no observer registered while the
                    // adapter field stays set.
                    registerMethod.invoke(activityManager, processObserver);
                    ConnLog.error(TAG, "ActivityManagerService registerActivityObserver success!");
                } catch (NoSuchMethodException | InvocationTargetException
                        | IllegalAccessException e2) {
                    ConnLog.error(TAG, "registerProcessObserver error :" + e2);
                }
            }
        }
    }

    /**
     * No-op implementation of both callback interfaces, so callers override only the events they
     * need; registerObserver hands the system the stubs, not this object, which is why asBinder
     * can return null.
     */
    public static class ProcessObserverAdapter implements IProcessObserver,
        IVivoProcessObserver {

        public IBinder asBinder() {
            return null;
        }

        /**
         * onProcessStarted and the overloads without package and process names are fed by the
         * standard stub, while onProcessCreated and the name-carrying overloads come from the
         * vendor stub, so override both sets to get events whichever registration succeeded.
         */
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foreground) {

        }

        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {

        }

        public void onProcessDied(int pid, int uid) {
        }

        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
        }

        public void onProcessCreated(final int pid,
                final int uid,
                final String packageName,
                final String processName) {
        }

        public void onProcessDied(final int pid,
                final int uid,
                final String packageName,
                final String processName) {
        }

        public void onForegroundActivitiesChanged(final int pid,
                final int uid,
                final boolean foregroundActivities,
                final String packageName,
                final String processName,
                ComponentName cpn) {
        }

        public void onForegroundServicesChanged(final int pid,
                final int uid,
                final int foregroundServices,
                final String packageName,
                final String processName) {
        }
    }
}
