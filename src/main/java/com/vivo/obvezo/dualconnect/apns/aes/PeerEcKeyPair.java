/*
 * Holds, per peer, the keystore-wrapped peer public key and the wrapped Base64 ECDH shared secret,
 * with the pdd as deviceId, for Gson storage in the peer preferences. Field names are the JSON
 * keys, so renaming a field leaves stored entries unread. toString masks the secret.
 */
package com.vivo.obvezo.dualconnect.apns.aes;

public class PeerEcKeyPair {

    private String publicKey;
    private String shareKey;
    private String deviceId;

    public PeerEcKeyPair(String publicKey, String shareKey, String deviceId) {
        this.publicKey = publicKey;
        this.shareKey = shareKey;
        this.deviceId = deviceId;
    }
    public String getDeviceId() {
        return deviceId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getShareKey() {
        return shareKey;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
    public void setShareKey(String shareKey) {
        this.shareKey = shareKey;
    }
    @Override
    public String toString() {
        return "PeerEcKeyPair{" +
                "publicKey='" + publicKey + '\'' +
                ", shareKey='" + (shareKey == null ? null : "***") + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
