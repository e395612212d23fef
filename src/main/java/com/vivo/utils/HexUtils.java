/*
 * Converts between byte arrays and uppercase hexadecimal text, two characters per byte with the
 * high nibble first.
 */
package com.vivo.utils;

import android.text.TextUtils;

public class HexUtils {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static byte getValue(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static String toHexString(byte[] value) {
        if (value == null) {
            return null;
        }
        int length = value.length;
        char[] hexChars = new char[length << 1];
        int index = 0;
        for (int i = 0; i < length; i++) {
            int index2 = index + 1;
            char[] digits = HEX_DIGITS;
            // Masking with 240 before shifting drops the sign extension, so the byte -1 becomes
            // "FF" instead of producing a negative index.
            hexChars[index] = digits[(value[i] & 240) >>> 4];
            index = index2 + 1;
            hexChars[index2] = digits[value[i] & 15];
        }
        return new String(hexChars);
    }

    public static byte[] fromHexString(String hexString) {
        if (TextUtils.isEmpty(hexString)) {
            return null;
        }
        // Uppercasing lets lowercase input such as "3c" decode to 0x3C; an odd trailing character
        // is ignored because the length is halved.
        String pin = hexString.toUpperCase();
        int bytesLength = pin.length() / 2;
        char[] hexChars = pin.toCharArray();
        byte[] resultBytes = new byte[bytesLength];
        for (int i = 0; i < bytesLength; i++) {
            resultBytes[i] = (byte) ((getValue(hexChars[i * 2]) << 4) | getValue(hexChars[(i * 2) + 1]));
        }
        return resultBytes;
    }
}
