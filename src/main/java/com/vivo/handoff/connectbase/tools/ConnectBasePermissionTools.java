/*
 * Keeps one process-wide connection-service client and uses it to check and open the app's
 * authorization and to check or prompt account login. init must run before getInstance, which
 * throws otherwise. Only the first init call with a non-null context creates the instance. The
 * check methods return true as soon as the request is sent; the real answer arrives later through
 * the given success or failure listener. The show methods only pass their callback to the client.
 * release clears both the singleton and its client, so a later init builds a fresh one.
 */
package com.vivo.handoff.connectbase.tools;

import android.content.Context;

import androidx.annotation.NonNull;

import app.connect.AccountLoginListener;
import app.connect.ConnectResultCallback;
import app.connect.ConnectionClient;
import app.connect.ConnectionManager;
import app.obvezo.LogDelegate;
import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;

/**
 * 连接服务权限相关功能
 */
public final class ConnectBasePermissionTools {

    private static final String TAG = "ConnectBasePermissionTools";
    private static final String SP_NAME = "";

    private static ConnectBasePermissionTools sConnectBasePermissionTools;
    private ConnectionClient mConnectClient;

    private ConnectBasePermissionTools(Context context) {
        // Takes the client from the application context, so the static instance keeps no
        // shorter-lived context alive.
        mConnectClient = ConnectionManager.getConnectionClient(context.getApplicationContext());
    }

    private void debug(String fmt, Object... args) {
        LogDelegate.debug(TAG, String.format(fmt, args));
    }

    /***
     * 获取单例
     * @return 连接服务配置相关功能实例
     */
    public static ConnectBasePermissionTools getInstance() {
        if (null == sConnectBasePermissionTools) {
            throw new NullPointerException("please call ConnectBasePermissionTools.init()");
        }
        return sConnectBasePermissionTools;
    }

    /***
     * 初始化
     * @param ctx 上下文
     */
    public static void init(@NonNull Context ctx) {
        if (null == sConnectBasePermissionTools && null != ctx) {
            sConnectBasePermissionTools = new ConnectBasePermissionTools(ctx);
        }
    }

    /***
     * 判断是否初始化
     * @return 初始化结果
     */
    public static boolean isInited() {
        return null != sConnectBasePermissionTools;
    }

    /**
     * 获取连接服务权限状态
     *
     * @return 获取结果
     */
    public boolean checkConnectBasePermission(OnSuccessListener<Boolean> success, OnFailureListener failed) {
        // True means only that the listeners were attached. With a null client, failed receives a
        // NullPointerException if one is given. An exception thrown while sending is only printed,
        // returns false, and does not reach failed.
        try {
            if (null != mConnectClient) {
                mConnectClient.checkAppAuthorization().addOnSuccessListener(success).addOnFailureListener(failed);
                return true;
            } else if (null != failed) {
                failed.onFailure(new NullPointerException("ConnectClient is null"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 跳转到连接服务权限主界面
     * @return 调起结果
     */
    public boolean showConnectBasePermissionDialog(final ConnectResultCallback callback) {
        debug("showConnectBasePermissionDialog--->");
        // With no client nothing is shown and the callback is never invoked, so callers must act
        // on the false return.
        if (null != mConnectClient) {
            mConnectClient.openAuthorization(callback);
            return true;
        }
        return false;
    }

    /**
     * 拉起登录界面
     *
     * @param callback 拉活结果
     * @return 调起结果
     */
    public boolean showLoginDialog(AccountLoginListener callback) {
        debug("showConnectBasePermissionDialog--->");
        if (null != mConnectClient) {
            mConnectClient.showAccountLoginPrompt("com.vivo.handoff.SERVICE", callback);
            return true;
        }
        return false;
    }

    /**
     * 判断当前是否已登录账号
     *
     * @return 调起结果
     */
    public boolean checkLogin(OnSuccessListener<Boolean> success, OnFailureListener failed) {
        debug("showConnectBasePermissionDialog--->");
        // Unlike checkConnectBasePermission, an exception thrown while sending is also passed to
        // failed before false is returned.
        try {
            if (null != mConnectClient) {
                mConnectClient.isAccountLogin().addOnSuccessListener(success).addOnFailureListener(failed);
                return true;
            } else if (null != failed) {
                failed.onFailure(new NullPointerException("ConnectClient is null"));
            }
        } catch (Exception e) {
            if (null != failed) {
                failed.onFailure(e);
            }
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 释放
     */
    public void release() {
        // Also nulls the client field, so a reference kept from before release gets false from
        // every method instead of reaching the old client.
        sConnectBasePermissionTools = null;
        mConnectClient = null;
    }


}
