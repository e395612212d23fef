/*
 * Tracks whether the connect base has granted permission by reading two global settings. It also
 * watches those settings and caches the result through AppTools. Each live read passes its result
 * to setConnectBasePermissionStatus. That method gates both the cached value and the new value
 * with SystemProps.supportsMdc(), and only when the gated values differ does it store the raw
 * status and notify the listener. tryGetConnectBasePermissionStatus does a live read until the
 * cache holds a value, and reads the cache after that. Login checks, login dialogs and permission
 * dialogs are passed on to ConnectBasePermissionTools.
 */
package com.vivo.handoff.setting.core.tools;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connect.AccountLoginListener;
import app.connect.ConnectResultCallback;
import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;
import device.props.SystemProps;
import app.obvezo.LogDelegate;

import com.vivo.handoff.connectbase.tools.ConnectBasePermissionTools;

import java.util.concurrent.ExecutorService;

public final class ConnectBasePermissionHelper {

    private static final String TAG = "ConnectBasePermissionHelper";

    /**
     * Global setting keys; only the agreed and app-auth keys are read or observed.
     */
    private final String OBVEZO_AUTH_STATUS = "obvezo_auth_status";
    private final String OBVEZO_PERMISSION_AGREED = "obvezo_permission_agreed";
    private final String APP_AUTH_STATUS = "app_auth_status";
    /**
     * A value of 1 in either setting counts as granted. A missing setting reads as 0.
     */
    private final int PERMISSION_AGREED_STATUS = 1;  // 已同意连接基座使用权限
    private final int APP_AUTHED_STATUS = 1; // 第三方应用已被连接基座授权

    private final ConnectBasePermissionTools mConnectBasePermissionTools;

    /**
     * new Handler() binds to the Looper of the constructing thread, so the helper must be created
     * on a thread that has a Looper.
     */
    private Handler mHandler = new Handler();

    private Context mContext;

    private final ExecutorService mExecutor;

    private OnPermissionStatusChanged mOnPermissionStatusChanged;

    /**
     * A change to either observed setting re-reads both values. Through
     * setConnectBasePermissionStatus, this can update the cache and notify the listener.
     */
    private final ContentObserver mContentObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            boolean resultPermission = getConnectBasePermissionStatus(mContext);
            debug("obserConnectBasePermissionChanged ContentObserver onChange getConnectBasePermissionStatus.resultPermission:%s",
                    resultPermission);
        }
    };

    /**
     * Observers are registered before the first live read, so the first read primes the cache. No
     * listener is set yet at this point, so that read cannot dispatch.
     */
    public ConnectBasePermissionHelper(Context context, ExecutorService executor) {
        mContext = context.getApplicationContext();
        ConnectBasePermissionTools.init(context);
        mConnectBasePermissionTools = ConnectBasePermissionTools.getInstance();
        mExecutor = executor;
        registerConnectBasePermissionChanged(mContext);
        this.getConnectBasePermissionStatus(mContext);
        debug("ConnectBasePermissionHelper getConnectBasePermissionStatus");
    }

    private static void debug(String format, Object... args) {
        LogDelegate.debug(ConnectBasePermissionHelper.TAG, String.format(format, args));
    }

    private void dispatchOnPermissionChanged(boolean resultPermission) {
        if (mOnPermissionStatusChanged != null) {
            mOnPermissionStatusChanged.onPermissionChanged(resultPermission);
        }
    }

    /**
     * Reads the live status: true if the agreed setting is 1, otherwise true only if the app-auth
     * setting is 1. For example, agreed 0 and app-auth 1 gives true, and both missing gives false.
     */
    private boolean getConnectBasePermissionStatus(@NonNull Context context) {
        boolean connectBasePermissionStatus = false;
        int permissionAgreedResult =
                Settings.Global.getInt(context.getContentResolver(), OBVEZO_PERMISSION_AGREED, 0);
        debug("getConnectBasePermissionStatus permissionAgreedResult:%s", permissionAgreedResult);
        if (PERMISSION_AGREED_STATUS == permissionAgreedResult) {
            connectBasePermissionStatus = true;
        } else {
            int firstStartApp = Settings.Global.getInt(context.getContentResolver(), APP_AUTH_STATUS, 0);
            debug("getConnectBasePermissionStatus firstStartApp:%s", firstStartApp);
            if (APP_AUTHED_STATUS != firstStartApp) {
                connectBasePermissionStatus = false;
            } else {
                connectBasePermissionStatus = true;
            }
        }
        debug("getConnectBasePermissionStatus connectBasePermissionStatus:%s", connectBasePermissionStatus);

        // Each live read also updates the cache and may notify the listener; this is not a pure
        // query.
        this.setConnectBasePermissionStatus(connectBasePermissionStatus);

        return connectBasePermissionStatus;
    }

    private boolean getConnectBasePermissionStatusFromCache(@NonNull Context context) {
        boolean permissionResult = AppTools.getConnectBasePermissionStatus(context, false);
        debug("getConnectBasePermissionStatusFromCache permissionResult:%s", permissionResult);
        return permissionResult;
    }

    private boolean getHandOffEnableByObveZoPermission(boolean connectBaseGrantPermission) {
        // Permission alone is not enough; the device must also report supportsMdc.
        boolean resultPermission = connectBaseGrantPermission && SystemProps.supportsMdc();
        debug("getHandOffEnableByObveZoPermission connectBaseGrantPermission:%s isHandOffEnable:%s resultPermission:%s",
                connectBaseGrantPermission,
                SystemProps.supportsMdc(),
                resultPermission);
        return resultPermission;
    }

    private static void info(String format, Object... args) {
        LogDelegate.info(ConnectBasePermissionHelper.TAG, String.format(format, args));
    }

    private void registerConnectBasePermissionChanged(@NonNull Context context) {
        debug("registerConnectBasePermissionChanged");
        context.getContentResolver()
                .registerContentObserver(Settings.Global.getUriFor(OBVEZO_PERMISSION_AGREED),
                        false, mContentObserver);
        context.getContentResolver()
                .registerContentObserver(Settings.Global.getUriFor(APP_AUTH_STATUS),
                        false, mContentObserver);
    }

    private void unregisterConnectBasePermissionChanged(@NonNull Context context) {
        debug("unregisterConnectBasePermissionChanged");
        context.getContentResolver().unregisterContentObserver(mContentObserver);
    }

    public void getLoginStatus(@Nullable OnSuccessListener<Boolean> successListener,
            @Nullable OnFailureListener failureListener) {
        boolean checkResult = mConnectBasePermissionTools.checkLogin(successListener, failureListener);
        debug("getLoginStatus checkResult:%s", checkResult);
    }

    /**
     * Unregisters the observer once and clears the context, so a second call does nothing.
     */
    public void release() {
        if (mContext != null) {
            unregisterConnectBasePermissionChanged(mContext);
            mContext = null;
        }
    }

    /**
     * Compares gated values but stores the raw grantPermission. For example, when supportsMdc is
     * false, both gated values are false, so nothing is stored and no listener fires.
     */
    public void setConnectBasePermissionStatus(final boolean grantPermission) {
        boolean oldValue =
                this.getHandOffEnableByObveZoPermission(
                        AppTools.getConnectBasePermissionStatus(mContext, false));
        boolean newValue =
                this.getHandOffEnableByObveZoPermission(grantPermission);
        debug("setConnectBasePermissionStatus oldPermission:%s grantedPermission:%s changed:%s",
                oldValue,
                grantPermission,
                oldValue != grantPermission);
        if (oldValue != newValue) {
            AppTools.putConnectBasePermissionStatus(mContext, grantPermission);
            dispatchOnPermissionChanged(newValue);
        }
    }

    public void setOnPermissionStatusChanged(
            final OnPermissionStatusChanged onPermissionStatusChanged) {
        mOnPermissionStatusChanged = onPermissionStatusChanged;
    }

    public void showLoginDialog(@Nullable AccountLoginListener loginListener) {
        boolean showResult = mConnectBasePermissionTools.showLoginDialog(loginListener);
        debug("showLoginDialog showResult:%s", showResult);
    }

    public void showRequestPermission(ConnectResultCallback resultCallback) {
        boolean showResult =
                mConnectBasePermissionTools.showConnectBasePermissionDialog(resultCallback);
        debug("showRequestPermission showConnectBasePermissionDialog showResult:%s", showResult);
    }

    /**
     * Before a status has ever been stored, this does a live read, which also writes the cache.
     * After that, it uses the cached value. Both paths are then gated by supportsMdc.
     */
    public boolean tryGetConnectBasePermissionStatus() {
        boolean initConnectBasePermissionStatus =
                AppTools.isInitConnectBasePermissionStatus(mContext);
        boolean resultPermission = false;
        if (!initConnectBasePermissionStatus) {
            resultPermission = getHandOffEnableByObveZoPermission(getConnectBasePermissionStatus(mContext));
        } else {
            resultPermission = getHandOffEnableByObveZoPermission(getConnectBasePermissionStatusFromCache(mContext));
        }

        debug("tryGetConnectBasePermissionStatus resultPermission:%s", resultPermission);
        return resultPermission;
    }

    public interface OnPermissionStatusChanged {
        void onPermissionChanged(boolean grantPermission);
    }

}
