/*
 * Watches connectivity events while a connect attempt is running and waits for the device to join
 * the target SSID. On a match it records success, clears the retry count and notifies the session.
 * It then replaces itself on the shared receiver with listeners that watch for the target dropping
 * or Wi-Fi turning off. On a non-matching, still-active network it may re-run connect with the
 * same arguments while fewer than three retries have been used. It reads and writes the
 * connector's package-private retry fields directly.
 */
package wifi.connector;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.obvezo.ConnLog;
import wifi.control.WifiReceiver;

/**
 * One instance is created by each connect call and keeps that call's arguments, so retries and the
 * follow-up listeners can repeat the same request.
 */
class ConnectivityMonitor implements WifiReceiver.CoexistListener{
    final WifiConnector connector;
    final String ssid;
    final String password;
    final boolean disposable;
    final WifiConnector.ConnectCallback callback;

    ConnectivityMonitor(WifiConnector connector, String ssid, String password, boolean disposable, WifiConnector.ConnectCallback callback) {
        this.connector = connector;
        this.ssid = ssid;
        this.password = password;
        this.disposable = disposable;
        this.callback = callback;
    }

    /**
     * Only acts when wifiInfo is present; a null wifiInfo is logged and otherwise ignored.
     */
    @Override
    public void onCoexist(@Nullable NetworkInfo networkInfo, @Nullable WifiInfo wifiInfo) throws RemoteException {
        ConnLog.warn("pcsuite_WifiConnector", "onConnectivityChanged 12, " + "mRetryCount: " + connector.retryCount + ", mHasConnect: " + connector.hasConnected + ", " +
                "\nnetworkInfo: " + networkInfo + ", \nwifiInfo: " + wifiInfo);
        if (wifiInfo != null) {
            // The target counts as joined when the reported SSID, stripped of surrounding quotes,
            // equals the requested one. The session is told onConnected before the disconnect and
            // state listeners are installed.
            if (TextUtils.equals(ssid, WifiConnector.unquoteSsid(wifiInfo.getSSID()))) {
                ConnLog.info("pcsuite_WifiConnector", "onConnectivityChanged: Target connected.");
                connector.hasConnected = true;
                connector.retryCount = 0;
                connector.eventHandler.setCoexistListener(null);
                connector.connectSession.onConnected();
                connector.eventHandler.setConnectionListener(new TargetDisconnectListener(this));
                connector.eventHandler.setStateListener(new TargetStateListener(this));
            } else if (networkInfo != null && networkInfo.getState() != NetworkInfo.State.DISCONNECTING && networkInfo.getState() != NetworkInfo.State.DISCONNECTED && ((10 * 1000 > SystemClock.elapsedRealtime() - connector.intervalTimeMs && 3 > connector.retryCount) || (!connector.hasConnected && 3 > connector.retryCount))) {
                connector.retryCount++;
                ConnLog.error("pcsuite_WifiConnector", "onNetworkStateChanged 33 onConnectivityChanged, " + "mIntervalTimeMs: " + connector.intervalTimeMs + ", mRetryCount: " + connector.retryCount + ", mHasConnect: " + connector.hasConnected );
                // connect installs a new monitor in place of this one but keeps retryCount, so the
                // limit of 3 spans the chained attempts.
                connector.connect(ssid, password, disposable, callback);
            }
        }
    }
}
