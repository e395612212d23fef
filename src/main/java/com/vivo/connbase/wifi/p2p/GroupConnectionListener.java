/*
 * Reacts to Wi-Fi P2P connection changes. Once this device owns a formed group, it arms the accept
 * timeout, adjusts the channel, publishes the group and registers a ClientChangeListener for
 * client tracking. Other events only refresh the group-formed state.
 */
package com.vivo.connbase.wifi.p2p;

import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;

import com.vivo.handoff.core.group.WifiP2pGroupProxy;
import com.vivo.handoff.core.util.TimeTracer;

class GroupConnectionListener implements P2pBroadcastMonitor.ConnectionListener {

    final WifiP2pServerImpl serverImpl;
    final WifiP2pGroupProxy groupProxy;

    GroupConnectionListener(final WifiP2pServerImpl serverImpl, final WifiP2pGroupProxy groupProxy) {
        this.serverImpl = serverImpl;
        this.groupProxy = groupProxy;
    }

    @Override
    public void onConnectionChanged(WifiP2pInfo p2pInfo, WifiP2pGroup p2pGroup, NetworkInfo networkInfo) {
        serverImpl.updateGroupFormed(p2pInfo);
        if (p2pInfo != null && p2pInfo.groupFormed && p2pInfo.isGroupOwner && p2pGroup != null) {
            serverImpl.setAcceptTimeout(true);

            serverImpl.adjustChannel(p2pGroup, groupProxy);

            if (serverImpl.isAndroidQPlus()) {
                // On Android Q and above, the group is fetched again through requestGroupInfo and
                // handled asynchronously by GroupInfoCallback, instead of using p2pGroup from this
                // event.
                serverImpl.wifiP2pManager.requestGroupInfo(serverImpl.p2pChannel, new GroupInfoCallback(this));
            } else {
                TimeTracer.end("P2p-createGroup");
                groupProxy.setGroup(p2pGroup);
                serverImpl.notifyGroupCreated(p2pGroup, groupProxy.getFrequency());
                serverImpl.setForeground(true);
            }

            // Started here and ended in ClientChangeListener for each client that joins.
            TimeTracer.begin("P2p-clientJoin");
            serverImpl.p2pManagerWrapper.setConnectionListener(new ClientChangeListener(this));
        }
    }
}
