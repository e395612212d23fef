/*
 * Hides the middle of phone numbers and the end of e-mail local parts for display. Each method
 * returns its input unchanged when it is empty, has the wrong shape for that method, or masking
 * throws.
 */
package com.vivo.utils;

import android.text.TextUtils;

public class MaskUtils {
    private static final int MAX_PREFIX_LENGTH = 4;

    /**
     * Strings containing "@" are returned unchanged. This centres min(len/2, 4) asterisks, so
     * "13812345678" (11 chars, prefixLength=3) becomes "138****5678".
     */
    public static String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.contains("@")) {
            return phone;
        }
        try {
            int length = phone.length();
            // maskLength is at most half the length; a one-character input gets maskLength 0 and
            // comes back unchanged.
            int maskLength = Math.min(length / 2, 4);
            if (length >= maskLength + 1) {
                int prefixLength = (length - maskLength) / 2;
                StringBuilder sb = new StringBuilder();
                sb.append(phone.substring(0, prefixLength));
                for (int i = 0; i < maskLength; i++) {
                    sb.append("*");
                }
                sb.append(phone.substring(prefixLength + maskLength));
                phone = sb.toString();
            } else {
                phone = "";
            }
            return phone;
        } catch (Exception exception) {
            exception.printStackTrace();
            return phone;
        }
    }

    public static String maskEmail(String email) {
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            return email;
        }
        try {
            String[] split = email.split("@");
            int length = split[0].length();
            // Local parts of three characters or fewer are left unchanged.
            if (length > 3) {
                int prefixLength = length - 3;
                if (prefixLength > MAX_PREFIX_LENGTH) {
                    prefixLength = MAX_PREFIX_LENGTH;
                }
                email = split[0].substring(0, prefixLength) + "**" + split[0].substring(split[0].length() - 1) + "@" + split[1];
            }
            return email;
        } catch (Exception exception) {
            exception.printStackTrace();
            return email;
        }
    }
}
