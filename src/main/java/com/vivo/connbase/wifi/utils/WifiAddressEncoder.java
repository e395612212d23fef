package com.vivo.connbase.wifi.utils;

/**
 * Packs the device's IPv4 address into the four bytes the advertisement's customized data
 * carries (an address that isn't IPv4 gives no bytes), and reads it back on the scanning side.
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

    /** The IPv4 address in the first four bytes of a peer's customized data, or null. */
    public static String decodeAddress(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }
        return (data[0] & 0xff) + "." + (data[1] & 0xff) + "." + (data[2] & 0xff) + "." + (data[3] & 0xff);
    }

    /** True for a usable unicast IPv4 address (not 0.0.0.0 and not 255.255.255.255). */
    public static boolean isValidAddress(String address) {
        byte[] bytes = encode(address);
        if (bytes.length != 4) {
            return false;
        }
        return !"0.0.0.0".equals(address) && !"255.255.255.255".equals(address);
    }
}
