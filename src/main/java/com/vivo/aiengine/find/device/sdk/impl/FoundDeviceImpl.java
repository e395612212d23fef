/*
 * Implements FoundDeviceApi by holding a single scan-result listener and passing the old and new
 * listeners to ScanResultStub.replaceListener whenever it changes; the constructor ignores its
 * Context.
 */
package com.vivo.aiengine.find.device.sdk.impl;

import android.content.Context;

import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import com.vivo.aiengine.find.device.sdk.impl.helpers.SdkLog;

/**
 * Implementation of FoundDeviceApi
 */

public class FoundDeviceImpl extends FoundDeviceApi {
    private ScanResultListener resultListener;

    public FoundDeviceImpl(Context context) {
    }

    @Override
    public void setResultListener(ScanResultListener resultListener) {
        SdkLog.debug("FoundDeviceImpl", "setResultListener = " + resultListener);
        // Compares by reference, so setting the same listener object again skips the replace call.
        if (this.resultListener != resultListener) {
            ScanResultStub.replaceListener(this.resultListener, resultListener);
            this.resultListener = resultListener;
        }
    }
}
