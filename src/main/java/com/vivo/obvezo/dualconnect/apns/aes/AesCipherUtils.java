/*
 * Manages per-peer ECDH key exchange and AES-GCM encryption of payloads, keyed by the peer id
 * string pdd. A local secp256r1 key pair is created on first use and stored as JSON in the
 * LocalAPNSPrefs preferences, with each key wrapped by KeyStoreUtils. getLocalPublicKey returns
 * that pair's Base64 public key for sending to the peer. When the peer's Base64 public key
 * arrives, dealReceivePeerPublicKey derives the ECDH secret and stores it, wrapped, in
 * PeerAPNSPrefs. doAesGcmEncrypt and doAesGcmDecrypt read that secret back for the same pdd, so
 * the exchange must succeed first; until then they return an empty string.
 */
package com.vivo.obvezo.dualconnect.apns.aes;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.connbase.App;
import com.vivo.easy.logger.EasyLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherUtils {
    private static final String TAG = "APNS_AesGcmCipherUtil";
    private static final String CIPHER_AES_GCM = "AES/GCM/NoPadding"; // GCM without padding
    private static final int AUTHENTICATION_TAG_SIZE = 128; // in bits
    private static final String SECRET_KEY_ALGORITHM = "AES";
    /**
     * SharedPreferences file names; each maps a pdd to a Gson JSON string of a LocalECKeyPair or
     * PeerEcKeyPair.
     */
    public static final String LOCAL_APNS_PREFS = "LocalAPNSPrefs";
    public static final String PEER_APNS_PREFS = "PeerAPNSPrefs";
    /**
     * Shared Gson for the save paths and the local-pair lookup; getShareKey and
     * isKeyExchangeSuccess create their own instances.
     */
    private static final Gson mGson = new Gson();
    /**
     * GCM nonce passed to every encrypt and decrypt call in this class, so the peer must use the
     * same bytes to produce or read data.
     */
    private static  byte[] iv = new byte[] {
            0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07,
            0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F };

    //接收到对端公钥的处理
    public static boolean dealReceivePeerPublicKey(String pdd, byte[] peerPublicKeyBaseBase64) {
        // Takes the peer key as Base64 text in bytes and decodes it to X.509 bytes. Returns true
        // once the secret is derived and its save is queued, and false on a malformed key or bad
        // Base64. The local pair is loaded or created here, so this can run before
        // getLocalPublicKey.
        try {
            // 解码 Base64 公钥数据
            byte[] peerPublicKeyDecoded = Base64.getDecoder().decode(peerPublicKeyBaseBase64);

            // 使用 KeyFactory 生成对端公钥
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(peerPublicKeyDecoded);
            PublicKey peerPublicKey = keyFactory.generatePublic(x509KeySpec);

            // 获取本地私钥
            LocalECKeyPair localKeyPair = generateOrGetLocalECKeyPairInfo(pdd);//确保本地密钥生成
            String localPrivateKeyBase64Encrypted = localKeyPair.getPrivateKey();
            // The stored private key is keystore-wrapped Base64 text, so it is unwrapped and then
            // Base64-decoded to PKCS#8 bytes.
            String localPrivateKeyBase64 = KeyStoreUtils.decrypt(localPrivateKeyBase64Encrypted);
            byte[] localPrivateKeyBytes = localPrivateKeyBase64.getBytes();
            byte[] localPrivateKeyDecoded = Base64.getDecoder().decode(localPrivateKeyBytes);

            PrivateKey localPrivateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(localPrivateKeyDecoded));

            // 使用 KeyAgreement 计算共享密钥
            KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
            keyAgreement.init(localPrivateKey);
            keyAgreement.doPhase(peerPublicKey, true);
            // For secp256r1 the raw ECDH secret is 32 bytes, so its Base64 form below is 44
            // characters.
            byte[] sharedSecret = keyAgreement.generateSecret();

            String shareKey = Base64.getEncoder().encodeToString(sharedSecret);
            if (!TextUtils.isEmpty(shareKey) && shareKey.length() > 4) {
                EasyLog.i(TAG, "getShareKey [pdd]:" + pdd + "getShareKey length: " + shareKey.length());
            }
            // The Base64 secret and the peer key as received are each wrapped with the keystore
            // key; the saved pair replaces any earlier entry for this pdd.
            String cipher = KeyStoreUtils.encrypt(shareKey.getBytes());
            String publicCipher = KeyStoreUtils.encrypt(peerPublicKeyBaseBase64);
            PeerEcKeyPair peerEcKeyPair = new PeerEcKeyPair(publicCipher, cipher, pdd);
            savePeerECKeyInfo(pdd, peerEcKeyPair);
            EasyLog.i(TAG, "dealReceivePeerPublicKey peerDD:" + pdd + "dealReceivePeerPublicKey finish ");

            return true;
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException | IllegalArgumentException e) {
            EasyLog.e(TAG, "dealReceivePeerPublicKey generateSharedSecret error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Reverses doAesGcmEncrypt. The input is Base64 text of ciphertext with a 16-byte tag. The GCM
     * output is itself Base64 text, decoded to give the plaintext. A missing key, tag mismatch or
     * bad Base64 yields an empty string.
     */
    public static String doAesGcmDecrypt(String pdd, byte[] cipherText) {
        // A decryption instance
        try {
            Cipher decryptionCipher = Cipher.getInstance(CIPHER_AES_GCM);
            byte[] recoveredCiphertextBytes = Base64.getDecoder().decode(cipherText);

            String apnsKey = getShareKey(pdd);
            if (apnsKey == null || apnsKey.isEmpty()) {
                EasyLog.e(TAG, "doAesGcmDecrypt error: apnskey is not exist");
                return "";
            }
            // Uses the first 16 bytes of the secret's Base64 text, not of the raw secret, as an
            // AES-128 key; the peer must derive its key the same way.
            byte[] decryKeyBytes = Arrays.copyOfRange(apnsKey.getBytes(), 0, 16);
            SecretKeySpec aesKey = new SecretKeySpec(decryKeyBytes, SECRET_KEY_ALGORITHM);
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(AUTHENTICATION_TAG_SIZE, iv);
            // decryption mode initialization
            decryptionCipher.init(Cipher.DECRYPT_MODE, aesKey, gcmParameterSpec);
            byte[] dec = decryptionCipher.doFinal(recoveredCiphertextBytes);
            // The plaintext was Base64-encoded before encryption, so the decrypted bytes are
            // decoded once more; the String uses the platform default charset.
            return new String(Base64.getDecoder().decode(dec));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException |
                 IllegalBlockSizeException | InvalidAlgorithmParameterException | IllegalArgumentException e) {
            EasyLog.i(TAG, "doAesGcmDecrypt error: " + e.getMessage());
        }
        return "";
    }

    /**
     * Base64-encodes the plaintext, encrypts it with AES-128-GCM under the key derived from the
     * shared secret, and returns Base64 of the ciphertext with the 128-bit tag appended. Example:
     * 10 plaintext bytes become 16 Base64 bytes, then 32 cipher-and-tag bytes, then 44 output
     * characters.
     */
    public static String doAesGcmEncrypt(String pdd, byte[] plaintext) {
        try {
            byte[] encodedPlaintext = Base64.getEncoder().encode(plaintext);

            Cipher encryptionCipher = Cipher.getInstance(CIPHER_AES_GCM);
            String apnsKey = getShareKey(pdd);
            if (apnsKey == null || apnsKey.isEmpty()) {
                EasyLog.i(TAG, "doAesGcmEncrypt error: apnskey is null");
                return "";
            }
            byte[] encrytKeyBytes = Arrays.copyOfRange(apnsKey.getBytes(), 0, 16);

            SecretKeySpec aesKey = new SecretKeySpec(encrytKeyBytes, SECRET_KEY_ALGORITHM);
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(AUTHENTICATION_TAG_SIZE, iv);
            encryptionCipher.init(Cipher.ENCRYPT_MODE, aesKey, gcmParameterSpec);
            byte[] ciphertext = encryptionCipher.doFinal(encodedPlaintext);
            return Base64.getEncoder().encodeToString(ciphertext);
        } catch (IllegalBlockSizeException | NoSuchAlgorithmException | NoSuchPaddingException |
                 BadPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            EasyLog.e(TAG, "doAesGcmEncrypt error: " + e.getMessage());
        }
        return "";
    }

    //获取或生成本地密钥对并保存
    private static LocalECKeyPair generateOrGetLocalECKeyPairInfo(String pdd) {
        // Reuses the stored pair for pdd if one exists. Otherwise it generates a secp256r1 pair,
        // Base64-encodes the X.509 public and PKCS#8 private encodings, and wraps each with
        // KeyStoreUtils.
        LocalECKeyPair localECKeyPair = getECKeyPairFromSharedPreferences(pdd);
        if (localECKeyPair == null) {
            try {
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
                keyPairGenerator.initialize(new ECGenParameterSpec("secp256r1"));
                KeyPair keyPair = keyPairGenerator.generateKeyPair();
                PublicKey publicKey = keyPair.getPublic();
                PrivateKey privateKey = keyPair.getPrivate();
                ECPublicKey ecPublicKey = (ECPublicKey) publicKey;
                ECPrivateKey ecPrivateKey = (ECPrivateKey) privateKey;
                String publicKeyString = Base64.getEncoder().encodeToString(ecPublicKey.getEncoded());
                EasyLog.i(TAG, "generateOrGetLocalECKeyPairInfo 未编码的本地 publicKeyString: " + ecPublicKey.getEncoded());
                EasyLog.i(TAG, "generateOrGetLocalECKeyPairInfo  Base64编码的本地 publicKeyString: " + publicKeyString);
                String encryPublicKeyString = KeyStoreUtils.encrypt(publicKeyString.getBytes());
                String privateKeyBase64 = Base64.getEncoder().encodeToString(ecPrivateKey.getEncoded());
                String encrPrivateSting = KeyStoreUtils.encrypt(privateKeyBase64.getBytes());
                localECKeyPair = new LocalECKeyPair(encryPublicKeyString, encrPrivateSting, pdd);
            } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException e) {
                EasyLog.e(TAG, "generateOrGetLocalECKeyPairInfo generateECKeyPair error: " + e.getMessage());
            }
        }
        // Writes the pair back on every call, loaded or new, so a new pair is persisted before it
        // is returned; if generation failed the result is null.
        if (localECKeyPair != null) {
            saveLocalECKeyInfo(pdd, localECKeyPair);
        }
        return localECKeyPair;
    }

    /**
     * Returns null for an empty pdd, or when no entry exists, because Gson maps the empty default
     * string to null.
     */
    private static LocalECKeyPair getECKeyPairFromSharedPreferences(String pdd) {
        if (!TextUtils.isEmpty(pdd)) {
            Context context = App.getInstance();
            SharedPreferences sharedPref = context.getSharedPreferences(LOCAL_APNS_PREFS, Context.MODE_PRIVATE);
            sharedPref.getString(pdd, "");
            String apnsKeyStr = sharedPref.getString(pdd, "");
            return mGson.fromJson(apnsKeyStr, LocalECKeyPair.class);
        } else {
            EasyLog.e(TAG, "getECKeyPairFromSharedPreferences pdd is null");
            return null;
        }
    }
    //获取本地的公钥
    public static byte[] getLocalPublicKey(String pdd) {
        // Creates the local pair on first request and returns the unwrapped Base64 X.509 public
        // key text as bytes, the same form dealReceivePeerPublicKey expects from the peer.
        LocalECKeyPair localECKeyPair = generateOrGetLocalECKeyPairInfo(pdd);
        EasyLog.i(TAG, "getLocalPublicKey: " + localECKeyPair + "pdd=" + pdd);
        String localEncrypyKey = localECKeyPair.getPublicKey();
        String decrypteLocalKey = KeyStoreUtils.decrypt(localEncrypyKey);
        return decrypteLocalKey.getBytes();
    }

    //获取共享密钥
    private static String getShareKey(String pdd) {
        // Returns an empty string when no peer entry exists; KeyStoreUtils.decrypt also yields an
        // empty string when unwrapping fails, and the callers treat both as no key.
        Context context = App.getInstance();
        SharedPreferences sharedPref = context.getSharedPreferences(PEER_APNS_PREFS, Context.MODE_PRIVATE);
        String peerKeyJson = sharedPref.getString(pdd, "");
        Gson gson = new Gson();
        PeerEcKeyPair peerKey = gson.fromJson(peerKeyJson, PeerEcKeyPair.class);
        if (peerKey != null) {
            String cipherText =  peerKey.getShareKey();
            String shareKey =  KeyStoreUtils.decrypt(cipherText);
            if (!TextUtils.isEmpty(shareKey) && shareKey.length() > 4) {
                EasyLog.i(TAG, "getShareKey dd:" + pdd + "getShareKey length: " + shareKey.length());
            }
            return shareKey;
        } else {
            return "";
        }
    }

    /**
     * Checks only that a non-empty wrapped secret is stored for pdd, without unwrapping it.
     */
    public static boolean isKeyExchangeSuccess(String pdd) {
        Context context = App.getInstance();
        SharedPreferences sharedPref = context.getSharedPreferences(AesCipherUtils.PEER_APNS_PREFS, Context.MODE_PRIVATE);
        String peerKeyJson = sharedPref.getString(pdd, "");
        Gson gson = new Gson();
        PeerEcKeyPair peerKey = gson.fromJson(peerKeyJson, PeerEcKeyPair.class);
        boolean isKeyExchangeSuccess = false;
        if (peerKey != null) {
            isKeyExchangeSuccess = (peerKey.getShareKey() != null && !peerKey.getShareKey().isEmpty());
            EasyLog.i(TAG, "isKeyExchangeSuccess: " + isKeyExchangeSuccess);
            return isKeyExchangeSuccess;
        } else {
            EasyLog.e(TAG, "isKeyExchangeSuccess false");
            return false;
        }
    }

    /**
     * Writes without checking pdd, so an empty pdd is stored under the empty key. apply writes to
     * disk in the background, but the in-memory preferences update at once, so a following read
     * sees the new value.
     */
    private static void saveLocalECKeyInfo(String pdd, LocalECKeyPair localECKeyPair) {
        Context context = App.getInstance();
        SharedPreferences sharedPref = context.getSharedPreferences(LOCAL_APNS_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // 使用 Gson 将密钥对转换为 JSON 字符串并存储
        String jsonString = mGson.toJson(localECKeyPair);
        editor.putString(pdd, jsonString);
        editor.apply();
    }

    /**
     * Skips the write for an empty pdd, although dealReceivePeerPublicKey still returns true in
     * that case.
     */
    private static void savePeerECKeyInfo(String pdd, PeerEcKeyPair peerKeyPair) {
        if (!TextUtils.isEmpty(pdd)) {
            Context context = App.getInstance();
            SharedPreferences sharedPref = context.getSharedPreferences(PEER_APNS_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // 使用 Gson 将密钥对转换为 JSON 字符串并存储
            String jsonString = mGson.toJson(peerKeyPair);
            editor.putString(pdd, jsonString);
            editor.apply();
        }
    }
}
