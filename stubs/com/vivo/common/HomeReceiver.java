package com.vivo.common;

import android.app.ActivityThread;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the device vendor's framework home-key receiver (com.vivo.common.HomeReceiver):
 * listeners hear of the home key through the system's ACTION_CLOSE_SYSTEM_DIALOGS broadcast with
 * reason "homekey". The receiver is registered on the application while anyone listens.
 */
public class HomeReceiver extends BroadcastReceiver {
    public interface HomeKeyListener {
        void onHomePressed();
    }

    private static final List<HomeKeyListener> sListeners = new CopyOnWriteArrayList<>();
    private static HomeReceiver sReceiver;
    private static Application sRegisteredOn;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            for (HomeKeyListener listener : sListeners) {
                listener.onHomePressed();
            }
        }
    }

    public static synchronized void addListener(HomeKeyListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
        Application app = ActivityThread.currentApplication();
        if (app != null && (sReceiver == null || sRegisteredOn != app)) {
            sReceiver = new HomeReceiver();
            sRegisteredOn = app;
            app.registerReceiver(sReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS),
                    Context.RECEIVER_EXPORTED);
        }
    }

    public static synchronized void removeListener(HomeKeyListener listener) {
        sListeners.remove(listener);
        Application app = ActivityThread.currentApplication();
        if (sListeners.isEmpty() && sReceiver != null && app == sRegisteredOn) {
            app.unregisterReceiver(sReceiver);
            sReceiver = null;
            sRegisteredOn = null;
        }
    }

    public static void registerListener(HomeKeyListener listener) {
        addListener(listener);
    }

    public static void unregisterListener(HomeKeyListener listener) {
        removeListener(listener);
    }

    public static void register(HomeKeyListener listener) {
        addListener(listener);
    }

    public static void unregister(HomeKeyListener listener) {
        removeListener(listener);
    }
}
