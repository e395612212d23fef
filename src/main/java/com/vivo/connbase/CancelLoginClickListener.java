/*
 * Handles the login dialog's cancel button: every registered account-login callback is passed 2
 * through onAccountLogin, and then the dialog is dismissed. A RemoteException from one callback is
 * caught inside the loop, so the remaining callbacks are still called and the dialog still closes.
 */
package com.vivo.connbase;

import android.os.RemoteException;
import android.view.View;

import app.obvezo.ConnLog;

import java.util.Map;

//cancel button click listener
class CancelLoginClickListener implements View.OnClickListener {

    private final VivoConnectService vcs;

    CancelLoginClickListener(VivoConnectService vcs) {
        this.vcs = vcs;
    }

    @Override
    public void onClick(View v) {
        ConnLog.info("VivoConnectService", "cancel button clicked.");
        for (Map.Entry<String, IAccountLoginCallback> entry : vcs.loginCallbacks.entrySet()) {
            try {
                ConnLog.info("VivoConnectService", "call onAccountLogin cancel for " + entry.getKey() + ", callback:" + entry.getValue());
                entry.getValue().onAccountLogin(2);
                ConnLog.info("VivoConnectService", "call onAccountLogin end.");
            } catch (RemoteException re) {
                ConnLog.info("VivoConnectService", "call onAccountLogin error:" + re.toString());
            }
        }
        // dismiss login tip
        vcs.accountDialog.dismiss();
    }
}
