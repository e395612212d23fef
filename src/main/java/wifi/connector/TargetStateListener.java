/*
 * After the target is joined, treats any Wi-Fi state other than enabled as a lost connection,
 * clearing the connector's retry state and reporting onDisconnected.
 */
package wifi.connector;

import android.net.wifi.WifiManager;

import app.obvezo.ConnLog;
import wifi.control.WifiReceiver;

class TargetStateListener implements WifiReceiver.StateListener {
    final ConnectivityMonitor monitor;

    TargetStateListener(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onWifiState(int newState) {
        //WIFI_STATE_ENABLED
        if (newState != WifiManager.WIFI_STATE_ENABLED) {
            ConnLog.warn("pcsuite_WifiConnector", "onStateChanged: Wifi isn't enabled, target disconnected.");
            monitor.connector.reset();
            monitor.connector.connectSession.onDisconnected();
        }
    }
}
