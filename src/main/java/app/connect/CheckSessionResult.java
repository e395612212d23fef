/*
 * Holds the result of a session check: the peer-to-peer channel state, the queried and own device
 * ids, and the service id. Outside code cannot call the constructor or setters, so it can only
 * build instances through the nested Builder. Gson can also fill instances through the serialized
 * names, because it sets fields directly. The getters are the only public read access.
 */
package app.connect;

import com.google.gson.annotations.SerializedName;

public class CheckSessionResult {

    /**
     * Annotation used only as a holder for the three channel-state values; nothing enforces that
     * the int fields stay within them.
     */
    public @interface ChannelState {
        int UNKNOWN = -1;
        int DISCONNECTED = 0;
        int CONNECTED = 1;
    }

    /**
     * An int field defaults to 0, so a result built without setting this reads as DISCONNECTED
     * rather than UNKNOWN.
     */
    @SerializedName("p2p_channel_state")
    private @ChannelState
    int p2pChannelState;

    @SerializedName("query_device_id")
    private String queryDeviceId;

    @SerializedName("self_device_id")
    private String selfDeviceId;

    @SerializedName("service_id")
    private String serviceId;

    /**
     * Private, so new instances come only from Builder or from reflection-based creation such as
     * Gson.
     */
    private CheckSessionResult() {

    }

    /**
     * These setters are private and are reachable only from this class and its nested Builder.
     */
    private void setP2pChannelState(@ChannelState int p2pChannelState) {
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
     * Abbreviated labels are used for the ids: sdd for the own device id, qd for the queried id,
     * and sd for the service id.
     */
    @Override
    public String toString() {
        return "CheckSessionResult{" +
                "sdd='" + selfDeviceId + '\'' +
                ", qd='" + queryDeviceId + '\'' +
                ", sd='" + serviceId + '\'' +
                ", p2pChannelState=" + p2pChannelState +
                '}';
    }

    /**
     * Wraps a single instance created up front; each setter writes straight into it.
     */
    public static class Builder {
        private CheckSessionResult session;

        public Builder() {
            this.session = new CheckSessionResult();
        }

        public Builder setP2pChannelState(@ChannelState int p2pChannelState) {
            session.setP2pChannelState(p2pChannelState);
            return this;
        }

        public Builder setQueryDeviceId(String queryDeviceId) {
            session.setQueryDeviceId(queryDeviceId);
            return this;
        }

        /**
         * Returns the wrapped instance itself, not a copy, so setter calls made on this builder
         * afterwards also change the result already returned.
         */
        public CheckSessionResult build() {
            return session;
        }


        public Builder setSelfDeviceId(String selfDeviceId) {
            session.setSelfDeviceId(selfDeviceId);
            return this;
        }


        public Builder setServiceId(String serviceId) {
            session.setServiceId(serviceId);
            return this;
        }
    }
}
