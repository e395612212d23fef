/*
 * Static helpers that load classes, construct objects, call methods and read or write fields by
 * name through reflection, calling setAccessible so private members can be reached. Most helpers
 * pass reflection exceptions straight to the caller, but newInstanceOf and setFieldValue log and
 * return null or false instead. Most instance lookups use getDeclaredMethod or getDeclaredField on
 * the target's runtime class, so they see only members declared by that exact class;
 * invokeNoArgMethod uses getMethod instead, and findCachedField walks superclasses.
 * findCachedField keeps a shared cache of field lookups, including misses, guarded by locking on
 * the cache map.
 */
package com.vivo.pcsuite.pcconnect.process;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import app.obvezo.ConnLog;

public class ReflectUtils {

    private static final String TAG = "BaseReflectUtils";
    /**
     * Maps "className#fieldName" to the resolved Field, or to null for a lookup that already
     * failed; containsKey tells a cached miss apart from a key never looked up.
     */
    private static final HashMap<String, Field> fieldCache = new HashMap();


    private ReflectUtils() {
    }

    public static Class<?> loadClass(String className)
            throws ClassNotFoundException {
        // Class.forName loads and initializes the class with ReflectUtils' class loader, so static
        // initializers run on the first load.
        return Class.forName(className);
    }

    /**
     * Returns null both for a null class and, after logging, when the no-arg constructor can't be
     * used.
     */
    public static <T> T newInstanceOf(Class<T> clz) {
        if (clz == null) {
            return null;
        }
        try {
            return clz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            ConnLog.error(TAG, "newInstance error : " + e.getMessage());
            return null;
        }
    }

    public static Object newInstanceByName(String className)
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        return loadClass(className).newInstance();
    }

    public static <T> T newInstanceWithArgs(
            Class<T> clz, Class<?>[] paramsTypes, Object... initArgs)
            throws InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException,
            NoSuchMethodException, SecurityException {
        // getConstructor matches public constructors only, with exactly these parameter types;
        // initArgs must line up with them.
        Constructor<T> constructors = clz.getConstructor(paramsTypes);
        return constructors.newInstance(initArgs);
    }

    public static Object invokeNoArgMethod(Object target,
                                           String methodName)
            throws NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        // getMethod, unlike the other invokers here, finds public methods inherited from
        // superclasses and interfaces, but not private ones.
        Method method = target.getClass().getMethod(methodName);
        method.setAccessible(true);
        return method.invoke(target);
    }

    public static Object invokeStaticNoArgMethod(Class<?> clazz,
                                                 String methodName)
            throws NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        // Passing null as the receiver works only for a static method; an instance method would
        // throw NullPointerException.
        return clazz.getMethod(methodName).invoke(null);
    }

    public static Object invokeDeclaredStaticMethod(Class<?> claszz,
                                           String methodName)
            throws NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        Method method = claszz.getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method.invoke(null);
    }

    public static Object getDeclaredFieldValue(Object target, String fieldName)
            throws NoSuchFieldException, SecurityException,
            IllegalArgumentException, IllegalAccessException {
        // Looks only at fields declared by the runtime class of target, so a field inherited from
        // a superclass throws NoSuchFieldException here where findCachedField would find it.
        Field field = target.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Loads the named class and returns a new instance from its public constructor matching
     * paramsTypes, through newInstanceWithArgs; no static method is called.
     */
    public static Object invokeStaticMethodByName(String clszz, Class<?>[] paramsTypes,
                                                  Object... initArgs)
            throws InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException,
            NoSuchMethodException, SecurityException, ClassNotFoundException {
        Class<?> cls = loadClass(clszz);
        return newInstanceWithArgs(cls, paramsTypes, initArgs);
    }

    public static Object invokeStaticMethod(Class<?> clazz, String method, Class<?>[] paramsTypes,
                                            Object... args) throws NoSuchMethodException,
            SecurityException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        // getDeclaredMethod needs the exact declared parameter types; a boxed type such as
        // Integer.class won't match an int parameter.
        Method meth = clazz.getDeclaredMethod(method, paramsTypes);
        meth.setAccessible(true);
        return meth.invoke((Object) null, args);
    }

    /**
     * returnType only drives type inference; the cast is unchecked, so a wrong type surfaces as
     * ClassCastException where the caller assigns the result.
     */
    public static <T> T invokeStaticMethodTyped(Class<?> clazz, Class<T> returnType, String method,
                                                Class<?>[] paramsTypes,
                                                Object... args) throws NoSuchMethodException,
            SecurityException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        // Null paramsTypes counts as no parameters and null args as no arguments;
        // ProcessObserverManager relies on this to call ActivityManagerNative.getDefault.
        Method meth = clazz.getDeclaredMethod(method, paramsTypes);
        meth.setAccessible(true);
        return (T) meth.invoke((Object) null, args);
    }

    public static <T> T invokeMethodTyped(Object target, Class<T> returnType,
                                          String methodName, Class<?>[] paramsTypes,
                                          Object... args)
            throws NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {

        Class<?> targetClass = target.getClass();
        Method method = targetClass.getDeclaredMethod(methodName, paramsTypes);
        method.setAccessible(true);
        return (T) method.invoke(target, args);
    }

    public static Object invokeMethod(Object target, String method, Class<?>[] paramsTypes,
            Object... args) throws NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        Class<?> targetClass = target.getClass();
        Method meth = targetClass.getDeclaredMethod(method, paramsTypes);
        meth.setAccessible(true);
        return meth.invoke(target, args);
    }

    public static <T> T getFieldValue(Object target, String varName, Class<T> returning)
            throws NoSuchFieldException, SecurityException,
            IllegalArgumentException, IllegalAccessException {
        Class<?> targetClz = target.getClass();
        Field field = targetClz.getDeclaredField(varName);
        field.setAccessible(true);
        // Primitive fields come back boxed, so returning must be the wrapper type, for example
        // Integer.class for an int field.
        return (T) field.get(target);
    }

    public static <T> T getStaticFieldValue(
            Class<?> claszz, String varName, Class<T> returning) throws NoSuchFieldException,
            SecurityException, IllegalArgumentException, IllegalAccessException {
        Field field = claszz.getDeclaredField(varName);
        field.setAccessible(true);
        // field.get(null) works only for static fields; for an instance field the null receiver
        // throws NullPointerException.
        return (T) field.get(null);
    }

    public static Object getStaticField(Class<?> claszz, String varName)
            throws NoSuchFieldException, SecurityException,
            IllegalArgumentException, IllegalAccessException {
        Field field = claszz.getDeclaredField(varName);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setStaticField(Class<?> clazz, String name, Object value)
            throws NoSuchFieldException, SecurityException,
            IllegalArgumentException, IllegalAccessException {
        final Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        // The value must match the field type; an incompatible value throws
        // IllegalArgumentException.
        field.set(null, value);
    }

    /**
     * Reports every failure, including a missing field or a type mismatch, as false after logging
     * instead of throwing.
     */
    public static boolean setFieldValue(Object object, String name, Object newValue) {
        try {
            final Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(object, newValue);

            return true;
        } catch (Exception e) {
            ConnLog.error(TAG, "setObjectField error : " + e.getMessage());
            return false;
        }
    }

    public static Object registerProxyListener(Object target, String addListenerName,
                                               String proxyQualifiedName,
                                               InvocationHandler invocationHandler)
            throws ClassNotFoundException, NoSuchMethodException,
            SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        Class<?> cls = target.getClass();
        Class<?> proxyListener = loadClass(proxyQualifiedName);
        // The proxy implements only the loaded listener interface and sends every call on it to
        // invocationHandler; that interface must be visible from ReflectUtils' class loader or
        // newProxyInstance throws IllegalArgumentException.
        Object procyListenerInstance = Proxy.newProxyInstance(
                ReflectUtils.class.getClassLoader(),
                new Class<?>[]{proxyListener}, invocationHandler);
        // The add method must be declared on target's runtime class with the listener interface as
        // its only parameter; its return value is passed back to the caller.
        Method meth = cls.getDeclaredMethod(addListenerName, proxyListener);
        meth.setAccessible(true);
        return meth.invoke(target, procyListenerInstance);
    }

    public static Field findCachedField(Class<?> clazz, String name) throws NoSuchFieldException {
        // For example, field "mName" on class pkg.Foo is cached under "pkg.Foo#mName", so the same
        // name looked up on a subclass gets its own entry.
        String fullFieldName = clazz.getName() + '#' + name;

        // lock on cache
        synchronized (fieldCache) {
            // if cache contains the field
            if (fieldCache.containsKey(fullFieldName)) {
                Field cachedField = fieldCache.get(fullFieldName);
                // A stored null means an earlier search already failed, so the miss is rethrown
                // without walking the hierarchy again.
                if (cachedField == null) {
                    // cached field doesn't exist
                    throw new NoSuchFieldException(fullFieldName);
                }

                return cachedField;
            }
            // don't have the field in cache, look it up through the class hierarchy
            try {
                Field field = findDeclaredFieldInHierarchy(clazz, name);
                // setAccessible is applied once before caching, so every caller receives the same
                // already-accessible Field object.
                field.setAccessible(true);

                synchronized (fieldCache) {
                    fieldCache.put(fullFieldName, field);
                }

                return field;
            } catch (NoSuchFieldException ex) {
                // cache the miss
                synchronized (fieldCache) {
                    fieldCache.put(fullFieldName, null);
                }

                throw ex;
            }
        }
    }

    /**
     * Recurses through superclasses and stops before Object; interfaces are not searched, and the
     * exception rethrown is the one from the last class tried.
     */
    private static Field findDeclaredFieldInHierarchy(Class<?> clazz, String name)
            throws NoSuchFieldException {
        try {
            return clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            Class<?> superClass = clazz.getSuperclass();
            if (superClass != null && !superClass.equals(Object.class)) {
                return findDeclaredFieldInHierarchy(superClass, name);
            } else {
                throw e;
            }
        }
    }

}
