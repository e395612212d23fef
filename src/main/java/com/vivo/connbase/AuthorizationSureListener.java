package com.vivo.connbase;

import android.view.View;

import app.obvezo.ConnLog;

/**
 * Sure button of the authorization (permission) dialog: the user grants the service.
 */
class AuthorizationSureListener implements View.OnClickListener {

    private final VivoConnectService vcs;

    AuthorizationSureListener(VivoConnectService vcs) {
        this.vcs = vcs;
    }

    @Override
    public void onClick(View v) {
        ConnLog.info("VivoConnectService", "authorization sure clicked.");
        vcs.accountDialog.dismiss();
        vcs.onAuthorizationGranted();
    }
}
