/*
 * Launcher screen that reads an int "startType" extra, opens the matching destination and then
 * finishes itself at once. A value of 0 opens the account manager's account screen, and 1 to 3
 * open the Bluetooth, Wi-Fi or wireless settings screens. Any other value, including the
 * missing-extra default of -1, opens nothing, and the activity just closes.
 */
package com.vivo.connbase;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.obvezo.ConnLog;

import com.evmerel.account.base.BBKAccountManager;

public class AccountLoginLaunchActivity extends FragmentActivity {
    private static final String TAG = "AccountLoginLaunchActivityTAG";

    /**
     * Starts a system settings screen through an implicit action. Any failure, such as no activity
     * handling the action, is only logged, so onCreate still reaches finish().
     */
    private void launchSettingsAction(String action) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            startActivity(intent);
        } catch (Exception e) {
            ConnLog.error(TAG, "" + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(67108864);
        int startType = getIntent().getIntExtra("startType", -1);
        ConnLog.info(TAG, "AccountLoginLaunchActivity enter" + startType);
        switch (startType) {
            case 0:
                BBKAccountManager.getInstance(App.getInstance()).toVivoAccount(this);
                break;
            case 1:
                launchSettingsAction("android.settings.BLUETOOTH_SETTINGS");
                break;
            case 2:
                launchSettingsAction("android.settings.WIFI_SETTINGS");
                break;
            case 3:
                launchSettingsAction("android.settings.WIRELESS_SETTINGS");
                break;
        }
        // Runs for every startType, matched or not, so this activity never stays on screen and the
        // launched screen takes its place.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnLog.info(TAG, "AccountLoginLaunchActivity onDestroy");
    }
}
