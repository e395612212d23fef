/*
 * Static helpers keeping three values in the private "pcsuite_app" preferences file: an
 * auto-connect flag, the last linked device ID and a local unique ID. Getters read with fixed
 * defaults, and setters commit synchronously. getLocalUniqueId creates and saves the unique ID the
 * first time it finds none of the expected length, so later calls return the same value.
 */
package com.vivo.pcsuite.pcconnect.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.easy.logger.EasyLog;

import java.util.Random;
import java.util.UUID;

public class SharedPreferencesUtils {
    public static final String NAME = "pcsuite_app";

    private static final String TAG = "SharedPreferencesUtils";
    private static final String KEY_APP_UNIQUE_ID = "unique_id";
    private static final String KEY_APP_AUTO_CONNECT = "auto_connect";
    private static final String KEY_APP_LINK_DEVICE_ID = "link_device_id";

    /**
     * Picks hexSize characters with replacement from a fixed set of ASCII letters, digits and
     * punctuation, using a Random seeded from a fresh UUID's high 64 bits; hexSize 0 or below
     * returns an empty string.
     */
    public static String generateUniqueId(int hexSize) {
        Random random = new Random(UUID.randomUUID().getMostSignificantBits());
        char[] dictChar = "`-=~!@#$%^&*()_+,./;'[]\\<>?:\"{}|abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        StringBuilder mSb = new StringBuilder();
        for (int i = 0; i < hexSize; i++) {
            mSb.append(dictChar[random.nextInt(dictChar.length)]);
        }
        return mSb.toString();
    }

    /**
     * Returns true until a value has been saved.
     */
    public static boolean getIsAutoConnect(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(KEY_APP_AUTO_CONNECT, true);
    }

    /**
     * Returns an empty string until a device ID has been saved.
     */
    public static String getLastLinkDevice(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY_APP_LINK_DEVICE_ID, "");
    }

    /**
     * A stored ID is kept only when it is exactly 12 characters long; otherwise 4 random
     * characters go through ByteUtils into a hex string, which is saved before being returned.
     */
    public static String getLocalUniqueId(Context context) {
        String uniqueId = getUniqueId(context);
        if (TextUtils.isEmpty(uniqueId) || uniqueId.length() != 12) {
            byte[] idBytes = ByteUtils.toFixedBytes(generateUniqueId(4), 4);
            uniqueId = ByteUtils.toHexSpaced(idBytes);
            setUniqueId(context, uniqueId);
        }
        EasyLog.d(TAG, "UniqueId: " + uniqueId);
        return uniqueId;
    }

    /**
     * Returns null, not an empty string, when nothing has been saved.
     */
    public static String getUniqueId(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY_APP_UNIQUE_ID, null);
    }

    public static void setIsAutoConnect(Context context, boolean isAutoConnect) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_APP_AUTO_CONNECT, isAutoConnect);
        // commit writes on the calling thread before returning; its boolean result is ignored.
        editor.commit();
    }

    public static void setLastLinkDevice(Context context, String deviceId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_APP_LINK_DEVICE_ID, deviceId);
        editor.commit();
    }

    public static void setUniqueId(Context context, String uniqueId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_APP_UNIQUE_ID, uniqueId);
        editor.commit();
    }
}
