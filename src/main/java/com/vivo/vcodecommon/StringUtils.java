/*
 * Lenient number parsing that falls back to a default, and varargs concatenation that skips null
 * arguments, in StringBuilder and synchronized StringBuffer forms.
 */
package com.vivo.vcodecommon;

public final class StringUtils {

    private StringUtils(){}

    public static int parseIntOrDefault(String value, int defaultValue) {
        if (value != null) {
            try {
                // Non-numeric text, an empty string or an out-of-range value all give
                // defaultValue; for example "12" gives 12 and "1.5" gives defaultValue.
                return Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static long parseLongOrDefault(String value, long defaultValue) {
        if (value != null) {
            try {
                return Long.valueOf(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static String concatNonNull(Object... args) {
        int length = args.length;
        if (length == 0) {
            return "";
        }
        // A single argument goes through String.valueOf, so a lone null yields "null", while the
        // multi-argument path drops nulls. For example, (null) gives "null" and ("a", null, 1)
        // gives "a1".
        if (length == 1) {
            return String.valueOf(args[0]);
        }
        // The argument count is only the starting capacity; the builder grows as arguments are
        // appended.
        StringBuilder builder = new StringBuilder(length);
        for (Object arg : args) {
            if (arg != null) {
                builder.append(arg);
            }
        }
        return builder.toString();
    }

    public static String concatNonNullSync(Object... args) {
        int length = args.length;
        if (length == 0) {
            return "";
        }
        if (length == 1) {
            return String.valueOf(args[0]);
        }
        StringBuffer buffer = new StringBuffer(length);
        for (Object arg : args) {
            if (arg != null) {
                buffer.append(arg);
            }
        }
        return buffer.toString();
    }
}
