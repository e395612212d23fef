package com.vivo.pcsuite.pcconnect.ble;

import app.obvezo.ConnLog;

public class EmojiUtils {

    private static final String TAG = "EmojiUtils";

    /**
     * Counts Unicode code points, so a surrogate pair such as an emoji counts as one. A null
     * string counts as zero.
     */
    public static int getCodePointLength(String str) {
        if (str == null) {
            return 0;
        }
        return str.codePointCount(0, str.length());
    }

    public static String substringByCodePoints(String str, int beginIndex, int endIndex) {
        if (str == null) {
            return null;
        }
        try {
            // The begin and end indexes are in code points. They are converted to char offsets so
            // a surrogate pair is never split.
            int nativeBeginIndex = str.offsetByCodePoints(0, beginIndex);
            int nativeEndIndex = str.offsetByCodePoints(0, endIndex);
            return str.substring(nativeBeginIndex, nativeEndIndex);
        } catch (Exception e) {
            ConnLog.warn(TAG, "Get substring by codePoint failed.", e);
            return str.substring(beginIndex, endIndex);
        }
    }
}
