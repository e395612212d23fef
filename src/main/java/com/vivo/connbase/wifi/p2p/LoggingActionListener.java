package com.vivo.connbase.wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.obvezo.ConnLog;

/**
 * Logs the outcome of one Wi-Fi P2P request; callers override to act on it.
 */
public class LoggingActionListener implements WifiP2pManager.ActionListener {
    private final String tag;
    private final String action;

    public LoggingActionListener(String tag, String action) {
        this.tag = tag;
        this.action = action;
    }

    @Override
    public void onSuccess() {
        ConnLog.info(tag, action + " success");
    }

    @Override
    public void onFailure(int reason) {
        ConnLog.warn(tag, action + " failed, reason: " + reason);
    }
}
