package com.vivo.connbase.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the time stamps that the cipher and session logs print next to the raw milliseconds.
 */
public final class CipherDateFormatter {
    private CipherDateFormatter() {
    }

    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }
}
