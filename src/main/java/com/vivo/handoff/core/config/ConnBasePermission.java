package com.vivo.handoff.core.config;

import com.vivo.handoff.setting.core.tools.ConnectBasePermissionHelper;

/**
 * The ObveZo (connection base) permission, as the settings screens ask for it; it hands on to
 * {@link ConnectBasePermissionHelper}.
 */
public class ConnBasePermission {
    /**
     * Told whether the user granted the permission.
     */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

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
    public void request(PermissionCallback callback) {
        mHelper.showRequestPermission(callback::onResult);
    }
}
