package com.vivo.connbase.wifi.utils;

/**
 * Packs the device's IPv4 address into the four bytes the advertisement's customized data
 * carries; an address that isn't IPv4 gives no bytes.
 */
public final class WifiAddressEncoder {
    private WifiAddressEncoder() {
    }

    public static byte[] encode(String ipAddress) {
        if (ipAddress == null) {
            return new byte[0];
        }
        String[] parts = ipAddress.trim().split("\\.");
        if (parts.length != 4) {
            return new byte[0];
        }
        byte[] bytes = new byte[4];
        try {
            for (int i = 0; i < 4; i++) {
                int value = Integer.parseInt(parts[i]);
                if (value < 0 || value > 255) {
                    return new byte[0];
                }
                bytes[i] = (byte) value;
            }
        } catch (NumberFormatException e) {
            return new byte[0];
        }
        return bytes;
    }
}
