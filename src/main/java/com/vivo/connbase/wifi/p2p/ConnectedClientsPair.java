/*
 * Carries the result of ClientChangeListener.diffClients as a two-element list, which callers read
 * by position. The same two lists are also kept as fields.
 */
package com.vivo.connbase.wifi.p2p;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.ArrayList;
import java.util.List;

class ConnectedClientsPair extends ArrayList<List<WifiP2pDevice>> {
    final ClientChangeListener owner;
    final List newestConnectedClients;
    final List newestLostClients;

    ConnectedClientsPair(ClientChangeListener owner,
                                List newestConnectedClients, List newestLostClients) {
        super();
        this.owner = owner;
        this.newestConnectedClients = newestConnectedClients;
        this.newestLostClients = newestLostClients;
        // The order of these adds fixes the contract: get(0) holds connected clients and get(1)
        // holds lost ones.
        add(this.newestConnectedClients);
        add(this.newestLostClients);
    }
}
