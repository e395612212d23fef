package com.vivo.aiengine.find.device.sdk.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service to deliver scan result to client app
 * <p>
 * 功    能：提供扫描结果回调到主调方的Service
 */

public class FoundDeviceService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a new ScanResultStub instance.
        return new ScanResultStub();
    }
}
