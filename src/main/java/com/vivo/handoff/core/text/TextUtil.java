package com.vivo.handoff.core.text;

import android.net.Uri;

import com.vivo.handoff.core.mask.StringMask;

/**
 * Text helpers for device records: ids are masked in logs, names arrive percent-encoded.
 */
public class TextUtil {
    private TextUtil() {
    }

    public static String mask(String text) {
        return StringMask.mask(text);
    }

    /** Percent-decodes a device name; text without escapes comes back unchanged. */
    public static String decode(String text) {
        return text == null ? null : Uri.decode(text);
    }
}
