package com.vivo.handoff.core.store;

import android.content.Context;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.entity.db.HandOffSetDBHelper;

/**
 * Finds a handoff item by the id other modules name it with: an app set's app id or a setting's key.
 */
public final class HandoffSetStore {
    private static volatile HandoffSetStore sInstance;

    private HandoffSetStore(Context context) {
        HandOffSetManagerImpl.initManager(context.getApplicationContext());
    }

    public static HandoffSetStore getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HandoffSetStore.class) {
                if (sInstance == null) {
                    sInstance = new HandoffSetStore(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The app set with this app id, else the setting with this key, else null.
     */
    public HandoffBaseSet findByServiceId(String serviceId) {
        HandOffSetDBHelper db = HandOffSetManagerImpl.getInstance().getDBHelper();
        HandoffBaseSet appSet = db.queryHandOffAppSet(serviceId);
        return appSet != null ? appSet : db.queryHandOffSet(serviceId);
    }

    public HandoffBaseSet findBaseSet(String serviceId) {
        return findByServiceId(serviceId);
    }
}
