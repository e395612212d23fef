/*
 * Exposes the connect-center APIs to other apps through a bound service with two gates. onBind
 * hands out the single shared client object only when both the admin check and the obvezo state
 * check pass. Each client method then checks the calling process's pid and uid before returning an
 * API object from the manager singleton.
 */
package com.vivo.obvezo.connectcenter;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.vivo.handoff.core.auth.AuthStateHelper;
import com.vivo.handoff.core.log.AppLog;
import com.vivo.handoff.core.permission.PermissionChecker;
import com.vivo.handoff.core.user.AdminChecker;

/**
 * Hands out ConnCenterClient only to admin users, and only while the obvezo state is 1.
 */
public class ConnectCenterService extends Service {
    private static final String TAG = "ConnectCenterService";

    /**
     * One client instance is shared by every successful bind.
     */
    private final ConnCenterClient CLIENT = new ConnCenterClient();

    private boolean isObvezoAvailable() {
        return AdminChecker.getInstance().isAdmin()
                && AuthStateHelper.getObvezoState() == 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This admin check repeats the one in isObvezoAvailable; it lets the log tell the two
        // refusal reasons apart.
        if (!AdminChecker.getInstance().isAdmin()) {
            AppLog.w(TAG, "onBind: not Admin User");
            return null;
        }

        if (!isObvezoAvailable()) {
            AppLog.w(TAG, "onBind: obvezo is not available");
            return null;
        }

        return CLIENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Each method checks the caller at call time, using the Binder identity of the current
     * transaction, and returns null on refusal. getInstance creates and initializes the manager on
     * first use.
     */
    public class ConnCenterClient extends IConnCenterClient.Stub {
        @Override
        public IConnectCenterService getConnectCenterService() {
            if (!PermissionChecker.isCallerAllowed(Binder.getCallingPid(), Binder.getCallingUid())) {
                return null;
            }
            return ConnectCenterManager.getInstance().getApiManager().getConnectCenterApi();
        }

        @Override
        public IConnCoworkService getConnCoworkService() {
            if (!PermissionChecker.isCallerAllowed(Binder.getCallingPid(), Binder.getCallingUid())) {
                return null;
            }
            return ConnectCenterManager.getInstance().getApiManager().getConnCoworkApi();
        }

        @Override
        public IObveZoService getObveZoService() {
            if (!PermissionChecker.isCallerAllowed(Binder.getCallingPid(), Binder.getCallingUid())) {
                return null;
            }
            return ConnectCenterManager.getInstance().getApiManager().getObveZoApi();
        }
    }

}
