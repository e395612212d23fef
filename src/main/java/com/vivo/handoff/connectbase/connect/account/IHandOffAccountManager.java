package com.vivo.handoff.connectbase.connect.account;

import androidx.annotation.Nullable;

public interface IHandOffAccountManager {

    /**
     * 添加帐号变更监听
     */
    void addAccountChangeListener(@Nullable AccountChangeListener listener);

    /**
     * Drops every listener. Later additions are then ignored.
     */
    /**
     * Whether an account is signed in, as the connection base last reported.
     */
    boolean isLogin();

    void release();

    /**
     * 移除帐号变更监听
     */
    void removeAccountChangeListener(@Nullable AccountChangeListener listener);

    interface AccountChangeListener {
        /**
         * 帐号登录状态变更回调
         *
         * @param isLogin 是否登录， true 已登录，false 未登录
         */
        void onLoginChanged(boolean isLogin);
    }
}
