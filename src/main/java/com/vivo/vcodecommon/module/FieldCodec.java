/*
 * Builds tagged strings by appending "|" and a fixed five-digit code to a value, with one code for
 * each segment kind. For example, encodeSegmentB("run") gives "run|00002". containsSegmentD
 * detects the D tag by searching for its "|00004" marker.
 */
package com.vivo.vcodecommon.module;

import android.text.TextUtils;

import com.vivo.vcodecommon.StringUtils;

public final class FieldCodec {

    private static final String SEPARATOR = "|";
    private static final String CODE_B = "00002";
    /**
     * The tag "|00041" does not contain "|00004", so an H segment does not make containsSegmentD
     * return true.
     */
    private static final String CODE_H = "00041";
    private static final String CODE_C = "00003";
    private static final String CODE_D = "00004";
    private static final String CODE_E = "00005";
    private static final String CODE_F = "00006";
    private static final String CODE_G = "00007";

    public static String encodeSegmentE(String className) {
        return StringUtils.concatNonNull(className, SEPARATOR, CODE_E);
    }

    public static String encodeSegmentB(String methodName) {
        return StringUtils.concatNonNull(methodName, SEPARATOR, CODE_B);
    }

    public static String encodeSegmentH(String argType) {
        return StringUtils.concatNonNull(argType, SEPARATOR, CODE_H);
    }

    public static String encodeSegmentF(String methodType) {
        return StringUtils.concatNonNull(methodType, SEPARATOR, CODE_F);
    }

    public static String encodeSegmentC(String methodSign) {
        return StringUtils.concatNonNull(methodSign, SEPARATOR, CODE_C);
    }

    public static String encodeSegmentG(String methodRetType) {
        return StringUtils.concatNonNull(methodRetType, SEPARATOR, CODE_G);
    }

    public static String encodeSegmentD(String methodAnno) {
        return StringUtils.concatNonNull(methodAnno, SEPARATOR, CODE_D);
    }

    /**
     * Null or empty input gives false. Otherwise this is a plain substring test, so "|00004"
     * anywhere in the text counts, not only at the end.
     */
    public static boolean containsSegmentD(String decode) {
        boolean result = false;
        if (!TextUtils.isEmpty(decode)) {
            result = decode.contains(StringUtils.concatNonNull(SEPARATOR, CODE_D));
        }
        return result;
    }
}
