/*
 * Listens for a fixed state-change broadcast about the extra Wi-Fi interface and forwards the
 * NetworkInfo it carries to one optional listener. setRegistered registers or unregisters this
 * receiver on the application context and records the result, so repeating the current value does
 * nothing. The sticky copy delivered at registration is dropped, so only changes after registering
 * reach the listener.
 */
package com.vivo.pcsuite.pcconnect.wifip2p.deputy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.obvezo.ConnLog;

public class DeputyWifiStateReceiver extends BroadcastReceiver {
    private static final String STATE_CHANGE_ACTION = "android.net.extwifi.STATE_CHANGE";
    private static final String TAG = "DeputyWifiStateReceiver";
    private NetworkStateListener listener;
    private boolean registered = false;

    private IntentFilter createFilter() {
        IntentFilter result;
        result = new IntentFilter(STATE_CHANGE_ACTION);
        return result;
    }

    public void setRegistered(Context context, boolean value) {
        try {
            // The recorded flag avoids registering twice, and avoids unregistering a receiver the
            // system does not know, which would throw.
            if (value != registered) {
                if (value) {
                    context.getApplicationContext().registerReceiver(this, createFilter());

                } else {
                    context.getApplicationContext().unregisterReceiver(this);
                }
                registered = value;

            } else {
                ConnLog.warn(TAG, "BroadcastReceiver state equals to command, do nothing.");
            }
        } catch (IllegalStateException ignored) {
            // Ignored; the recorded state stays unchanged.
        }
    }

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnLog.debug(TAG, "onReceive: action=" + intent.getAction()
                + ", isSticky=" + isInitialStickyBroadcast());

        // Registering replays the last sticky broadcast; skipping it keeps a stale state, such as
        // an old DISCONNECTED, from reaching the listener.
        if (STATE_CHANGE_ACTION.equals(intent.getAction()) && !isInitialStickyBroadcast()) {
            // Null when the broadcast carries no such extra, so listeners must accept a null info.
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // Copied to a local so that setListener(null), including one made from inside the
            // callback, cannot change the reference between the check and the call.
            NetworkStateListener listener = this.listener;
            if (listener != null) {
                listener.onNetworkChanged(info);
            }
        }
    }

    public interface NetworkStateListener {
        void onNetworkChanged(NetworkInfo info);
    }
}
