/*
 * Stand-in for the vendor SecurityKey SDK's entry class (not served). Device nodes are the project's
 * SecureNode over the SecurityKeyProxy stand-in. The app's "fixed" AES key is made at random on
 * first use and kept in the app's no-backup files; AES-GCM with a random IV, output IV + sealed data.
 * aesRandomKeyEncrypt seals the data under a fresh key and puts that key, sealed under the fixed key,
 * in front (int length, sealed key, sealed data).
 */
package com.vivo.seckeysdk;

import android.content.Context;

import com.vivo.seckeysdk.node.SecureNode;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityKeyCipher {
    private static final String KEY_FILE = "seckey_fixed.key";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static SecurityKeyCipher instance;

    private final Context context;
    private SecretKeySpec fixedKey;

    private SecurityKeyCipher(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SecurityKeyCipher getInstance(Context context, String config) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new SecurityKeyCipher(context);
        }
        return instance;
    }

    public static SecurityKeyCipher getInstance(Context context, String config, boolean a, boolean b) {
        return getInstance(context, config);
    }

    public SecureNode getDeviceNode(String accountId) {
        return SecureNode.getInstance(context, accountId);
    }

    public byte[] aesEncryptByFixed(byte[] data) throws SecurityKeyException {
        return seal(fixedKey(), data);
    }

    public byte[] aesDecryptByFixed(byte[] data) throws SecurityKeyException {
        return open(fixedKey(), data);
    }

    public byte[] aesRandomKeyEncrypt(byte[] data) throws SecurityKeyException {
        byte[] raw = new byte[32];
        RANDOM.nextBytes(raw);
        byte[] sealedKey = seal(fixedKey(), raw);
        byte[] sealed = seal(new SecretKeySpec(raw, "AES"), data);
        return ByteBuffer.allocate(4 + sealedKey.length + sealed.length).putInt(sealedKey.length).put(sealedKey).put(sealed).array();
    }

    private synchronized SecretKeySpec fixedKey() throws SecurityKeyException {
        if (fixedKey == null) {
            File file = new File(context.getNoBackupFilesDir(), KEY_FILE);
            try {
                byte[] raw;
                if (file.length() == 32) {
                    raw = Files.readAllBytes(file.toPath());
                } else {
                    raw = new byte[32];
                    RANDOM.nextBytes(raw);
                    Files.write(file.toPath(), raw);
                }
                fixedKey = new SecretKeySpec(raw, "AES");
            } catch (IOException e) {
                throw new SecurityKeyException("key store error", e, -1);
            }
        }
        return fixedKey;
    }

    private static byte[] seal(SecretKeySpec key, byte[] data) throws SecurityKeyException {
        try {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(data);
            return ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array();
        } catch (GeneralSecurityException e) {
            throw new SecurityKeyException("encrypt error", e, -1);
        }
    }

    private static byte[] open(SecretKeySpec key, byte[] data) throws SecurityKeyException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
            return cipher.doFinal(data, 12, data.length - 12);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new SecurityKeyException("decrypt error", e, -1);
        }
    }
}
