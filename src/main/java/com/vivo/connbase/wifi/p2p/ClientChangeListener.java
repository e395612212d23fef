/*
 * Tracks which Wi-Fi P2P clients are in the group and turns each connection-change event into
 * per-client connect and disconnect notifications on the server. Each event first refreshes the
 * server's group-formed state. Then diffClients compares the reported client list with the tracked
 * set, updates that set in place and returns the newcomers and the departed. An empty client list
 * or a missing group clears the set, resets the server and sends one notifyDisconnected with a
 * null address.
 */
package com.vivo.connbase.wifi.p2p;

import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.util.ArraySet;

import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.util.TimeTracer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

class ClientChangeListener implements P2pBroadcastMonitor.ConnectionListener {

    final GroupConnectionListener connectionListener;

    /**
     * Clients seen in the previous event. It is changed only by diffClients and cleared when the
     * group empties or disappears.
     */
    private final Set<WifiP2pDevice> connectedClients;

    ClientChangeListener(final GroupConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
        this.connectedClients = new ArraySet<>();
    }

    /**
     * Returns [newly connected, newly lost] and leaves connectedClients matching the reported
     * list. Example: tracked {A,B}, reported {B,C} gives [[C],[A]], and the tracked set becomes
     * {B,C}. Matching relies on WifiP2pDevice equality.
     */
    private List<List<WifiP2pDevice>> diffClients(final Collection<WifiP2pDevice> clients) {
        EasyLog.i("WifiP2pServerImpl", "mConnectedClients:" + connectionListener.serverImpl.deviceListToString(connectedClients) + ", clients:" + connectionListener.serverImpl.deviceListToString(clients));
        List<WifiP2pDevice> newestConnectedClients = new ArrayList<>(), newestLostClients = new ArrayList<>();
        // Iterates over a copy because removing from connectedClients while looping over it
        // directly would throw ConcurrentModificationException.
        for (WifiP2pDevice client : new ArrayList<>(connectedClients)) {
            if (!clients.contains(client)) {
                newestLostClients.add(client);
                connectedClients.remove(client);
            }
        }
        for (WifiP2pDevice client : clients) {
            if (!connectedClients.contains(client)) {
                newestConnectedClients.add(client);
                connectedClients.add(client);
            }
        }
        return new ConnectedClientsPair(this,newestConnectedClients,newestLostClients);
    }

    @Override
    public void onConnectionChanged(WifiP2pInfo p2pInfo, WifiP2pGroup group, NetworkInfo networkInfo) {
        connectionListener.serverImpl.updateGroupFormed(p2pInfo);
        WifiP2pDevice emptyDevice = new WifiP2pDevice();
        emptyDevice.deviceAddress = null;
        EasyLog.i("WifiP2pServerImpl", "onConnectionChanged:" + connectionListener.serverImpl.clientAddress);
        if (group != null) {
            // With a group but no p2pInfo, the event is ignored and the tracked set is left as it
            // is.
            if (p2pInfo != null) {
                Collection<WifiP2pDevice> clients = group.getClientList();
                EasyLog.i("WifiP2pServerImpl", "clients size:" + clients.size());
                // An empty list drops everything at once with a single null-address disconnect
                // instead of one per lost client.
                if (clients.isEmpty()) {
                    EasyLog.i("WifiP2pServerImpl", "all clients have been disconnected.");
                    connectedClients.clear();
                    connectionListener.serverImpl.reset();
                    connectionListener.serverImpl.notifyDisconnected(null);
                    return;
                }
                List<List<WifiP2pDevice>> clientPair = diffClients(clients);
                List<WifiP2pDevice> newestConnectedClients = clientPair.get(0);
                List<WifiP2pDevice> newestLostClients = clientPair.get(1);
                EasyLog.i("WifiP2pServerImpl", "newestConnectedClients:" + connectionListener.serverImpl.deviceListToString(newestConnectedClients) + ", newestLostClients:" + connectionListener.serverImpl.deviceListToString(newestLostClients) + ", mConnectedClients:" + connectionListener.serverImpl.deviceListToString(connectedClients));
                if (!newestConnectedClients.isEmpty()) {
                    // Clears the accept-timeout flag that GroupConnectionListener set to true when
                    // the group formed.
                    connectionListener.serverImpl.setAcceptTimeout(false);
                    for (WifiP2pDevice newestConnectedClient : newestConnectedClients) {
                        // Ends the timer begun in GroupConnectionListener when the group formed,
                        // and is called once for each new client.
                        TimeTracer.end("P2p-clientJoin");
                        connectionListener.serverImpl.notifyConnected(p2pInfo.groupOwnerAddress.getHostAddress(), p2pInfo.isGroupOwner, newestConnectedClient.deviceAddress);
                    }
                }
                if (!newestLostClients.isEmpty()) {
                    for (WifiP2pDevice newestLostClient : newestLostClients) {
                        connectionListener.serverImpl.notifyDisconnected(newestLostClient.deviceAddress);
                    }
                }
            }
        } else {
            EasyLog.w("WifiP2pServerImpl","wifiP2pGroup is null.");
            connectedClients.clear();
            connectionListener.serverImpl.resetState();
            connectionListener.serverImpl.notifyDisconnected(null);
        }
    }
}
