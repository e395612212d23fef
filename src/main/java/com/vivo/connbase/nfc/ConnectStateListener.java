/*
 * Callback that receives a new ConnectState value.
 */
package com.vivo.connbase.nfc;

public interface ConnectStateListener {
    void onConnectStateChanged(@ConnectState int state);
}
