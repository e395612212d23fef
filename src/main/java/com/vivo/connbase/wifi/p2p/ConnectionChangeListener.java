package com.vivo.connbase.wifi.p2p;

import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;

import java.util.Collection;

import app.obvezo.ConnLog;
import com.vivo.connbase.wifi.utils.P2pTraceLogger;

/**
 * Owner-side watcher after the group forms. The first broadcast with a non-empty client list
 * counts as the client joining: the accept timeout is cancelled, and observers get the owner's own
 * address with isGroupOwner. After that, a null group or one with no client left ends the
 * session with a reset and onDisconnected.
 */
class ConnectionChangeListener implements WifiP2pDiscoveryManager.ConnectionInfoListener {
    final CreateGroupListener groupListener;
    private boolean clientJoined;

    ConnectionChangeListener(CreateGroupListener listener) {
        this.groupListener = listener;
        clientJoined = false;
    }

    @Override
    public void onConnectionChanged(WifiP2pInfo p2pInfo, WifiP2pGroup wifiP2pGroup, NetworkInfo networkInfo) {
        groupListener.server.handleConnectionInfo(p2pInfo); // Calls notifyFormed() and updates state.
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = null;

        ConnLog.info("WifiP2pServerImpl", "onConnectionChanged:" + groupListener.server.clientAddress);
        if (!clientJoined) {
            if (p2pInfo != null && wifiP2pGroup != null) {
                Collection<WifiP2pDevice> list = wifiP2pGroup.getClientList();
                if (!list.isEmpty()) {
                    for (WifiP2pDevice d : list) {
                        ConnLog.info("WifiP2pServerImpl", "client:" + d.deviceAddress);
                    }

                    if (list.size() >= 1) {
                        clientJoined = true;
                        groupListener.server.setAcceptTimeout(false);

                        P2pTraceLogger.end("P2p-clientJoin");
                        groupListener.server.notifyConnected(p2pInfo.groupOwnerAddress.getHostAddress(),
                                p2pInfo.isGroupOwner);
                    } else {
                        ConnLog.error("WifiP2pServerImpl", "Warning!!!! Different mac device connected.");
                    }
                }
            }
        } else {
            // The joined client is no longer in the group.
            if (wifiP2pGroup == null || wifiP2pGroup.getClientList().isEmpty()) {
                clientJoined = false;

                groupListener.server.resetState();
                groupListener.server.notifyDisconnected();
            }
        }
    }
}
