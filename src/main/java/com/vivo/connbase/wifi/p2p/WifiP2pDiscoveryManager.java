/*
 * Registers one broadcast receiver, on the application context, for the four Wi-Fi P2P actions
 * while setEnabled(true) holds, and routes each broadcast to the single listener set for its kind:
 * P2P on or off, peer list, connection, or this device. Each kind has one listener slot, so
 * setting a listener replaces the last one, and null stops that kind of callback. The receiver
 * also caches whether P2P is on, for isP2pEnabled. Listeners can be set before or after enabling,
 * and broadcasts that arrive with no listener set are dropped.
 */
package com.vivo.connbase.wifi.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import app.obvezo.ConnLog;

/**
 * Listens to the Wi-Fi P2P broadcasts while enabled and hands each to the listener set for it:
 * P2P state, peer list, connection and this device's changes.
 */
public class WifiP2pDiscoveryManager {
    private static final String TAG = "WifiP2pDiscoveryManager";

    public interface ConnectionInfoListener {
        void onConnectionChanged(WifiP2pInfo wifiP2pInfo, WifiP2pGroup wifiP2pGroup, NetworkInfo networkInfo);
    }

    public interface PeerListListener {
        void onPeersAvailable(WifiP2pDeviceList peers);
    }

    public interface DeviceListener {
        void onDeviceChanged(WifiP2pDevice device);
    }

    public interface WifiStateListener {
        void onStateChanged(boolean isEnabled);
    }

    /**
     * Volatile because the setters may run on a different thread from the receiver; the receiver
     * copies each into a local before the null check, so a concurrent set to null can't slip in
     * between the check and the call.
     */
    private volatile ConnectionInfoListener connectionInfoListener;
    private volatile PeerListListener peerListListener;
    private volatile DeviceListener deviceListener;
    private volatile WifiStateListener wifiStateListener;
    /**
     * Only state broadcasts received while registered update this, so it stays false until the
     * first one arrives.
     */
    private volatile boolean p2pEnabled;
    /**
     * Read and written only inside the synchronized setEnabled, so it needs no volatile.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra reads as -1 and so counts as disabled, as does every state other
                // than ENABLED.
                p2pEnabled = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1)
                        == WifiP2pManager.WIFI_P2P_STATE_ENABLED;
                WifiStateListener listener = wifiStateListener;
                if (listener != null) {
                    listener.onStateChanged(p2pEnabled);
                }
            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                PeerListListener listener = peerListListener;
                // Broadcasts without a device list are dropped rather than passed on as null.
                WifiP2pDeviceList peers = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                if (listener != null && peers != null) {
                    listener.onPeersAvailable(peers);
                }
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                ConnectionInfoListener listener = connectionInfoListener;
                if (listener != null) {
                    // Unlike the other branches, this one passes on any of the three extras even
                    // when it is null, so the listener must check each.
                    listener.onConnectionChanged(
                            intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO),
                            intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP),
                            intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO));
                }
            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                DeviceListener listener = deviceListener;
                WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                if (listener != null && device != null) {
                    listener.onDeviceChanged(device);
                }
            }
        }
    };

    /** Starts (true) or stops listening to the P2P broadcasts. */
    public synchronized void setEnabled(Context context, boolean enabled) {
        // Repeated calls with the same value do nothing, so the receiver is never registered twice
        // or unregistered while off.
        if (enabled == registered) {
            return;
        }
        // The application context keeps the registration independent of the caller's lifetime, and
        // register and unregister must use the same context.
        Context appContext = context.getApplicationContext();
        if (enabled) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
            appContext.registerReceiver(receiver, filter);
        } else {
            try {
                appContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // The state is still recorded as off, so a later enable registers afresh.
                ConnLog.warn(TAG, "receiver was not registered");
            }
        }
        registered = enabled;
    }

    public boolean isP2pEnabled() {
        return p2pEnabled;
    }

    public void setConnectionInfoListener(ConnectionInfoListener listener) {
        connectionInfoListener = listener;
    }

    public void setPeerListListener(PeerListListener listener) {
        peerListListener = listener;
    }

    public void setDeviceListener(DeviceListener listener) {
        deviceListener = listener;
    }

    public void setWifiStateListener(WifiStateListener listener) {
        wifiStateListener = listener;
    }
}
