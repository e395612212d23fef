/*
 * Stateless helpers that read Wi-Fi state from the framework: whether Wi-Fi is on or carries the
 * active network, the device's IPv4 address, the connected AP's frequency and SSID, and 5 GHz
 * support. The frequency and channel pair converts between the two for the 2.4 and 5 GHz bands,
 * and getLessOverlappingChannelOfBand uses it to pick the least crowded candidate channel from the
 * last scan.
 */
package com.vivo.connbase.wifi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import android.app.ActivityThread;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Wi-Fi facts the WLAN engine and the P2P server ask for: state, address, frequency and channel.
 */
public final class WifiUtils {
    /**
     * 1, 6 and 11 are the 2.4 GHz channels that don't overlap one another; the 5 GHz list holds
     * the candidates that getLessOverlappingChannelOfBand picks from.
     */
    private static final int[] CHANNELS_24G = {1, 6, 11};
    private static final int[] CHANNELS_5G = {36, 40, 44, 48, 149, 153, 157, 161};

    private WifiUtils() {
    }

    public static boolean isWifiEnable(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager != null && manager.isWifiEnabled();
    }

    /** True when the active network is a Wi-Fi network. */
    public static boolean isWifiNetworkEnable() {
        ConnectivityManager cm = (ConnectivityManager) ActivityThread.currentApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        // Only the transport type is checked, not whether the network has internet access.
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** The device's IPv4 address on the Wi-Fi interface (wlan*), else on any non-loopback one, else "". */
    public static String getIpAddress(Context context) {
        try {
            String fallback = "";
            // Interfaces are visited in the order the system lists them. The first IPv4 address on
            // a wlan interface is returned at once; otherwise the first IPv4 address seen on any
            // other up, non-loopback interface is kept. IPv6 addresses are skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        if (nif.getName().startsWith("wlan")) {
                            return address.getHostAddress();
                        }
                        if (fallback.isEmpty()) {
                            fallback = address.getHostAddress();
                        }
                    }
                }
            }
            return fallback;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getCurrentWifiFrequency(WifiManager manager) {
        if (manager == null) {
            return 0;
        }
        WifiInfo info = manager.getConnectionInfo();
        return info == null ? 0 : info.getFrequency();
    }

    public static String getCurrentApSsid(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        return info == null ? "" : info.getSSID();
    }

    public static int getChannelByFrequency(int frequency) {
        // For example, 2412 gives channel 1, 2437 gives 6, 5180 gives 36 and 5745 gives 149;
        // frequencies outside both bands give 0.
        if (frequency == 2484) {
            return 14;
        }
        if (frequency >= 2412 && frequency < 2484) {
            return (frequency - 2407) / 5;
        }
        if (frequency >= 4910 && frequency <= 5980) {
            return (frequency - 5000) / 5;
        }
        return 0;
    }

    /**
     * The inverse of getChannelByFrequency: 6 gives 2437, 36 gives 5180 and 149 gives 5745, while
     * channels below 1 and 15 to 35 give 0.
     */
    public static int getFrequencyByChannel(int channel) {
        if (channel == 14) {
            return 2484;
        }
        if (channel >= 1 && channel < 14) {
            return 2407 + channel * 5;
        }
        if (channel >= 36) {
            return 5000 + channel * 5;
        }
        return 0;
    }

    public static boolean is5GHzSupported(WifiManager manager) {
        return manager != null && manager.is5GHzBandSupported();
    }

    /** The channel of the band (5 GHz when is5G, else 2.4 GHz) that the fewest scanned networks use. */
    public static int getLessOverlappingChannelOfBand(WifiManager manager, boolean is5G) {
        int[] candidates = is5G ? CHANNELS_5G : CHANNELS_24G;
        int[] counts = new int[candidates.length];
        List<ScanResult> results = manager == null ? null : manager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                int channel = getChannelByFrequency(result.frequency);
                for (int i = 0; i < candidates.length; i++) {
                    // On 5 GHz only a network on exactly the candidate channel counts. On 2.4 GHz
                    // any network within four channels counts, since those overlap, so a network
                    // on channel 3 counts against 1 and 6 but not against 11.
                    if (is5G ? candidates[i] == channel : Math.abs(candidates[i] - channel) < 5) {
                        counts[i]++;
                    }
                }
            }
        }
        // Ties keep the earlier candidate, so with no scan results or an even spread the first
        // channel (1 or 36) is chosen; for example, counts of 3, 1 and 1 on 2.4 GHz give channel
        // 6.
        int best = 0;
        for (int i = 1; i < candidates.length; i++) {
            if (counts[i] < counts[best]) {
                best = i;
            }
        }
        return candidates[best];
    }

    public static int addWifiNetwork(WifiManager manager, WifiConfiguration configuration) {
        // Returning -1 without a manager matches the value addNetwork itself returns on failure.
        return manager == null ? -1 : manager.addNetwork(configuration);
    }

    /** The P2P interface address can be chosen from Android Q on. */
    public static boolean canSetAddressStrategy(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
