package com.vivo.obvezo.util;

import app.obvezo.ConnLog;

/**
 * Mask specific IP address and MAC address
 */
public class AddressMasker {
    public static String tag = "StringUtils";

    /**
     * Keeps only the last two parts of a dotted IPv4 address, e.g. a.b.c.d becomes c.d.
     */
    public static String maskIpAddress(String ip) {
        try {
            if (ip != null) {
                String[] split = ip.split("\\.");
                if (split.length == 4) {
                    ip = split[2] + "." + split[3];
                }
            }
        } catch (Exception e) {
            // Errors are logged and the input is returned as given.
            ConnLog.info(tag, "ipEncry e：" + e.getMessage());
        }
        return ip;
    }

    /**
     * Keeps only the first and last byte of a MAC address, e.g. 11:22:33:44:55:66 becomes 11:66.
     */
    public static String maskMacAddress(String mac) {
        try {
            // Only the 17-character colon form is masked; any other length, or null, is returned
            // unchanged.
            if (mac != null && mac.length() == 17) {
                mac = mac.substring(0, 2) + ":" + mac.substring(mac.length() - 2, mac.length());
            }
        } catch (Exception e) {
            ConnLog.info(tag, "macEncry e：" + e.getMessage());
        }
        return mac;
    }
}
