/*
 * A process-wide singleton whose three methods each hand straight on to
 * AccountSession.getInstance(). Permission, settings-store lookup and base-set updates all go
 * through that session.
 */
package com.vivo.handoff.core.manager;

import com.vivo.handoff.core.config.ConnBasePermission;
import com.vivo.handoff.core.store.HandoffSetStore;
import com.vivo.handoff.setting.core.entity.IHandOffSetManager;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

/**
 * The module bridge's name for the settings session ({@link AccountSession}), which it hands on to.
 */
public final class HandoffController {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final HandoffController INSTANCE = new HandoffController();

    private HandoffController() {
    }

    public static HandoffController getInstance() {
        return INSTANCE;
    }

    public ConnBasePermission getObveZoPermission() {
        return AccountSession.getInstance().getObveZoPermission();
    }

    /**
     * The store is looked up with the session's context on every call.
     */
    public HandoffSetStore getBaseSetStore() {
        return HandoffSetStore.getInstance(AccountSession.getInstance().getContext());
    }

    public void updateBaseSet(IHandOffSetManager.SetCallBack callBack, HandoffBaseSet baseSet) {
        AccountSession.getInstance().updateBaseSet(callBack, baseSet);
    }
}
