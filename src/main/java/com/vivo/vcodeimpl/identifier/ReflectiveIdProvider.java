/*
 * Identifier provider that loads a class by name through reflection and calls its static methods,
 * each taking a Context. The class and each Method are looked up on first use and cached in
 * fields, so later calls only invoke them. isSupported gates the aaid, oaid and vaid getters,
 * which run only on devices that are not overseas. getGuid runs only on overseas devices.
 * Reflection errors are logged and yield the default empty string.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;

import com.vivo.vcodecommon.DeviceInfo;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class ReflectiveIdProvider implements IdProvider {
    private static final String IDENTIFIER_CLASS_NAME = "com.vivo.identifier.IdentifierManager";
    private static final String TAG = TagUtil.getTag(ReflectiveIdProvider.class);
    /**
     * Set by initialize and passed as the only argument to every reflective call. It is null if
     * initialize was never called.
     */
    private Context context;
    private Class<?> identifierClass;
    public static final int MAX_RETRY_COUNT = 3;
    private AtomicInteger loadAttempts = new AtomicInteger(0);
    private Method isSupportedMethod;
    private Method getOaidMethod;
    private Method getVaidMethod;
    private Method getAaidMethod;
    private Method getGuidMethod;

    @Override
    public void initialize(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        boolean isSupport = false;
        try {
            if (identifierClass == null) {
                // Once loadAttempts exceeds MAX_RETRY_COUNT, lookup is skipped and the method
                // reports unsupported.
                if (loadAttempts.get() > MAX_RETRY_COUNT) {
                    LogUtil.logInfoChunked(TAG, "not support identifier, because identifier not exsist");
                    return isSupport;
                }
                // While identifierClass stays null, the lookup runs again on each call. A thrown
                // ClassNotFoundException goes to the catch and leaves the result false.
                identifierClass = Class.forName("c.c.h.e");
                loadAttempts.getAndIncrement();
            }
            if (identifierClass != null && isSupportedMethod == null) {
                // getMethod finds only public methods. The null receiver passed to invoke requires
                // the method to be static.
                isSupportedMethod = identifierClass.getMethod("isSupported", Context.class);
            }
            if (isSupportedMethod != null){
                // The returned Boolean is unboxed. Any reflective error leaves isSupport false.
                isSupport = (boolean) isSupportedMethod.invoke(null, context);
            }
        } catch (Exception e) {
            LogUtil.logInfoChunked(TAG, "getIsSupport failed " + e);
        }
        return isSupport;
    }

    @Override
    public String getGuid() {
        // getGuid performs its own class lookup instead of calling isSupported, so guid is read
        // regardless of what isSupported would report.
        if (!DeviceInfo.isOverseas()) return null;
        String guid = "";
        try {
            if (identifierClass == null) {
                if (loadAttempts.get() > MAX_RETRY_COUNT) {
                    LogUtil.logInfoChunked(TAG, "not support identifier, because identifier not exsist");
                    // null is returned here, while a failed lookup or invoke below returns the
                    // empty string.
                    return null;
                }
                identifierClass = Class.forName("c.c.h.e");
                loadAttempts.getAndIncrement();
            }
            if (identifierClass != null){
                if (getGuidMethod == null) {
                    getGuidMethod = identifierClass.getMethod("getGUID", Context.class);
                }
                if(getGuidMethod != null){
                    guid = (String) getGuidMethod.invoke(null, context);
                }
            }
        } catch (Exception e) {
            LogUtil.logInfoChunked(TAG, "get guid failed " + e);
        }
        return guid;
    }

    @Override
    public String getAaid() {
        // The region check is the reverse of getGuid's: on overseas devices this returns null
        // without any reflection.
        if (DeviceInfo.isOverseas()) return null;
        String aaid = "";
        // isSupported loads identifierClass as a side effect, so the class is normally non-null
        // when it returns true.
        if (isSupported()) {
            try {
                if (identifierClass != null){
                    if (getAaidMethod == null) {
                        // A missing method throws NoSuchMethodException. The catch turns that into
                        // the empty-string default, and the lookup is tried again on the next
                        // call.
                        getAaidMethod = identifierClass.getMethod("getAAID", Context.class);
                    }
                    if(getAaidMethod != null){
                        aaid = (String) getAaidMethod.invoke(null, context);
                    }
                }
            } catch (Exception e) {
                LogUtil.logInfoChunked(TAG, "get aaid failed " + e);
            }
        }
        return aaid;
    }
    @Override
    public String getOaid() {
        if (DeviceInfo.isOverseas()) return null;
        String oaid = "";
        // isSupported runs first on every call, so each oaid read costs two reflective
        // invocations.
        if (isSupported()) {
            try {
                if (identifierClass != null){
                    if (getOaidMethod == null) {
                        getOaidMethod = identifierClass.getMethod("getOAID", Context.class);
                    }
                    if(getOaidMethod != null){
                        oaid = (String) getOaidMethod.invoke(null, context);
                    }
                }
            } catch (Exception e) {
                LogUtil.logInfoChunked(TAG, "get oaid failed " + e);
            }
        }
        return oaid;
    }

    @Override
    public String getVaid() {
        // Same pattern as getOaid: the region gate, then isSupported, then a cached reflective
        // call, with the empty string on any error.
        if (DeviceInfo.isOverseas()) return null;
        String vaid = "";
        if (isSupported()) {
            try {
                if (identifierClass != null) {
                    if (getVaidMethod == null) {
                        getVaidMethod = identifierClass.getMethod("getVAID", Context.class);
                    }
                    if (getVaidMethod != null) {
                        vaid = (String) getVaidMethod.invoke(null, context);
                    }
                }
            } catch (Exception e) {
                LogUtil.logInfoChunked(TAG, "get vaid failed " + e);
            }
        }
        return vaid;
    }
}
