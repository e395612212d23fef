/*
 * Holds one device's local EC key pair for Gson storage: the public and private keys as
 * keystore-wrapped Base64 strings, plus the pdd it was made for as deviceID. Field names are the
 * JSON keys. toString masks the private key.
 */
package com.vivo.obvezo.dualconnect.apns.aes;

public class LocalECKeyPair {
    private String publicKey;
    private String privateKey;
    private String deviceID;

    public LocalECKeyPair(String publicKey, String privateKey, String deviceID) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.deviceID = deviceID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
    @Override
    public String toString() {
        return "ECKeyPair{" +
                "publicKey='" + publicKey + '\'' +
                ", privateKey='" + (privateKey == null ? null : "***") + '\'' +
                ", deviceID='" + deviceID + '\'' +
                '}';
    }
}
