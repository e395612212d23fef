package com.vivo.pcsuite.pcconnect.wifip2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.obvezo.ConnLog;

/**
 * An ActionListener that only logs how a Wi-Fi P2P request (named by what) ended.
 */
public class WifiP2pActionListener implements WifiP2pManager.ActionListener {
    private final String tag;
    private final String what;

    public WifiP2pActionListener(String tag, String what) {
        this.tag = tag;
        this.what = what;
    }

    @Override
    public void onSuccess() {
        ConnLog.info(tag, what + ": success");
    }

    @Override
    public void onFailure(int reason) {
        ConnLog.warn(tag, what + ": failed, reason=" + reason);
    }
}
