package com.vivo.handoff.core.manager;

import android.content.Context;
import android.os.Process;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.db.HandOffSetDBHelper;
import com.vivo.handoff.setting.core.tools.ConnectBasePermissionHelper;

/**
 * The switch provider's view of the handoff settings: the settings DB, the ObveZo permission
 * switch and whether this is the device's main (system) user. It hands on to
 * {@link HandOffSetManagerImpl}.
 */
public final class HandOffManager {
    private static volatile HandOffManager sInstance;

    private HandOffManager(Context context) {
        HandOffSetManagerImpl.initManager(context.getApplicationContext());
    }

    public static HandOffManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HandOffManager.class) {
                if (sInstance == null) {
                    sInstance = new HandOffManager(context);
                }
            }
        }
        return sInstance;
    }

    public HandOffSetDBHelper getBaseSetManager() {
        return HandOffSetManagerImpl.getInstance().getDBHelper();
    }

    public ConnectBasePermissionHelper getSwitchState() {
        return HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper();
    }

    public boolean isSystemUser() {
        return Process.myUserHandle().isSystem();
    }
}
