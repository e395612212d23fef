package com.vivo.handoff.core.config;

import com.vivo.handoff.setting.core.tools.ConnectBasePermissionHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ObveZo (connection base) permission as the Link screen holds it: whether it is granted,
 * and listeners told when a recorded answer changes it. It hands on to
 * {@link ConnectBasePermissionHelper}.
 */
public class ConnectManager {
    public interface Listener {
        void onPermissionChanged(boolean grantedPermission);
    }

    private final ConnectBasePermissionHelper mHelper;
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();

    public ConnectManager(ConnectBasePermissionHelper helper) {
        mHelper = helper;
    }

    public boolean hasPermission() {
        return mHelper.tryGetConnectBasePermissionStatus();
    }

    /** Records the user's answer; the listeners hear of it when it changes the permission. */
    public void setPermissionGranted(boolean granted) {
        boolean before = hasPermission();
        mHelper.setConnectBasePermissionStatus(granted);
        boolean after = hasPermission();
        if (before != after) {
            for (Listener listener : mListeners) {
                listener.onPermissionChanged(after);
            }
        }
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }
}
