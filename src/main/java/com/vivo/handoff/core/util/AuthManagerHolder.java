package com.vivo.handoff.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turning WLAN on for the user: since Android 10 an app may not switch WLAN itself, so the
 * system's WLAN panel is opened for the user to allow it. Listeners hear when that request
 * could not be made.
 */
public final class AuthManagerHolder {
    public interface AuthListener {
        default void onAuthorizationChanged(boolean isAuth) {
        }
    }

    private static final AuthManagerHolder INSTANCE = new AuthManagerHolder();
    private final List<AuthListener> mListeners = new CopyOnWriteArrayList<>();

    private AuthManagerHolder() {
    }

    public static AuthManagerHolder getInstance() {
        return INSTANCE;
    }

    public void addAuthListener(AuthListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAuthListener(AuthListener listener) {
        mListeners.remove(listener);
    }

    /**
     * True when WLAN is off and this app may not switch it on by itself.
     */
    public boolean shouldRequest(Activity activity, WifiManager wifiManager) {
        return wifiManager != null && !wifiManager.isWifiEnabled()
                && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public void request(Activity activity, WifiManager wifiManager) {
        try {
            activity.startActivity(new Intent(Settings.Panel.ACTION_WIFI));
        } catch (ActivityNotFoundException e) {
            for (AuthListener listener : mListeners) {
                listener.onAuthorizationChanged(false);
            }
        }
    }
}
