/*
 * Encrypts and decrypts data through SecurityKeyCipher, gated by a static flag. init() sets the
 * flag only when the cipher class loads and getInstance returns a cipher. Until then, every
 * encrypt and decrypt method returns null. The String methods use fixed-key AES with UTF-8 and
 * Base64 text, while the byte variant uses random-key AES and reports failures to QualityManager.
 * Every call requests its cipher from SecurityKeyCipher.getInstance with the same control string
 * and flags.
 */
package com.vivo.vcodeimpl.security;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.event.quality.QualityManager;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public class MaoDunSecUtils {
    private static final String TAG = TagUtil.getTagForName("SecUtils");
    public static final String DEFAULT_ENCODED = "UTF-8";
    /**
     * Fixed control string passed to every SecurityKeyCipher.getInstance call here; init and every
     * encrypt and decrypt call use this same value.
     */
    public static final String CONSTRUCTOR_CONTROL = "AAAAegAAAAAoe7kWAAEAAAAEDmZvckNvbnN0cnVjdG9yDmNvbS52aXZvLnZjb2RlEGZ2N3pMVU9SeWh6dEd0dXEJRW5mb3JjaW5nLXsicHJvdGVjdGlvblRocmVhZE1vZGUiOjEsInNlY3VyaXR5TW9kZSI6MTk1fQA";

    /**
     * Set only by init. False means the class was not found or no cipher was returned, so every
     * encrypt and decrypt method returns null. AtomicBoolean lets other threads see the value init
     * stores.
     */
    private static final AtomicBoolean sIsEncrypt = new AtomicBoolean(false);

    public static String encryptData(String sourceData) {
        // Null covers three cases here: encryption not enabled, null or empty input, or any cipher
        // failure, so callers cannot tell them apart.
        if (!sIsEncrypt.get()) {
            return null;
        }

        if (!TextUtils.isEmpty(sourceData)) {
            try {
                SecurityKeyCipher keyCipher = SecurityKeyCipher.getInstance(
                        TrackerConfigImpl.getInstance().getContext(), CONSTRUCTOR_CONTROL, true, false);
                if (keyCipher != null) {
                    // Encodes the text as UTF-8 and encrypts it with the fixed key. The result is
                    // Base64-encoded with DEFAULT flags, which insert line breaks, and decryptData
                    // undoes the encoding with the same flags.
                    byte[] bytes = keyCipher.aesEncryptByFixed(sourceData.getBytes(DEFAULT_ENCODED));
                    return Base64.encodeToString(bytes, Base64.DEFAULT);
                }
            } catch (Exception e) {
                LogUtil.logError(TAG, "encryptData error:" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Byte variant: no empty check, and any Throwable is also reported through QualityManager.onCryptFailed under
     * the caller's tag.
     */
    public static byte[] encryptData(byte[] sourceBytes, String tag) {

        if (!sIsEncrypt.get()) {
            return null;
        }

        try {
            SecurityKeyCipher keyCipher = SecurityKeyCipher.getInstance(
                    TrackerConfigImpl.getInstance().getContext(), CONSTRUCTOR_CONTROL, true, false);
            if (keyCipher != null) {
                // The random-key output is returned raw, with no Base64 step.
                byte[] bytes = keyCipher.aesRandomKeyEncrypt(sourceBytes);
                return bytes;
            }
        } catch (Throwable e) {
            QualityManager.getInstance().onCryptFailed(tag, 0);
            LogUtil.logError(TAG, "encryptData error:" + e.getMessage());
        }
        return null;
    }

    public static String decryptData(String encryptData) {
        if (!sIsEncrypt.get()) {
            return null;
        }

        if (!TextUtils.isEmpty(encryptData)) {
            try {
                // Base64 decoding runs before the cipher lookup, so malformed input throws
                // IllegalArgumentException, which the catch turns into a null result.
                byte[] bytes = Base64.decode(encryptData, Base64.DEFAULT);
                SecurityKeyCipher keyCipher = SecurityKeyCipher.getInstance(
                        TrackerConfigImpl.getInstance().getContext(), CONSTRUCTOR_CONTROL, true, false);
                if (keyCipher != null) {
                    byte[] sourceBytes = keyCipher.aesDecryptByFixed(bytes);
                    return new String(sourceBytes);
                }
            } catch (Exception e) {
                LogUtil.logError(TAG, "decryptData error:" + e.getMessage());
            }
        }
        return null;
    }

    public static void init() {
        // Once enabled, later calls return at once. A failed init leaves the flag false, so init
        // can be called again and retried.
        if (sIsEncrypt.get()) {
            return;
        }
        try {
            // Probes for the class so that a missing library lands in the Throwable catch instead
            // of crashing the caller. A null cipher also leaves encryption off.
            Class.forName("com.vivo.seckeysdk.SecurityKeyCipher");
            SecurityKeyCipher keyCipher = SecurityKeyCipher.getInstance(
                    TrackerConfigImpl.getInstance().getContext(), CONSTRUCTOR_CONTROL, true, false);
            boolean isEncrypt = keyCipher != null;
            sIsEncrypt.set(isEncrypt);
        } catch (Throwable e) {
            LogUtil.logError(TAG, "seckeysdk class not found");
        }
    }
}
