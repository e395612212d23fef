package com.vivo.connbase;

import android.content.Intent;
import android.view.View;

import app.obvezo.ConnLog;

import com.vivo.obvezo.ble.BluetoothUtils;

/**
 * Sure button of the account-login tip: opens the account login when the user is signed out,
 * else the settings of the radio (Wi-Fi, Bluetooth or both) that is off, through
 * AccountLoginLaunchActivity's startType.
 */
class AccountLoginSureListener implements View.OnClickListener {

    private final VivoConnectService vcs;
    private final boolean isLogin;
    private final boolean isWifiEnable;

    AccountLoginSureListener(VivoConnectService vcs, boolean isLogin, boolean isWifiEnable) {
        this.vcs = vcs;
        this.isLogin = isLogin;
        this.isWifiEnable = isWifiEnable;
    }

    @Override
    public void onClick(View v) {
        boolean bluetoothEnable = BluetoothUtils.isBluetoothEnabled();
        int startType;
        if (!isLogin) {
            startType = 0;
        } else if (!isWifiEnable && !bluetoothEnable) {
            startType = 3;
        } else if (!isWifiEnable) {
            startType = 2;
        } else {
            startType = 1;
        }
        ConnLog.info("VivoConnectService", "sure button clicked, startType:" + startType);
        Intent intent = new Intent(vcs, AccountLoginLaunchActivity.class);
        intent.putExtra("startType", startType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        vcs.startActivity(intent);
        vcs.accountDialog.dismiss();
    }
}
