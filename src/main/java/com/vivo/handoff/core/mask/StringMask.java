package com.vivo.handoff.core.mask;

/**
 * Masks identifiers (device ids, MAC addresses) for logs: the first and last two characters stay.
 */
public class StringMask {
    private StringMask() {
    }

    public static String mask(String text) {
        if (text == null || text.length() <= 4) {
            return text == null ? null : "****";
        }
        StringBuilder sb = new StringBuilder(text.substring(0, 2));
        for (int i = 2; i < text.length() - 2; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - 2)).toString();
    }
}
