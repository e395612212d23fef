/*
 * Wraps Java reflection in a chainable object that names a class, resolves one constructor, field
 * or method on it, and then invokes, reads or writes that member on a bound or explicitly passed
 * instance. Resolved members are cached per class in a process-wide cache, and failed lookups
 * cache a sentinel member so that repeat misses fail fast without searching again. Calls must be
 * ordered: a resolve step has to come before the matching invoke, get, set or newInstance step,
 * because those act on whatever member was resolved last. SafeReflector overrides each step so
 * that it records the failure instead of throwing, and returns null or itself.
 */
package com.vivo.ic.multiwebview.util;

import android.text.TextUtils;

import com.vivo.v5.webkit.DebugFlags;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

/**
 * reflect util. use like this:
 * 
 * <pre>
 * {@code
 * Reflector.forName("java.lang.String").resolveMethod("isEmpty").invokeOn("");
 * }
 * </pre>
 * 
 * please check every API for more usage
 */
public class Reflector {

    /**
     * Holds one ClassCache per class, shared by every Reflector through the static memberCache.
     */
    private static class ReflectorCache {

        /**
         * Caches the resolved members of a single class in three concurrent maps, one per member
         * kind, so that concurrent readers and writers need no extra locking.
         */
        private static class ClassCache {

            private Class clazz;

            private ConcurrentHashMap<String, Constructor> constructorCache;

            private ConcurrentHashMap<String, Field> fieldCache;

            private ConcurrentHashMap<String, Method> methodCache;

            public ClassCache(Class clazz) {
                this.clazz = clazz;
                this.fieldCache = new ConcurrentHashMap();
                this.methodCache = new ConcurrentHashMap();
                this.constructorCache = new ConcurrentHashMap();
            }

            // key is the name followed by the hash codes of the parameter types
            private String buildKey(String name, Class... parameterTypes) {
                // A null or empty name gives a null key, which every getter treats as a miss and
                // every cache method treats as a no-op. For example, the name "foo" with one
                // parameter type whose hashCode is 123 gives "foo123", and with no parameter types
                // the key is just "foo".
                if (TextUtils.isEmpty(name)) {
                    return null;
                }
                StringBuilder sb = new StringBuilder(name);
                if (parameterTypes != null) {
                    for (Class cls : parameterTypes) {
                        sb.append(cls.hashCode());
                    }
                }
                return sb.toString();
            }

            /**
             * Every constructor uses the fixed name "constructor", so constructors are told apart
             * only by their parameter types.
             */
            public Constructor getCachedConstructor(Class... parameterTypes) {
                String key = buildKey("constructor", parameterTypes);
                if (TextUtils.isEmpty(key)) {
                    return null;
                }
                return this.constructorCache.get(key);
            }

            /**
             * Fields are keyed by name alone, because a field lookup takes no parameter types.
             */
            public Field getCachedField(String name) {
                return TextUtils.isEmpty(name) ? null : this.fieldCache.get(name);
            }

            public Method getCachedMethod(String name, Class... parameterTypes) {
                String key = buildKey(name, parameterTypes);
                
                if (TextUtils.isEmpty(key)) {
                    return null;
                }
                return this.methodCache.get(key);
            }

            public Class getClazz() {
                return this.clazz;
            }

            /**
             * A null member is never stored, so if the static sentinels could not be set up, a
             * failed lookup is not remembered and is retried on the next call.
             */
            public void cacheConstructor(Constructor constructor, Class... parameterTypes) {
                String key = buildKey("constructor", parameterTypes);
                if (!TextUtils.isEmpty(key)) {
                    if (constructor != null) {
                        this.constructorCache.put(key, constructor);
                    }
                }
            }

            public void cacheField(String name, Field field) {
                if (!TextUtils.isEmpty(name)) {
                    if (field != null) {
                        this.fieldCache.put(name, field);
                    }
                }
            }

            public void cacheMethod(String name, Method method, Class... parameterTypes) {
                String key = buildKey(name, parameterTypes);
                if (!TextUtils.isEmpty(key)) {
                    if (method != null) {
                        this.methodCache.put(key, method);
                    }
                }
            }
        }
        
        /**
         * Keyed by Class; entries are never removed.
         */
        private ConcurrentHashMap<Class, ClassCache> cache = new ConcurrentHashMap();

        public ClassCache forClass(Class clazz) {
            // ConcurrentHashMap rejects null keys, so a null class gets a fresh cache that is not
            // stored rather than a lookup that would throw.
            if (clazz == null) {
                return new ClassCache(clazz);
            }
            ClassCache classCache = ReflectorCache.this.cache.get(clazz);
            if (classCache != null) {
                return classCache;
            }
            ClassCache newCache = new ClassCache(clazz);
            ReflectorCache.this.cache.put(clazz, newCache);
            return newCache;
        }
    }
    
    /**
     * The checked exception that the throwing API uses to wrap reflective failures; the underlying
     * exception is kept as the cause.
     */
    public static class ReflectException extends Exception {
        public ReflectException(String message) {
            super(message);
        }

        public ReflectException(String message, Throwable cause) {
            super(message, cause);
        }
    }
    
    /**
     * Offers the same chain as Reflector, but each step catches any Exception, keeps it in
     * exception, prints it only when DebugFlags.isDebug() is true, and returns this or null
     * instead of throwing.
     */
    public static class SafeReflector extends Reflector {
        
        /**
         * Holds the failure from the most recent call; it is null after a call that succeeded.
         */
        Exception exception;
        protected SafeReflector(){}

        public static SafeReflector forClassSafe(Class clazz) {
            return createSafe(clazz, null);
        }

        /**
         * Any of the safe factories can build an instance with a null class and a stored cause;
         * memberCache.forClass handles the null class without caching it.
         */
        protected static SafeReflector createSafe(Class clazz, Exception e) {
            SafeReflector safeReflector = new SafeReflector();
            safeReflector.targetClass = clazz;
            safeReflector.exception = e;
            safeReflector.classCache = memberCache.forClass(clazz);
            return safeReflector;
        }
        public static SafeReflector forNameSafe(String name) {
            return forNameSafeInit(name, true);
        }

        public static SafeReflector forNameSafeInit(String name, boolean initialize) {
            return forNameSafeWithLoader(name, initialize, Reflector.class.getClassLoader());
        }

        /**
         * A null loader or name is turned into a ClassNotFoundException, so every failure takes
         * the same catch path. On failure clazz is still null, and isClassMissing then reports
         * true for the life of the instance.
         */
        public static SafeReflector forNameSafeWithLoader(String name, boolean initialize, ClassLoader classLoader) {
            Class clazz = null;
            try {
                if (classLoader == null || name == null)
                    throw new ClassNotFoundException(name+" classloader is null");
                clazz = Class.forName(name, initialize, classLoader);
                return forClassSafe(clazz);
            } catch(ClassNotFoundException e) {
                return createSafe(clazz, e);
            }
        }

        /**
         * A null object gives a reflector with no class and a NullPointerException as its cause,
         * instead of throwing as Reflector.wrap would.
         */
        public static SafeReflector wrapSafe(Object object) {
            if (object == null) {
                return createSafe(null, new NullPointerException("obj class is null"));
            }
            return forClassSafe(object.getClass()).setTarget(object);
        }

        @Override
        public SafeReflector resolveField(String name) {
            // Each call first clears the previous failure, so getException reflects only this
            // call; after clearing, only a missing class can make hasError true and skip the call.
            clearException();
            if (!hasError()) {
                try {
                    super.resolveField(name);
                } catch (Exception e) {
                     this.exception = e;
                     if (DebugFlags.isDebug()) {
                         e.printStackTrace();
                     }
                }
            }
            return this;

        }
        public Exception getException() {
            return this.exception;
        }

        /**
         * True when there is no target class or the last call failed.
         */
        public boolean hasError() {
            return isClassMissing() || this.exception != null;
        }

        public boolean isClassMissing() {
            return this.targetClass == null;
        }

        @Override
        public SafeReflector resolveMethod(String name, Class... parameterTypes) {
            clearException();
            if (!hasError()) {
                try {
                    super.resolveMethod(name, parameterTypes);
                } catch (Exception e) {
                    exception = e;
                    if (DebugFlags.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            return this;
        }

        @Override
        public SafeReflector setFieldValue(Object value) {
            clearException();
            if (!hasError()) {
                try {
                    super.setFieldValue(value);
                } catch (Exception e) {
                     this.exception = e;
                     if (DebugFlags.isDebug()) {
                         e.printStackTrace();
                     }
                }
            }
            return this;
        }

        @Override
        public SafeReflector setFieldValueOn(Object target, Object value) {
            clearException();
            if (!hasError()) {
                try {
                    super.setFieldValueOn(target, value);
                } catch (Exception e) {
                    this.exception = e;
                    if (DebugFlags.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            return this;
        }

        /**
         * Copies the class, cache, target and resolved members but not the stored exception, so
         * the copy starts with no error.
         */
        @Override
        public SafeReflector copy() {
            SafeReflector safeReflector = new SafeReflector();
            safeReflector.classCache = this.classCache;
            safeReflector.target = this.target;
            safeReflector.constructor = this.constructor;
            safeReflector.field = this.field;
            safeReflector.method = this.method;
            safeReflector.targetClass = this.targetClass;
            return safeReflector;
        }

        @Override
        public SafeReflector unbind() {
            super.unbind();
            return this;
        }

        @Override
        public <T> T invoke(Object... args) {
            clearException();
            if (!hasError()) {
                try {
                    return super.invoke(args);
                } catch (Exception e) {
                    this.exception = e;
                    if (DebugFlags.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            // Null is returned both when the call fails or is skipped and when the method really
            // returns null; only getException tells these cases apart.
            return null;
        }

        @Override
        public <T> T invokeOn(Object caller, Object... args) {
            clearException();
            if (!hasError()) {
                try {
                    return super.invokeOn(caller, args);
                } catch (Exception e) {
                     this.exception = e;
                     if (DebugFlags.isDebug()) {
                         e.printStackTrace();
                     }
                }
            }
            return null;
        }

        @Override
        public <T> T getFieldValue() {
            clearException();
            if (!hasError()) {
                try {
                    return super.getFieldValue();
                } catch (Exception e) {
                      this.exception = e;
                      if (DebugFlags.isDebug()) {
                          e.printStackTrace();
                      }
                }
            }
            return null;
        }

        @Override
        public <T> T getFieldValueFrom(Object obj) {
            clearException();
            if (!hasError()) {
                try{
                    return super.getFieldValueFrom(obj);
                } catch (Exception e) {
                    this.exception = e;
                    if (DebugFlags.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        public <T> T newInstance(Object... initargs) {
            clearException();
            if (!hasError()) {
                try {
                    return super.newInstance(initargs);
                } catch (Exception e) {
                    this.exception =e;
                    if (DebugFlags.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        public SafeReflector setTarget(Object target) {
            super.setTarget(target);
            return this;
        }

        /**
         * Package-private helper that every overridden step calls first.
         */
        SafeReflector clearException() {
            this.exception = null;
            return this;
        }

        @Override
        public SafeReflector resolveConstructor(final Class... parameterTypes) {
            clearException();
            if(!hasError()){
                try {
                    super.resolveConstructor(parameterTypes);
                } catch (Exception e) {
                    this.exception =e;
                    if (DebugFlags.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            return this;
        }
    }
    
    /**
     * A single cache shared by every Reflector and SafeReflector in the process, so a member
     * resolved through one reflector is reused by later ones for the same class.
     */
    private static final ReflectorCache memberCache;
    // sentinels cached for members that could not be resolved
    private static Field dummyField = null;
    private static Method getNameMethod = null;
    private static Constructor dummyConstructor = null;

    static {
        memberCache = new ReflectorCache();
        // Three members of Field itself are looked up to serve as markers for failed lookups. Each
        // resolve method compares the member it gets from the cache against the matching marker.
        try {
            dummyConstructor = Field.class.getDeclaredConstructor();
            dummyField = Field.class.getDeclaredField("accessFlags");
            getNameMethod = Field.class.getDeclaredMethod("getName");
        } catch (Exception e) {
            // If any lookup fails, all three markers are reset to null together, which turns off
            // failure caching for every member kind.
            dummyConstructor = null;
            getNameMethod = null;
            dummyField = null;
        }
    }
    
    protected Reflector() {
    }
    
    /**
     * Each resolve method overwrites one of constructor, field or method, and the later invoke,
     * get, set or newInstance call uses whichever was set last; target is the default instance for
     * the calls that take no explicit caller.
     */
    protected Class<?> targetClass;
    protected Object target;
    protected Constructor constructor;
    protected Field field;
    protected Method method;
    protected ReflectorCache.ClassCache classCache;

    /**
     * Tries getField first, which finds public fields including inherited ones, then walks up the
     * superclass chain with getDeclaredField to reach non-public fields. If the search fails, the
     * first NoSuchFieldException is rethrown.
     */
    private Field findField(String name) throws NoSuchFieldException {
        Class clazz = this.targetClass;
        try {
            return clazz.getField(name);
        } catch (NoSuchFieldException nsfe) {
            clazz = this.targetClass;
            // The loop stops at Object or when getSuperclass returns null, as it does for an
            // interface.
            while (clazz != null) {
               try {
                   return clazz.getDeclaredField(name);
               } catch (NoSuchFieldException ex) {
                   if (clazz != Object.class) {
                       clazz = clazz.getSuperclass();
                   } else {
                       throw nsfe;
                   }
               }
            }
            throw nsfe;
        }
    }

    /**
     * Follows the same two-stage search as findField: a public lookup first, then declared methods
     * up the superclass chain, matching the exact parameter types.
     */
    private Method findMethod(String name, Class... parameterTypes) throws NoSuchMethodException {
        Class clazz = this.targetClass;
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException nsme) {
            clazz = this.targetClass;
            while (clazz != null) {
                try {
                    return clazz.getDeclaredMethod(name, parameterTypes);
                } catch (NoSuchMethodException ex) {
                    if (clazz != Object.class) {
                        clazz = clazz.getSuperclass();
                    } else {
                        throw  nsme;
                    }
                }
            }
            throw nsme;
        }
    }

    /**
     * Never throws; the class is stored as given, and a null class gets an uncached ClassCache.
     */
    public static Reflector forClass(Class clazz) {
        Reflector reflector = new Reflector();
        reflector.targetClass = clazz;
        reflector.classCache = memberCache.forClass(clazz);
        return reflector;
    }

    public static Reflector forName(String name) throws ReflectException {
        return forNameInit(name, true);
    }

    public static Reflector forNameInit(String name, boolean initialize) throws ReflectException {
        return forNameWithLoader(name, initialize, Reflector.class.getClassLoader());
    }

    /**
     * The initialize flag controls whether Class.forName runs the class's static initializers; a
     * missing class is wrapped as ReflectException.
     */
    public static Reflector forNameWithLoader(String name, boolean initialize, ClassLoader classLoader) throws ReflectException {
        try {
            return forClass(Class.forName(name, initialize, classLoader));
        } catch (ClassNotFoundException e) {
            throw new ReflectException("reflector", e);
        }
    }

    /**
     * Unlike wrapSafe, a null object here throws a NullPointerException from getClass.
     */
    public static Reflector wrap(Object object) {
        return forClass(object.getClass()).setTarget(object);
    }

    public Reflector setTarget(Object target) {
        this.target = target;
        return this;
    }

    public <T> T invoke(Object... args) throws ReflectException {
        return invokeOn(this.target, args);
    }

    /**
     * checkAccess rejects a missing member, a null caller for an instance method, and a caller of
     * the wrong class. Exceptions thrown by the method itself arrive wrapped in
     * InvocationTargetException inside the ReflectException.
     */
    public <T> T invokeOn(Object caller, Object... args) throws ReflectException {
        checkAccess(caller, this.method);
        try {
            return (T) this.method.invoke(caller, args);
        } catch (IllegalAccessException e) {
            throw new ReflectException("reflector", e);
        } catch (InvocationTargetException e) {
            throw new ReflectException("reflector", e);
        }
    }

    /**
     * A null caller passes here; checkAccess has already decided whether null is allowed.
     */
    protected void checkInstance(Object caller) throws ReflectException {
        if (caller != null && !this.targetClass.isInstance(caller)) {
            throw new ReflectException("reflector [" + caller + "] not instance of [" + this.targetClass + "]");
        }
    }
    
    /**
     * A null caller is accepted only for static members; for example, a static field can be read
     * with getFieldValueFrom(null).
     */
    protected void checkAccess(Object caller, Member member) throws ReflectException {
        if (member == null) {
            throw new ReflectException("reflector Member is null");
        } else if (caller == null && !Modifier.isStatic(member.getModifiers())) {
            throw new ReflectException("reflector [" + member.getName() + "] need a caller");
        } else {
            checkInstance(caller);
        }
    }
    
    /**
     * Uses getConstructor, so only public constructors are found, and setAccessible is not called
     * on them. A constructor from the cache that equals dummyConstructor means an earlier lookup
     * with the same parameter types failed.
     */
    public Reflector resolveConstructor(Class... parameterTypes) throws ReflectException {
        try {
            this.constructor = this.classCache.getCachedConstructor(parameterTypes);
            if (this.constructor == null) {
                this.constructor = this.targetClass.getConstructor(parameterTypes);
                this.classCache.cacheConstructor(this.constructor, parameterTypes);
            } else if (this.constructor.equals(dummyConstructor)) {
                throw new NoSuchMethodException("constructor");
            }
            
        } catch (NoSuchMethodException e) {
            throw new ReflectException("reflector", e);
            
        } finally {
            // Runs only after a failed getConstructor, where this.constructor is still null; the
            // marker is cached so the next identical call fails without reflecting again.
            if (this.constructor == null) {
                this.constructor = dummyConstructor;
                this.classCache.cacheConstructor(this.constructor, parameterTypes);
            }
        }
        
        return this;
    }
    
    /**
     * Example: the first resolveField("missing") misses the cache, findField throws, the finally
     * block stores dummyField under "missing", and a ReflectException is thrown. A second call
     * finds dummyField in the cache and throws again without walking the class hierarchy.
     */
    public Reflector resolveField(String name) throws ReflectException {
        try {
            this.field = this.classCache.getCachedField(name);
            if (this.field == null) {
                this.field = findField(name);
                // Marking the field accessible before caching it lets the cached instance read and
                // write non-public fields on every later use.
                this.field.setAccessible(true);
                this.classCache.cacheField(name, this.field);
            } else if (this.field.equals(dummyField)) {
                throw new NoSuchFieldException(name);
            }
        } catch (NoSuchFieldException e) {
            throw new ReflectException("reflector", e);
            
        } finally {
            if (this.field == null) {
                this.field = dummyField;
                this.classCache.cacheField(name, this.field);
            }
        }
        
        return this;
    }

    public <T> T getFieldValue() throws ReflectException {
        return getFieldValueFrom(this.target);
    }

    public <T> T getFieldValueFrom(Object caller) throws ReflectException {
        checkAccess(caller, this.field);
        try {
            return (T) this.field.get(caller);
        } catch (IllegalAccessException e) {
            throw new ReflectException("reflector", e);
        }
    }

    /**
     * Caching is keyed by name plus parameter types, so overloads are cached separately;
     * getNameMethod, when it comes back from the cache, marks a lookup that failed before.
     */
    public Reflector resolveMethod(String name, Class... parameterTypes) throws ReflectException {
        try {
            this.method = this.classCache.getCachedMethod(name, parameterTypes);
            if (this.method == null) {
                this.method = findMethod(name, parameterTypes);
                this.method.setAccessible(true);
                this.classCache.cacheMethod(name, this.method, parameterTypes);
            } else if (this.method.equals(getNameMethod)) {
                throw new NoSuchMethodException(name);
            }
        } catch (NoSuchMethodException e) {
            throw new ReflectException("reflector", e);

        } finally {
            if (this.method == null) {
                this.method = getNameMethod;
                this.classCache.cacheMethod(name, this.method, parameterTypes);
            }
        }

        return this;
    }

    /**
     * Uses the constructor from the last resolveConstructor call; the arguments must match the
     * parameter types it was resolved with.
     */
    public <T> T newInstance(Object... initargs) throws ReflectException {
        try {
            return (T) this.constructor.newInstance(initargs);
        } catch (IllegalAccessException e) {
            throw new ReflectException("reflector", e);
        } catch (InstantiationException e2) {
            throw new ReflectException("reflector", e2);
        } catch (InvocationTargetException e3) {
            throw new ReflectException("reflector", e3);
        }
    }

    public Reflector setFieldValue(Object value) throws ReflectException {
        return setFieldValueOn(this.target, value);
    }

    /**
     * Goes through the same caller checks as getFieldValueFrom before calling Field.set, so
     * writing an instance field needs a caller of the target class.
     */
    public Reflector setFieldValueOn(Object target, Object value) throws ReflectException {
        checkAccess(target, this.field);
        try {
            this.field.set(target, value);
            return this;
        } catch (IllegalAccessException e) {
            throw new ReflectException("reflector", e);
        }
    }

    /**
     * The copy shares the per-class cache but has its own selected members and target, so
     * resolving or rebinding one does not change the other.
     */
    public Reflector copy() {
        Reflector r = new Reflector();
        r.classCache = this.classCache;
        r.target = this.target;
        r.constructor = this.constructor;
        r.field = this.field;
        r.method = this.method;
        r.targetClass = this.targetClass;
        return r;
    }

    /**
     * Clears only the bound instance; the resolved members stay, so the same reflector can be used
     * again with setTarget or the ...On methods.
     */
    public Reflector unbind() {
        this.target = null;
        return this;
    }
}
