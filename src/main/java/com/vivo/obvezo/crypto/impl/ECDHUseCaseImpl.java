/*
 * Holds one elliptic-curve Diffie–Hellman key pair, created at construction through the
 * SpongyCastle provider, and derives a shared secret from its private key and a peer's public key.
 * The public half is exported as Java-serialized bytes, which the static helper in CryptoUseCase
 * parses back into a PublicKey. A failure in key generation, agreement or export is logged and
 * gives a null result.
 */
package com.vivo.obvezo.crypto.impl;

import android.os.SystemClock;

import app.obvezo.ConnLog;

import com.vivo.obvezo.crypto.arch.CryptoUseCase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;

import javax.crypto.KeyAgreement;

/**
 * ECDH算法实现类
 */
public class ECDHUseCaseImpl extends CryptoUseCase {

    static {
        // Registering the provider in a static block makes the provider name used by the
        // getInstance calls below resolvable before any constructor runs. Without it, those calls
        // would throw NoSuchProviderException.
        Security.addProvider(new org.spongycastle.jce.provider.BouncyCastleProvider());
    }

    private static final String ALGORITHM = "ECDH";

    private final KeyPair mKeyPair;

    private static final String TAG = "ECDHUseCaseImplTAG";

    public ECDHUseCaseImpl() {
        // The pair is made once and kept for the object's life, so every secret from this instance
        // uses the same private key, and getPublicKey returns the matching half. When generation
        // fails, the null from generateKeyPair is what gets stored.
        mKeyPair = generateKeyPair();
    }

    @Override
    protected KeyPair generateKeyPair() {
        KeyPair keyPair = null;

        try {
            // No initialize call is made, so the provider's default ECDH parameters decide the
            // curve.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(ALGORITHM,
                    org.spongycastle.jce.provider.BouncyCastleProvider.PROVIDER_NAME);
            long startTime = SystemClock.elapsedRealtime();
            keyPair = keyGen.generateKeyPair();
            long stopTime = SystemClock.elapsedRealtime();
            ConnLog.debug(TAG, "generateKeyPair cost:" + (stopTime - startTime) + "ms");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            ConnLog.error(TAG, "generateKeyPair error1:" + e.toString());
        } catch (Exception e) {
            ConnLog.error(TAG, "generateKeyPair error2:" + e.toString());
        }
        return keyPair;
    }

    @Override
    public byte[] generateSecretKey(PublicKey publicKey) {
        try {
            KeyAgreement ka = KeyAgreement.getInstance(ALGORITHM,
                    org.spongycastle.jce.provider.BouncyCastleProvider.PROVIDER_NAME);
            // init followed by a single doPhase with lastPhase true is the two-party agreement,
            // and generateSecret is only valid after that final phase. A peer key that does not
            // fit this private key makes doPhase throw InvalidKeyException, which is logged and
            // returned as null.
            ka.init(mKeyPair.getPrivate());
            ka.doPhase(publicKey, true);
            return ka.generateSecret();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidKeyException e) {
            ConnLog.error(TAG, "generateSecretKey error1:" + e.toString());
            return null;
        } catch (Exception e) {
            ConnLog.error(TAG, "generateSecretKey error2:" + e.toString());
            return null;
        }
    }

    @Override
    public PublicKey getPublicKey() {
        return mKeyPair.getPublic();
    }

    @Override
    public byte[] getPublicKeyArray() {
        byte[] pbKeyByte = null;
        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteOutputStream);
            // Writes the PublicKey object itself with Java serialization rather than its encoded
            // form, so only a Java object reader such as getPublicKeyFromArray can parse the
            // result.
            objectOutputStream.writeObject(this.getPublicKey());
            pbKeyByte = byteOutputStream.toByteArray();
        } catch (IOException e) {
            ConnLog.error(TAG, "getPublicKeyArray error:" + e.toString());
        }
        return pbKeyByte;
    }
}
