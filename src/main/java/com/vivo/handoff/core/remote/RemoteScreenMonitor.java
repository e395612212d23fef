package com.vivo.handoff.core.remote;

/**
 * Screen on/off changes of a connected remote device.
 */
public interface RemoteScreenMonitor {
    interface OnRemoteScreenChangeListener {
        void onRemoteScreenChanged(String remoteDeviceId, boolean isScreenOn);
    }
}
