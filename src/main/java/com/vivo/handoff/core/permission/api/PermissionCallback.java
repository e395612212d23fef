package com.vivo.handoff.core.permission.api;

import com.vivo.connect.AccountLoginCallback;

/**
 * A screen that asks for the connection base permission and for account sign-in.
 */
public interface PermissionCallback {
    /**
     * fromPage tells the presenter, with the answer, what the user was doing when asked.
     */
    void requestConnectBasePermission(int fromPage);

    void onAccountLoginRequested(AccountLoginCallback callback);
}
