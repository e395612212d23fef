/*
 * Keeps the phone's current Wi-Fi connection info and IPv4 address in a process-wide cache. On
 * Android 12 and later, a registered network callback refreshes the cache whenever Wi-Fi
 * capabilities change and clears it when the network is lost. getWifiInfo() then answers from the
 * cache and queries WifiManager only when nothing is cached. On older versions no callback is
 * registered, so every getWifiInfo() call queries WifiManager. Callers pair
 * registerNetworkCallback() with unregisterNetworkCallback().
 */
package com.vivo.pcsuite.pcconnect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.TransportInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.vivo.easy.logger.EasyLog;
import androidx.annotation.NonNull;

public class WifiInfoHelper {
    private static final String TAG = "WifiInfoHelper";
    /**
     * Created on the first getInstance() call; the context passed on any later call is ignored.
     */
    private static WifiInfoHelper wifiInfoHelper;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private boolean networkCallbackRegistered = false;
    /**
     * Holds the application context rather than the context the caller passed in.
     */
    private Context mContext;
    /**
     * volatile because the network callback writes it on the ConnectivityManager callback thread
     * while callers read it on their own threads.
     */
    private volatile WifiInfo wifiInfo;

    /**
     * -1 means no Wi-Fi address is known; this is the starting value, and onLost and
     * unregisterNetworkCallback() reset it to -1.
     */
    private volatile int ipAddress = -1;

    private WifiInfoHelper(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    public static WifiInfoHelper getInstance(@NonNull Context context) {
        if (wifiInfoHelper == null) {
            synchronized (WifiInfoHelper.class) {
                if (wifiInfoHelper == null) {
                    wifiInfoHelper = new WifiInfoHelper(context);
                }
            }
        }
        return wifiInfoHelper;
    }

    /**
     * Returns the last stored value without querying anything, so it stays -1 until getWifiInfo()
     * or the callback has set it.
     */
    public int getIpAddress(){
        return ipAddress;
    }

    public WifiInfo getWifiInfo() {
        try {
            // Below Android 12 the cache is skipped here and WifiManager is asked on every call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                WifiInfo cached = wifiInfo;
                if (cached != null){
                    return cached;
                }
            }
            EasyLog.i(TAG, "getWifiInfo----WifiManager: ");
            WifiInfo info = ((WifiManager)mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            wifiInfo = info;
            ipAddress = info.getIpAddress();
        } catch (Exception e) {
            EasyLog.i(TAG, "getWifiInfo Exception :" + e.getMessage());
        }
        return wifiInfo;
    }
    public void registerNetworkCallback() {
        if (mContext == null) {
            EasyLog.i(TAG, "registerNetworkCallback: Context can't be null.");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NetworkRequest request =
                    new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .build();
            connectivityManager = mContext.getSystemService(ConnectivityManager.class);
            if (connectivityManager != null) {
                // Built once and reused, so each later unregister and register acts on the same
                // callback object.
                if (networkCallback == null) {
                    networkCallback =
                            new ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                                @Override
                                public void onCapabilitiesChanged(
                                        Network network, NetworkCapabilities networkCapabilities) {
                                    super.onCapabilitiesChanged(network, networkCapabilities);
                                    TransportInfo info = networkCapabilities.getTransportInfo();
                                    if (info instanceof WifiInfo) {
                                        wifiInfo = (WifiInfo) info;
                                        ipAddress = wifiInfo.getIpAddress();
                                        EasyLog.i(TAG, "onCapabilitiesChanged：");
                                    }
                                }

                                @Override
                                public void onLost(Network network) {
                                    super.onLost(network);
                                    wifiInfo = null;
                                    ipAddress = -1;
                                    EasyLog.i(TAG, "wifiInfo--onLost: ");
                                }
                            };
                }
                // The flag stops a second registration of the same callback, which
                // ConnectivityManager rejects with an exception.
                if (!networkCallbackRegistered) {
                    connectivityManager.registerNetworkCallback(request, networkCallback);
                    networkCallbackRegistered = true;
                }
            }
        }
    }

    public void unregisterNetworkCallback() {
        // Does nothing unless a callback is currently registered. Clearing the cache afterwards
        // makes the next getWifiInfo() query WifiManager again.
        if (connectivityManager != null && networkCallback != null && networkCallbackRegistered) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallbackRegistered = false;
            wifiInfo = null;
            ipAddress = -1;
        }

    }
}
