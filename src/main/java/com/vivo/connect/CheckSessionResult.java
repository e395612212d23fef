/*
 * Holds one session-check result as a Gson-mapped bean, filled through the nested Builder because
 * the constructor and the setters for both device ids, the service id and the channel state are
 * private. Connect channel and remote IP also have public setters, so they can still change after
 * build. toString prints only the ids and channel state, under short labels.
 */
package com.vivo.connect;

import com.google.gson.annotations.SerializedName;

/**
 * check session result, include session device ids.
 */

public class CheckSessionResult {
    @SerializedName("self_device_id")
    private String selfDeviceId;
    @SerializedName("query_device_id")
    private String queryDeviceId;
    @SerializedName("service_id")
    private String serviceId;

    @SerializedName("connect_channel")
    private Integer connectChannel;
    @SerializedName("remote_ip")
    private String remoteIpAddress;

    /**
     * If never set, this is 0, which equals CONNECT_WITH_SELF rather than NONE (-1), so set it
     * explicitly through the builder when no p2p connection has started.
     */
    @SerializedName("p2p_channel_state")
    @P2pChannelState
    private int p2pChannelState;

    /**
     * A plain annotation holding three int constants; without any further checking it does not
     * restrict which ints callers pass.
     */
    public @interface P2pChannelState {
        /**
         * p2p connect not start
         */
        int NONE = -1;
        /**
         * current connection is connected with self,1v1 scene
         */
        int CONNECT_WITH_SELF = 0;
        /**
         * current connection is connected with other device, that means there are 3 devices involved
         */
        int CONNECT_WITH_OTHERS = 1;
    }

    private CheckSessionResult() {

    }

    private void setP2pChannelState(int p2pChannelState) {
        this.p2pChannelState = p2pChannelState;
    }

    private void setQueryDeviceId(String queryDeviceId) {
        this.queryDeviceId = queryDeviceId;
    }

    private void setSelfDeviceId(String selfDeviceId) {
        this.selfDeviceId = selfDeviceId;
    }

    private void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Boxed Integer, so an unset channel stays null, unlike ConnectOptions where the channel
     * defaults to 0.
     */
    public Integer getConnectChannel() {
        return connectChannel;
    }

    public int getP2pChannelState() {
        return p2pChannelState;
    }

    public String getQueryDeviceId() {
        return queryDeviceId;
    }

    public String getRemoteIpAddress() {
        return remoteIpAddress;
    }

    public String getSelfDeviceId() {
        return selfDeviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setConnectChannel(Integer connectChannel) {
        this.connectChannel = connectChannel;
    }

    public void setRemoteIpAddress(String remoteIpAddress) {
        this.remoteIpAddress = remoteIpAddress;
    }

    @Override
    public String toString() {
        return "CheckSessionResult{" +
                "sdd='" + selfDeviceId + '\'' +
                ", qd='" + queryDeviceId + '\'' +
                ", sd='" + serviceId + '\'' +
                ", p2pChannelState=" + p2pChannelState +
                '}';
    }

    public static class Builder {
        /**
         * The result is created eagerly, and build returns that same object every time, so setter
         * calls made after build alter results already handed out; use a fresh Builder for each
         * result.
         */
        private CheckSessionResult result = new CheckSessionResult();

        public CheckSessionResult build() {
            return result;
        }

        public Builder setConnectChannel(Integer connectChannel) {
            result.setConnectChannel(connectChannel);
            return this;
        }

        public Builder setP2pChannelState(@P2pChannelState int p2pChannelState) {
            result.setP2pChannelState(p2pChannelState);
            return this;
        }

        public Builder setQueryDeviceId(String queryDeviceId) {
            result.setQueryDeviceId(queryDeviceId);
            return this;
        }

        public Builder setRemoteIpAddress(String remoteIpAddress) {
            result.setRemoteIpAddress(remoteIpAddress);
            return this;
        }

        public Builder setSelfDeviceId(String selfDeviceId) {
            result.setSelfDeviceId(selfDeviceId);
            return this;
        }

        public Builder setServiceId(String serviceId) {
            result.setServiceId(serviceId);
            return this;
        }
    }
}
