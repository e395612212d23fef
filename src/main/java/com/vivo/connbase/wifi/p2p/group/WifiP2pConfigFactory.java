package com.vivo.connbase.wifi.p2p.group;

import android.net.wifi.p2p.WifiP2pConfig;

/**
 * Makes the WifiP2pConfig (API 29+) for a group config: name, passphrase and, when set, the
 * operating frequency.
 */
public final class WifiP2pConfigFactory {
    private WifiP2pConfigFactory() {
    }

    public static WifiP2pConfig create(P2pGroupConfig config) {
        WifiP2pConfig.Builder builder = new WifiP2pConfig.Builder()
                .setNetworkName(config.getNetworkName())
                .setPassphrase(config.getPassphrase());
        if (config.getFrequency() > 0) {
            builder.setGroupOperatingFrequency(config.getFrequency());
        }
        return builder.build();
    }
}
