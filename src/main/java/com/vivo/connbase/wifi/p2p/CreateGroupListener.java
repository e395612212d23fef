/*
 * Owner-side handler for the first connection broadcast after a group-create request. Once the
 * broadcast shows a formed group with this device as owner, it starts the accept timeout and
 * reports the created group, either directly or after a group-info query on SDK 29 and later. It
 * then gives the connection listener slot to a ConnectionChangeListener that waits for a client.
 */
package com.vivo.connbase.wifi.p2p;

import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;

import com.vivo.connbase.wifi.p2p.group.P2pGroupConfig;
import com.vivo.connbase.wifi.utils.P2pTraceLogger;

class CreateGroupListener implements WifiP2pDiscoveryManager.ConnectionInfoListener {
    final WifiP2pServerImpl server;
    final P2pGroupConfig groupConfig;

    CreateGroupListener(WifiP2pServerImpl server, P2pGroupConfig groupConfig) {
        this.server = server;
        this.groupConfig = groupConfig;
    }

    @Override
    public void onConnectionChanged(WifiP2pInfo p2pInfo, WifiP2pGroup wifiP2pGroup, NetworkInfo networkInfo) {
        server.handleConnectionInfo(p2pInfo); // Calls notifyFormed() and updates state.

        if (p2pInfo != null && p2pInfo.groupFormed && p2pInfo.isGroupOwner && wifiP2pGroup != null) {
            // As group owner, wait a limited time for a client to join.
            server.setAcceptTimeout(true);

            // On SDK 29 and later the group is reported from the requested group info, not from
            // the group carried by the broadcast.
            if (server.isQOrLater()) {
                server.p2pManager.requestGroupInfo(server.channel, new GroupInfoCallback(this));
            } else {
                P2pTraceLogger.end("P2p-createGroup");
                groupConfig.setGroup(wifiP2pGroup);
                server.notifyGroupCreated(wifiP2pGroup, groupConfig.getFrequency());
                server.setForeground(true);
            }

            // Watch for clients joining the group.
            P2pTraceLogger.begin("P2p-clientJoin");
            server.discoveryManager.setConnectionInfoListener(new ConnectionChangeListener(this));
        }
    }
}
