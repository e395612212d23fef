/*
 * Reads a public static field, named by class and field, through reflection and passes any lookup
 * or access exception on to the caller.
 */
package com.vivo.utils;

import java.lang.reflect.Field;

public class StaticFieldUtil {

    public static Object getStaticField(String className, String fieldName) throws Exception{
        Class<?> classType = Class.forName(className);
        Field field = classType.getField(fieldName);
        Object value = field.get(classType);
        return value;
    }

}
