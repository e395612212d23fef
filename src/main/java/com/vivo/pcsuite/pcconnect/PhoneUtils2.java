/*
 * Static helpers that read device properties, classify and mask contact strings, and shorten text
 * by its UTF-8 byte length. getModel and the platform checks read system properties by reflection
 * on android.os.SystemProperties. maskContact chooses an email or a phone masking rule and
 * delegates the masking to maskRange. ellipsize trims text one code point at a time until the text
 * plus an ellipsis fits in 11 bytes.
 */
package com.vivo.pcsuite.pcconnect;

import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import app.obvezo.ConnLog;
import com.vivo.pcsuite.pcconnect.ble.ByteUtils;
import com.vivo.pcsuite.pcconnect.ble.EmojiUtils;

import java.util.regex.Pattern;

public class PhoneUtils2 {
    private static final String PLATFORM_MTK = "MTK";
    private static final String PLATFORM_QCOM = "QCOM";
    private static final String PLATFORM_SAMSUNG = "SAMSUNG";
    /**
     * Evaluated once, at class load. It is true when Build.MANUFACTURER equals either of two
     * names, ignoring case.
     */
    public static boolean isVivoDevice = (Build.MANUFACTURER.compareToIgnoreCase("bbk") == 0 || Build.MANUFACTURER.compareToIgnoreCase("vivo") == 0);
    private static final String TAG = "pcsuite_PhoneUtils";

    // Replaces the characters in [start, end) with '*'
    private static String maskRange(String text, int start, int end) {
        // Both bounds must lie strictly inside the text, so end can never equal text.length(). An
        // out-of-range or empty range returns the text unchanged, and for example
        // maskRange("abcdef", 1, 3) gives "a**def".
        if (start >= text.length() || start < 0 || end >= text.length() || end < 0) {
            return text;
        }
        if (start >= end) {
            return text;
        }
        String stars = "";
        for (int index = start; index < end; index++) {
            stars = stars + "*";
        }
        return text.substring(0, start) + stars + text.substring(end, text.length());
    }

    /**
     * Calls the static get(key, "") by reflection, which returns the default when the property is
     * unset. It returns null if reflection fails.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            return (String) cls.getMethod("get", new Class[]{String.class, String.class}).invoke(cls, new Object[]{key, ""});
        } catch (Exception e) {
            ConnLog.error(TAG, "Reflect get(String, String) failed.", e);
            return null;
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a failed reflection also falls back to
     * Build.MODEL. Spaces are then removed, so "X 90 Pro" becomes "X90Pro".
     */
    public static String getModel() {
        String systemProperty = getSystemProperty("ro.vivo.market.name");
        ConnLog.debug(TAG, "getModel deviceName:" + systemProperty);
        if (TextUtils.isEmpty(systemProperty)) {
            systemProperty = Build.MODEL;
        }
        return systemProperty.replace(" ", "");
    }

    private static String getSolution() {
        return getSystemProperty("ro.vivo.product.solution");
    }

    /**
     * Calling equals on the constant lets a null property from failed reflection give false, and
     * isQcom and isSamsung work the same way.
     */
    public static boolean isMtk() {
        if (PLATFORM_MTK.equals(getSolution())) {
            return true;
        }
        return false;
    }

    public static boolean isQcom() {
        if (PLATFORM_QCOM.equals(getSolution())) {
            return true;
        }
        return false;
    }

    public static boolean isSamsung() {
        if (PLATFORM_SAMSUNG.equals(getSolution())) {
            return true;
        }
        return false;
    }

    /**
     * Matches exactly 11 digits, starting with 1 and then a digit from 3 to 9, such as
     * 13812345678. matches() requires the whole string to match.
     */
    public static boolean isPhoneNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return Pattern.compile("^1([3456789])\\d{9}").matcher(text).matches();
    }

    public static boolean isEmailAddress(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static String maskContact(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        if (isEmailAddress(text)) {
            String maskRange = maskRange(text, text.indexOf("@") / 2, text.indexOf("@"));
            if (maskRange == null || maskRange.length() <= 16) {
                return maskRange;
            }
            return maskRange.substring(0, 16);
        } else if (!isPhoneNumber(text)) {
            return text;
        } else {
            // Masks the four digits before the last four, so "13812345678" becomes "138****5678".
            return maskRange(text, text.length() - 8, text.length() - 4);
        }
    }

    // Shortens the text to at most 11 UTF-8 bytes, ellipsis included
    public static String ellipsize(String text) {
        byte[] utf8Bytes = ByteUtils.toUtf8Bytes(text);
        if (utf8Bytes.length > 11) {
            byte[] ellipsisBytes = ByteUtils.toUtf8Bytes("\u2026");
            // The ellipsis takes 3 UTF-8 bytes, so the text is trimmed to at most 8 bytes.
            // Removing whole code points never splits a surrogate pair, and for example
            // "abcdefghijkl" (12 bytes) becomes "abcdefgh" followed by the ellipsis, 11 bytes.
            while (utf8Bytes.length > 11 - ellipsisBytes.length) {
                text = EmojiUtils.substringByCodePoints(text, 0, EmojiUtils.getCodePointLength(text) - 1);
                utf8Bytes = ByteUtils.toUtf8Bytes(text);
            }
            text = text.concat("\u2026");
        }
        return text;
    }

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
