/*
 * Mirrors one channel between this node's account and a target node, keeping the native layer's
 * view of it in sessionId and state. The constructor and syncInfo pull that state through
 * NativeCommander. encrypt and decrypt run only while state is STATE_SESSION_READY. doKeyAgreement
 * moves the session to ready, closeSession moves it to STATE_AGREED, and SecureNode calls reset
 * after clearing the node. The class has no locking of its own, and it reaches the commander
 * through peekInstance, which returns null until NativeCommander.getInstance has created it.
 */
package com.vivo.seckeysdk.node;

import com.vivo.seckeysdk.node.command.NativeCommander;
import com.vivo.seckeysdk.utils.Logger;
import com.vivo.seckeysdk.utils.SecurityKeyException;

public class SecureSession {
    private final String TAG = "SK_DL_Session";

    public static final int STATE_NOT_READY = -1;
    public static final int STATE_SESSION_READY = 0;
    public static final int STATE_AGREED = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_CLOSED = -2;

    private final String accountId;
    private final String nodeId;
    private final String targetNodeId;
    private String sessionId;
    private int state;

    /**
     * SecureNode.getSession creates one session per target id; nodeId is copied here once, so a
     * later node resync does not change it.
     */
    SecureSession(SecureNode node, String targetNodeId) {
        accountId = node.getAccountId();
        nodeId = node.getNodeId();
        this.targetNodeId = targetNodeId;

        syncInfo();
    }

    /**
     * Expects the 16-byte-header package built by NativeCommander.encrypt. Error -354 sets
     * STATE_FAILED, so every later call fails with -353 until syncInfo or doKeyAgreement sets the
     * state again.
     */
    public byte[] decrypt(byte[] cipherData) throws SecurityKeyException {
        if (!isReady()) {
            throw new SecurityKeyException("not ready for SC", -353);
        }

        try {
            return NativeCommander.peekInstance().decrypt(accountId, targetNodeId, cipherData);
        } catch (SecurityKeyException exception) {
            //this session is failed
            if (exception.getErrorCode() == -354) {
                state = STATE_FAILED;
            }
            throw exception;
        }
    }

    /**
     * A native -354 is handled the same way as in decrypt; other error codes leave state
     * unchanged.
     */
    public byte[] encrypt(byte[] plainData) throws SecurityKeyException {
        if (!isReady()) {
            throw new SecurityKeyException("not ready for SC", -353);
        }

        try {
            return NativeCommander.peekInstance().encrypt(accountId, targetNodeId, plainData);
        } catch (SecurityKeyException exception) {
            //this session is failed
            if (exception.getErrorCode() == -354) {
                state = STATE_FAILED;
            }
            throw exception;
        }
    }

    /**
     * Uses the URL-safe, unpadded Base64 flags of NativeCommander and decodes plaintext bytes with
     * the platform default charset.
     */
    public String decryptFromBase64(String base64Cipher) throws SecurityKeyException {
        byte[] cipher = NativeCommander.base64Decode(base64Cipher);
        byte[] p = decrypt(cipher);
        return new String(p);
    }

    public String encryptToBase64(String plainText) throws SecurityKeyException {
        // Uses the platform default charset, matching decryptFromBase64.
        byte[] clearText = plainText.getBytes();
        byte[] cipherText = encrypt(clearText);
        return NativeCommander.base64Encode(cipherText);
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getState() {
        return state;
    }

    public boolean isReady() {
        return state == STATE_SESSION_READY;
    }

    /**
     * Clears both fields first, so a failed native query leaves STATE_NOT_READY with a null id. On
     * success the native value is stored as is, and the id is kept only when that value is ready
     * and the payload is non-empty.
     */
    void syncInfo() {
        sessionId = null;
        state = STATE_NOT_READY;

        NativeCommander.CommandResult cr = NativeCommander.peekInstance().getSessionInfo(accountId, targetNodeId);
        Logger.info(TAG, "syncInfo " + cr.payload.length + "-" + cr.value + "-" + cr.status);
        if (cr.status == NativeCommander.CommandResult.STATUS_SUCCESS) {
            state = cr.value;
            if (state == STATE_SESSION_READY && cr.payload.length != 0) {
                sessionId = new String(cr.payload);
                Logger.info(TAG, "sID: " + sessionId);
            }
        }
    }

    /**
     * Local only: no native call is made, and STATE_CLOSED (-2) makes isReady false.
     */
    void reset() {
        sessionId = null;
        state = STATE_CLOSED;
    }

    @Override
    public String toString() {
        return "{acID:" + accountId + ", state:" + state + ", sessionID:" + sessionId + ", mNodeID:"
                + nodeId + ", targetNodeID:" + targetNodeId + "}";
    }

    /**
     * Make key-agreement with the target node
     *
     * @param raParams json string for params of key-agreement
     */
    public Boolean doKeyAgreement(String raParams) throws SecurityKeyException {
        boolean ret;
        NativeCommander.CommandResult cr = NativeCommander.peekInstance().requestKeyAgreement(accountId, targetNodeId, raParams);

        // A failed command throws with the native status as the error code and leaves state
        // untouched.
        if (cr.status != NativeCommander.CommandResult.STATUS_SUCCESS) {
            Logger.error(TAG, "doKeyAgreement error: " + cr.status);
            throw new SecurityKeyException("doKeyAgreement invoke cmd error", cr.status);
        }

        // A successful reply with an empty payload still returns true but keeps the previous id
        // and state.
        if (cr.payload.length > 0) {
            sessionId = new String(cr.payload);
            state = STATE_SESSION_READY;
            Logger.info(TAG, "doKeyAgreement: " + sessionId);
        }

        ret = true;

        return ret;
    }

    /**
     * Query the key-agreement info with the target node
     *
     * @return key-agreement info returned by the native layer
     */
    public String queryAgreement() throws SecurityKeyException {
        // Returns the native payload decoded as a string; a failed command throws.
        return NativeCommander.peekInstance().getAgreementInfo(accountId, targetNodeId);
    }

    /**
     * Close current session between self and target node.
     * On success the session id is released.
     *
     * @throws SecurityKeyException
     */
    public void closeSession() throws SecurityKeyException {
        int ret = NativeCommander.peekInstance().closeSession(accountId, targetNodeId);
        // NativeCommander.closeSession throws on any non-zero status, so this branch runs on every
        // normal return; STATE_AGREED makes isReady false.
        if (ret == 0) {
            sessionId = null;
            state = STATE_AGREED;
        }
    }

}
