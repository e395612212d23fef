package com.vivo.pcsuite.pcconnect;

import android.text.TextUtils;

/**
 * Masks addresses, ids and messages of the PC link before they reach the log.
 */
public class BleUtils {
    /** Keeps the first two and last two characters, every other letter or digit becomes '*'. */
    public static String mask(String value) {
        if (TextUtils.isEmpty(value) || value.length() <= 4) {
            return value;
        }
        StringBuilder builder = new StringBuilder(value);
        for (int i = 2; i < value.length() - 2; i++) {
            if (Character.isLetterOrDigit(value.charAt(i))) {
                builder.setCharAt(i, '*');
            }
        }
        return builder.toString();
    }

    /** Keeps only the first two characters of an id. */
    public static String maskSensitive(String value) {
        if (TextUtils.isEmpty(value) || value.length() <= 2) {
            return value;
        }
        return value.substring(0, 2) + "***";
    }
}
