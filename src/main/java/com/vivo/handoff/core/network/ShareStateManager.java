package com.vivo.handoff.core.network;

import android.database.Cursor;

/**
 * The state other devices share with this one, as the switch provider reads it.
 */
public interface ShareStateManager {
    /**
     * Every device's shared value under one key.
     */
    Cursor queryStateShare(String stateShareKey);

    /**
     * One row per device that shares state: its vaid and device id.
     */
    Cursor queryDevices();
}
