package com.vivo.obvezo.crypto.utils;

import android.os.SystemClock;
import android.util.Base64;

import app.obvezo.ConnLog;

import javax.crypto.Cipher;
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
     * 加密模式 ECB，填充方式 PKCS5Padding
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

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
        SecretKeySpec skeySpec = new SecretKeySpec(keyByte, ALGORITHM);
        // 实例化Cipher计算类，通过Transformation指定具体算法获取Cipher对象
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // 根据密钥，对Cipher对象进行初始化，DECRYPT_MODE表示解密模式
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        // 解密Base64解码后的数据，返回解密后的数据
        byte[] decryptedData = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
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
        // 根据密钥，对Cipher对象进行初始化，ENCRYPT_MODE表示加密模式
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        // 加密数据，返回Base64编码后的加密数据
        byte[] encryptedData = Base64.encodeToString(cipher.doFinal(content), Base64.DEFAULT)
                .getBytes();
        long stopTime = SystemClock.elapsedRealtime();
        ConnLog.debug(TAG, "encrypt cost time=" + (stopTime - startTime) + "ms");
        return encryptedData;
    }
}
