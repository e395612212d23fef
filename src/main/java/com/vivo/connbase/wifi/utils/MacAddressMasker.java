package com.vivo.connbase.wifi.utils;

import com.vivo.obvezo.util.AddressMasker;

/**
 * Masks a MAC address for the Wi-Fi P2P logs.
 */
public final class MacAddressMasker {
    private MacAddressMasker() {
    }

    public static String mask(String mac) {
        return AddressMasker.maskMacAddress(mac);
    }
}
