/*
 * Names an object's runtime class for logs, and prints "null" for null.
 */
package com.torviria.core.utils;

public class VStringUtils {
    public static String getObjectSimpleName(Object o) {
        return o == null ? "null" : o.getClass().getSimpleName();
    }
}
