/*
 * Packs requests for a native key service into byte buffers, sends them through one
 * SecurityKeyProxy call, and unpacks replies into CommandResult. Each public operation builds a
 * payload, either raw bytes, a JSON object stamped with the current time in milliseconds, or a
 * length-prefixed binary record, and passes it to invokeCommand with a command id. The id,
 * response size and payload length go into a big-endian header. Most operations turn a non-success
 * status into SecurityKeyException. queryInfo and getSessionInfo return the raw result for the
 * caller to check. One process-wide instance is created by getInstance and read by peekInstance.
 */
package com.vivo.seckeysdk.node.command;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.seckeysdk.platform.utils.RawResponse;
import com.vivo.seckeysdk.platform.utils.SecurityKeyProxy;
import com.vivo.seckeysdk.utils.HexEncoder;
import com.vivo.seckeysdk.utils.Logger;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Commander which invoked native call and return result
 */
public class NativeCommander {
    /**
     * Set at most once, by getInstance with a non-null context.
     */
    private static NativeCommander INSTANCE;

    private final SecurityKeyProxy proxy;

    private NativeCommander(Context context) {
        proxy = new SecurityKeyProxy();
        proxy.init(context, null);
    }

    /**
     * Invoked by all native interfaces
     *
     * @param id      command id for native call
     * @param payload input data from NativeCommander
     * @param rspSize max length for result data
     * @return signal to identify call status and returned data
     */
    private CommandResult invokeCommand(int id, byte[] payload, int rspSize) {
        // Request layout: int id, int response size, int payload length, then the payload. The
        // whole array, including the zeroed tail, is handed to the proxy, so capacity must cover
        // the 12-byte header plus the payload.
        ByteBuffer buffer = ByteBuffer.allocate(32 + rspSize);

        buffer.putInt(id);
        buffer.putInt(rspSize);
        buffer.putInt(payload.length);
        buffer.put(payload);
        byte[] result = buffer.array();
        CommandResult cr = new CommandResult(proxy.invoke(-1, result));
        Logger.debug("SK_DL_PW", "invoke cmd " + id + " end with " + cr
                .status + "--" + cr.value);
        return cr;
    }

    /**
     * invoke command with default rsp size
     */
    private CommandResult invokeCommand(int id, byte[] payload) {
        // Example: a 100-byte payload gives rspSize 4096+128=4224 and a 4256-byte request; a
        // 5000-byte payload gives 5128 and 5160.
        int maxHintSize = Math.max(4096, payload.length);
        return invokeCommand(id, payload, maxHintSize + 128);
    }

    /**
     * Returns null until getInstance has succeeded once.
     */
    public static synchronized NativeCommander peekInstance() {
        return INSTANCE;
    }

    public static synchronized NativeCommander getInstance(Context context) {
        if (INSTANCE == null) {
            // With no instance yet and a null context, this logs and returns null; once created,
            // the context argument is ignored.
            if (context == null) {
                Logger.error("SK_DL_PW", "input null context");
            } else INSTANCE = new NativeCommander(context);
        }

        return INSTANCE;
    }

    /**
     * URL-safe alphabet with no padding or line breaks; base64Decode must use the same flags to
     * read this back.
     */
    public static String base64Encode(byte[] input) {
        return Base64.encodeToString(input, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Returns lowercase-or-upper hex as HexEncoder produces; any exception while digesting is
     * printed and the method falls back to an empty string.
     */
    public static String sha256Hex(byte[] input) {
        final MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(input);
            return HexEncoder.encode(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static byte[] base64Decode(String input) {
        return Base64.decode(input, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Returns null for null or empty input and wraps a JSON parse error in SecurityKeyException.
     */
    public static String hashJsonValues(String jsonValues) throws SecurityKeyException {
        if (TextUtils.isEmpty(jsonValues)) return null;

        JSONObject globalParams;
        List<String> fields = new ArrayList<>();
        StringBuilder finalBuilder = new StringBuilder();

        try {
            globalParams = new JSONObject(jsonValues);
            Iterator<String> keys = globalParams.keys();
            while (keys.hasNext()) {
                fields.add(keys.next());
            }

            // Sorting the top-level keys makes the hash independent of field order in the input.
            Collections.sort(fields);

            for (String key : fields) {
                // Values are joined with no separator, and nested objects contribute their JSON
                // text. Example: {"b":"2","a":"1"} hashes the string "12".
                finalBuilder.append(globalParams.get(key));
            }

            return sha256HexOfString(finalBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new SecurityKeyException(e);
        }
    }

    public static String sha256HexOfString(String input) {
        return sha256Hex(input.getBytes());
    }

    public CommandResult queryInfo(String id) {
        // Sends the account id bytes directly, with no JSON wrapping.
        return invokeCommand(4112, id.getBytes());
    }

    public CommandResult requestKeyAgreement(String accountId, String targetNodeId, String raParams) throws SecurityKeyException {
        JSONObject jsonObject = new JSONObject();
        try {
            // raParams must parse as a JSON object; otherwise SecurityKeyException is thrown and
            // no command is sent.
            JSONObject raParamsObj = new JSONObject(raParams);
            jsonObject.put("accountID", accountId);
            jsonObject.put("targetNodeID", targetNodeId);
            jsonObject.put("kaParams", raParamsObj);
            jsonObject.put("time", Long.toString(System.currentTimeMillis()));
        } catch (JSONException e) {
            Logger.info("SK_DL_PW", "input error: " + e.toString());
            throw new SecurityKeyException(e);
        }

        return invokeCommand(4130, jsonObject.toString().getBytes());
    }

    public String generateCsr(String id, String globalParams) throws SecurityKeyException {
        String csrResult;

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("accountID", id);
            // The hashed account info is stored as a plain string field; a JSONException while
            // building the object is only printed.
            jsonObject.put("accountInfo", globalParams);
            jsonObject.put("time", Long.toString(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CommandResult res = invokeCommand(4113, jsonObject.toString().getBytes());
        if (res.status != CommandResult.STATUS_SUCCESS) {
            Logger.error("SK_DL_PW", "invoke cmd error: " + res.status);
            throw new SecurityKeyException("invoke cmd error", res.status);
        }

        csrResult = new String(res.payload);

        return csrResult;
    }

    public byte[] encrypt(String id, String targetID, byte[] clearInfo) throws SecurityKeyException {
        // Request record: int version 0, then length-prefixed id, target id and plaintext. The 128
        // extra bytes are the room for the ids and the four length ints.
        ByteBuffer buffer = ByteBuffer.allocate(128 + clearInfo.length);
        buffer.putInt(0);    //codeVersion = 0
        buffer.putInt(id.getBytes().length);
        buffer.put(id.getBytes());
        buffer.putInt(targetID.getBytes().length);
        buffer.put(targetID.getBytes());
        buffer.putInt(clearInfo.length);
        buffer.put(clearInfo);

        // call command
        CommandResult cr = invokeCommand(4131, buffer.array());
        if (cr.status != CommandResult.STATUS_SUCCESS) {
            Logger.error("SK_DL_PW", "encrypt error: " + cr.status);
            throw new SecurityKeyException("encrypt error", cr.status);
        }

        //generate crc32 for data
        CRC32 crc32 = new CRC32();
        crc32.update(cr.payload);
        long crc = crc32.getValue();
        // Reuses the request buffer for the output package: int version 0, long CRC32 of the
        // ciphertext, int ciphertext length, ciphertext. This is a 16-byte header, which decrypt
        // checks.
        buffer.clear();
        buffer.putInt(0); //pack version
        buffer.putLong(crc); //add crc
        buffer.putInt(cr.payload.length); //the length for cipherData
        buffer.put(cr.payload);

        // Trims to the bytes written. Example: 48 bytes of ciphertext give a 64-byte result.
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    public int importCert(String accountId, String certResp) throws SecurityKeyException {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject jsonObject1 = new JSONObject(certResp);
            // A missing or non-integer "code" raises JSONException and becomes error 103.
            int code = jsonObject1.getInt("code");

            // A non-zero code is returned to the caller without any native call.
            if (code == 0) {
                jsonObject.put("accountID", accountId);
                jsonObject.put("certResp", jsonObject1);
                jsonObject.put("time", Long.toString(System.currentTimeMillis()));
            } else {
                Logger.error("SK_DL_PW", "csr resp code:" + code);
                return code;
            }
        } catch (JSONException e) {
            Logger.error("SK_DL_PW", "please input json, error:" + e.toString());
            throw new SecurityKeyException("json error, please check input", e, 103);
        }

        CommandResult res = invokeCommand(4114, jsonObject.toString().getBytes());
        if (res.status != CommandResult.STATUS_SUCCESS) {
            Logger.error("SK_DL_PW", "importCert invoke cmd error: " + res.status);
            throw new SecurityKeyException("importCert invoke cmd error", res.status);
        }

        // Non-success has already thrown, so this is always STATUS_SUCCESS (0) here.
        return res.status;
    }

    public boolean clearNode(String accountId) throws SecurityKeyException {
        // Returns true on every normal return; failure is reported only by the exception.
        CommandResult res = invokeCommand(4115, accountId.getBytes());
        if (res.status != CommandResult.STATUS_SUCCESS) {
            Logger.error("SK_DL_PW", "clearNode invoke cmd error: " + res.status);
            throw new SecurityKeyException("clearNode invoke cmd error", res.status);
        }

        return res.status == CommandResult.STATUS_SUCCESS;
    }

    public byte[] decrypt(String id, String targetID, byte[] cipherData) throws SecurityKeyException {
        // Input shorter than 16 bytes fails inside ByteBuffer with BufferUnderflowException before
        // any check below.
        ByteBuffer buffer = ByteBuffer.wrap(cipherData);

        //codeVersion = 0, as raw data
        int codeVersion = buffer.getInt();
        if (codeVersion != 0) {
            Logger.error("SK_DL_PW", "not supported coding version: " + codeVersion);
            throw new SecurityKeyException("not supported coding version: " + codeVersion, 181);
        }

        //check crc for cipher data
        long clientCrc = buffer.getLong();
        int serverCipherDataLength = buffer.getInt();
        // The declared length must match the header exactly. Example: a 64-byte package must
        // declare 48.
        if (serverCipherDataLength + 16 != cipherData.length) {
            Logger.error("SK_DL_PW", "cipher data length error" + (serverCipherDataLength + 16) + "--" + cipherData.length);
            throw new SecurityKeyException("cipher data length error", 181);
        }
        CRC32 crc32 = new CRC32();
        // The CRC covers only the bytes after the 16-byte header, the same range encrypt hashed.
        crc32.update(cipherData, 16, serverCipherDataLength);
        long serverCrc = crc32.getValue();
        if (serverCrc != clientCrc) {
            Logger.error("SK_DL_PW", "crc check failed, cipher data might corrupted");
            throw new SecurityKeyException("crc check failed, cipher data might corrupted", 181);
        }

        //add header info
        ByteBuffer buffer1 = ByteBuffer.allocate(cipherData.length + 128);
        // Rebuilds the request in the same length-prefixed layout as encrypt, with the ciphertext
        // in place of the plaintext.
        buffer1.putInt(0);    //codeVersion = 0
        buffer1.putInt(id.getBytes().length);
        buffer1.put(id.getBytes());
        buffer1.putInt(targetID.getBytes().length);
        buffer1.put(targetID.getBytes());
        buffer1.putInt(serverCipherDataLength);
        buffer1.put(cipherData, 16, serverCipherDataLength);

        //invoke cmd for decrypt
        CommandResult res = invokeCommand(4132, buffer1.array());
        if (res.status != CommandResult.STATUS_SUCCESS) {
            Logger.error("SK_DL_PW", "decrypt error: " + res.status);
            throw new SecurityKeyException("decrypt error", res.status);
        }

        return res.payload;
    }

    public CommandResult getSessionInfo(String accountId, String targetID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountID", accountId);
            jsonObject.put("targetNodeID", targetID);
            jsonObject.put("time", Long.toString(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Does not throw on a failed command; SecureSession.syncInfo checks the status itself.
        return invokeCommand(4128, jsonObject.toString().getBytes());
    }

    public String getAgreementInfo(String accountId, String targetNodeId) throws SecurityKeyException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountID", accountId);
            jsonObject.put("targetNodeID", targetNodeId);
            jsonObject.put("time", Long.toString(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns the reply payload as text and throws with the native status on failure.
        CommandResult res = invokeCommand(4129, jsonObject.toString().getBytes());
        if (res.status != CommandResult.STATUS_SUCCESS) {
            Logger.error("SK_DL_PW", "invoke cmd error: " + res.status);
            throw new SecurityKeyException("invoke cmd error", res.status);
        }

        return new String(res.payload);
    }

    public int closeSession(String accountId, String targetNodeId) throws SecurityKeyException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountID", accountId);
            jsonObject.put("targetNodeID", targetNodeId);
            jsonObject.put("time", Long.toString(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns 0 on every normal return, since any other status throws.
        CommandResult res = invokeCommand(4133, jsonObject.toString().getBytes());
        if (res.status != CommandResult.STATUS_SUCCESS) {
            Logger.error("SK_DL_PW", "invoke cmd error: " + res.status);
            throw new SecurityKeyException("invoke cmd error", res.status);
        }

        return res.status;
    }

    /**
     * Result for invoked native cmd
     */
    public static class CommandResult {
        public static final int STATUS_SUCCESS = 0;

        /**
         * payload, status and value are final and set once from the proxy response.
         */
        public final byte[] payload;
        public final int status;
        public final int value;

        CommandResult(RawResponse raw) {
            status = raw.status;
            // On failure value is -1 and payload is empty, so callers can read payload.length
            // without a null check.
            if (status != STATUS_SUCCESS) {
                value = -1;
                payload = new byte[0];
            } else {
                ByteBuffer info = ByteBuffer.wrap(raw.data);
                // Success reply layout: int value, int maximum payload size (skipped), int valid
                // payload size, then that many payload bytes.
                value = info.getInt();

                // skip the max payload size
                info.getInt();
                int payloadValidSize = info.getInt();
                payload = new byte[payloadValidSize];
                info.get(payload, 0, payloadValidSize);
            }
        }
    }

}
