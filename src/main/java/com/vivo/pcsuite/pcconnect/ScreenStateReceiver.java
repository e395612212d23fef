/*
 * Forwards screen on and off broadcasts to a single listener. updateRegistration registers or
 * unregisters this receiver on the application context only when the requested state differs from
 * the tracked flag. onReceive maps SCREEN_ON to true and SCREEN_OFF to false, and skips initial
 * sticky broadcasts.
 */
package com.vivo.pcsuite.pcconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.obvezo.ConnLog;

public class ScreenStateReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenStateReceiver";
    private ScreenStateListener listener;
    /**
     * Tracks whether this receiver is currently registered, so that register and unregister calls
     * stay paired.
     */
    private boolean registered = false;

    interface ScreenStateListener {
        void onScreenStateChanged(boolean screenOn);
    }

    private IntentFilter createFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        return intentFilter;
    }

    /**
     * A repeated request for the current state only logs a warning. This avoids a double
     * registration or an IllegalArgumentException from unregistering a receiver that is not
     * registered.
     */
    void updateRegistration(Context context, boolean register) {
        if (register != this.registered) {
            // The same application context is used for both register and unregister, so the
            // unregister call matches the earlier registration whatever context the caller passes.
            Context applicationContext = context.getApplicationContext();
            if (register) {
                applicationContext.registerReceiver(this, createFilter());
            } else {
                applicationContext.unregisterReceiver(this);
            }
            this.registered = register;
            return;
        }
        ConnLog.warn(TAG, "BroadcastReceiver state equals to command, do nothing.");
    }

    public void setListener(ScreenStateListener screenStateListener) {
        this.listener = screenStateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Initial sticky deliveries are ignored, so only broadcasts that arrive after registration
        // reach the listener. With no listener set, events are only logged.
        boolean isInitialStickyBroadcast = isInitialStickyBroadcast();
        ConnLog.info(TAG, "ScreenStateReceiver: action:" + action + ", isInitialStickyBroadcast=" + isInitialStickyBroadcast);
        if ("android.intent.action.SCREEN_ON".equals(action) && !isInitialStickyBroadcast) {
            if (this.listener != null) {
                this.listener.onScreenStateChanged(true);
            }
        }
        if ("android.intent.action.SCREEN_OFF".equals(action) && !isInitialStickyBroadcast) {
            if (this.listener != null) {
                this.listener.onScreenStateChanged(false);
            }
        }
    }
}
