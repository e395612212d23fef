/*
 * Holds the settings for one connect request: accept timeout, data amount, connect channel,
 * wake-up flag, transfer mode, extra info and service id, with Gson names for the JSON form.
 * Instances come from Gson or ConnectOptionsBuilder, which either starts from defaults or copies
 * another ConnectOptions. Only setConnectChannel is public for changing a built object; the
 * builder's with* methods write fields directly or through the private setExtraInfo.
 */
package com.vivo.obvezo.connect;

import com.google.gson.annotations.SerializedName;
import com.vivo.obvezo.constants.LinkTypeAnnotation;
import com.vivo.obvezo.constants.ProtocolTypeAnnotation;
import com.vivo.obvezo.constants.ResultCodeAnnotation;

public final class ConnectOptions {
    /**
     * 30 * 1000 is computed as int arithmetic, giving 30000, then widened to long; it is the
     * starting value of acceptTimeout for every new instance.
     */
    public static final long DEFAULT_ACCEPT_TIMEOUT = 30 * 1000;

    @SerializedName("accept_timeout")
    private long acceptTimeout = DEFAULT_ACCEPT_TIMEOUT;
    @ResultCodeAnnotation
    @SerializedName("data_amount")
    private int dataAmount = 1;
    @SerializedName("connect_channel")
    @ProtocolTypeAnnotation
    private int connectChannel;
    @SerializedName("need_wake_up")
    private boolean needWakeUp;

    @LinkTypeAnnotation
    @SerializedName("transfer_mode")
    private int transferMode;

    @SerializedName("extra_info")
    private String extraInfo;

    @SerializedName("service_id")
    private String serviceId;

    public final long getAcceptTimeout() {
        return acceptTimeout;
    }

    /**
     * Set connect channel for this connect.
     *
     * @param channel channel type
     */
    public void setConnectChannel(int channel) {
        connectChannel = channel;
    }

    /**
     * The connect channel for this connect.
     *
     * @return channel
     */
    public int getConnectChannel() {
        return connectChannel;
    }

    public int getDataAmount() {
        return dataAmount;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getServiceId() {
        return serviceId;
    }

    @LinkTypeAnnotation
    public int getTransferMode() {
        return transferMode;
    }

    public boolean isNeedWakeUp() {
        return needWakeUp;
    }

    /**
     * Private; only the builder's withExtraInfo reaches it.
     */
    private void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        return "ConnectOptions{" +
                "transferMode=" + transferMode +
                ", sd='" + serviceId + '\'' +
                ", needWakeUp=" + needWakeUp +
                ", dataAmount=" + dataAmount +
                ", acceptTimeOut=" + acceptTimeout +
                ", extraInfo=" + extraInfo +
                ", connectType=" + connectChannel +
                '}';
    }

    public final static class ConnectOptionsBuilder {
        private ConnectOptions options;

        public ConnectOptionsBuilder() {
            options = new ConnectOptions();
        }

        /**
         * Copies every field except extraInfo, so the new options carry null extraInfo until
         * withExtraInfo is called. acceptTimeout is copied without the positivity check that
         * withAcceptTimeout applies.
         */
        public ConnectOptionsBuilder(ConnectOptions other) {
            options = new ConnectOptions();
            options.transferMode = other.transferMode;
            options.serviceId = other.serviceId;
            options.needWakeUp = other.needWakeUp;
            options.dataAmount = other.dataAmount;
            options.acceptTimeout = other.acceptTimeout;
            options.connectChannel = other.connectChannel;
        }

        /**
         * Set connect channel for this connect.
         *
         * @param channel channel type for connection
         */
        public ConnectOptionsBuilder withConnectChannel(@ProtocolTypeAnnotation int channel) {
            options.setConnectChannel(channel);
            return this;
        }

        /**
         * Set accept timeout for this connect.
         *
         * @param acceptTimeout timeout duration, must be positive
         */
        public final ConnectOptionsBuilder withAcceptTimeout(long acceptTimeout) {
            // Zero or negative values throw before anything is stored. For example,
            // withAcceptTimeout(0) throws and acceptTimeout keeps its previous value, such as the
            // default 30000.
            if (acceptTimeout <= 0) {
                throw new IllegalArgumentException("Accept timeout should be positive.");
            }
            options.acceptTimeout = acceptTimeout;
            return this;
        }

        public ConnectOptionsBuilder withExtraInfo(String extraInfo) {
            options.setExtraInfo(extraInfo);
            return this;
        }

        /**
         * Whether the peer device needs to be woken up.
         *
         * @param needWake whether need wake
         */
        public ConnectOptionsBuilder withNeedWakeUp(boolean needWake) {
            options.needWakeUp = needWake;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so further with* calls on this builder
         * change options already handed out.
         */
        public ConnectOptions build() {
            return options;
        }

        /**
         * Set data amount for this connect.
         *
         * @param amount data amount
         */
        public ConnectOptionsBuilder withDataAmount(@ResultCodeAnnotation int amount) {
            options.dataAmount = amount;
            return this;
        }

        public ConnectOptionsBuilder withServiceId(String serviceId) {
            options.serviceId = serviceId;
            return this;
        }

        public ConnectOptionsBuilder withTransferMode(@LinkTypeAnnotation int transferMode) {
            options.transferMode = transferMode;
            return this;
        }
    }
}
