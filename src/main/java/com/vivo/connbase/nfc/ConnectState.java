/*
 * Connection state codes: 0 for none, then steps of 100 up to waiting.
 */
package com.vivo.connbase.nfc;

public @interface ConnectState {
    int STATE_NONE = 0;
    int STATE_STARTING = 100;
    int STATE_NEARBY = 200;
    int STATE_DISCONNECTED = 300;
    int STATE_CONNECTED = 400;
    int STATE_FAILED = 500;
    int STATE_WAITING = 600;
}
