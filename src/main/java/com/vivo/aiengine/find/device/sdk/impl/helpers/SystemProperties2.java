/*
 * Reads Android system properties by loading the hidden android.os.SystemProperties class through
 * the given context's class loader and calling its static get methods by reflection.
 */
package com.vivo.aiengine.find.device.sdk.impl.helpers;

import android.content.Context;

public class SystemProperties2 {
    public static String getSystemProperty(Context context, String key) throws IllegalArgumentException{
        String result = "";
        try {
            Class<?> classOfSystemProperties  =
                    context.getClassLoader().loadClass("android.os.SystemProperties");
            // Any reflective failure other than IllegalArgumentException is swallowed, leaving the
            // initial result; the class object passed as receiver is ignored because get is
            // static.
            result = (String) classOfSystemProperties.getMethod("get", String.class)
                    .invoke(classOfSystemProperties, new String(key));
        } catch (IllegalArgumentException iae) {
            throw iae;
        } catch (Exception e){
        }
        return result;
    }

    public static String getSystemPropertyWithDefault(Context context, String key, String defValue) throws IllegalArgumentException{
        try {
            Class<?> classOfSystemProperties  =
                    context.getClassLoader().loadClass("android.os.SystemProperties");
            // On failure the caller's defValue is returned unchanged.
            defValue = (String) classOfSystemProperties.getMethod("get", String.class, String.class)
                    .invoke(classOfSystemProperties, new String(key), new String(defValue));
        } catch (IllegalArgumentException iae) {
            throw iae;
        } catch (Exception e){
        }
        return defValue;
    }
}
