/*
 * Converts between byte arrays and hex strings. toHex writes two uppercase digits per byte, and
 * fromHex reads pairs of digits in either case back into bytes. Both return null for null or empty
 * input, and fromHex also returns null for an odd-length string.
 */
package com.vivo.vcodecommon;

public final class HexUtil {

    private static final char[] LOWER_HEX = "0123456789abcdef".toCharArray();

    private static final char[] UPPER_HEX = "0123456789ABCDEF".toCharArray();

    // Private constructor to prevent construction
    private HexUtil() { }

    // Returns -1 when the character is not a hex digit
    private static int indexOfHexDigit(char ch) {
        int index;

        // The position in the tables equals the digit's value, so 'b' and 'B' both give 11.
        for (index = 0; index < UPPER_HEX.length; index++) {
            if (UPPER_HEX[index] == ch || LOWER_HEX[index] == ch) {
                return index;
            }
        }

        return -1;
    }

    public static String toHex(byte[] raw) {
        if (raw == null || raw.length == 0) {
            return null;
        }

        final int length = raw.length;
        final char[] hex = new char [length * 2];

        for (int index = 0; index < length; index++) {
            // The mask stops sign extension: byte -1 becomes 255, which is written as "FF".
            final int value = raw[index] & 0xff;
            final int high = value >>> 4;
            final int low = value & 0xf;

            hex[index * 2] = UPPER_HEX[high];
            hex[index * 2 + 1] = UPPER_HEX[low];
        }

        return new String(hex);
    }

    public static byte[] fromHex(String hex) {
        if (hex == null || hex.length() == 0 || hex.length() % 2 != 0) {
            return null;
        }

        final char[] ch = hex.toCharArray();
        final int length = ch.length / 2;
        byte[] result = new byte[length];

        for (int index = 0; index < length; index++) {
            // Example: "a5" gives (10 << 4) = 0xA0, OR 5 = 0xA5, which is stored as byte -91.
            final int high = (indexOfHexDigit(ch[index * 2]) << 4) & 0xf0;
            final int low = indexOfHexDigit(ch[index * 2 + 1]) & 0xf;

            result[index] = (byte) (high | low);
        }

        return result;
    }
}
