package com.vivo.seckeysdk.node;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.seckeysdk.node.command.NativeCommander;
import com.vivo.seckeysdk.utils.Logger;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is one node per account id, holding the sessions opened from it keyed by target node id.
 * State and node id copy what the native layer last reported to syncInfo.
 */
public class SecureNode {
    private static String TAG = "SK_DL_Node";

    /**
     * STATE_UNSYNCED is set locally before each native query and stays if the query fails; the
     * other values arrive as the native value.
     */
    public static final int STATE_UNSYNCED = -1;
    public static final int STATE_READY = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_ERROR = 2;

    /**
     * cache SecureNode instance by key account id
     */
    private final static Map<String, SecureNode> INSTANCES = new LinkedHashMap<>();

    private final Context context;
    private final String accountId;
    private String nodeId;
    private final Map<String, SecureSession> sessions = new LinkedHashMap<>();
    private int state;

    private SecureNode(Context context, String accountId) {
        this.context = context;
        this.accountId = accountId;

        // syncInfo is the only place here that calls NativeCommander.getInstance with a context,
        // so building a node is what creates the shared commander every peekInstance call depends
        // on.
        syncInfo();
    }

    /**
     * get SecureNode instance by account id
     *
     * @param accountId unique identifier for this node
     */
    public synchronized static SecureNode getInstance(Context context, String accountId) {
        // The context is used only when an account is first seen; later calls with another context
        // get the cached node.
        if (!INSTANCES.containsKey(accountId)) {
            SecureNode ins = new SecureNode(context, accountId);
            INSTANCES.put(accountId, ins);
        }

        return INSTANCES.get(accountId);
    }

    /**
     * Wrap account info to a standard format for CSR
     *
     * @param accountInfo json string of account info
     * @return json string of input csr param
     * @throws SecurityKeyException
     */
    public String getCsrParams(String accountInfo) throws SecurityKeyException {
        if (TextUtils.isEmpty(accountInfo))
            throw new SecurityKeyException(-1);

        // Parsing first reports malformed input as error 103 and keeps the object for embedding
        // below.
        JSONObject accountInfoObj = null;
        try {
            accountInfoObj = new JSONObject(accountInfo);
        } catch (JSONException e) {
            Logger.error(TAG, "getCsrParams input error " + e.toString());

            throw new SecurityKeyException("json error, please check input", e, 103);
        }

        try {
            // The native CSR receives only the SHA-256 of the sorted values. The full account info
            // is then attached under "accountInfo", indented by 2.
            String csrParams = NativeCommander.peekInstance()
                    .generateCsr(accountId, NativeCommander.hashJsonValues(accountInfo));
            JSONObject jsonObject = new JSONObject(csrParams);
            jsonObject.put("accountInfo", accountInfoObj);
            return jsonObject.toString(2);
        } catch (JSONException e) {
            Logger.error(TAG, "getCsrParams error " + e.toString());
            throw new SecurityKeyException("json error", e, 188);
        }
    }

    /**
     * Clear current node and all sessions related with it
     */
    public synchronized boolean clearNode() throws SecurityKeyException {
        // NativeCommander.clearNode throws on any native failure, so ret is true whenever this
        // line completes.
        boolean ret = NativeCommander.peekInstance().clearNode(accountId);
        if (ret) { //clear sessions too
            Logger.info(TAG, "clear sessions after clear node");
            // Sessions are marked closed before being dropped, so callers still holding one see it
            // closed.
            for (SecureSession session : sessions.values()) {
                session.reset();
            }

            sessions.clear();
        }

        //refresh current instance info
        syncInfo();
        return ret;
    }

    /**
     * Retrieve corresponding session by target node id
     *
     * @param targetNodeId unique identifier for target node to retrieve session
     * @throws SecurityKeyException
     */
    public synchronized SecureSession getSession(String targetNodeId) throws SecurityKeyException {
        // An empty target yields null, not an exception.
        if (TextUtils.isEmpty(targetNodeId)) return null;

        if (!isReady()) {
            Logger.info(TAG, "is not ready");
            throw new SecurityKeyException("is not ready", -1);
        }

        SecureSession session = sessions.get(targetNodeId);
        if (session == null) {
            session = new SecureSession(this, targetNodeId);
            sessions.put(targetNodeId, session);
        }

        return session;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getNodeId() {
        return nodeId;
    }

    /**
     * Save certification which generated from server
     *
     * @param certResp response of certification
     * @return situation of whether certification is saved successfully or not
     * @throws SecurityKeyException
     */
    public boolean importCert(String certResp) throws SecurityKeyException {
        if (TextUtils.isEmpty(certResp)) throw new SecurityKeyException(-1);

        boolean ret;
        ret = NativeCommander.peekInstance().importCert(accountId, certResp) == 0;

        // Only a successful import refreshes state; a rejected response code returns false and
        // leaves the node unchanged.
        if (ret) syncInfo();

        return ret;
    }

    public int getState() {
        return state;
    }

    public boolean isReady() {
        return state == STATE_READY;
    }

    public synchronized void syncInfo() {
        // These are cleared first so a failed query leaves no stale node id or ready state.
        nodeId = null;
        state = STATE_UNSYNCED;

        NativeCommander.CommandResult cr = NativeCommander.getInstance(context).queryInfo(accountId);
        Logger.info(TAG, "syncInfo " + cr.payload.length + "-" + cr.value + "-" + cr.status);
        if (cr.status == NativeCommander.CommandResult.STATUS_SUCCESS) {
            state = cr.value;
            // A node id is kept only for a ready node with a non-empty payload.
            if (state == STATE_READY && cr.payload.length > 0) {
                nodeId = new String(cr.payload);
            }

            // Sessions are refreshed only when the node query itself succeeded.
            for (SecureSession session : sessions.values()) {
                session.syncInfo();
            }
        }
    }

    @Override
    public String toString() {
        return "{id=" + accountId + ", state=" + state + ", nodeID=" + nodeId + "}";
    }

}
