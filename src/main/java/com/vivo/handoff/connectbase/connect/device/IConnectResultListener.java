/*
 * Callback that receives the EndpointInfo result of a connection attempt for the given device id.
 */
package com.vivo.handoff.connectbase.connect.device;

import androidx.annotation.NonNull;

import app.connect.EndpointInfo;

public interface IConnectResultListener {
    void onConnectionResult(@NonNull String dd, @NonNull EndpointInfo connectionResult);
}
