/*
 * Keeps one device-level secure node plus the cipher sessions built on it, one per remote node,
 * and gets the node a certificate when it is not ready. getNodeReadyObservable is the entry point.
 * If the node's state is 0 it completes at once; otherwise requestCert asks the node for CSR
 * params, posts them over HTTP through the app's request queue, imports the returned certificate
 * and then signals the emitter. Sessions live in a map keyed by remote node id.
 * getOrCreateCipherSession fills it, getSession and hasSession read it, and clearCipherSession and
 * clear end sessions and drop them; clear also clears the device node. Only one CSR round trip
 * runs at a time, guarded by an atomic flag.
 */
package com.vivo.connbase.cipher;

import com.vivo.obvezo.cipher.CipherExceptionManager;

import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import app.obvezo.ConnLog;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.connbase.App;
import com.vivo.connbase.wifi.utils.WifiUtils;
import com.vivo.seckeysdk.node.SecureNode;
import com.vivo.seckeysdk.node.SecureSession;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class CipherNode {
    private final static String LOG_TAG = "ObveZoCipherNodeTAG";
    /** Settings.Global key naming the certificate server's URL instead of the given one (this machine in tests). */
    public static final String CERT_URL_SETTING = "cipher_cert_url";

    /**
     * Sessions keyed by remote node id, at most one per key. The mutating methods are
     * synchronized, and the concurrent map also lets the unsynchronized hasSession read it.
     */
    private Map<String, CipherSession> nodeId2Sessions = new ConcurrentHashMap<>();
    private String nodeId;
    private SecureNode deviceNode;
    /**
     * True while a CSR round trip is in progress. requestCert sets it with compareAndSet and
     * resets it in each of its completion and error branches, so a later call can start again.
     */
    private AtomicBoolean csrRequesting = new AtomicBoolean(false);

    public CipherNode(String nodeId, SecureNode deviceNode) {
        this.nodeId = nodeId;
        this.deviceNode = deviceNode;
    }


    /**
     * Reports to the emitter once per call: onComplete after the certificate is imported,
     * otherwise onError. Most of the work happens later in the Volley callbacks, after this method
     * has returned.
     */
    private void requestCert(SecureNode secureNode, io.reactivex.rxjava3.core.CompletableEmitter emitter) {
        ConnLog.info(LOG_TAG, "requestForCert deviceNode:" + secureNode
                + ", emitter:" + emitter
                + ", isCsrRequesting:" + csrRequesting);
        // A second call while one is in flight fails its own emitter at once with
        // IllegalStateException; it does not queue behind the first.
        if (!csrRequesting.compareAndSet(false, true)) {
            ConnLog.warn(LOG_TAG, "csr is requesting, do nothing.");
            emitter.onError(new IllegalStateException("csr is requesting, do nothing."));
            return;
        }
        String certParams;
        String bizId;
        try {
            // When CipherExceptionManager's CSR-generation flag is on, this throw sends control
            // into the catch below. That catch also calls resetGeneCsrException, so the error path
            // can be exercised on purpose.
            if (CipherExceptionManager.getInstance().isGeneCsrEnabled()) {
                ConnLog.info(LOG_TAG, "GeneCsrExceptionOpened, throw an exception");
                throw new IllegalStateException("GeneCsrExceptionOpened, throw an exception");
            }
            bizId = nodeId;
            // The openid field is this node's own id, so bizId and nodeId hold the same value.
            JSONObject params = buildCsrParams(bizId);
            String paramsStr = params.toString();
            // the params carry the account token, so only their size is logged
            ConnLog.info(LOG_TAG, "generateCipherRequest params length:" + paramsStr.length());
            // The secure node turns the JSON params into CSR params. Its output must be JSON text,
            // because toJsonBody parses it next.
            certParams = secureNode.getCsrParams(paramsStr);
        } catch (Exception e) {
            ConnLog.error(LOG_TAG, "getCsrParams error:" + e.toString());
            // Any failure before the HTTP step, including a JSONException from buildCsrParams,
            // clears the flag and goes to the subscriber.
            CipherExceptionManager.getInstance().resetGeneCsrException();
            csrRequesting.set(false);
            emitter.onError(e);
            return;
        }
        JSONObject body = toJsonBody(certParams);
        // null means the CSR params were missing or not valid JSON. The flag is cleared so a retry
        // is possible.
        if (body == null) {
            csrRequesting.set(false);
            emitter.onError(new IllegalStateException("csr params are no json."));
            return;
        }
        // A Settings.Global value under CERT_URL_SETTING replaces the built-in URL. An empty or
        // missing value falls back to the default.
        String requestUrl = Settings.Global.getString(App.getInstance().getContentResolver(), CERT_URL_SETTING);
        if (TextUtils.isEmpty(requestUrl)) {
            requestUrl = "https://cipher.example/v1/connectionBase/ota";
        }
        // When the HTTP fault flag is on, the suffix "wrong" is appended to the URL, and the error
        // callback later calls resetCsrHttpRequestException.
        if (CipherExceptionManager.getInstance().isCsrHttpRequestEnabled()) {
            requestUrl = requestUrl + "wrong";
            ConnLog.info(LOG_TAG, "CsrHttpRequestExceptionOpened, use a wrong url");
        }
        ConnLog.info(LOG_TAG, "cipherUrl:" + requestUrl);
        ConnLog.info(LOG_TAG, "csr length:" + (certParams == null ? 0 : certParams.length()));
        // Method 1 is Volley's POST. The JSON body is sent as-is, and the two lambdas below are
        // the success and error listeners.
        JsonObjectRequest request = new JsonObjectRequest(1, requestUrl, body,
                obj -> {
                    ConnLog.info(LOG_TAG, "cert request success, jsonObj:" + obj);
                    // 导入证书
                    try {
                        if (CipherExceptionManager.getInstance().isImportCertEnabled()) {
                            ConnLog.info(LOG_TAG, "isImportCertExceptionOpened, throw an exception");
                            throw new IllegalStateException("isImportCertExceptionOpened, throw an exception");
                        }
                        // The whole response object goes to importCert as a string. The emitter
                        // completes only after the import, so subscribers see completion once the
                        // certificate is in the node.
                        ConnLog.info(LOG_TAG, "importRet:" + secureNode.importCert(obj.toString()));
                        csrRequesting.set(false);
                        emitter.onComplete();
                    } catch (Exception e) {
                        ConnLog.error(LOG_TAG, "importCert error:" + e.toString());
                        CipherExceptionManager.getInstance().resetImportCertException();
                        csrRequesting.set(false);
                        emitter.onError(e);
                    }
                },
                error -> {
                    // On a network or HTTP failure, the flag is cleared and the Volley error is
                    // passed on unchanged to the subscriber.
                    ConnLog.error(LOG_TAG, "cert request failed:" + error);
                    CipherExceptionManager.getInstance().resetCsrHttpRequestException();
                    csrRequesting.set(false);
                    emitter.onError(error);
                });
        // The request is enqueued on the app's shared queue, and nothing here waits for the
        // response.
        App.getInstance().getHub().add(request);
    }


    /**
     * Builds the CSR request fields: the bizId as openid, the account token, the Wi-Fi IP address
     * and the package name as fromDetail. imei is always "unknown". A JSONException from put
     * propagates to requestCert's catch.
     */
    private JSONObject buildCsrParams(String bizId) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("openid", bizId);
        body.put("vivotoken", BBKAccountManager.getInstance(App.getInstance()).getvivoToken());
        body.put("clientId", "YOUR_CLIENT_ID");
        body.put("clientIp", WifiUtils.getIpAddress(App.getInstance()));
        body.put("imei", "unknown");
        body.put("fromDetail", App.getInstance().getPackageName());
        return body;
    }



    // ------------------------------------------------------------------------
    // public methods
    // ------------------------------------------------------------------------
    public synchronized CipherSession getSession(String remoteNodeId) {
        // Returns null both for an empty id and for an id without a session. It never creates a
        // session.
        if (TextUtils.isEmpty(remoteNodeId)) {
            ConnLog.warn(LOG_TAG, "remoteNodeId is empty");
            return null;
        }

        return nodeId2Sessions.get(remoteNodeId);
    }

    public synchronized CipherSession getCipherSession(String serviceId, String deviceId, String remoteNodeId)
            throws SecurityKeyException {
		ConnLog.info(LOG_TAG, "getChiperSession serviceID:" + serviceId
                + ", deviceID:" + deviceId
                + ", remoteNodeId:" + remoteNodeId);
        // A fresh random UUID becomes the cipherId, but it only takes effect when no session
        // exists yet for remoteNodeId.
        String cipherId = UUID.randomUUID().toString();
        return getOrCreateCipherSession(serviceId, deviceId, remoteNodeId, cipherId);
    }

    public synchronized CipherSession getOrCreateCipherSession(String serviceId, String deviceId,
                                                                                 String remoteNodeId, String cipherId)
			throws SecurityKeyException {
		ConnLog.info(LOG_TAG, "getChiperSession SD:" + serviceId + ", DD:" + deviceId + ", "
				+ "remoteND:" + remoteNodeId	+ ", UD:" + cipherId);

		// For an existing session, only its SecureSession is refreshed from the device node. The
		// serviceId, deviceId and cipherId arguments are not applied to it.
		CipherSession session = nodeId2Sessions.get(remoteNodeId);
		if (session != null) {
			ConnLog.info(LOG_TAG, "already exist a DeviceSession, deviceSessionD:" + session.getCipherId());
			session.setDeviceSession(deviceNode.getSession(remoteNodeId));
		} else {
			ConnLog.info(LOG_TAG, "we will generate a new CipherSession...");
			// For a new session, the device node's session for remoteNodeId is wrapped, and
			// serviceId is registered as its first service.
			SecureSession deviceSession = deviceNode.getSession(remoteNodeId);

			session = new CipherSession(deviceId, deviceSession, remoteNodeId, cipherId);
			session.addServiceId(serviceId);

			nodeId2Sessions.put(remoteNodeId, session);
		}

		return session;
	}



    public synchronized void clear() {
        ConnLog.info(LOG_TAG, "clear, mDeviceNode:" + deviceNode);
        ConnLog.info(LOG_TAG, "before clear, mNodeId2Sessions:" + nodeId2Sessions.size());
        // The map is copied and emptied before the sessions are ended. A SecurityKeyException from
        // one session is logged and the loop continues with the rest.
        List<CipherSession> cipherSessions = new ArrayList<>(nodeId2Sessions.values());
        ConnLog.info(LOG_TAG, "device sessions size:" + cipherSessions.size());
        nodeId2Sessions.clear();
        for (CipherSession session : cipherSessions) {
            try {
                session.end();
            } catch (SecurityKeyException e) {
                ConnLog.error(LOG_TAG, "endSession error:" + e.toString());
            }
        }
        ConnLog.info(LOG_TAG, "after clear, mNodeId2Sessions:" + nodeId2Sessions.size());
        // Node clearing runs even if some sessions failed to end, and its own failure is only
        // logged.
        if (deviceNode != null) {
            try {
                ConnLog.info(LOG_TAG, "deviceNode clear start.");
                deviceNode.clearNode();
                ConnLog.info(LOG_TAG, "deviceNode clear end.");
            } catch (SecurityKeyException e) {
                ConnLog.error(LOG_TAG, "clear failed:" + e.toString());
            }
        }
    }

    /**
     * Only logs and returns true. Sessions stay in the map until clearCipherSession or clear
     * removes them.
     */
    public boolean removeCipherSession(String serviceId, String deviceId) {
        ConnLog.info(LOG_TAG, "removeCipherSession serviceID:" + serviceId
                + ", deviceID:" + deviceId);
        ConnLog.warn(LOG_TAG, "we now do not end session when connect session close.");
        return true;
    }

    public SecureNode getDeviceNode() {
        return deviceNode;
    }

    /**
     * Not synchronized; it reads the concurrent map directly. An empty id gives false.
     */
    public boolean hasSession(String remoteNodeId) {
        if (TextUtils.isEmpty(remoteNodeId)) {
            return false;
        }
        return nodeId2Sessions.containsKey(remoteNodeId);
    }

    public io.reactivex.rxjava3.core.Completable getNodeReadyObservable() {
        // The Completable is cold: nothing runs until subscribe, and each subscription re-checks
        // the state and may start its own CSR request. State 0 is the value treated as ready; any
        // other state goes to requestCert.
        return io.reactivex.rxjava3.core.Completable.create(emitter -> {
            ConnLog.info(LOG_TAG, "getNodeReady " +
                    "enter.");
            if (deviceNode == null) {
                emitter.onError(new IllegalStateException("mDeviceNode is null."));
                return;
            }
            ConnLog.info(LOG_TAG, "mDeviceNode state:" + deviceNode.getState());
            if (deviceNode.getState() == 0) {
                ConnLog.info(LOG_TAG, "mDeviceNode has already got ready.");
                emitter.onComplete();
                return;
            }
            requestCert(getDeviceNode(), emitter);
        });
    }

    public synchronized void clearCipherSession(String remoteNodeId) {
        ConnLog.info(LOG_TAG, "clearCipherSession rnd:" + remoteNodeId);
        if (TextUtils.isEmpty(remoteNodeId)) {
            ConnLog.warn(LOG_TAG, "rnd is empty, do nothing.");
            return;
        }
        CipherSession cipherSession = nodeId2Sessions.get(remoteNodeId);
        ConnLog.info(LOG_TAG, "cipherSession:" + cipherSession);
        if (cipherSession == null) {
            ConnLog.warn(LOG_TAG, "CipherSession is null, do nothing");
            return;
        }

        try {
            // The session is ended before it is removed. A SecurityKeyException from end is
            // logged, and the entry is removed anyway.
            cipherSession.end();
        } catch (SecurityKeyException e) {
            ConnLog.error(LOG_TAG, "end session failed:" + e.toString());
        }
        CipherSession removed = nodeId2Sessions.remove(remoteNodeId);
        ConnLog.info(LOG_TAG, "removed:" + (removed != null));
    }

    public String getNodeId() {
        return nodeId;
    }

    public boolean isReady() {
        // Uses the node's own readiness check, which getNodeReadyObservable does not use; that
        // method compares getState with 0 instead.
        return deviceNode.isReady();
    }

    /** The CSR request body as the JSON object the HTTP request sends. */
    private static JSONObject toJsonBody(String certParams) {
        // Parse errors and a NullPointerException both become null, which requestCert reports to
        // the emitter as a failed request.
        try {
            return new JSONObject(certParams);
        } catch (JSONException | NullPointerException e) {
            ConnLog.error(LOG_TAG, "csr params are no json: " + e);
            return null;
        }
    }
}
