/*
 * Reaches the system activity manager through reflection so this process can register and
 * unregister an IProcessObserver. One instance is built lazily by getDefault; its constructor
 * loads ActivityManagerNative and IActivityManager by name and keeps the object returned by the
 * static getDefault of the former. Each observer call checks that object, looks up its Method on
 * first use and caches it in a field, then invokes it on the stored service. Reflection failures
 * are logged and swallowed, so callers get no error back.
 */
package com.vivo.finddevice.reflect;

import android.app.IProcessObserver;

import app.obvezo.ConnLog;

import com.vivo.utils.BaseReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityManagerDelegate {
    private static final String TAG = "ActivityManagerDelegate";
    private static final int FRAMEWORK_VERSION_OLD = 0;
    /**
     * volatile, so the double-checked locking in getDefault hands other threads a fully
     * constructed instance.
     */
    private static volatile ActivityManagerDelegate sInstance = null;
    private Method mRegisterActivityObserver = null;
    private Method mRegisterProcessObserver = null;
    private Method mUnregisterActivityObserver = null;
    private Method mUnregisterProcessObserver = null;

    private Class<?> mIamClass = null;
    private Object mActivityManagerService = null;

    private ActivityManagerDelegate() {
        try {
            Class<?> amnClass = BaseReflectUtils.getClass("android.app.ActivityManagerNative");
            // If a lookup throws, the catch leaves mIamClass or mActivityManagerService null, and
            // both observer methods then log and return without calling anything.
            mIamClass = BaseReflectUtils.getClass("android.app.IActivityManager");            Object amn = BaseReflectUtils.callStaticObjectMethod(amnClass, mIamClass, "getDefault", (Class<?>[]) null);
            mActivityManagerService = amn;
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            ConnLog.error(TAG, "ActivityManagerDelegate error :" + e.getMessage());
        }
    }

    public static ActivityManagerDelegate getDefault() {
        if (sInstance == null) {
            synchronized (ActivityManagerDelegate.class) {
                // Checked again under the lock so two threads that both saw null do not each build
                // an instance.
                if (sInstance == null) {
                    sInstance = new ActivityManagerDelegate();
                }
            }
        }
        return sInstance;
    }

    public void registerProcessObserver(IProcessObserver handler) {
        try {
            if (mActivityManagerService == null || mIamClass == null) {
                ConnLog.error(TAG, "ActivityManagerService is null, registerActivityObserver failed");
                return;
            }
            // Looked up once and reused; the lookup is by exact name and the IProcessObserver
            // parameter type on IActivityManager.
            if (mRegisterProcessObserver == null) {
                mRegisterProcessObserver = mIamClass.getMethod("registerProcessObserver", android.app.IProcessObserver.class);
                mRegisterProcessObserver.setAccessible(true);
            }
            // Anything the invoked method throws arrives wrapped in InvocationTargetException and
            // is only logged below.
            mRegisterProcessObserver.invoke(mActivityManagerService, new Object[]{handler});
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            ConnLog.error(TAG, "registerProcessObserver error :" + e);
        }

    }

    public void unregisterProcessObserver(IProcessObserver handler) {
        try {
            if (mActivityManagerService == null || mIamClass == null) {
                ConnLog.error(TAG, "ActivityManagerService is null, unregisterActivityObserver failed");
                return;
            }
            if (mUnregisterProcessObserver == null) {
                mUnregisterProcessObserver = mIamClass.getMethod("unregisterProcessObserver", android.app.IProcessObserver.class);
                mUnregisterProcessObserver.setAccessible(true);
            }
            mUnregisterProcessObserver.invoke(mActivityManagerService, new Object[]{handler});
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            ConnLog.error(TAG, "unregisterProcessObserver error : " + e);
        }
    }

}
