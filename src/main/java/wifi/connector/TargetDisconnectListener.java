/*
 * Reacts to the joined target network leaving the connected or connecting state. It either retries
 * the connection or reports the loss through the connector's session, sharing the retry counter
 * with the other listeners.
 */
package wifi.connector;

import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.obvezo.ConnLog;
import wifi.control.WifiReceiver;

/**
 * Installed by ConnectivityMonitor once the target is joined; it reads the monitor's saved connect
 * arguments.
 */
class TargetDisconnectListener implements WifiReceiver.ConnectionListener {
    final ConnectivityMonitor monitor;

    TargetDisconnectListener(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onConnectionChanged(@Nullable NetworkInfo networkInfo, @Nullable WifiInfo wifiInfo) {
        ConnLog.warn("pcsuite_WifiConnector", "onNetworkStateChanged 22, " + "mHasConnect: " + monitor.connector.hasConnected + ", mRetryCount: " + monitor.connector.retryCount + ", " + "mIntervalTimeMs: " + monitor.connector.intervalTimeMs + ", " +
                "\nnetworkInfo: " + networkInfo + ", \nwifiInfo: " + wifiInfo);
        // Events are ignored while the state is CONNECTED or CONNECTING, and when networkInfo is
        // null.
        if (networkInfo != null && (networkInfo.getState() != NetworkInfo.State.CONNECTED && networkInfo.getState() != NetworkInfo.State.CONNECTING)) {
            // Only a drop from the requested SSID counts; an empty or differently named SSID is
            // ignored.
            if (wifiInfo != null && wifiInfo.getSSID() != null && !wifiInfo.getSSID().isEmpty() && TextUtils.equals(monitor.ssid, WifiConnector.unquoteSsid(wifiInfo.getSSID()))) {
                SupplicantState sta = wifiInfo.getSupplicantState();
                ConnLog.warn("pcsuite_WifiConnector", "onNetworkStateChanged: Target disconnected. state: " + sta);
                // A supplicant still mid-way (neither DISCONNECTED nor COMPLETED) gets another
                // connect while retryCount is below 3. For example, with retryCount 2 and state
                // SCANNING it becomes 3 and connects again, and the next such drop goes to the
                // else branch.
                if (SupplicantState.DISCONNECTED != sta && SupplicantState.COMPLETED != sta && 3 > monitor.connector.retryCount) {
                    monitor.connector.retryCount ++;
                    monitor.connector.connect(monitor.ssid, monitor.password, monitor.disposable, monitor.callback);
                } else {
                    // Reports the loss: reset() zeroes retries and the interval, then the session
                    // hears onDisconnected.
                    monitor.connector.hasConnected = true;
                    monitor.connector.reset();
                    monitor.connector.connectSession.onDisconnected();
                }
            }
        }
    }
}
