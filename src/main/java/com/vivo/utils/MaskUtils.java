package com.vivo.utils;

import android.text.TextUtils;

public class MaskUtils {
    private static final int MAX_PREFIX_LENGTH = 4;

    /**
     * Strings containing "@" are returned unchanged. This centres min(len/2, 4) asterisks, so
     * "13812345678" (11 chars, i=3) becomes "138****5678".
     */
    public static String maskPhone(String str) {
        if (TextUtils.isEmpty(str) || str.contains("@")) {
            return str;
        }
        try {
            int length = str.length();
            int min = Math.min(length / 2, 4);
            if (length >= min + 1) {
                int i = (length - min) / 2;
                StringBuilder sb = new StringBuilder();
                sb.append(str.substring(0, i));
                for (int i2 = 0; i2 < min; i2++) {
                    sb.append("*");
                }
                sb.append(str.substring(i + min));
                str = sb.toString();
            } else {
                str = "";
            }
            return str;
        } catch (Exception exception) {
            exception.printStackTrace();
            return str;
        }
    }

    public static String maskEmail(String email) {
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            return email;
        }
        try {
            String[] split = email.split("@");
            int length = split[0].length();
            if (length > 3) {
                int i = length - 3;
                if (i > 4) {
                    i = 4;
                }
                email = split[0].substring(0, i) + "**" + split[0].substring(split[0].length() - 1) + "@" + split[1];
            }
            return email;
        } catch (Exception exception) {
            exception.printStackTrace();
            return email;
        }
    }
}
