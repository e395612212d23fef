/*
 * Wraps Java reflection for calling methods, reading and writing fields and creating objects by
 * name, making declared members accessible before use. Most helpers look a member up again on each
 * call and let reflection exceptions propagate. findField instead searches superclasses and caches
 * its results, while newInstance(Class) and setObjectField catch failures, log them through IoTLog
 * and return null or false.
 */
package com.vivo.utils;

import com.vivo.finddevice.util.IoTLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class BaseReflectUtils {
    /**
     * Maps "className#fieldName" to the accessible Field, or to null when the lookup failed, so
     * repeated misses throw without searching again.
     */
    private static final HashMap<String, Field> fieldCache = new HashMap();
    private static final String TAG = "BaseReflectUtils";

    private BaseReflectUtils() {
    }

    /**
     * Wraps handler in a proxy that implements the interface named by interfaceName, then calls obj's
     * one-argument method methodName with that proxy. Only methods declared directly on obj's runtime
     * class are found. The interface must be visible from this class's loader.
     */
    public static Object callCallbackMethod(Object obj, String methodName, String interfaceName, InvocationHandler handler) throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Class targetClass = obj.getClass();
        Class callbackInterface = getClass(interfaceName);
        // The proxy forwards every call made on the interface to handler.invoke.
        Object proxy = Proxy.newProxyInstance(BaseReflectUtils.class.getClassLoader(), new Class[]{callbackInterface}, handler);
        // getDeclaredMethod finds private members but not inherited ones, and the parameter type
        // must be exactly the callback interface.
        Method declaredMethod = targetClass.getDeclaredMethod(methodName, new Class[]{callbackInterface});
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(obj, new Object[]{proxy});
    }

    /**
     * Finds a public static no-argument method, including inherited ones because getMethod is
     * used, and invokes it with a null receiver; an instance method would throw.
     */
    public static Object callMethod(Class<?> cls, String method) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method declaredMethod = cls.getMethod(method, new Class[0]);
        Object[] objArr = new Object[0];
        return declaredMethod.invoke(null, objArr);
    }

    /**
     * The result is cast unchecked to T, so a wrong cls fails only where the caller uses the
     * value. Only methods declared on obj's runtime class are searched, not its superclasses.
     */
    public static <T> T callObjectMethod(Object obj, Class<T> cls, String method, Class<?>[] clsArr, Object... objArr) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method declaredMethod = obj.getClass().getDeclaredMethod(method, (Class[]) clsArr);
        declaredMethod.setAccessible(true);
        return (T)declaredMethod.invoke(obj, objArr);
    }

    /**
     * Unlike the overloads that use getDeclaredMethod, this one uses getMethod, so it finds public
     * methods including inherited ones, but not private ones.
     */
    public static Object callObjectMethod(Object obj, String method) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method declaredMethod = obj.getClass().getMethod(method, new Class[0]);
        declaredMethod.setAccessible(true);
        Object[] objArr = new Object[0];
        return declaredMethod.invoke(obj, objArr);
    }

    public static Object callObjectMethod(Object obj, String method, Class<?>[] clsArr, Object... objArr) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method declaredMethod = obj.getClass().getDeclaredMethod(method, (Class[]) clsArr);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(obj, objArr);
    }

    /**
     * Static counterpart of the typed callObjectMethod; cls2 only fixes T and is not used to check
     * the result.
     */
    public static <T> T callStaticObjectMethod(Class<?> cls, Class<T> cls2, String method, Class<?>[] clsArr, Object... objArr) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method declaredMethod = cls.getDeclaredMethod(method, (Class[]) clsArr);
        declaredMethod.setAccessible(true);
        return (T)declaredMethod.invoke(null, objArr);
    }

    /**
     * Looks only at methods declared on cls itself, of any visibility, and invokes with a null
     * receiver.
     */
    public static Object callStaticObjectMethod(Class<?> cls, String method) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method declaredMethod = cls.getDeclaredMethod(method, new Class[0]);
        declaredMethod.setAccessible(true);
        Object[] objArr = new Object[0];
        return declaredMethod.invoke(null, objArr);
    }

    public static Object callStaticObjectMethod(Class<?> cls, String method, Class<?>[] clsArr, Object... objArr) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method declaredMethod = cls.getDeclaredMethod(method, (Class[]) clsArr);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(null, objArr);
    }

    /**
     * Cache hits return without reflection; a cached null throws a fresh NoSuchFieldException
     * naming the key, for example "com.example.Foo#bar".
     */
    public static Field findField(Class<?> clazz, String field) throws NoSuchFieldException {
        String key = clazz.getName() + "#" + field;
        synchronized (fieldCache) {
            if (fieldCache.containsKey(key)) {
                Field cachedField = fieldCache.get(key);
                if (cachedField == null) {
                    throw new NoSuchFieldException(key);
                }
                return cachedField;
            }
            try {
                Field foundField = findFieldRecursiveImpl(clazz, field);
                // Found fields are made accessible once here, so callers can read or write them
                // directly.
                foundField.setAccessible(true);
                synchronized (fieldCache) {
                    fieldCache.put(key, foundField);
                }
                return foundField;
            } catch (NoSuchFieldException e) {
                // The miss is recorded before rethrowing, so later calls for the same key fail
                // from the cache.
                synchronized (fieldCache) {
                    fieldCache.put(key, null);
                    throw e;
                }
            }
        }
    }

    /**
     * Tries cls and then each superclass in turn, stopping before Object, so Object's own fields
     * are never returned; the exception from the last class tried is rethrown.
     */
    private static Field findFieldRecursiveImpl(Class<?> cls, String field) throws NoSuchFieldException {
        try {
            return cls.getDeclaredField(field);
        } catch (NoSuchFieldException e) {
            Class superclass = cls.getSuperclass();
            if (superclass == null || superclass.equals(Object.class)) {
                throw e;
            }
            return findFieldRecursiveImpl(superclass, field);
        }
    }

    public static Class<?> getClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * Only fields declared on obj's runtime class are found, not inherited ones; findField is the
     * helper that also searches superclasses.
     */
    public static Object getObjectField(Object obj, String field) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field declaredField = obj.getClass().getDeclaredField(field);
        declaredField.setAccessible(true);
        return declaredField.get(obj);
    }

    /**
     * The value is cast unchecked to T; cls only fixes the type parameter.
     */
    public static <T> T getObjectField(Object obj, String field, Class<T> cls) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field declaredField = obj.getClass().getDeclaredField(field);
        declaredField.setAccessible(true);
        return (T)declaredField.get(obj);
    }

    /**
     * Reads a field declared on cls itself; the null receiver works only for static fields.
     */
    public static Object getStaticObjectField(Class<?> cls, String field) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field declaredField = cls.getDeclaredField(field);
        declaredField.setAccessible(true);
        return declaredField.get(null);
    }

    public static <T> T getStaticObjectField(Class<?> cls, String field, Class<T> cls2) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field declaredField = cls.getDeclaredField(field);
        declaredField.setAccessible(true);
        return (T)declaredField.get(null);
    }

    /**
     * Requires an accessible no-argument constructor; instantiation and access failures are logged
     * and yield null, as does a null class.
     */
    public static <T> T newInstance(Class<T> cls) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            IoTLog.logError(TAG, "newInstance error : " + e.getMessage());
            return null;
        }
    }

    /**
     * getConstructor matches only public constructors whose parameter types equal clsArr exactly.
     */
    public static <T> T newInstance(Class<T> cls, Class<?>[] clsArr, Object... objArr) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
        Constructor<T> constructor = cls.getConstructor(clsArr);
        return constructor.newInstance(objArr);
    }

    /**
     * className must be a fully qualified class name that Class.forName can load.
     */
    public static Object newInstance(String className) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        return getClass(className).newInstance();
    }

    /**
     * Loads the class by name, then delegates to the constructor-matching overload.
     */
    public static Object newInstance(String className, Class<?>[] clsArr, Object... objArr) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException, ClassNotFoundException {
        return newInstance(getClass(className), clsArr, objArr);
    }

    /**
     * Any failure, including a missing field or a value of the wrong type, is logged and reported
     * as false instead of thrown.
     */
    public static boolean setObjectField(Object obj, String field, Object value) {
        try {
            Field declaredField = obj.getClass().getDeclaredField(field);
            declaredField.setAccessible(true);
            declaredField.set(obj, value);
            return true;
        } catch (Exception e) {
            IoTLog.logError(TAG, "setObjectField error : " + e.getMessage());
            return false;
        }
    }

    /**
     * Because the receiver is null, only a static field declared on cls itself can be set.
     */
    public static void setStaticObjectField(Class<?> cls, String field, Object obj) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field declaredField = cls.getDeclaredField(field);
        declaredField.setAccessible(true);
        declaredField.set(null, obj);
    }
}
