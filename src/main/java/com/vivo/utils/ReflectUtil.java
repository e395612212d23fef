/*
 * Wraps reflective lookups of classes, fields and methods so that failures are logged through
 * AccountLog.logDebug and become false or null instead of thrown exceptions. getMethodSafe
 * supplies Method objects that invokeMethod can then call. Both field and method lookups try
 * public members first and declared ones second.
 */
package com.vivo.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    private static final String TAG = "ReflectUtils";

    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className);

            return true;
        } catch (ClassNotFoundException e) {
            AccountLog.logDebug(TAG, className + "is not found!");
        }
        return false;
    }

    public static Class classForName(String className) {
        Class clz = null;
        try {
            clz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            AccountLog.logDebug(TAG, className + "is not found!");
        }
        return clz;
    }

    /**
     * Returns null both on failure and when the field itself holds null. Pass a null target for
     * static fields.
     */
    public static Object getFieldValue(Class clz, Object target, String field) {
        try {
            Field fieldObj = null;
            try {
                // getField finds public fields, including inherited ones. getDeclaredField then
                // reaches non-public fields declared on clz itself, and its NoSuchFieldException
                // falls to the outer catch.
                fieldObj = clz.getField(field);
            } catch (NoSuchFieldException e) {
                AccountLog.logDebug(TAG, e.toString());
            }
            if (fieldObj == null) {
                fieldObj = clz.getDeclaredField(field);
            }
            fieldObj.setAccessible(true);
            return fieldObj.get(target);
        } catch (NoSuchFieldException e) {
            AccountLog.logDebug(TAG, e.toString());
        } catch (IllegalAccessException e) {
            AccountLog.logDebug(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            AccountLog.logDebug(TAG, e.toString());
        }
        return null;
    }

    public static Object invokeMethod(Object instance, Method method, Object... args) {
        try {
            // setAccessible lets non-public methods found by getMethodSafe be called. An exception
            // thrown by the method arrives as InvocationTargetException and is logged, giving
            // null.
            method.setAccessible(true);
            return method.invoke(instance, args);
        } catch (IllegalAccessException e) {
            AccountLog.logDebug(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            AccountLog.logDebug(TAG, e.toString());
        } catch (InvocationTargetException e) {
            AccountLog.logDebug(TAG, e.toString());
        }
        return null;
    }

    /**
     * Returns null when neither lookup matches. getMethod covers inherited public methods, while
     * getDeclaredMethod covers only those declared on clz.
     */
    public static Method getMethodSafe(Class clz, String methodName, Class[] parameterTypes) {
        Method method = null;
        try {
            method = clz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            AccountLog.logDebug(TAG, e.toString());

            // Fall back to non-public methods
            try {
                method = clz.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException e1) {
                AccountLog.logDebug(TAG, e1.toString());
            }

        }
        return method;
    }

}
