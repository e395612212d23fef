package com.vivo.pcsuite.pcconnect.wifip2p.util;

import android.net.wifi.p2p.WifiP2pManager;

import app.obvezo.ConnLog;

public class WifiP2pUtils {
    /** Releases the channel's connection to the P2P framework once its requests are sent. */
    public static void resetChannel(WifiP2pManager manager, WifiP2pManager.Channel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (RuntimeException e) {
                ConnLog.warn("WifiP2pUtils", "close channel failed", e);
            }
        }
    }
}
