package com.vivo.connbase;

import android.view.View;

import app.obvezo.ConnLog;

/**
 * Cancel button of the authorization (permission) dialog: the user refuses the service.
 */
class AuthorizationCancelListener implements View.OnClickListener {

    private final VivoConnectService vcs;

    AuthorizationCancelListener(VivoConnectService vcs) {
        this.vcs = vcs;
    }

    @Override
    public void onClick(View v) {
        ConnLog.info("VivoConnectService", "authorization cancel clicked.");
        vcs.onAuthorizationRejected();
    }
}
