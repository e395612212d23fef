/*
 * Wraps and unwraps small secrets with one AES key held in the Android keystore. The static block
 * loads the keystore and, if the alias is absent, creates the key for GCM mode with no padding, so
 * the key persists and is shared by every call. encrypt lets the cipher pick a fresh IV and
 * returns Base64 of that IV followed by the ciphertext and tag. decrypt splits the first 12 bytes
 * back off as the IV. On failure both log the error; decrypt then returns an empty string and
 * encrypt returns null.
 */
package com.vivo.obvezo.dualconnect.apns.aes;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.vivo.easy.logger.EasyLog;

import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class KeyStoreUtils {

    private static final String TAG = "APNS_KeyStoreUtils";
    private final static String TRANSFORMATION = "AES/GCM/NoPadding";

    private final static String KEYSTORE_PROVIDER = "AndroidKeyStore";
    /**
     * The provider name doubles as the key alias.
     */
    private static final String KEYSTORE_ALIAS = KEYSTORE_PROVIDER;
    private static final String EN_PADD = "NoPadding";
    private static final String EN_ALGO = "GCM";
    private static KeyStore keyStore;
    /**
     * Length of the IV that encrypt prepends, the 12-byte size the keystore's GCM cipher
     * generates.
     */
    private static int ivLEN = 12;

    static {
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            keyStore.load(null);
        } catch (Exception e) {
            EasyLog.e(TAG, "init keystore error", e);
        }
        try {
            // The key is generated only once; later class loads, even in a new process, find it by
            // alias.
            if (!keyStore.containsAlias(KEYSTORE_ALIAS)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                        KEYSTORE_PROVIDER);
                // By default the keystore requires randomized encryption, which is why encrypt
                // reads the IV back from the cipher instead of supplying one.
                KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(EN_ALGO)
                        .setEncryptionPaddings(EN_PADD)
                        .build();
                generator.init(keyGenParameterSpec);
                generator.generateKey();
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "generate aes keys error", e);
        }
    }


    /**
     * 密钥解密
     */
    public static String decrypt(String encryptedText) {
        try {
            // get the key
            SecretKey secretKey = ((KeyStore.SecretKeyEntry)keyStore.getEntry(KEYSTORE_ALIAS, null)).getSecretKey();

            // decode the base64 encrypted data
            byte[] encrypted = Base64.decode(encryptedText, Base64.NO_WRAP);
            // IV size for AES GCM is 12 bytes.
            byte[] iv = Arrays.copyOfRange(encrypted, 0, ivLEN);
            // Example: a 44-byte secret wraps to 12 IV bytes plus 44 + 16 cipher-and-tag bytes, a
            // 72-byte blob; this split leaves 60 bytes for doFinal.
            byte[] cipherData = Arrays.copyOfRange(encrypted, ivLEN, encrypted.length);

            Cipher instance = Cipher.getInstance(TRANSFORMATION);
            instance.init(Cipher.DECRYPT_MODE, secretKey,
                    new GCMParameterSpec(128, iv));

            // Uses the platform default charset, matching callers that pass plain getBytes() to
            // encrypt.
            return new String(instance.doFinal(cipherData));
        } catch (Exception e) {
            EasyLog.e(TAG, "devrypt error", e);
        }
        return "";
    }

    /**
     * 密钥加密
     */
    public static String encrypt(byte[] toEncryptBytes) {
        try {
            // get a key
            SecretKey secretKey = ((KeyStore.SecretKeyEntry)keyStore.getEntry(KEYSTORE_ALIAS, null)).getSecretKey();

            // encrypt the data
            Cipher instance = Cipher.getInstance(TRANSFORMATION);
            // No IV is supplied, so the keystore generates one, read on the next line.
            instance.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] iv = instance.getIV();
            byte[] encrypted = instance.doFinal(toEncryptBytes);

            // prepend IV to encrypted data and base64 encode
            return Base64.encodeToString(getCombinedArray(iv, encrypted), Base64.NO_WRAP);
        } catch (Exception e) {
            EasyLog.e(TAG, "encrypt error", e);
        }
        return null;
    }

    /**
     * Concatenates array1 then array2 into a new array; for a 12-byte IV and a 60-byte body, index
     * 12 takes array2[0].
     */
    private static byte[] getCombinedArray(byte[] array1, byte[] array2) {
        byte[] data = new byte[array1.length + array2.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = i < array1.length ? array1[i] : array2[i - array1.length];
        }
        return data;
    }
}
