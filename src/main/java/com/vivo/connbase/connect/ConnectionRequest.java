/*
 * Holds one connection request: its type, service id, Messenger, remote and source device ids,
 * extra text, callback and wall-clock creation time. Only the extra text can be changed after
 * construction. Equality and hashing use just serviceId and sourceDeviceId, so two requests for
 * the same pair collide in sets and maps.
 */
package com.vivo.connbase.connect;

import android.os.Messenger;

import com.vivo.obvezo.IConnectionCallback;

import java.util.Objects;

public class ConnectionRequest {
    private static final String TAG = "ConnectionRequest";

    private int requestType;

    private String serviceId;

    private Messenger messenger;

    private String remoteDeviceId;

    private String sourceDeviceId;

    private String extra;

    private IConnectionCallback callback;

    private long createdAt;

    public ConnectionRequest(int type, Messenger messenger, String remote, String service,
                             String source, String extra, IConnectionCallback callback) {
        this.requestType = type;
        this.messenger = messenger;
        this.remoteDeviceId = remote;
        this.serviceId = service;
        this.extra = extra;
        this.callback = callback;
        this.sourceDeviceId = source;
        this.createdAt = System.currentTimeMillis();
    }

    public IConnectionCallback getCallback() {
        return callback;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getRequestType() {
        return requestType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public String getRemoteDeviceId() {
        return remoteDeviceId;
    }

    public String getExtra() {
        return extra;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && getClass() == obj.getClass()) {
            ConnectionRequest request = (ConnectionRequest) obj;
            // Other fields such as requestType and callback are ignored. This object's serviceId
            // and sourceDeviceId must be non-null, or the comparison throws NullPointerException.
            return serviceId.equals(request.serviceId) && sourceDeviceId.equals(request.sourceDeviceId);
        } else {
            return false;
        }
    }

    public String getSourceDeviceId() {
        return sourceDeviceId;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts nulls and uses the same two fields as equals, which keeps hashCode
        // consistent with equals.
        return Objects.hash(serviceId, sourceDeviceId);
    }
}
