/*
 * Holds only a log tag constant and declares no methods.
 */
package com.vivo.obvezo.util;

/**
 * User utils
 */
public class UserUtils {

    private static final String tag = "UserUtilsTAG";
}
