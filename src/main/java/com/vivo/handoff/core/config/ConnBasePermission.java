package com.vivo.handoff.core.config;

import com.vivo.handoff.setting.core.tools.ConnectBasePermissionHelper;

import app.connect.ConnectResultCallback;

/**
 * The ObveZo (connection base) permission, as the settings screens ask for it; it hands on to
 * {@link ConnectBasePermissionHelper}.
 */
public class ConnBasePermission {
    private final ConnectBasePermissionHelper mHelper;

    public ConnBasePermission(ConnectBasePermissionHelper helper) {
        mHelper = helper;
    }

    public boolean isGranted() {
        return mHelper.tryGetConnectBasePermissionStatus();
    }

    public void setGranted(boolean granted) {
        mHelper.setConnectBasePermissionStatus(granted);
    }

    /**
     * Opens the connection base's permission dialog; the answer comes back through callback.
     */
    public void request(ConnectResultCallback callback) {
        mHelper.showRequestPermission(callback);
    }
}
