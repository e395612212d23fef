/*
 * Converts between byte arrays and uppercase hexadecimal text, two characters per byte with the
 * high nibble first; null input maps to null, and hexToBytes also returns null for an empty
 * string.
 */
package com.vivo.aiengine.find.device.sdk.impl.helpers;

import android.text.TextUtils;

public class HexUtils {
    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};

    private static byte hexCharToByte(char ch) {
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

    public static String bytesToHex(byte[] bytes) {
        if(bytes == null) {
            return null;
        }
        final int len = bytes.length;
        final char[] hex = new char[len << 1];
        for (int i = 0, index = 0; i < len; i++) {
            // Masking before the shift keeps the sign bit out: byte 0xAA (-86) masks to 0xA0,
            // shifts to 10, and so gives 'A'.
            hex[index++] = HEX_CHARS[(bytes[i] & 0xF0) >>> 4];
            hex[index++] = HEX_CHARS[bytes[i] & 0x0F];
        }
        return new String(hex);
    }

    public static byte[] hexToBytes(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return null;
        }
        // Upper-casing lets lowercase digits match the lookup string; the length is halved, so
        // "3a7" yields the single byte 0x3A.
        hex = hex.toUpperCase();
        int len = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] bytes = new byte[len];

        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            bytes[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return bytes;
    }
}
