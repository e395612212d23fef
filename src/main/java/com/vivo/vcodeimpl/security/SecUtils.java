/*
 * Wraps the native library vcode_sec, which initializes the SDK's security layer and encrypts or
 * decrypts strings and byte arrays. The static block loads the library once, when the class is
 * first used. init must then run, and each encrypt or decrypt method returns null until both
 * hasPermission and isInit are set. Three AtomicBooleans hold all the shared state. Non-zero
 * result codes from module data encryption are passed to QualityManager through reportError.
 */
package com.vivo.vcodeimpl.security;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.bean.CryptoResult;
import com.vivo.vcodeimpl.event.quality.QualityManager;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public class SecUtils {
    private static final String TAG = TagUtil.getTag(SecUtils.class);
    /**
     * init compares the return code of nativeInitVCodeSdk against these two values.
     */
    public static int INIT_SUCCESS = 0;
    public static int NO_ACCESS = -1;

    private static AtomicBoolean hasPermission = new AtomicBoolean(false);
    private static AtomicBoolean isInit = new AtomicBoolean(false);
    private static AtomicBoolean isLoaded = new AtomicBoolean(false);

    static {
        try {
            System.loadLibrary("vcode_sec");
            // init checks isLoaded, so if loading threw UnsatisfiedLinkError it returns early
            // instead of calling a native method that would throw again.
            isLoaded.set(true);
        } catch (UnsatisfiedLinkError e) {
            isLoaded.set(false);
            LogUtil.logErrorWithThrowable(TAG, "vcode_sec load so fail ", e);
        }
    }

    private SecUtils() {
    }

    private static native int nativeInitVCodeSdk(Object context);

    private static native String nativeEncryptLog(String log);

    private static native String nativeDecryptLog(String log);

    private static native Object nativeEncryptData(String content);

    private static native Object nativeEncryptDataBytes(byte[] data);

    public static boolean hasAccess() {
        return hasPermission.get();
    }

    public static void init(Context context) {
        if (!isLoaded.get()) {
            LogUtil.logError(TAG, "not load yet");
            return;
        }
        LogUtil.logDebug(TAG, "secUtils init");
        int initRet = nativeInitVCodeSdk(context);
        // Any result except -1 counts as access, but only 0 counts as initialized. For example, a
        // result of 2 sets hasPermission true and isInit false, so encryption still returns null.
        hasPermission.set(!(initRet == NO_ACCESS));
        isInit.set(initRet == INIT_SUCCESS);
        LogUtil.logInfoChunked(TAG, "init ret = " + initRet);
    }

    public static String encryptData(String content) {
        if (!hasAccess()) {
            return null;
        }
        if (!isInit.get()) {
            return null;
        }
        // Null or empty content is returned unchanged without calling native code; an empty native
        // result is logged and mapped to null, so null means either not ready or failed.
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        String encrypt = nativeEncryptLog(content);
        if (TextUtils.isEmpty(encrypt)) {
            LogUtil.logError(TAG, "encrypt log error");
            return null;
        }
        return encrypt;
    }

    public static String decryptData(String logData) {
        if (!hasAccess()) {
            return null;
        }
        if (!isInit.get()) {
            return null;
        }
        // Runs the same checks in the same order as encryptData(String): access, init, empty
        // input, then the native call.
        if (TextUtils.isEmpty(logData)) {
            return logData;
        }
        String decrypt = nativeDecryptLog(logData);
        if (TextUtils.isEmpty(decrypt)) {
            LogUtil.logError(TAG, "decrypt log error " + logData);
            return null;
        }
        return decrypt;
    }

    public static CryptoResult encryptData(String moduleId, String content) {
        if (!hasAccess()) {
            return null;
        }
        if (!isInit.get()) {
            return null;
        }
        // The native call returns an Object that is cast to CryptoResult, and retCode 0 is the
        // only success; here content goes to native code even when empty. A failed result object
        // is reported for the module, while a null result is only logged.
        CryptoResult cryptoResult = (CryptoResult) nativeEncryptData(content);
        if (cryptoResult == null || cryptoResult.getRetCode() != 0) {
            if (cryptoResult != null) {
                reportError(moduleId, cryptoResult.getRetCode());
            }
            LogUtil.logInfoChunked(TAG,
                    "encrypt ERROR!! code = " + (cryptoResult == null ? "NULL" : cryptoResult.getRetCode()));
            return null;
        }
        return cryptoResult;
    }

    public static CryptoResult encryptData(String moduleId, byte[] data) {
        if (!hasAccess()) {
            return null;
        }
        if (!isInit.get()) {
            return null;
        }
        CryptoResult cryptoResult = (CryptoResult) nativeEncryptDataBytes(data);
        if (cryptoResult == null || cryptoResult.getRetCode() != 0) {
            // Unlike the String overload, reporting here also needs a non-null moduleId; with a
            // null module id the failure is only logged.
            if ((cryptoResult != null) && (moduleId != null)) {
                reportError(moduleId, cryptoResult.getRetCode());
            }
            LogUtil.logInfoChunked(TAG,
                    "encrypt ERROR!! code = " + (cryptoResult == null ? "NULL" : cryptoResult.getRetCode()));
            return null;
        }
        return cryptoResult;
    }

    private static void reportError(String moduleId, int retCode) {
        LogUtil.logDebug(TAG, "report cipher error " + retCode);
        // Native codes map to quality failure types as follows: -1 to 4, 1 to 0, 2 to 1, 3 to 2, 4
        // to 3, and 5 or any other code to 5. For example, retCode 3 reports
        // onCryptFailed(moduleId, 2).
        switch (retCode) {
            case -1:
                QualityManager.getInstance().onCryptFailed(moduleId, 4);
                break;
            case 1:
                QualityManager.getInstance().onCryptFailed(moduleId, 0);
                break;
            case 2:
                QualityManager.getInstance().onCryptFailed(moduleId, 1);
                break;
            case 3:
                QualityManager.getInstance().onCryptFailed(moduleId, 2);
                break;
            case 4:
                QualityManager.getInstance().onCryptFailed(moduleId, 3);
                break;
            case 5:
                QualityManager.getInstance().onCryptFailed(moduleId, 5);
                break;
            default:
                QualityManager.getInstance().onCryptFailed(moduleId, 5);
                break;
        }
    }

}
