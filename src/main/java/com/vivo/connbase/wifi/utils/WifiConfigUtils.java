/*
 * Converts between WifiConfiguration and the layer-switch message. The five bit-set getters turn
 * each allowed* set into a comma list of its set bits, and parseWifiConfiguration reads such lists
 * from the JSON message back into a new configuration, along with the SSID, key and flags, writing
 * hidden fields by reflection. getFieldValue reads hidden fields the same way on the sending side,
 * and getConfiguredNetworks supplies the saved networks.
 */
package com.vivo.connbase.wifi.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.obvezo.ConnLog;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

/**
 * Carries a Wi-Fi network's configuration from one device to the other during a layer switch:
 * the bit sets as lists of set bits, hidden fields read by name, and the configuration rebuilt
 * from the message.
 */
public final class WifiConfigUtils {
    private static final String TAG = "WifiConfigUtils";

    /**
     * WifiConfiguration field names used with getFieldValue and setFieldValue; a name the running
     * framework lacks gives the default on read and a logged warning on write.
     */
    public static final String REQUIRE_PMF = "requirePmf";
    public static final String DHCP_SERVER = "dhcpServer";
    public static final String VALIDATED_INTERNET_ACCESS = "validatedInternetAccess";
    public static final String MAC_RANDOMIZATION_SETTING = "macRandomizationSetting";

    private WifiConfigUtils() {
    }

    private static String bits(BitSet set) {
        StringBuilder builder = new StringBuilder();
        // Walks only the set bits, so bits 1 and 3 give "1,3" and an empty set gives the empty
        // string.
        for (int i = set.nextSetBit(0); i >= 0; i = set.nextSetBit(i + 1)) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(i);
        }
        return builder.toString();
    }

    private static void setBits(BitSet set, String value) {
        // Cleared first so that bits already in a fresh configuration don't survive when the
        // message lists none; a non-numeric entry throws NumberFormatException to the caller.
        set.clear();
        if (TextUtils.isEmpty(value)) {
            return;
        }
        for (String bit : value.split(",")) {
            set.set(Integer.parseInt(bit.trim()));
        }
    }

    public static String getKeyManagement(BitSet set) {
        return bits(set);
    }

    public static String getProtocols(BitSet set) {
        return bits(set);
    }

    public static String getAuthAlgorithms(BitSet set) {
        return bits(set);
    }

    public static String getPairwiseCiphers(BitSet set) {
        return bits(set);
    }

    public static String getGroupCiphers(BitSet set) {
        return bits(set);
    }

    /** The value of the configuration's field with that name, or the default where it has none. */
    public static Object getFieldValue(WifiConfiguration config, String name, Object defaultValue) {
        try {
            // getDeclaredField looks only at WifiConfiguration itself, not at its superclasses,
            // and setAccessible lets private and hidden fields be read.
            Field field = WifiConfiguration.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(config);
            return value == null ? defaultValue : value;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return defaultValue;
        }
    }

    private static void setFieldValue(WifiConfiguration config, String name, Object value) {
        try {
            Field field = WifiConfiguration.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(config, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            ConnLog.warn(TAG, "set " + name + " failed: " + e);
        }
    }

    public static List<WifiConfiguration> getConfiguredNetworks(WifiManager manager) {
        try {
            List<WifiConfiguration> list = manager == null ? null : manager.getConfiguredNetworks();
            // Returns a copy, so callers may change the list; no manager or no list gives an empty
            // list, as does a SecurityException when the caller lacks permission.
            return list == null ? Collections.emptyList() : new ArrayList<>(list);
        } catch (SecurityException e) {
            ConnLog.warn(TAG, "getConfiguredNetworks: " + e);
            return Collections.emptyList();
        }
    }

    /** The configuration the layer-switch message carries, or null when it carries none. */
    public static WifiConfiguration parseWifiConfiguration(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // A message without wifi_ssid carries no network, so null here is the normal result
            // rather than an error.
            if (!json.has("wifi_ssid")) {
                return null;
            }
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = json.getString("wifi_ssid");
            // A missing key leaves preSharedKey null, and missing bit-list keys give "" and so
            // empty sets.
            config.preSharedKey = json.optString("wifi_psk", null);
            setBits(config.allowedKeyManagement, json.optString("key_mgmt"));
            setBits(config.allowedProtocols, json.optString("proto"));
            setBits(config.allowedAuthAlgorithms, json.optString("auth_alg"));
            setBits(config.allowedPairwiseCiphers, json.optString("pairwise"));
            setBits(config.allowedGroupCiphers, json.optString("group"));
            config.wepTxKeyIndex = json.optInt("wep_tx_keyidx");
            config.hiddenSSID = json.optInt("hide_ssid") == 1;
            setFieldValue(config, REQUIRE_PMF, json.optInt("require_pmf") == 1);
            // Defaults to 1 when the message has no value.
            setFieldValue(config, MAC_RANDOMIZATION_SETTING, json.optInt("mac_randomization_setting", 1));
            return config;
        } catch (Exception e) {
            ConnLog.error(TAG, "parseWifiConfiguration: " + e);
            return null;
        }
    }
}
