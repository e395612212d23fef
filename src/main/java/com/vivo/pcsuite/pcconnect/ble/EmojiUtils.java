/*
 * Counts and cuts strings by Unicode code points instead of UTF-16 chars, so an emoji stored as a
 * surrogate pair counts as one; null input yields 0 or null.
 */
package com.vivo.pcsuite.pcconnect.ble;

import app.obvezo.ConnLog;

public class EmojiUtils {

    private static final String TAG = "EmojiUtils";

    public static int getCodePointLength(String text) {
        if (text == null) {
            return 0;
        }
        return text.codePointCount(0, text.length());
    }

    public static String substringByCodePoints(String text, int beginIndex, int endIndex) {
        if (text == null) {
            return null;
        }
        try {
            int nativeBeginIndex = text.offsetByCodePoints(0, beginIndex);
            int nativeEndIndex = text.offsetByCodePoints(0, endIndex);
            return text.substring(nativeBeginIndex, nativeEndIndex);
        } catch (Exception e) {
            ConnLog.warn(TAG, "Get substring by codePoint failed.", e);
            // Reached when an index exceeds the code-point count; the retry reads the same indices
            // as char offsets and may itself throw.
            return text.substring(beginIndex, endIndex);
        }
    }
}
