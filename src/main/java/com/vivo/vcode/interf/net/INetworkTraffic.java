package com.vivo.vcode.interf.net;

/**
 * Receives the bytes the SDK used on the network.
 */
public interface INetworkTraffic {
    void onTrafficUsed(long usedBytes, int type, boolean isWifi);
}
