/*
 * Tracks whether an account is signed in and passes changes on to registered listeners. The
 * constructor registers the instance as the connection client's accounts-update callback. Each
 * onAccountsUpdated call stores the flag in a volatile field that isLogin reads, then notifies
 * every listener in the list. A listener is not told the current state when it is added, only
 * later changes. release clears the list and sets it to null, after which adds, removes and
 * dispatches do nothing.
 */
package com.vivo.handoff.connectbase.connect.account;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connect.AccountsUpdatedListener;
import app.connect.ConnectionManager;
import app.obvezo.LogDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 帐号登录状态管理
 */
public final class HandOffAccountManager implements AccountsUpdatedListener, IHandOffAccountManager {
    private static final String TAG = "IHandOffAccountManager";

    /**
     * Set to null by release; every method checks for null, so calls after release are silent
     * no-ops.
     */
    private List<AccountChangeListener> mAccountChangeListeners = new ArrayList<>();
    /**
     * False until the first accounts update arrives; volatile so a write from the callback is
     * visible to readers on other threads.
     */
    private volatile boolean mIsLogin;

    public HandOffAccountManager(@NonNull Context context) {
        debug("IHandOffAccountManager ConnectionClient.setAccountsUpdateCallback---->");
        ConnectionManager.getConnectionClient(context).setAccountsUpdateCallback(this);
    }

    private void debug(String msg, Object... obj) {
        LogDelegate.debug(TAG, String.format(msg, obj));
    }

    private void dispatchAllOnLoginChanged(boolean isLogin) {
        // Reads the field once, so the null check and the loop use the same list even if release
        // nulls the field meanwhile.
        List<AccountChangeListener> accountChangeListeners = mAccountChangeListeners;
        if (accountChangeListeners == null) {
            return;
        }
        debug("dispatchAllOnLoginChanged mAccountChangeListeners.size:%s---->", accountChangeListeners.size());
        for (AccountChangeListener accountChangeListener : accountChangeListeners) {
            // Each listener gets its own try block, so one that throws does not stop the rest from
            // being notified.
            try {
                accountChangeListener.onLoginChanged(isLogin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchOnLoginChanged(AccountChangeListener accountChangeListener, boolean isLogin) {
        if (accountChangeListener != null) {
            try {
                accountChangeListener.onLoginChanged(isLogin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addAccountChangeListener(@Nullable AccountChangeListener listener) {
        debug("addAccountChangeListener listener:%s---->", listener);
        // contains uses equals, so registering the same listener twice keeps a single entry.
        if (listener != null && mAccountChangeListeners != null && !mAccountChangeListeners.contains(listener)) {
            mAccountChangeListeners.add(listener);
        }
    }

    @Override
    public void onAccountsUpdated(List<String> accountList, boolean isLogin) {
        debug("onAccountsUpdated accountList.size:%s isLogin:%s---->", (accountList == null ? 0 : accountList.size()), isLogin);
        // Stored before dispatch, so a listener that calls isLogin inside onLoginChanged sees the
        // new value; the account list itself is used only for its size in the log, with null
        // counted as 0.
        mIsLogin = isLogin;
        dispatchAllOnLoginChanged(isLogin);
    }

    @Override
    public boolean isLogin() {
        return mIsLogin;
    }

    @Override
    public void release() {
        debug("release---->");
        if (mAccountChangeListeners != null) {
            mAccountChangeListeners.clear();
        }
        mAccountChangeListeners = null;
    }

    @Override
    public void removeAccountChangeListener(@Nullable AccountChangeListener listener) {
        debug("removeAccountChangeListener listener:%s---->", listener);
        if (listener != null && mAccountChangeListeners != null) {
            mAccountChangeListeners.remove(listener);
        }
    }
}
