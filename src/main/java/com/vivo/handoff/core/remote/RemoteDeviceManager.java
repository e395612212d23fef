package com.vivo.handoff.core.remote;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the connected-device service's remote screen monitor: the remote devices' screens
 * are reported by the device link, which this host does not have, so listeners are kept and never
 * told of a change.
 */
public final class RemoteDeviceManager {
    private static volatile RemoteDeviceManager sInstance;
    private final List<RemoteScreenMonitor.OnRemoteScreenChangeListener> mListeners = new CopyOnWriteArrayList<>();

    private RemoteDeviceManager() {
    }

    public static RemoteDeviceManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RemoteDeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new RemoteDeviceManager();
                }
            }
        }
        return sInstance;
    }

    public void registerRemoteScreenListener(RemoteScreenMonitor.OnRemoteScreenChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterRemoteScreenListener(RemoteScreenMonitor.OnRemoteScreenChangeListener listener) {
        mListeners.remove(listener);
    }
}
