/*
 * Encrypts and decrypts byte arrays with AES-GCM, using a caller-supplied raw key and a fresh
 * random IV for each message. encrypt emits Base64 text bytes of the IV followed by the ciphertext
 * and its tag. decrypt expects exactly that layout, so both methods must agree on IV length, tag
 * length and Base64 flags. Errors are thrown to the caller; only timings are logged.
 */
package com.vivo.obvezo.crypto.utils;

import android.os.SystemClock;
import android.util.Base64;

import app.obvezo.ConnLog;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES算法工具类
 */
public class AESUtils {

    /**
     * AES 加密算法
     */
    private static final String ALGORITHM = "AES";

    /**
     * 加密模式 GCM，无填充；每次加密取随机 IV，放在密文前随数据一起传
     */
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    /**
     * Data already produced carries a 12-byte IV prefix, so changing this value breaks decryption
     * of it.
     */
    private static final int IV_LENGTH = 12;

    /**
     * A 128-bit tag adds 16 bytes to every ciphertext.
     */
    private static final int TAG_LENGTH_BITS = 128;

    private static final String TAG = "AESUtilsTAG";

    /**
     * AES解密
     *
     * @param content 待解密数据
     * @param keyByte 秘钥
     * @return 解密后的数据
     * @throws Exception InvalidKeyException/NoSuchAlgorithmException/NoSuchPaddingException/
     *                   IllegalBlockSizeException/BadPaddingException/IllegalArgumentException
     */
    public static byte[] decrypt(byte[] content, byte[] keyByte) throws Exception {
        long startTime = SystemClock.elapsedRealtime();
        // The key length selects AES-128, AES-192 or AES-256 (16, 24 or 32 bytes). Any other
        // length fails at cipher.init.
        SecretKeySpec skeySpec = new SecretKeySpec(keyByte, ALGORITHM);
        // 实例化Cipher计算类，通过Transformation指定具体算法获取Cipher对象
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 12 decoded bytes are the IV, and the rest is the ciphertext plus tag. A wrong
        // key or altered data makes doFinal throw AEADBadTagException instead of returning
        // plaintext.
        byte[] data = Base64.decode(content, Base64.DEFAULT);
        // 根据密钥和数据前部的IV，对Cipher对象进行初始化，DECRYPT_MODE表示解密模式
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH));
        // 解密Base64解码后IV之后的数据，返回解密后的数据
        byte[] decryptedData = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        long stopTime = SystemClock.elapsedRealtime();
        ConnLog.debug(TAG, "decrypt cost time=" + (stopTime - startTime) + "ms");
        return decryptedData;
    }

    /**
     * AES加密
     *
     * @param content 待加密数据
     * @param keyByte 秘钥
     * @return 加密后的数据
     * @throws Exception InvalidKeyException/NoSuchAlgorithmException/NoSuchPaddingException/
     *                   IllegalBlockSizeException/BadPaddingException/IllegalArgumentException
     */
    public static byte[] encrypt(byte[] content, byte[] keyByte) throws Exception {
        long startTime = SystemClock.elapsedRealtime();
        SecretKeySpec skeySpec = new SecretKeySpec(keyByte, ALGORITHM);
        // 实例化Cipher计算类，通过Transformation指定具体算法获取Cipher对象
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        byte[] iv = new byte[IV_LENGTH];
        // A new IV on each call matters because reusing an IV with the same key in GCM breaks both
        // secrecy and tag checking.
        new SecureRandom().nextBytes(iv);
        // 根据密钥和随机IV，对Cipher对象进行初始化，ENCRYPT_MODE表示加密模式
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
        // 加密数据，返回Base64编码后的IV与密文
        byte[] sealed = cipher.doFinal(content);
        // For example, 5 bytes of content give 21 sealed bytes (5 plus the 16-byte tag), so 33
        // bytes in total, which Base64 encodes as 44 characters before any line breaks that
        // DEFAULT inserts.
        byte[] ivAndSealed = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, ivAndSealed, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, ivAndSealed, IV_LENGTH, sealed.length);
        byte[] encryptedData = Base64.encodeToString(ivAndSealed, Base64.DEFAULT)
                .getBytes();
        long stopTime = SystemClock.elapsedRealtime();
        ConnLog.debug(TAG, "encrypt cost time=" + (stopTime - startTime) + "ms");
        return encryptedData;
    }
}
