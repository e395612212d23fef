/*
 * Finds this phone's IPv4 address for the PC link. getAddress scans the network interfaces that
 * are up, returns the first p2p* address, otherwise the last wlan* address found. Failing both, it
 * falls back to getLocalAddress, which formats the address WifiManager reports for the joined
 * network. isEnabled guards against a missing WifiManager.
 */
package com.vivo.pcsuite.pcconnect.wifip2p;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import app.obvezo.ConnLog;

/**
 * This phone's addresses on the Wi-Fi side of the PC link.
 */
public class WifiP2pAddressUtil {
    private static final String TAG = "WifiP2pAddressUtil";

    /** The IPv4 address Wi-Fi has on the network it joined, or null. */
    public static String getLocalAddress(Context context) {
        return getLocalAddress((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
    }

    public static String getLocalAddress(WifiManager wifiManager) {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // A value of 0 means no address is assigned, and so does a missing manager or connection
        // info. Every such case returns null.
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return null;
        }
        // The int holds the lowest octet in its low byte. For example, 0x0101A8C0 gives
        // 192.168.1.1. Masking with 0xff also repairs the sign after >> when the top octet is 128
        // or more.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /**
     * The IPv4 address of a Wi-Fi Direct or Wi-Fi interface (p2p* before wlan*), else the Wi-Fi
     * network's address.
     */
    public static String getAddress(Context context) {
        String wlan = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nif.getName();
                if (!nif.isUp() || name == null || !(name.startsWith("p2p") || name.startsWith("wlan"))) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        // A Wi-Fi Direct address ends the scan at once. A wlan address is only
                        // remembered, so a later p2p interface still wins.
                        if (name.startsWith("p2p")) {
                            return address.getHostAddress();
                        }
                        wlan = address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // On any failure during the scan, the wlan address found so far, if any, is still used
            // below.
            ConnLog.warn(TAG, "getAddress failed", e);
        }
        return wlan != null ? wlan : getLocalAddress(context);
    }

    public static boolean isEnabled(WifiManager wifiManager) {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }
}
