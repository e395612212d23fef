/*
 * Returns the object's string form with every "token" and "openid" replaced, or an empty string
 * when that throws, as it does for null.
 */
package com.vivo.utils;

public class TextSanitizer {

    public static String sanitize(Object object) {
        try {
            String text = object.toString();
            text = text.replaceAll("token", "m_m");
            text = text.replaceAll("openid", "iopen");
            return text;
        } catch (Exception e) {
            return "";
        }
    }

}
