/*
 * Stand-in for the vendor SecurityKey proxy (the device's key service behind the SecurityKey SDK; not
 * served). It runs the commands NativeCommander sends with the JDK's crypto, keeping the keys of this
 * process in memory:
 *  - each account id is a node with an EC P-256 key pair, made by the CSR command; the node is ready
 *    (state 0, node id = hash of its public key) once a certificate reply with code 0 is imported;
 *  - a session with a target node has an ephemeral EC key pair; its agreement info carries that key
 *    signed with the node key, and key agreement (ECDH of both ephemeral keys, SHA-256) gives both
 *    sides the same AES-256 key and session id;
 *  - encrypt/decrypt use AES-GCM under the session key.
 * Request: int command, int reply size, int length, payload. Reply data: int value, int reply size,
 * int length, payload. Status 0 is success.
 */
package com.vivo.seckeysdk.platform.utils;

import android.content.Context;

import com.vivo.seckeysdk.utils.HexEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityKeyProxy {
    public static final int CMD_QUERY_INFO = 4112;
    public static final int CMD_GENERATE_CSR = 4113;
    public static final int CMD_IMPORT_CERT = 4114;
    public static final int CMD_CLEAR_NODE = 4115;
    public static final int CMD_SESSION_INFO = 4128;
    public static final int CMD_AGREEMENT_INFO = 4129;
    public static final int CMD_KEY_AGREEMENT = 4130;
    public static final int CMD_ENCRYPT = 4131;
    public static final int CMD_DECRYPT = 4132;
    public static final int CMD_CLOSE_SESSION = 4133;

    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_BAD_INPUT = 103;
    public static final int STATUS_NOT_READY = -353;
    public static final int STATUS_SESSION_FAILED = -354;

    private static final int NODE_READY = 0;
    private static final int NODE_PENDING = 1;
    private static final int SESSION_READY = 0;
    private static final int SESSION_NOT_READY = -1;

    /** The key service is one per device: every proxy of the process sees the same nodes. */
    private static final Map<String, Node> NODES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static class Node {
        KeyPair keyPair;
        String nodeId;
        boolean certified;
        final Map<String, Session> sessions = new HashMap<>();
    }

    private static class Session {
        KeyPair ephemeral;
        SecretKeySpec key;
        String sessionId;
    }

    private static class Reply {
        final int status;
        final int value;
        final byte[] payload;

        Reply(int status, int value, byte[] payload) {
            this.status = status;
            this.value = value;
            this.payload = payload;
        }
    }

    public void init(Context context, Object options) {
    }

    public RawResponse invoke(int type, byte[] request) {
        ByteBuffer in = ByteBuffer.wrap(request);
        int command = in.getInt();
        int replySize = in.getInt();
        byte[] payload = new byte[in.getInt()];
        in.get(payload);
        Reply reply;
        synchronized (NODES) {
            try {
                reply = run(command, payload);
            } catch (JSONException | RuntimeException e) {
                reply = new Reply(STATUS_BAD_INPUT, -1, null);
            } catch (GeneralSecurityException e) {
                reply = new Reply(STATUS_ERROR, -1, null);
            }
        }
        if (reply.status != STATUS_OK) {
            return new RawResponse(reply.status, null);
        }
        byte[] body = reply.payload == null ? new byte[0] : reply.payload;
        ByteBuffer out = ByteBuffer.allocate(12 + body.length);
        out.putInt(reply.value).putInt(replySize).putInt(body.length).put(body);
        return new RawResponse(STATUS_OK, out.array());
    }

    private Reply run(int command, byte[] payload) throws JSONException, GeneralSecurityException {
        switch (command) {
            case CMD_QUERY_INFO: {
                Node node = NODES.get(new String(payload, StandardCharsets.UTF_8));
                if (node == null || !node.certified) {
                    return ok(NODE_PENDING, null);
                }
                return ok(NODE_READY, node.nodeId);
            }
            case CMD_GENERATE_CSR: {
                JSONObject req = new JSONObject(utf8(payload));
                String accountId = req.getString("accountID");
                Node node = NODES.get(accountId);
                if (node == null) {
                    node = new Node();
                    node.keyPair = newKeyPair();
                    node.nodeId = HexEncoder.encode(sha256(node.keyPair.getPublic().getEncoded())).substring(0, 32);
                    NODES.put(accountId, node);
                }
                String publicKey = b64(node.keyPair.getPublic().getEncoded());
                String accountInfo = req.optString("accountInfo");
                JSONObject csr = new JSONObject();
                csr.put("accountID", accountId);
                csr.put("nodeID", node.nodeId);
                csr.put("publicKey", publicKey);
                csr.put("accountInfoHash", accountInfo);
                csr.put("signature", b64(sign(node.keyPair, (accountId + accountInfo + publicKey).getBytes(StandardCharsets.UTF_8))));
                return ok(0, csr.toString());
            }
            case CMD_IMPORT_CERT: {
                JSONObject req = new JSONObject(utf8(payload));
                Node node = NODES.get(req.getString("accountID"));
                if (node == null || req.getJSONObject("certResp").getInt("code") != 0) {
                    return fail(STATUS_ERROR);
                }
                node.certified = true;
                return ok(0, null);
            }
            case CMD_CLEAR_NODE:
                NODES.remove(new String(payload, StandardCharsets.UTF_8));
                return ok(0, null);
            case CMD_SESSION_INFO: {
                JSONObject req = new JSONObject(utf8(payload));
                Session session = findSession(req);
                if (session == null || session.key == null) {
                    return ok(SESSION_NOT_READY, null);
                }
                return ok(SESSION_READY, session.sessionId);
            }
            case CMD_AGREEMENT_INFO: {
                JSONObject req = new JSONObject(utf8(payload));
                Node node = readyNode(req.getString("accountID"));
                if (node == null) {
                    return fail(STATUS_NOT_READY);
                }
                Session session = openSession(node, req.getString("targetNodeID"));
                byte[] ephemeral = session.ephemeral.getPublic().getEncoded();
                JSONObject info = new JSONObject();
                info.put("nodeID", node.nodeId);
                info.put("publicKey", b64(node.keyPair.getPublic().getEncoded()));
                info.put("ephemeralKey", b64(ephemeral));
                info.put("signature", b64(sign(node.keyPair, ephemeral)));
                return ok(0, info.toString());
            }
            case CMD_KEY_AGREEMENT: {
                JSONObject req = new JSONObject(utf8(payload));
                Node node = readyNode(req.getString("accountID"));
                if (node == null) {
                    return fail(STATUS_NOT_READY);
                }
                JSONObject peer = req.getJSONObject("kaParams");
                PublicKey peerKey = publicKey(Base64.getDecoder().decode(peer.getString("publicKey")));
                byte[] peerEphemeral = Base64.getDecoder().decode(peer.getString("ephemeralKey"));
                Signature verifier = Signature.getInstance("SHA256withECDSA");
                verifier.initVerify(peerKey);
                verifier.update(peerEphemeral);
                if (!verifier.verify(Base64.getDecoder().decode(peer.getString("signature")))) {
                    return fail(STATUS_SESSION_FAILED);
                }
                Session session = openSession(node, req.getString("targetNodeID"));
                KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
                agreement.init(session.ephemeral.getPrivate());
                agreement.doPhase(publicKey(peerEphemeral), true);
                byte[] secret = sha256(agreement.generateSecret());
                session.key = new SecretKeySpec(secret, "AES");
                session.sessionId = HexEncoder.encode(sha256(secret)).substring(0, 32);
                return ok(0, session.sessionId);
            }
            case CMD_ENCRYPT:
            case CMD_DECRYPT: {
                ByteBuffer in = ByteBuffer.wrap(payload);
                in.getInt();
                String accountId = readString(in);
                String target = readString(in);
                byte[] data = new byte[in.getInt()];
                in.get(data);
                Node node = readyNode(accountId);
                Session session = node == null ? null : node.sessions.get(target);
                if (session == null || session.key == null) {
                    return fail(STATUS_NOT_READY);
                }
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                if (command == CMD_ENCRYPT) {
                    byte[] iv = new byte[12];
                    RANDOM.nextBytes(iv);
                    cipher.init(Cipher.ENCRYPT_MODE, session.key, new GCMParameterSpec(128, iv));
                    byte[] sealed = cipher.doFinal(data);
                    return new Reply(STATUS_OK, 0, ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array());
                }
                if (data.length < 12 + 16) {
                    return fail(STATUS_SESSION_FAILED);
                }
                cipher.init(Cipher.DECRYPT_MODE, session.key, new GCMParameterSpec(128, data, 0, 12));
                try {
                    return new Reply(STATUS_OK, 0, cipher.doFinal(data, 12, data.length - 12));
                } catch (AEADBadTagException e) {
                    return fail(STATUS_SESSION_FAILED);
                }
            }
            case CMD_CLOSE_SESSION: {
                JSONObject req = new JSONObject(utf8(payload));
                Node node = NODES.get(req.getString("accountID"));
                if (node != null) {
                    node.sessions.remove(req.getString("targetNodeID"));
                }
                return ok(0, null);
            }
            default:
                return fail(STATUS_ERROR);
        }
    }

    private static Node readyNode(String accountId) {
        Node node = NODES.get(accountId);
        return node != null && node.certified ? node : null;
    }

    private static Session findSession(JSONObject req) throws JSONException {
        Node node = readyNode(req.getString("accountID"));
        return node == null ? null : node.sessions.get(req.getString("targetNodeID"));
    }

    private static Session openSession(Node node, String target) throws GeneralSecurityException {
        Session session = node.sessions.get(target);
        if (session == null) {
            session = new Session();
            session.ephemeral = newKeyPair();
            node.sessions.put(target, session);
        }
        return session;
    }

    private static KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
        return generator.generateKeyPair();
    }

    private static PublicKey publicKey(byte[] encoded) throws GeneralSecurityException {
        return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(encoded));
    }

    private static byte[] sign(KeyPair keyPair, byte[] data) throws GeneralSecurityException {
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(keyPair.getPrivate());
        signer.update(data);
        return signer.sign();
    }

    static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static String readString(ByteBuffer in) {
        byte[] b = new byte[in.getInt()];
        in.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static Reply ok(int value, String payload) {
        return new Reply(STATUS_OK, value, payload == null ? null : payload.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply fail(int status) {
        return new Reply(status, -1, null);
    }
}
