/*
 * Handles a broadcast announcing that a process was killed by tearing down any Wi-Fi P2P group and
 * restoring the dual-Wi-Fi setting. It opens a new P2P channel on the main looper, requests group
 * removal, passes the channel to WifiP2pUtils.resetChannel, and finally calls
 * DeputyWifiController.enable, which also releases the daemon binding.
 */
package com.vivo.pcsuite.pcconnect.wifip2p.deputy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import app.obvezo.ConnLog;
import com.vivo.pcsuite.pcconnect.wifip2p.WifiP2pActionListener;
import com.vivo.pcsuite.pcconnect.wifip2p.util.WifiP2pUtils;

public class PhoenixReceiver extends BroadcastReceiver {
    private static final String PROCESS_KILLED_ACTION = "com.vivo.easyshare.intent.action.PROCESS_KILLED";
    private static final String TAG = "Phoenix";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent leaves the action null, so the equals check fails and nothing happens.
        String action = intent != null ? intent.getAction() : null;
        ConnLog.debug(TAG, "onReceive: " + action);
        if (PROCESS_KILLED_ACTION.equals(action)) {
            WifiP2pManager wifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
            if (wifiP2pManager != null) {
                WifiP2pManager.Channel channel
                        = wifiP2pManager.initialize(context, Looper.getMainLooper(), null);
                if (channel != null) {
                    ConnLog.info(TAG, "Removing exist group.");
                    // removeGroup is asynchronous, so resetChannel runs before the removal has
                    // completed.
                    wifiP2pManager.removeGroup(channel, new WifiP2pActionListener(TAG, "Remove group"));
                    WifiP2pUtils.resetChannel(wifiP2pManager, channel);
                }
            }
            // Reached even when no manager or channel was obtained, so the setting is restored in
            // either case.
            ConnLog.info(TAG, "Resetting states...");
            DeputyWifiController.enable(context);
        }
    }

}
