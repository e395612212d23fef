/*
 * Registers one broadcast receiver for Bluetooth, WLAN, connectivity and NFC state changes while
 * at least one listener is attached. It unregisters the receiver when the last listener leaves.
 * Each broadcast is turned into a single typed callback, sent to every current listener.
 */
package com.vivo.handoff.core.monitor;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hears the radios the handoff settings depend on (Bluetooth, WLAN, the network, NFC) change state
 * and tells its listeners; it listens while it has any.
 */
public class StateMonitor {

    public interface StateListener {
        /** blueState: a BluetoothAdapter.STATE_* value. */
        void onBleStatusChanged(int blueState);

        void onNetworkStatusChanged(NetworkInfo.State networkState);

        /** wifiState: a WifiManager.WIFI_STATE_* value. */
        void onWifiStatusChanged(int wifiState);

        void onNfcStatusChanged(boolean nfcState);
    }

    private final Context context;
    /**
     * Copy-on-write, so dispatch can iterate on the receiver's thread while add or remove change
     * the list, without holding the lock.
     */
    private final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            dispatch(intent);
        }
    };

    public StateMonitor(Context context) {
        // Registration and unregistration both use the application context, so the receiver is not
        // tied to an activity's lifetime.
        this.context = context.getApplicationContext();
    }

    public synchronized void addListener(StateListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per broadcast
        // and the size check below counts real listeners.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // Only the first listener registers the receiver; synchronized add and remove keep
        // registration matched to the list becoming non-empty or empty.
        if (listeners.size() == 1) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
            // System broadcasts still reach a not-exported receiver; other apps cannot send to it.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    public synchronized void removeListener(StateListener listener) {
        // Removing a listener that was never added returns false, so the receiver is never
        // unregistered twice.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(receiver);
        }
    }

    private void dispatch(Intent intent) {
        String action = intent.getAction();
        for (StateListener listener : listeners) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A broadcast with no state extra reports BluetoothAdapter.ERROR.
                listener.onBleStatusChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                listener.onWifiStatusChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN));
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // A missing NetworkInfo is reported as UNKNOWN rather than as a null state.
                listener.onNetworkStatusChanged(info == null ? NetworkInfo.State.UNKNOWN : info.getState());
            } else if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(action)) {
                // Only STATE_ON gives true; turning-on, turning-off and a missing extra all report
                // false.
                listener.onNfcStatusChanged(intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE,
                        NfcAdapter.STATE_OFF) == NfcAdapter.STATE_ON);
            }
        }
    }
}
