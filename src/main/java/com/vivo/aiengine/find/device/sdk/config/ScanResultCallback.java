package com.vivo.aiengine.find.device.sdk.config;

/**
 * Only a boolean reaches the listener; no device data is passed through this callback.
 */
public interface ScanResultCallback {

    /**
     * The callback to notify the listener of the result.
     *
     * @param preJudge  result
     */
    void onResult(boolean preJudge);
}
