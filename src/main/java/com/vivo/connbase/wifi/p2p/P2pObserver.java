package com.vivo.connbase.wifi.p2p;

import android.net.wifi.p2p.WifiP2pGroup;

/**
 * What the Wi-Fi P2P server (WifiP2pServerImpl) reports to its users.
 */
public interface P2pObserver {
    void onGroupCreating(int frequency);

    void onGroupCreated(WifiP2pGroup group, int app5Ghz, boolean channelFixed);

    void onGroupRemoved();

    /** The P2P interface is up: its address, 5 GHz support (1/0) and address strategy. */
    void onDeviceInfo(String deviceAddress, int ghz5Supported, int strategy);

    void onDeviceChanged(String deviceAddress);

    void onConnecting();

    void onConnected(String ipAddress, boolean isGroupOwner);

    void onDisconnected();

    void onOpenFailed();

    void onConnectFailed();

    void onAcceptFailed();
}
