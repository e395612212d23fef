/*
 * Runs a device connection off the main thread. start packs a device id and MAC address into an
 * Intent for this IntentService. onHandleIntent then reads both back on the service's worker
 * thread and passes them to the discovery component's connectDevice, unless either is empty or
 * missing.
 */
package com.vivo.obvezo.connect;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.obvezo.ConnLog;

import com.vivo.connbase.App;

public class ShortConnectIntentService extends IntentService {
    private static final String TAG = "ConnectIntentServiceTAG";
    private final static String DEVICE_ID_KEY = "device_id";
    private final static String MAC_KEY = "mac";

    public ShortConnectIntentService() {
        super("ConnectIntentService");
    }

    public static void start(Context context, String deviceId, String mac) {
        Intent intent = new Intent(context, ShortConnectIntentService.class);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(MAC_KEY, mac);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String deviceId = intent.getStringExtra(DEVICE_ID_KEY);
        String mac = intent.getStringExtra(MAC_KEY);
        ConnLog.debug(TAG, "onHandleIntent d=" + deviceId + ", mac=" + mac);
        // TextUtils.isEmpty is true for null and for empty strings, so a missing extra or an empty
        // value ends the request without connecting.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(mac)) {
            ConnLog.warn(TAG, "deviceId or mac address should not be null");
            return;
        }
        App.getInstance().getDiscovery().connectDevice(deviceId, mac);
    }
}
