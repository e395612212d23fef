/*
 * Carries the outcome of a session check: this device's id, the queried device's id, the service
 * id and the p2p channel state, with Gson names for the JSON form. The constructor and setters are
 * private, so instances come from Gson or from CheckSessionResultBuilder. The builder's with*
 * methods fill one shared instance, and build hands that same instance back.
 */
package com.vivo.obvezo.connect;

import com.google.gson.annotations.SerializedName;

public class CheckSessionResult {
    @SerializedName("self_device_id")
    private String selfDeviceId;

    @SerializedName("query_device_id")
    private String queryDeviceId;

    @SerializedName("service_id")
    private String serviceId;

    @P2pChannelState
    @SerializedName("p2p_channel_state")
    private int p2pChannelState;

    /**
     * Private, so code outside this class obtains instances through CheckSessionResultBuilder;
     * Gson can still use a private no-argument constructor reflectively when deserializing.
     */
    private CheckSessionResult() {
    }

    public int getP2pChannelState() {
        return p2pChannelState;
    }

    public String getQueryDeviceId() {
        return queryDeviceId;
    }

    public String getSelfDeviceId() {
        return selfDeviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * Set p2p channel state.
     *
     * @param p2pChannelState The state of p2p channel
     */
    private void setP2pChannelState(int p2pChannelState) {
        this.p2pChannelState = p2pChannelState;
    }

    /**
     * Set query device id.
     *
     * @param queryDeviceId Device id being queried
     */
    private void setQueryDeviceId(String queryDeviceId) {
        this.queryDeviceId = queryDeviceId;
    }

    /**
     * Set self device id.
     *
     * @param selfDeviceId Device id of this device
     */
    private void setSelfDeviceId(String selfDeviceId) {
        this.selfDeviceId = selfDeviceId;
    }

    /**
     * Set service id.
     *
     * @param serviceId Service id
     */
    private void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public String toString() {
        return "CheckSessionResult{" +
                "sdd='" + selfDeviceId + '\'' +
                ", queryDeviceId='" + queryDeviceId + '\'' +
                ", sd='" + serviceId + '\'' +
                ", p2pChannelState=" + p2pChannelState +
                '}';
    }

    /**
     * Channel state values: STATE_UNKNOWN is -1, STATE_DISCONNECTED is 0 and STATE_CONNECTED is 1.
     * A result whose state was never set keeps the int default 0, which reads as disconnected.
     */
    public @interface P2pChannelState {
        int STATE_UNKNOWN = -1;
        int STATE_DISCONNECTED = 0;
        int STATE_CONNECTED = 1;
    }

    public static class CheckSessionResultBuilder {
        /**
         * Created once in the constructor and never replaced, so every with* call and every build
         * on one builder share this object.
         */
        private CheckSessionResult result;

        public CheckSessionResultBuilder() {
            result = new CheckSessionResult();
        }

        public CheckSessionResultBuilder withP2pChannelState(@P2pChannelState int state) {
            result.setP2pChannelState(state);
            return this;
        }

        public CheckSessionResultBuilder withQueryDeviceId(String queryDeviceId) {
            result.setQueryDeviceId(queryDeviceId);
            return this;
        }

        /**
         * Returns the same instance the with* calls filled, not a copy, so calling a with* method
         * after build still changes the result already returned.
         */
        public CheckSessionResult build() {
            return result;
        }

        public CheckSessionResultBuilder withSelfDeviceId(String selfDeviceId) {
            result.setSelfDeviceId(selfDeviceId);
            return this;
        }

        public CheckSessionResultBuilder withServiceId(String serviceId) {
            result.setServiceId(serviceId);
            return this;
        }
    }
}
