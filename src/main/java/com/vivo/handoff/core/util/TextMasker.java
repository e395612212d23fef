package com.vivo.handoff.core.util;

/**
 * Masks message text for logs: only its first character and its length show.
 */
public class TextMasker {
    private TextMasker() {
    }

    public static String mask(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.charAt(0) + "***(" + text.length() + ")";
    }
}
