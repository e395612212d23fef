/*
 * Carries the parameters of a connection request: transfer mode, service id, wake-up flag, data
 * amount, accept timeout, connect channel and extra info. The fields use Gson serialized names, so
 * Gson can read and write them directly. Outside code sets values only through the nested Builder,
 * which either starts from the defaults or copies an existing instance. The getters expose the
 * fields read-only, and toString prints all seven of them.
 */
package app.connect;

import com.google.gson.annotations.SerializedName;

import com.vivo.connect.transfer.Masked;
import com.vivo.connect.transfer.TransferMode;

/**
 * Used to set up connection interface connection parameters
 */
public final class ConnectOptions {

    /**
     * 30 * 1000L gives 30000 milliseconds, which is 30 seconds; it is the starting value of
     * acceptTimeout.
     */
    public static final long DEFAULT_ACCEPT_TIMEOUT = 30 * 1000L;

    /**
     * The transfer mode of the connection.
     */
    @SerializedName("transfer_mode")
    private @TransferMode
    int transferMode;

    @SerializedName("service_id")
    private String serviceId;

    @SerializedName("need_wake_up")
    private boolean needWakeUp;

    /**
     * Starts at 1 unless a builder sets it or Gson input contains data_amount.
     */
    @SerializedName("data_amount")
    private @Masked
    int dataAmount = 1;

    /**
     * Kept positive through the builder, because setAcceptTimeout rejects zero and negative
     * values.
     */
    @SerializedName("accept_timeout")
    private long acceptTimeout = DEFAULT_ACCEPT_TIMEOUT;

    /**
     * Defaults to 0; transferMode also defaults to 0 and needWakeUp to false as implicit field
     * defaults.
     */
    @SerializedName("connect_channel")
    private int connectChannel = 0;

    @SerializedName("extra_info")
    private String extraInfo;

    /**
     * These private setters are called only by the nested Builder.
     */
    private void setConnectChannel(int connectChannel) {
        this.connectChannel = connectChannel;
    }

    private void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Gets the accept timeout in milliseconds.
     */
    public long getAcceptTimeout() {
        return acceptTimeout;
    }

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

    public @TransferMode
    int getTransferMode() {
        return transferMode;
    }

    public boolean isNeedWakeUp() {
        return needWakeUp;
    }

    @Override
    public String toString() {
        return "ConnectOptions{" +
                "transferMode=" + transferMode +
                ", sd='" + serviceId + '\'' +
                ", needWakeUp=" + needWakeUp +
                ", dataAmount=" + dataAmount +
                ", acceptTimeOut=" + acceptTimeout +
                ", extraInfo='" + extraInfo + '\'' +
                ", connectChannel=" + connectChannel +
                '}';
    }

    /**
     * Each builder owns one ConnectOptions instance and mutates it in place.
     */
    public final static class Builder {

        private ConnectOptions options;

        public Builder() {
            this.options = new ConnectOptions();
        }

        /**
         * Copies all seven fields into a fresh instance, so later setter calls on this builder
         * leave the source options untouched.
         */
        public Builder(ConnectOptions options) {
            this.options = new ConnectOptions();

            this.options.transferMode = options.transferMode;
            this.options.serviceId = options.serviceId;
            this.options.needWakeUp = options.needWakeUp;
            this.options.dataAmount = options.dataAmount;
            this.options.acceptTimeout = options.acceptTimeout;
            this.options.connectChannel = options.connectChannel;
            this.options.extraInfo = options.extraInfo;
        }

        public Builder setConnectChannel(int connectChannel) {
            options.setConnectChannel(connectChannel);
            return this;
        }

        /**
         * Sets the accept timeout in milliseconds.
         */
        public Builder setAcceptTimeout(long acceptTimeOutMills) {
            // For example, 0 or -5 throws IllegalArgumentException, while 1 is accepted.
            if (acceptTimeOutMills <= 0) {
                throw new IllegalArgumentException("Accept timeout should be positive.");
            }
            this.options.acceptTimeout = acceptTimeOutMills;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            options.setExtraInfo(extraInfo);
            return this;
        }

        /**
         * Do you need to wake up the device in call to connect?
         */
        public Builder setNeedWakeUp(boolean needWakeUp) {
            this.options.needWakeUp = needWakeUp;
            return this;
        }

        /**
         * Build construct {@link ConnectOptions}
         */
        public ConnectOptions build() {
            // Returns the builder's own instance, so setter calls made after build also change the
            // options already returned.
            return this.options;
        }

        public Builder setDataAmount(@Masked int dataAmount) {
            this.options.dataAmount = dataAmount;
            return this;
        }

        /**
         * The argument is named sessionId but is stored as the serviceId field.
         */
        public Builder setServiceId(String sessionId) {
            this.options.serviceId = sessionId;
            return this;
        }

        /**
         * Set transfer mode
         */
        public Builder setTransferMode(@TransferMode int transferMode) {
            this.options.transferMode = transferMode;
            return this;
        }
    }
}
