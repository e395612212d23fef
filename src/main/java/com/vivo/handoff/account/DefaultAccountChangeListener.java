/*
 * Logs each account login change at debug level and passes it on to the agreement adapter manager
 * singleton; the listener keeps no state of its own.
 */
package com.vivo.handoff.account;

import app.log.LogHelper;

import com.vivo.handoff.connectbase.connect.account.IHandOffAccountManager;
import com.vivo.handoff.service.agreement.HandOffAgreementAdapterManager;

public class DefaultAccountChangeListener implements IHandOffAccountManager.AccountChangeListener {
    private static final String TAG = "DefaultAccountChangeListener";

    public DefaultAccountChangeListener() {
    }

    public void onLoginChanged(boolean isLogin) {
        LogHelper.debug("DefaultAccountChangeListener", String.format("onLoginChanged isLogin:%s", isLogin));
        HandOffAgreementAdapterManager.getInstance().onAccountLoginChanged(isLogin);
    }
}
