/*
 * Reads and writes the app's private SharedPreferences file: the linked device id, the
 * auto-connect flag and a generated unique id. Each setter uses commit, so the value is written
 * synchronously before it returns. getOrCreateUniqueId replaces the stored id with a newly
 * generated one whenever it is missing or not exactly 12 characters long.
 */
package com.vivo.pcsuite.pcconnect.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Random;
import java.util.UUID;

import app.obvezo.ConnLog;

public class PcSuitePrefs {
    private static final String TAG = "j";

    public static final String PREFS_NAME = "pcsuite_app";

    private static final String UNIQUE_ID_KEY = "unique_id";
    private static final String AUTO_CONNECT_KEY = "auto_connect";
    private static final String LINK_DEVICE_ID_KEY = "link_device_id";

    /**
     * Picks each character uniformly from the ASCII punctuation, letters and digits below, using a
     * Random seeded from the high 64 bits of a random UUID; a length of zero or less yields an
     * empty string.
     */
    public static String randomString(int length) {
        Random r = new Random(UUID.randomUUID().getMostSignificantBits());
        char[] cs =
                "`-=~!@#$%^&*()_+,./;'[]\\<>?:\"{}|abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
                        .toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(cs[r.nextInt(cs.length)]);
        }
        return sb.toString();
    }

    public static void saveLinkDeviceId(Context context, String deviceId) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LINK_DEVICE_ID_KEY, deviceId);
        editor.commit();
    }

    public static void setAutoConnect(Context context, boolean autoConnect) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AUTO_CONNECT_KEY, autoConnect);
        editor.commit();
    }

    /**
     * Defaults to true, so auto-connect starts on until the flag has been stored.
     */
    public static boolean isAutoConnect(Context context) {
        return context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(AUTO_CONNECT_KEY, true);
    }

    /**
     * Returns an empty string, not null, when no device has been saved.
     */
    public static String getLinkDeviceId(Context context) {
        return context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(LINK_DEVICE_ID_KEY, "");
    }

    public static void saveUniqueId(Context c, String uniqueId) {
        SharedPreferences sharedPreferences =
                c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(UNIQUE_ID_KEY, uniqueId);
        editor.commit();
    }

    public static String getOrCreateUniqueId(Context context) {
        String uniqueId = getUniqueId(context);
        // The length check also replaces an id saved through saveUniqueId in any other format; the
        // new id is built from 4 random characters through ByteUtils and saved before it is
        // returned.
        if (TextUtils.isEmpty(uniqueId) || uniqueId.length() != 12) {
            String r = randomString(4);
            uniqueId = ByteUtils.toHexSpaced(ByteUtils.toFixedBytes(r, 4));
            saveUniqueId(context, uniqueId);
        }
        ConnLog.debug(TAG, "UniqueId: " + uniqueId);
        return uniqueId;
    }

    public static String getUniqueId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null when no id has been stored, which getOrCreateUniqueId treats as missing.
        return preferences.getString(UNIQUE_ID_KEY, null);
    }

}
