/*
 * Reads an integer authorization flag from Settings.System and lets callers listen for changes to
 * that one key. The read returns 0 when there is no application context or the key is unset.
 */
package com.vivo.handoff.core.auth;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.handoff.core.biz.ApplicationHelper;

/**
 * The obvezo authorization state, which VivoConnectService keeps in Settings.System
 * "obvezo_auth_status" (1 = authorized), and a listener for its changes.
 */
public class AuthStateHelper {
    public static final String KEY_OBVEZO_AUTH_STATUS = "obvezo_auth_status";

    public interface AuthChangeListener {
        void onChange(boolean selfChange);
    }

    private AuthStateHelper() {
    }

    public static int getObvezoState() {
        Context context = ApplicationHelper.getApplication();
        return context == null ? 0
                : Settings.System.getInt(context.getContentResolver(), KEY_OBVEZO_AUTH_STATUS, 0);
    }

    public static void register(final AuthChangeListener listener) {
        Context context = ApplicationHelper.getApplication();
        // Unlike getObvezoState, this needs an application context. Each call adds a separate
        // observer that watches only this key's URI, not its descendants, and delivers changes on
        // the main looper.
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(KEY_OBVEZO_AUTH_STATUS), false,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        listener.onChange(selfChange);
                    }
                });
    }
}
