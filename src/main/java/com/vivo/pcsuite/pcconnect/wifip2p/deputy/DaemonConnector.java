/*
 * Binds the application context to an observer service in a separate package, located through a
 * fixed action and package on one shared intent, and keeps the returned ProcessObserver in static
 * state used by every caller. When the connection arrives it calls onProcessStopped on the remote
 * side. When the connection drops, or unbind is called, it calls onProcessStarted and then clears
 * the reference. bind and unbind are synchronized on the class and are meant to be called in
 * pairs, with unbind releasing the binding that bind recorded.
 */
package com.vivo.pcsuite.pcconnect.wifip2p.deputy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.obvezo.ConnLog;
import app.ipc.ProcessObserver;

class DaemonConnector {
    /**
     * Built once and reused for every bind; its package is pinned in the static block, because
     * Android refuses to bind a service through an implicit intent.
     */
    private static final Intent observerIntent = new Intent(DaemonConnector.PROCESS_OBSERVER_ACTION);
    private static final ServiceConnection serviceConnection;
    private static ProcessObserver daemonService;
    /**
     * Set as soon as bindService is called, even if it returned false, so unbind knows whether
     * unbindService is needed; daemonService stays null until the connection callback arrives.
     */
    private static boolean bound;

    static {
        observerIntent.setPackage(DaemonConnector.DAEMON_PACKAGE);

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ConnLog.info(TAG, "onServiceConnected: " + name);
                daemonService = ProcessObserver.Stub.asInterface(service);

                // Remote failures in both callbacks are logged rather than thrown out of the
                // callback.
                try {
                    daemonService.onProcessStopped();
                } catch (Exception e) {
                    ConnLog.error(TAG, "registerProcessObserver failed.", e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ConnLog.info(TAG, "onServiceDisconnected: " + name);

                try {
                    daemonService.onProcessStarted();
                } catch (Exception e) {
                    ConnLog.error(TAG, "unregisterProcessObserver failed.", e);
                }

                daemonService = null;
            }
        };
    }

    public synchronized static void bind(Context context) {
        ConnLog.info(TAG, "Registering...");
        // Only the remote reference is checked, so a second bind before the connection callback
        // arrives calls bindService again.
        if (daemonService == null) {
            boolean ret = context.getApplicationContext()
                    .bindService(observerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            ConnLog.info(TAG, "Bind DaemonService: " + ret);
            bound = true;
        } else {
            ConnLog.warn(TAG, "Already bound.");
        }
    }

    /**
     * These are compile-time constants, so the static block above can use them even though they
     * are declared after it.
     */
    private static final String DAEMON_PACKAGE = "com.vivo.daemonService";
    private static final String PROCESS_OBSERVER_ACTION = "com.vivo.daemonservice.intent.action.PROCESS_OBSERVER";
    private static final String TAG = "Daemon";

    public synchronized static void unbind(Context context) {
        ConnLog.info(TAG, "Unregistering...");
        // unbindService does not deliver onServiceDisconnected, so onProcessStarted is sent here
        // directly before releasing the binding.
        if (daemonService != null) {
            try {
                daemonService.onProcessStarted();
            } catch (Exception e) {
                ConnLog.error(TAG, "unregisterProcessObserver failed.", e);
            }

        }

        if (bound) {
            context.getApplicationContext().unbindService(serviceConnection);
            bound = false;
        }

        daemonService = null;
    }
}
