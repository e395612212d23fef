package com.vivo.handoff.core.manager;

import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

import com.vivo.handoff.core.config.ConnBasePermission;
import com.vivo.handoff.core.config.ConnectManager;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.IHandOffSetManager;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

/**
 * The settings screens' one way into the handoff settings and the ObveZo permission; it hands on
 * to {@link HandOffSetManagerImpl}. init (or the first getInstance with a context) opens it.
 */
public class AccountSession {
    private static volatile AccountSession sInstance;
    private final Context mContext;
    private volatile boolean mLoggedIn;
    private ConnectManager mConnectManager;

    AccountSession(Context context) {
        mContext = context.getApplicationContext();
        HandOffSetManagerImpl.initManager(mContext);
        // The connection base answers whether an account is signed in; until it does, none is.
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper()
                .getLoginStatus(loggedIn -> mLoggedIn = Boolean.TRUE.equals(loggedIn), e -> mLoggedIn = false);
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static AccountSession getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AccountSession.class) {
                if (sInstance == null) {
                    sInstance = new AccountSession(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Throws IllegalStateException before init.
     */
    public static AccountSession getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("AccountSession.init(context) was not called");
        }
        return sInstance;
    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    /**
     * Handoff settings belong to the device's main (system) user.
     */
    public boolean isSystemUser() {
        return Process.myUserHandle().isSystem();
    }

    /**
     * The device's main (system) user; other users and sub-accounts may not change handoff.
     */
    public boolean isMainAccount() {
        return isSystemUser();
    }

    /**
     * The handoff configuration as the screens check it: whether the ObveZo permission is granted.
     */
    public ConnectManager getHandOffConfig() {
        return getConnectManager();
    }

    /**
     * Where a screen records the user's answer to the ObveZo permission request.
     */
    public ConnectManager getPermissionHelper() {
        return getConnectManager();
    }

    /**
     * Every app entry and setting of the settings DB, read on the calling thread.
     */
    public List<HandoffBaseSet> getHandOffSets() {
        List<HandoffBaseSet> sets = new ArrayList<>(HandOffSetManagerImpl.getInstance().getDBHelper().queryAllHandOffAppSet());
        sets.addAll(HandOffSetManagerImpl.getInstance().getDBHelper().queryAllHandOffSet());
        return sets;
    }

    public PhoneConnection getPhoneConnection() {
        return new PhoneConnection();
    }

    public Context getContext() {
        return mContext;
    }

    public ConnBasePermission getObveZoPermission() {
        return new ConnBasePermission(HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper());
    }

    /**
     * One per process, so its listeners hear of answers recorded by any screen.
     */
    public synchronized ConnectManager getConnectManager() {
        if (mConnectManager == null) {
            mConnectManager = new ConnectManager(HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper());
        }
        return mConnectManager;
    }

    /**
     * The app sets stored under appId (one, or a null entry when there is none), on the main thread.
     */
    public void queryAppSets(IHandOffSetManager.GetAppCallBack callBack, String appId) {
        HandOffSetManagerImpl.getInstance().getHandOffAppSet(callBack, appId);
    }

    /**
     * Writes the item's enable flag and the flags that follow from it (its group or children).
     */
    public void updateBaseSet(IHandOffSetManager.SetCallBack callBack, HandoffBaseSet baseSet) {
        HandOffSetManagerImpl.getInstance().setHandOffSetsEnable(callBack, baseSet);
    }
}
