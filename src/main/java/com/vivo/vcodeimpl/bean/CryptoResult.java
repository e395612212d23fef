package com.vivo.vcodeimpl.bean;

import androidx.annotation.Keep;

/**
 * Result of the native encryption (libvcode_sec fills the fields): a return code, the encrypted
 * data and the encrypted key.
 */
@Keep
public class CryptoResult {
    private int retCode;
    private byte[] encryptedData;
    private byte[] encryptedKey;

    public int getRetCode() {
        return retCode;
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }
}
