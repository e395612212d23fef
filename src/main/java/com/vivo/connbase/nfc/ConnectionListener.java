/*
 * Callback that receives ConnectOptions whenever a connection changes.
 */
package com.vivo.connbase.nfc;

import com.vivo.obvezo.connect.ConnectOptions;

public interface ConnectionListener {
    void onConnectionChanged(ConnectOptions options);
}
