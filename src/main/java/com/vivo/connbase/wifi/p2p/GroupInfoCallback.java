package com.vivo.connbase.wifi.p2p;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import app.obvezo.ConnLog;
import com.vivo.connbase.wifi.utils.P2pTraceLogger;

/**
 * Completes group creation on API 29+. A null group notifies nobody; the accept timeout started
 * earlier then ends the attempt with onAcceptFailed.
 */
class GroupInfoCallback implements WifiP2pManager.GroupInfoListener {
    final CreateGroupListener outer;

    GroupInfoCallback(CreateGroupListener listener) {
        this.outer = listener;
    }

    @Override
    public void onGroupInfoAvailable(WifiP2pGroup g) {
        ConnLog.debug("WifiP2pServerImpl", "Actually group: " + g);
        if (g != null) {
            P2pTraceLogger.end("P2p-createGroup");
            outer.groupConfig.setGroup(g);
            outer.server.notifyGroupCreated(g, outer.groupConfig.getFrequency());
            outer.server.setForeground(true);
        } else {
            ConnLog.warn("WifiP2pServerImpl", "Group in broadcast isn't null but request return null.");
        }
    }
}
