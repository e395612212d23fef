/*
 * Wraps one SecureSession for one remote node and forwards encryption, decryption and key
 * agreement to it. Every operation first checks the wrapped session. encrypt and decrypt throw
 * IllegalStateException when it is null, while the query methods return false or null instead. A
 * set of service ids records who uses the session. Removing the last id closes the SecureSession,
 * as end does, and both set the ended flag. CipherNode swaps in a fresh SecureSession through
 * setDeviceSession when it hands out an existing session.
 */
package com.vivo.connbase.cipher;

import androidx.annotation.NonNull;

import app.obvezo.ConnLog;

import com.vivo.seckeysdk.node.SecureSession;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 加密会话
 * 1. 每个设备可以生成，一个SecureSession会话；
 * 2. 可以由DeviceNode生成；
 * 3. 可以做密钥协商；
 */
public class CipherSession {
    private final static String LOG_TAG = "ObveZoDeviceSessionTAG";

    private SecureSession deviceSession;
    /**
     * A copy-on-write set, so adds and removes from different threads need no lock. Duplicates are
     * ignored, so addServiceId returns false for an id already present.
     */
    private Set<String> serviceIds = new CopyOnWriteArraySet<>();
    private String deviceId;
    /**
     * Fixed at construction, unlike getCipherId, which reads the id from the current SecureSession
     * and can change when that session is replaced.
     */
    private final String sessionId;
    /**
     * Set by end and by removeServiceId when the last id goes; nothing shown clears it, and the
     * crypto methods do not check it.
     */
    private boolean ended;
    private final String remoteNodeId;

    public CipherSession(@NonNull String deviceId, @NonNull SecureSession deviceSession, String remoteNodeId) {
        // Uses a random UUID as the session id.
        this(deviceId, deviceSession, remoteNodeId, UUID.randomUUID().toString());
    }

    /**
     * 构造方法
     *
     * @param deviceId      设备号
     * @param deviceSession device session
     * @param sessionId     会话id
     */
    public CipherSession(@NonNull String deviceId, @NonNull SecureSession deviceSession, String remoteNodeId, String sessionId) {
        this.deviceId = deviceId;
        this.deviceSession = deviceSession;
        this.sessionId = sessionId;
        this.remoteNodeId = remoteNodeId;
        ConnLog.info(LOG_TAG, "ObveZoCipherSession created, dd:" + deviceId + ", ud:" + sessionId
                + ", remoteND:" + remoteNodeId);
    }

    /**
     * 结束加密会话
     *
     * @throws SecurityKeyException
     */
    public void end() throws SecurityKeyException {
        ConnLog.info(LOG_TAG, "endCipherSession, mSession:" + deviceSession);
        // The flag is set before closing, so it reads true even if closeSession throws.
        ended = true;
        if (deviceSession != null) {
            deviceSession.closeSession();
            ConnLog.info(LOG_TAG, "end session success.");
        }
    }

    public void setDeviceSession(SecureSession deviceSession) {
        // Neither closes the previous SecureSession nor resets the ended flag.
        this.deviceSession = deviceSession;
    }

    public boolean addServiceId(String serviceId) {
        return serviceIds.add(serviceId);
    }

    public byte[] decrypt(byte[] encryptedData) throws SecurityKeyException {
        if (deviceSession == null) {
            throw new IllegalStateException("DeviceSession is null");
        }
        ConnLog.info(LOG_TAG, "decrypt start, encryptedData size:" + encryptedData.length);
        byte[] data = deviceSession.decrypt(encryptedData);
        ConnLog.info(LOG_TAG, "decrypt end, data size:" + data.length);
        return data;
    }

    public SecureSession getDeviceSession() {
        return deviceSession;
    }

    /**
     * 进行设备key密钥协商
     *
     * @param deviceNodeStr device的NodeStr
     * @throws SecurityKeyException
     */
    public boolean doKeyAgreement(String deviceNodeStr) throws SecurityKeyException {
        ConnLog.info(LOG_TAG, "doKeyAgreement");
        // With no session this returns false without calling the SDK. Otherwise it returns the
        // SDK's result, and SDK failures propagate as SecurityKeyException.
        if (deviceSession == null) {
            ConnLog.warn(LOG_TAG, "DeviceSesion not exist.");
            return false;
        }

        ConnLog.info(LOG_TAG, "before doKeyAgreement");
        boolean keyAgreementDone = deviceSession.doKeyAgreement(deviceNodeStr);
        ConnLog.info(LOG_TAG, "keyAgreementDone:" + keyAgreementDone);
        return keyAgreementDone;
    }


    public byte[] encrypt(byte[] data) throws SecurityKeyException {
        if (deviceSession == null) {
            throw new IllegalStateException("DeviceSession is null");
        }
        ConnLog.info(LOG_TAG, "encrypt start, data size:" + data.length);
        byte[] encrypedData = deviceSession.encrypt(data);
        ConnLog.info(LOG_TAG, "encrypt end, encrypedData size:" + encrypedData.length);
        return encrypedData;
    }

    public String getCipherId() {
        return deviceSession == null ? null : deviceSession.getSessionId();
    }

    /**
     * remove a service ID, keysdk end session when no service ID remains
     */
    public boolean removeServiceId(String serviceId) {
        ConnLog.info(LOG_TAG, "removeServiceID serviceID:" + serviceId);
        boolean remove = serviceIds.remove(serviceId);
        ConnLog.info(LOG_TAG, "removed:" + remove + ", after removal, number of remaining serviceID:" + serviceIds.size());
        // Example: with ids {a, b}, removing a leaves {b} and returns true. Removing b empties the
        // set, closes the session and returns true. Removing c afterwards returns false but closes
        // again, since the set is still empty.
        if (serviceIds.isEmpty()) {
            try {
                ConnLog.info(LOG_TAG, "mServiceIDs is empty, time to end session.");
                ConnLog.info(LOG_TAG, "mSession:" + deviceSession);
                ended = true;
                if (deviceSession != null) {
                    deviceSession.closeSession();
                }
            } catch (SecurityKeyException e) {
                ConnLog.error(LOG_TAG, "endSession failed:" + e.toString());
            }
        }
        return remove;
    }


    public String getKeyAgreementParams() {
        if (deviceSession == null) {
            return null;
        }
        String queryAgreement = null;
        try {
            queryAgreement = deviceSession.queryAgreement();
        } catch (SecurityKeyException e) {
            ConnLog.error(LOG_TAG, "getKeyAgreementParams failed:" + e.toString());
        }
        return queryAgreement;
    }

    public String getRemoteNodeId() {
        return remoteNodeId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isSessionReady() {
        if (deviceSession == null) {
            return false;
        }
        return deviceSession.isReady();
    }

    public boolean isSessionUsable() {
        if (deviceSession == null) {
            return false;
        }
        boolean sessionUsable = false;
        try {
            // Probes the session by encrypting the one-character string "t" and discards the
            // output. The session counts as usable only if that succeeds and isReady is also true.
            deviceSession.encryptToBase64("t");
            sessionUsable = true;
            ConnLog.info(LOG_TAG, "encrypt temp data success.");
        } catch (SecurityKeyException e) {
            ConnLog.error(LOG_TAG, "encrypt temp data error:" + e.toString());
        }
        return deviceSession.isReady() && sessionUsable;
    }

    public boolean isEnded() {
        return ended;
    }
}
