package com.vivo.handoff.core.bluetooth;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that holds a classic Bluetooth connection state (OnConnectListener.onStateChanged).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BtConnectState {
}
