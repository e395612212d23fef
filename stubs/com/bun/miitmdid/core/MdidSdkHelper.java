/*
 * Stand-in for the MSA device-identifier SDK's entry (see JLibrary). The host has no identifier
 * service: InitSdk tells the listener so and answers the SDK's "device not supported" code.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public final class MdidSdkHelper {
    /** Returned when the device offers no identifier service. */
    public static final int DEVICE_NOT_SUPPORTED = 1008612;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean async, IIdentifierListener listener) {
        if (listener != null) {
            listener.a(false, null);
        }
        return DEVICE_NOT_SUPPORTED;
    }
}
