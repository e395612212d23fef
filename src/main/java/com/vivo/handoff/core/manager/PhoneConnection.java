package com.vivo.handoff.core.manager;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;

/**
 * The phone's link to the connection base (ObveZo), through which its handoff items work: it is
 * there once the user has allowed the connection base; until then a switch first asks for it.
 */
public class PhoneConnection {
    PhoneConnection() {
    }

    public boolean isConnected() {
        return HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().tryGetConnectBasePermissionStatus();
    }
}
