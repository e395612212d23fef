/*
 * Declares the key-agreement contract that subclasses implement and adds one static helper that
 * turns Java-serialized bytes back into a PublicKey. The helper limits which classes the stream
 * may create, checking each one as it is resolved. It returns null instead of throwing when the
 * bytes do not yield a public key.
 */
package com.vivo.obvezo.crypto.arch;

import androidx.annotation.NonNull;

import app.obvezo.ConnLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.security.KeyPair;
import java.security.KeyRep;
import java.security.PublicKey;

/**
 * 加密算法实现抽象类（用例）
 */
public abstract class CryptoUseCase {

    private static final String TAG = "CryptoUseCaseTAG";

    /**
     * 生产密钥对
     *
     * @return KeyPair 密钥对
     */
    protected abstract KeyPair generateKeyPair();

    /**
     * 生成秘密密钥
     *
     * @param publicKey 对端公钥
     * @return 秘密密钥
     */
    public abstract byte[] generateSecretKey(@NonNull PublicKey publicKey);

    /**
     * 获取公钥
     *
     * @return 公钥
     */
    public abstract PublicKey getPublicKey();

    /**
     * 获取公钥字节数组
     *
     * @return 公钥字节数组
     */
    public abstract byte[] getPublicKeyArray();

    /**
     * 根据字节数组，获取公钥
     *
     * @param keyArray 公钥byte[]
     * @return 公钥
     */
    public static PublicKey getPublicKeyFromArray(byte[] keyArray) {
        PublicKey publicKey = null;
        try {
            // resolveClass runs for each class descriptor before any instance is built. Rejecting
            // a class here stops deserialization of any type outside the allow list with an
            // InvalidClassException, which the IOException catch below logs.
            ObjectInputStream inputStream = new ObjectInputStream(new ByteArrayInputStream(keyArray)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    Class<?> clazz = super.resolveClass(desc);
                    if (isPublicKeyDataClass(clazz)) {
                        return clazz;
                    }
                    throw new InvalidClassException(desc.getName(), "unexpected class in public key data");
                }
            };
            Object keyObject = inputStream.readObject();
            // A stream that holds only an allowed non-key type, such as a String, still reads
            // successfully, so this check is what makes that case return null.
            if (keyObject instanceof PublicKey) {
                publicKey = (PublicKey) keyObject;
            } else {
                ConnLog.info(TAG, "getPublicKeyFromArray error: not a public key");
            }
        } catch (IOException | ClassNotFoundException e) {
            ConnLog.info(TAG, "getPublicKeyFromArray error:" + e.toString());
        }
        return publicKey;
    }

    /**
     * Allows key types, the KeyRep replacement form and its Type enum, String, and arrays of
     * primitives such as the byte[] that holds encoded key material.
     */
    private static boolean isPublicKeyDataClass(Class<?> clazz) {
        if (clazz.isArray()) {
            return clazz.getComponentType().isPrimitive();
        }
        return PublicKey.class.isAssignableFrom(clazz) || clazz == KeyRep.class
                || clazz == KeyRep.Type.class || clazz == String.class;
    }

}
