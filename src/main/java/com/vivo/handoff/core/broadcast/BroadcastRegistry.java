/*
 * Wraps LocalBroadcastManager so the handoff modules can register and unregister receivers for
 * in-process intents.
 */
package com.vivo.handoff.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The in-process broadcasts between the handoff modules; it hands on to LocalBroadcastManager.
 */
public final class BroadcastRegistry {
    private final LocalBroadcastManager mManager;

    private BroadcastRegistry(Context context) {
        mManager = LocalBroadcastManager.getInstance(context);
    }

    public static BroadcastRegistry getInstance(Context context) {
        // Each call builds a new wrapper, but all of them go through LocalBroadcastManager's
        // single per-process instance. A receiver registered through one wrapper can therefore be
        // unregistered through another.
        return new BroadcastRegistry(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mManager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mManager.unregisterReceiver(receiver);
    }
}
