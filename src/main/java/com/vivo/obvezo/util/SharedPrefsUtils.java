/*
 * Reads and writes small persisted values in three shared preferences files. "app" holds the
 * device id and the account dialog time, "obvezo_seckey" maps each session id to its key agreement
 * expiry in milliseconds, and "obvezo_retry_mac_list" holds a MAC list string and a one-way
 * touched flag. The device id is made on first read by hashing a random UUID with the build serial
 * and keeping six hex characters. Every write uses apply, so later reads in the process see the
 * value at once while the disk write happens in the background.
 */
package com.vivo.obvezo.util;

import com.vivo.connbase.util.CipherDateFormatter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.obvezo.ConnLog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * An utils for {@link SharedPreferences}
 */
public class SharedPrefsUtils {
    private static final String tag = "SharedPreferencesUtils";

    /**
     * Number of leading hex characters of the digest that are kept as the device id.
     */
    private static final int hashLength = 6;
    private static final String appPrefs = "app";
    private static final String secKeyPrefs = "obvezo_seckey";
    private static final String retryMacListPrefs = "obvezo_retry_mac_list";
    private static final String keyDeviceId = "device_id";
    private static final String keyAccountDialogShowTime = "account_dialog_show_time";
    private static final String keyMacList = "key_mac_list";
    private static final String keyEverTouched = "key_ever_touched";
    /**
     * Five days: 5 * 24 * 60 * 60 = 432,000 seconds, and times 1000 that gives 432,000,000 ms.
     */
    private static final long doKeyValidityMillis = (long) (5 * 24 * 60 * 60) * 1000;

    /**
     * Get next key agreement next time of specified session id
     */
    public static long getDoKeyAgreementTime(Context context, String sessionId) {
        ConnLog.info(tag, "getNextDoKeyAgreementTime sd:" + sessionId);
        long invalidity = 0;
        // An empty or null session id returns 0 without touching preferences, the same value as a
        // session with nothing stored.
        if (TextUtils.isEmpty(sessionId)) {
            return invalidity;
        }
        SharedPreferences prefs = context.getSharedPreferences(secKeyPrefs, Context.MODE_PRIVATE);
        invalidity = prefs.getLong(sessionId, 0);
        ConnLog.info(tag, "getNextDoKeyAgreementTime SESSIOND:" + sessionId + ", invalidity:" + invalidity
                + ", date:" + CipherDateFormatter.format(invalidity));
        return invalidity;
    }

    private static String getSerialNumber() {
        String serial = "";
        // From API 26 the serial comes from Build.getSerial, which throws SecurityException when
        // the caller lacks the needed permission; the serial then stays empty, and only the UUID
        // feeds the hash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                serial = Build.getSerial();
            } catch (SecurityException e) {
                ConnLog.error(tag, "getSerial error", e);
            }
        } else {
            serial = Build.SERIAL;
        }
        return serial;
    }

    private static String generateDeviceId(Context context) {
        String deviceId = "";
        String id = UUID.randomUUID().toString();
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
            // The digest is read as a positive BigInteger and printed in lowercase hex; %6x pads
            // only to a minimum width of six, so leading zero bytes are dropped rather than kept.
            deviceId = String.format("%6x",
                    new BigInteger(1, md.digest((id + getSerialNumber()).getBytes(StandardCharsets.UTF_8))));
            ConnLog.info(tag, "dd:" + deviceId);
            // Keeps the first six characters; for example, a hex string beginning 3fa9c2e1 gives
            // the id 3fa9c2.
            deviceId = deviceId.substring(0, hashLength);
            saveDeviceId(context, deviceId);
        } catch (NoSuchAlgorithmException e) {
            ConnLog.error(tag, "get SHA-256 algorithm err:" + e.toString());
        }
        return deviceId;
    }

    /**
     * Save the time of account dialog show
     */
    public static void saveAccountDialogShowTime(Context context, long time) {
        ConnLog.info(tag, "setAccountDialogShowTime millis:" + time + ", date time:" + CipherDateFormatter.format(time));
        SharedPreferences prefs = context.getSharedPreferences(appPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(keyAccountDialogShowTime, time);
        editor.apply();
    }

    /**
     * Save the time at which the key agreement of the session expires.
     */
    public static void saveDoKeyAgreementTime(Context context, String sessionId, long time) {
        ConnLog.info(tag, "saveDoKeyAgreementTime sd:" + sessionId + ", time:" + time);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(secKeyPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The stored value is an expiry, not the given time: a time of 1,000 ms is saved as
        // 432,001,000.
        long invalidity = time + doKeyValidityMillis;
        editor.putLong(sessionId, invalidity);
        ConnLog.info(tag, "saveDoKeyAgreementTime sessionD:" + sessionId
                + "invalidity time:" + invalidity + ", date:" + CipherDateFormatter.format(invalidity));
        editor.apply();
    }

    /**
     * Get the time of account dialog show
     */
    public static long getAccountDialogShowTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(appPrefs, Context.MODE_PRIVATE);
        return prefs.getLong(keyAccountDialogShowTime, 0);
    }

    /**
     * Remove the next do key agreement time
     */
    public static void removeDoKeyAgreementTime(Context context, String sessionId) {
        ConnLog.info(tag, "removeDoKeyAgreementTime, SD:" + sessionId);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(secKeyPrefs, Context.MODE_PRIVATE);
        prefs.edit().remove(sessionId).apply();
    }

    /**
     * Get device id, generating and saving one if none is stored.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(appPrefs, Context.MODE_PRIVATE);
        // Each generation uses a new random UUID, so an id stays the same only once it is saved; a
        // missing or empty stored id yields a fresh, different one.
        String deviceId = prefs.getString(keyDeviceId, null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateDeviceId(context);
        }
        return deviceId;
    }

    /**
     * Save retry mac list
     */
    public static void saveRetryMacList(Context context, String macList) {
        ConnLog.info(tag, "saveRetryMacList:" + macList);
        // An empty list is not written, so any list stored earlier stays in place.
        if (TextUtils.isEmpty(macList)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(retryMacListPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(keyMacList, macList);
        editor.apply();
    }

    /**
     * Get retry mac list
     */
    public static String getRetryMacList(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(retryMacListPrefs, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no list was saved.
        String macList = prefs.getString(keyMacList, "");
        ConnLog.info(tag, "getRetryMacList:" + macList);
        return macList;
    }

    /**
     * Save device id
     */
    private static void saveDeviceId(Context context, String deviceId) {
        SharedPreferences prefs = context.getSharedPreferences(appPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(keyDeviceId, deviceId);
        editor.apply();
    }

    /**
     * It has or not {@link SharedPrefsUtils#saveEverTouchedFlag(Context)} invoked
     */
    public static boolean isEverTouched(Context context) {
        // The flag lives in the retry MAC list file, not in "app".
        SharedPreferences prefs = context.getSharedPreferences(retryMacListPrefs, Context.MODE_PRIVATE);
        boolean touched = prefs.getBoolean(keyEverTouched, false);
        ConnLog.info(tag, "isEverTouched:" + touched);
        return touched;
    }

    /**
     * Save the ever touched flag.
     */
    public static void saveEverTouchedFlag(Context context) {
        ConnLog.info(tag, "saveEverTouchedFlag..");
        SharedPreferences prefs = context.getSharedPreferences(retryMacListPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Only ever set to true; nothing here clears it.
        editor.putBoolean(keyEverTouched, true);
        editor.apply();
    }
}
