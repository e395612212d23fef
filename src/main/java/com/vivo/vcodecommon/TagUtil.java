/*
 * Builds log tags by joining LOG_PREFIX, "/" and a class simple name, with an optional "/suffix",
 * and holds the constants other classes share. It also provides length checks for tags, short
 * names, values and buffers, and parses "key:value&key:value" strings into a map.
 */
package com.vivo.vcodecommon;

import android.text.TextUtils;

import java.util.HashMap;

import com.vivo.vcodecommon.log.LogUtil;

public final class TagUtil {
    public static final int MAX_SHORT_LENGTH = 10;

    public static final int MAX_TAG_LENGTH = 64;

    public static final int MIN_NAME_LENGTH = 2;

    /**
     * 0x80000 is 524288 bytes, the largest size isValidBufferSize accepts.
     */
    public static final int MAX_BUFFER_SIZE = 0x80000;

    public static final int ZERO = 0;

    public static final int MAX_VALUE_LENGTH = 1000;

    public static final String SLASH = "/";
    public static final String AMPERSAND = "&";
    public static final String COLON = ":";
    public static final String LOG_PREFIX = "VCodeI";
    public static final String MODULE_NAME = "vcode";
    public static final String KEY_MODULE_ID = "com.vivo.vcode.moduleId";
    public static final String KEY_NET_CONNECT = "com.vivo.vcode.netConnect";

    private TagUtil() {
    }

    public static String getTag(Class<?> clazz) {
        // Example: DeviceIdUtil.class gives LOG_PREFIX + "/DeviceIdUtil".
        return StringUtils.concatNonNull(LOG_PREFIX, SLASH, clazz.getSimpleName());
    }

    public static String getTagWithSuffix(Class<?> clazz, String suffix) {
        return StringUtils.concatNonNull(LOG_PREFIX, SLASH, clazz.getSimpleName(), SLASH, suffix);
    }

    public static String getTagForName(String name) {
        return StringUtils.concatNonNull(LOG_PREFIX, SLASH, name);
    }

    /**
     * Splits on '&' and then on the first ':' only, so "u:a:b" maps "u" to "a:b". A pair with no
     * ':' or with an empty key or value is logged under the given tag, or "unknow" if the tag is
     * null, and skipped. A repeated key keeps its last value. Null input gives null, and "" gives
     * an empty map.
     */
    public static HashMap<String, String> parseMap(String tag, String string) {
        if (string == null) {
            return null;
        }

        String[] pairs = string.split(AMPERSAND);
        HashMap<String, String> map = new HashMap<>(pairs.length);

        for (String pair : pairs) {
            if (!TextUtils.isEmpty(pair)) {
                String[] value = pair.split(COLON, 2);
                if (value.length != 2) {
                    LogUtil.logError(tag != null ? tag : "unknow",
                            "toMap error, skip for field ->" + pair);
                } else {
                    String first = value[0];
                    String second = value[1];
                    if (TextUtils.isEmpty(first) ||  TextUtils.isEmpty(second)) {
                        LogUtil.logError(tag != null ? tag : "unknow",
                                "toMap error, skip for field ->" + pair);
                    } else {
                        map.put(first, second);
                    }
                }
            }
        }

        return map;
    }

    public static boolean isValidBufferSize(int size) {
        return (size > 0) && (size <= MAX_BUFFER_SIZE);
    }

    public static boolean isNonZero(long value) {
        return value != 0;
    }

    /**
     * Requires an exact length match, and that length must also be a valid buffer size from 1 to
     * MAX_BUFFER_SIZE.
     */
    public static boolean hasLength(byte[] buffer, int length) {
        return (buffer != null) && (buffer.length == length) && isValidBufferSize(length);
    }

    /**
     * Accepts lengths from 2 to 64 inclusive. Null is rejected.
     */
    public static boolean isValidTag(String tag) {
        return (tag != null) && (tag.length() <= MAX_TAG_LENGTH) &&
                (tag.length() >= MIN_NAME_LENGTH);
    }

    /**
     * Requires a non-empty value strictly shorter than 1000 characters, so a 1000-character value
     * fails.
     */
    public static boolean isValidValueLength(String value) {
        return !TextUtils.isEmpty(value) && (value.length() < MAX_VALUE_LENGTH);
    }

    /**
     * Accepts lengths from 2 to 10 inclusive.
     */
    public static boolean isValidShortName(String name) {
        return (name != null) && (name.length() <= MAX_SHORT_LENGTH) &&
                (name.length() >= MIN_NAME_LENGTH);
    }
}
