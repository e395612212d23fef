/*
 * Receives the group info that CreateGroupListener requests on SDK 29 and later. When a group
 * arrives, it is stored in the group config and reported to observers with the config's frequency.
 */
package com.vivo.connbase.wifi.p2p;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import app.obvezo.ConnLog;
import com.vivo.connbase.wifi.utils.P2pTraceLogger;

class GroupInfoCallback implements WifiP2pManager.GroupInfoListener {
    final CreateGroupListener groupListener;

    GroupInfoCallback(CreateGroupListener listener) {
        this.groupListener = listener;
    }

    @Override
    public void onGroupInfoAvailable(WifiP2pGroup group) {
        ConnLog.debug("WifiP2pServerImpl", "Actually group: " + group);
        if (group != null) {
            P2pTraceLogger.end("P2p-createGroup");
            groupListener.groupConfig.setGroup(group);
            groupListener.server.notifyGroupCreated(group, groupListener.groupConfig.getFrequency());
            groupListener.server.setForeground(true);
        } else {
            ConnLog.warn("WifiP2pServerImpl", "Group in broadcast isn't null but request return null.");
        }
    }
}
