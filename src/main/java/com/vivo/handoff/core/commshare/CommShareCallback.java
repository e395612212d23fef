package com.vivo.handoff.core.commshare;

/**
 * Answers of the comm-share checks.
 */
public interface CommShareCallback {
    interface ConnectCheckListener {
        /**
         * @param connectAnyCommShareDevice a bound device offering comm-share services is connected
         * @param connectAnyHandOffDevice   any bound handoff device is connected
         * @param didNotConnect             no bound device is connected
         */
        void onConnectCheck(boolean connectAnyCommShareDevice, boolean connectAnyHandOffDevice, boolean didNotConnect);
    }
}
