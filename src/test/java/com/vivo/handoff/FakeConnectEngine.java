/*
 * Implements the connect engine's binder interface in-process for handoff tests. Every call
 * answers its Messenger through reply(), and only a failing startAdvertising sends a non-zero
 * result code. startAdvertising and acceptConnection store callbacks, and connectPeer,
 * disconnectPeer and sendPayload use those callbacks to push events back into the client. A peer
 * must be accepted through acceptConnection before payloads sent to it are echoed back. The
 * advertising, scan and disconnect calls are logged in calls for assertions.
 */
package com.vivo.handoff;

import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import com.vivo.connbase.IAdvertiseCallback;
import com.vivo.connbase.CheckAuthorizationCallback;
import com.vivo.connbase.ConnectInfoCallback;
import com.vivo.connbase.IAccountLoginCallback;
import com.vivo.connbase.IAccountsUpdateCallback;
import com.vivo.connbase.ICheckSessionCallback;
import android.os.Bundle;
import android.os.Message;

import com.vivo.obvezo.IClient;
import com.vivo.obvezo.IConnectionCallback;
import com.vivo.obvezo.IPayloadCallback;
import com.vivo.obvezo.IScanCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The connect engine as the handoff process's SDK client sees it over binder, for tests: it
 * answers every call with success, keeps the advertising and payload callbacks, brings a peer
 * device in and out through them, and carries each payload sent to a peer back in from that peer,
 * as a peer running the same handoff service with the same apps answers.
 */
public class FakeConnectEngine extends IClient.Stub {
    /**
     * Device id returned by getDeviceId.
     */
    public static final String LOCAL_ID = "local-device";
    /**
     * Keyed by service id. It is filled only by a successful startAdvertising, and connectPeer and
     * disconnectPeer look callbacks up here.
     */
    public final Map<String, IConnectionCallback> advertising = new ConcurrentHashMap<>();
    /**
     * Keyed by the peer's device id, as given to acceptConnection. sendPayload echoes a payload
     * only to a peer found here.
     */
    public final Map<String, IPayloadCallback> payloadCallbacks = new ConcurrentHashMap<>();
    /**
     * JSON of each sent payload, in send order. It is guarded by its own lock because sendPayload
     * can run on binder threads.
     */
    public final List<String> sent = new ArrayList<>();
    /**
     * Entries take the form method-name, a space, then the service or device id. Both disconnect
     * variants log the same "disconnect" entry.
     */
    public final List<String> calls = new ArrayList<>();
    /** While true, advertising fails as it does with Bluetooth off. */
    public volatile boolean bluetoothOff;

    static void reply(Messenger messenger, String value) {
        // Result 0 is treated as success everywhere in this fake.
        reply(messenger, 0, value);
    }

    static void reply(Messenger messenger, int result, String value) {
        // One-way calls that pass no Messenger get no reply.
        if (messenger == null) {
            return;
        }
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putInt("res", result);
        Bundle extra = new Bundle();
        // The value, which may be null, is wrapped as extra_1 inside an extra bundle under the
        // data.
        extra.putString("extra_1", value);
        data.putBundle("extra", extra);
        msg.setData(data);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            // Rethrown unchecked so that a failed reply fails the test instead of going unnoticed.
            throw new IllegalStateException(e);
        }
    }

    /** A peer asks to connect to the service advertised under serviceId, and is accepted. */
    public void connectPeer(String serviceId, String peer) throws RemoteException {
        // Throws NullPointerException if nothing is advertising under serviceId.
        IConnectionCallback cb = advertising.get(serviceId);
        // The request comes first, then the result with status 0 and the same device info, so the
        // client sees a normal accepted connection.
        cb.onConnectionRequest(peer, "{\"device_id\":\"" + peer + "\",\"device_name\":\"Peer\"}");
        cb.onConnectionResult(peer, "{\"status\":0,\"device_id\":\"" + peer + "\",\"device_name\":\"Peer\"}");
    }

    public void disconnectPeer(String serviceId, String peer) throws RemoteException {
        // Reason code 0, for the same service id that was advertised.
        advertising.get(serviceId).onDisconnect(peer, serviceId, 0);
    }

    @Override
    public void getDeviceId(Messenger messenger) {
        reply(messenger, LOCAL_ID);
    }

    @Override
    public void startAdvertising(Messenger messenger, String name, String serviceId, String opt, IConnectionCallback callback) {
        if (bluetoothOff) {
            // Result code 1 and no stored callback, so a later connectPeer on this service would
            // find nothing.
            reply(messenger, 1, null);
            return;
        }
        calls.add("startAdvertising " + serviceId);
        advertising.put(serviceId, callback);
        reply(messenger, null);
    }

    @Override
    public void stopAdvertising(Messenger messenger, String serviceId) {
        calls.add("stopAdvertising " + serviceId);
        reply(messenger, null);
    }

    @Override
    public void startScan(Messenger messenger, String serviceId, String opt, IScanCallback callback) {
        calls.add("startScan " + serviceId);
        reply(messenger, null);
    }

    @Override
    public void stopScan(Messenger messenger, String serviceId) {
        calls.add("stopScan " + serviceId);
        reply(messenger, null);
    }

    @Override
    public void acceptConnection(Messenger messenger, String sd, String dd, IPayloadCallback callback) {
        // Keeps the client's payload callback under the peer id, which enables the echo in
        // sendPayload.
        payloadCallbacks.put(dd, callback);
        reply(messenger, null);
    }

    @Override
    public void disconnect(Messenger messenger, String sd, String dd) {
        calls.add("disconnect " + dd);
        reply(messenger, null);
    }

    @Override
    public void disconnectP2P(Messenger messenger, String sd, String dd) {
        calls.add("disconnect " + dd);
        reply(messenger, null);
    }

    @Override
    public void sendPayload(Messenger messenger, String dd, String sd, String json, int dataAmount, ParcelFileDescriptor[] descriptors) throws RemoteException {
        synchronized (sent) {
            sent.add(json);
        }
        // The sender's reply is sent before the echo below.
        reply(messenger, null);
        IPayloadCallback peer = payloadCallbacks.get(dd);
        if (peer != null) {
            // The payload comes back as if the peer had sent the identical JSON, and the file
            // descriptors and data amount are not carried over.
            peer.onPayloadReceived(dd, json);
        }
    }

    @Override
    public void acceptConnectionParames(Messenger messenger, String opt, IPayloadCallback callback) {
        reply(messenger, null);
    }

    @Override
    public void addAdvertisingConfig(Messenger messenger, String cfg) {
        reply(messenger, null);
    }

    @Override
    public void cancelTransmit(Messenger messenger, String td, long payloadId, String dd) {
        reply(messenger, null);
    }

    @Override
    public void checkAppAuthorization(Messenger messenger) {
        reply(messenger, null);
    }

    @Override
    public void checkConnectInfo(Messenger messenger, ConnectInfoCallback callback) {
        reply(messenger, null);
    }

    @Override
    public void checkSession(Messenger messenger, String dd, String sd, ICheckSessionCallback callback) {
        reply(messenger, null);
    }

    @Override
    public void connect(Messenger messenger, String name, String dd, String opt, IConnectionCallback callback) {
        reply(messenger, null);
    }

    @Override
    public void disableAdvertisingConfigByServiceID(Messenger messenger, String serviceId) {
        reply(messenger, null);
    }

    @Override
    public void disconnectP2pParames(Messenger messenger, String opt) {
        reply(messenger, null);
    }

    @Override
    public void disconnectParames(Messenger messenger, String opt) {
        reply(messenger, null);
    }

    @Override
    public void enableAdvertisingConfigByServiceID(Messenger messenger, String serviceId) {
        reply(messenger, null);
    }

    @Override
    public void getAdvertisingConfigByServiceID(Messenger messenger, String serviceId) {
        reply(messenger, null);
    }

    @Override
    public void isAccountLogin(Messenger messenger) {
        reply(messenger, null);
    }

    @Override
    public void notifyUseBleConnect(Messenger messenger, boolean isUse) {
        reply(messenger, null);
    }

    @Override
    public void openAuthorization(Messenger messenger, CheckAuthorizationCallback callback) {
        reply(messenger, null);
    }

    @Override
    public void rejectConnection(Messenger messenger, String sd, String dd) {
        reply(messenger, null);
    }

    @Override
    public void rejectConnectionParamError(Messenger messenger, String opt) {
        reply(messenger, null);
    }

    @Override
    public void removeAdvertisingConfig(Messenger messenger, String serviceId) {
        reply(messenger, null);
    }

    @Override
    public void setAccountsUpdateCallback(Messenger messenger, IAccountsUpdateCallback callback) {
        reply(messenger, null);
    }

    @Override
    public void setConnectionCallback(Messenger messenger, String serviceId, IConnectionCallback callback) {
        reply(messenger, null);
    }

    @Override
    public void setConnectionCallbackParames(Messenger messenger, String opt, IConnectionCallback callback) {
        reply(messenger, null);
    }

    @Override
    public void showAccountLoginPrompt(Messenger messenger, String serviceId, IAccountLoginCallback callback) {
        reply(messenger, null);
    }

    @Override
    public void startOriginalAdvertising(Messenger messenger, String serviceId, AdvertiseSettings settings, AdvertiseData advertiseData, AdvertiseData scanResponse, IAdvertiseCallback callback) {
        reply(messenger, null);
    }

    @Override
    public void stopOriginalAdvertising(Messenger messenger, String serviceId) {
        reply(messenger, null);
    }

    @Override
    public void switchTransferLayer(Messenger messenger, String serviceId, String deviceId, int dataAmount) {
        reply(messenger, null);
    }
}
