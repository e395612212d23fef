/*
 * Turns Wi-Fi and connectivity broadcasts into calls on four optional listener interfaces. On
 * Android S and later it also adds a Wi-Fi network callback. register() installs the broadcast
 * receiver, and on S and later builds one NetworkCallback and registers it with
 * ConnectivityManager; unregister() removes both. Two boolean flags stop either from being
 * registered or unregistered twice. Listeners are plain fields read when an event arrives, so they
 * can be set before or after register(). onReceive skips the sticky broadcast replayed at
 * registration and pairs each state or connectivity event with the current WifiInfo taken from
 * WifiInfoHelper.
 */
package com.vivo.lib.pcsuiteconnect_wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.RemoteException;

import com.vivo.easy.logger.EasyLog;
import androidx.annotation.Nullable;
import com.vivo.pcsuite.pcconnect.WifiInfoHelper;

import java.util.List;

public class WifiReceiver extends BroadcastReceiver {
    /**
     * A non-standard broadcast action; when it arrives, connectivityCallback is called with a null
     * NetworkInfo and only the current WifiInfo.
     */
    private static final String COEXIST_AVAILABLE_ACTION = "vivo_wifi_netcoexist_available";
    private static final String TAG = "pcsuite_WifiReceiver";
    private ConnectivityManager connectivityManager;
    ConnectivityCallback connectivityCallback;
    NetworkStateListener networkStateListener;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Tracks the broadcast receiver only; the network callback has its own flag below because it
     * is registered only on API 31 and later.
     */
    private boolean registered = false;
    private boolean networkCallbackRegistered = false;
    ScanResultListener scanResultListener;
    private WifiManager wifiManager;
    WifiStateListener wifiStateListener;

    public interface ConnectivityCallback {
        void onConnectivityChanged(@Nullable NetworkInfo networkInfo, @Nullable WifiInfo wifiInfo) throws RemoteException;
    }

    public interface NetworkStateListener {
        void onNetworkStateChanged(@Nullable NetworkInfo networkInfo, @Nullable WifiInfo wifiInfo);
    }

    public interface ScanResultListener {
        void onScanResults(List<ScanResult> list);
    }

    public interface WifiStateListener {
        void onStateChanged(int wifiState);
    }

    /**
     * The manager may be null; the log records only whether one was passed in.
     */
    public WifiReceiver(WifiManager wifiManager) {
        EasyLog.i(TAG, "WifiReceiver (manager!=null): " + (wifiManager != null));
        this.wifiManager = wifiManager;
    }

    /**
     * The filter lists five actions, and onReceive matches them by the same string literals, so
     * renaming one here requires the same change there.
     */
    private IntentFilter buildIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction(COEXIST_AVAILABLE_ACTION);
        intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
        return intentFilter;
    }

    public void register(Context context) {
        if (context == null) {
            EasyLog.e(TAG, "register: Context can't be null.");
            return;
        }
        // On the first registration the receiver is bound to the application context, so it
        // outlives the caller. RECEIVER_EXPORTED also lets broadcasts from other apps reach it,
        // including the non-system coexist action.
        if (!this.registered) {
            // context is replaced by the application context only on this first pass; a later
            // register() call keeps the caller's context for the network-callback setup below.
            context = context.getApplicationContext();
            context.registerReceiver(this, buildIntentFilter(), Context.RECEIVER_EXPORTED);
            this.registered = true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The request matches Wi-Fi transport only, so the callback fires only for Wi-Fi
            // networks.
            NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
            this.connectivityManager = manager;
            if (manager != null) {
                // The callback object is created once and reused across register/unregister
                // cycles, so unregister can pass the same instance back to ConnectivityManager.
                if (this.networkCallback == null) {
                    final Context callbackContext = context;
                    this.networkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                        }

                        @Override
                        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                            // This is the currently active network, which may not be the Wi-Fi
                            // network whose capabilities changed.
                            NetworkInfo activeNetworkInfo = ((ConnectivityManager) callbackContext.getSystemService("connectivity")).getActiveNetworkInfo();
                            // The request asks for Wi-Fi transport, so the transport info is cast
                            // to WifiInfo.
                            WifiInfo wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();
                            try {
                                // If connectivityCallback has not been set, the resulting
                                // exception is caught below and only logged.
                                WifiReceiver.this.connectivityCallback.onConnectivityChanged(activeNetworkInfo, wifiInfo);
                            } catch (Exception e) {
                                EasyLog.e(WifiReceiver.TAG, "onConnectivityChanged: error." + e.getMessage());
                            }
                        }

                        @Override
                        public void onLost(Network network) {
                            EasyLog.e(WifiReceiver.TAG, "Network: onLost.");
                            super.onLost(network);
                        }
                    };
                }
                // Registering the same NetworkCallback twice makes ConnectivityManager throw, so
                // the flag lets register() be called repeatedly.
                if (!this.networkCallbackRegistered) {
                    this.connectivityManager.registerNetworkCallback(request, this.networkCallback);
                    this.networkCallbackRegistered = true;
                }
            }
        }
    }

    public void setConnectivityCallback(ConnectivityCallback connectivityCallback) {
        this.connectivityCallback = connectivityCallback;
    }

    public void setNetworkStateListener(NetworkStateListener networkStateListener) {
        this.networkStateListener = networkStateListener;
    }

    public void setScanResultListener(ScanResultListener scanResultListener) {
        this.scanResultListener = scanResultListener;
    }

    public void setWifiStateListener(WifiStateListener wifiStateListener) {
        this.wifiStateListener = wifiStateListener;
    }

    public void unregister(Context context) {
        if (context == null) {
            EasyLog.e(TAG, "unregister: Context can't be null.");
            return;
        }
        // The flag is cleared even when unregisterReceiver throws IllegalStateException, so a
        // later register() starts clean.
        if (this.registered) {
            try {
                context.getApplicationContext().unregisterReceiver(this);
            } catch (IllegalStateException unused) {
            }
            this.registered = false;
        }
        // The callback is unregistered only if register() reached API 31+ setup and got a
        // ConnectivityManager.
        if (!(this.connectivityManager == null || this.networkCallback == null || !this.networkCallbackRegistered)) {
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
            this.networkCallbackRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Skips the sticky intent that is replayed as soon as the receiver is registered, so
        // listeners only see changes made after registration.
        boolean isInitialStickyBroadcast = isInitialStickyBroadcast();
        EasyLog.i(TAG, "onReceive: action=" + action + ", isSticky=" + isInitialStickyBroadcast);
        if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action) && !isInitialStickyBroadcast) {
            // A missing extra yields WIFI_STATE_UNKNOWN, which is passed on to the listener like
            // any other state.
            int wifiState = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
            EasyLog.i(TAG, "onReceive: newState=" + wifiState);
            // The listener is copied to a local so a concurrent setter cannot null it between the
            // check and the call.
            WifiStateListener listener = this.wifiStateListener;
            if (listener != null) {
                listener.onStateChanged(wifiState);
            }
        }
        if ("android.net.wifi.STATE_CHANGE".equals(action) && !isInitialStickyBroadcast && this.networkStateListener != null) {
            // The NetworkInfo comes from the intent, but the WifiInfo is fetched fresh rather than
            // read from the broadcast.
            this.networkStateListener.onNetworkStateChanged((NetworkInfo) intent.getParcelableExtra("networkInfo"), WifiInfoHelper.getInstance(context).getWifiInfo());
        }
        // networkType defaults to -1, which never equals TYPE_WIFI, so connectivity broadcasts
        // without that extra and those for mobile or other networks are ignored.
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action) && !isInitialStickyBroadcast && intent.getIntExtra("networkType", -1) == ConnectivityManager.TYPE_WIFI && this.connectivityCallback != null) {
            try {
                this.connectivityCallback.onConnectivityChanged((NetworkInfo) intent.getParcelableExtra("networkInfo"), WifiInfoHelper.getInstance(context).getWifiInfo());
            } catch (RemoteException e) {
                // A RemoteException from the callback is printed rather than rethrown, so one
                // failing listener does not break broadcast delivery.
                e.printStackTrace();
            }
        }
        if (COEXIST_AVAILABLE_ACTION.equals(action) && !isInitialStickyBroadcast && this.connectivityCallback != null) {
            try {
                this.connectivityCallback.onConnectivityChanged(null, WifiInfoHelper.getInstance(context).getWifiInfo());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Scan results are received but not handled.
        "android.net.wifi.SCAN_RESULTS".equals(action);
    }
}
