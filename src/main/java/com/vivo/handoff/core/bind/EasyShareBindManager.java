package com.vivo.handoff.core.bind;

import com.vivo.obvezo.connectcenter.CCPackageName;
import com.vivo.obvezo.connectcenter.ConnectCenterManager;
import com.vivo.handoff.core.manager.BoundDeviceManager;

/**
 * The devices bound through the easy-share app.
 */
public class EasyShareBindManager {
    private static final EasyShareBindManager INSTANCE = new EasyShareBindManager();

    public static EasyShareBindManager getInstance() {
        return INSTANCE;
    }

    /** Easy-share was uninstalled: the devices it bound are unbound. */
    public void unbindEasyShare() {
        BoundDeviceManager manager = ConnectCenterManager.getInstance().getBoundDeviceManager();
        if (manager != null) {
            manager.onAuthorizedAppCleared(CCPackageName.PKG_EASY_SHARE);
        }
    }
}
