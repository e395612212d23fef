/*
 * Connection parameters, serialized by Gson under the snake_case names given, that callers pass to
 * ConnectClient.connect and setConnectionCallback. The class exposes only getters, so values are
 * set through Builder, which starts either from the field defaults or from a copy of existing
 * options. The builder writes straight into one instance and returns it from build. toString masks
 * the QR-code token.
 */
package com.vivo.connect;

import com.google.gson.annotations.SerializedName;
import com.vivo.connect.transfer.Masked;
import com.vivo.connect.transfer.TransferMode;

public final class ConnectOptions {
    /**
     * Default accept timeout, 30 * 1000 = 30000; the builder accepts only positive replacements.
     */
    public static final long ACCEPT_TIME_OUT = 30 * 1000;

    /**
     * No initializer, so an unset transfer mode is 0.
     */
    @TransferMode
    @SerializedName("transfer_mode")
    private int transferMode;

    @SerializedName("service_id")
    private String serviceId;

    @SerializedName("need_wake_up")
    private boolean needWakeUp;

    /**
     * Defaults to 1; the builder setter stores any value unchecked.
     */
    @Masked
    @SerializedName("data_amount")
    private int dataAmount = 1;

    @SerializedName("accept_timeout")
    private long acceptTimeOut = ACCEPT_TIME_OUT;

    @SerializedName("extra_info")
    private String extraInfo;//String类型额外信息，用来给对方透传

    @SerializedName("connect_channel")
    private int connectChannel = 0;

    @SerializedName("is_need_bond")
    private boolean isNeedBond;

    @SerializedName("specified_bluetooth_address")
    private String specifiedBluetoothAddress;

    /**
     * Defaults to 0, like connectChannel.
     */
    @SerializedName("sdk_go_creator")
    @GoCreator
    private int sdkGoCreator = 0;

    @SerializedName("qr_code_token")
    private String qrCodeToken;

    /**
     * These private setters are reached only through Builder; the other builder setters write the
     * fields directly, with the same effect.
     */
    private void setConnectChannel(int connectChannel) {
        this.connectChannel = connectChannel;
    }

    private void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public long getAcceptTimeOut() {
        return acceptTimeOut;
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

    public int getGoCreator() {
        return sdkGoCreator;
    }

    public String getQrCodeToken() {
        return qrCodeToken;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getSpecifiedBluetoothAddress() {
        return specifiedBluetoothAddress;
    }

    @TransferMode
    public int getTransferMode() {
        return transferMode;
    }

    public boolean isNeedBond() {
        return isNeedBond;
    }

    public boolean isNeedWakeUp() {
        return needWakeUp;
    }

    @Override
    public String toString() {
        // qrCodeToken prints as an empty string when null or empty and as "***" otherwise, so
        // toString never outputs the token itself; serviceId is labelled sd.
        return "ConnectOptions{" +
                "transferMode=" + transferMode +
                ", sd='" + serviceId +
                "', needWakeUp=" + needWakeUp +
                ", dataAmount=" + dataAmount +
                ", acceptTimeOut=" + acceptTimeOut +
                ", extraInfo='" + extraInfo +
                "', connectChannel=" + connectChannel +
                ", goCreator:" + sdkGoCreator +
                ", specifiedAddress:" + specifiedBluetoothAddress +
                ", qrCodeToken=" + (qrCodeToken == null || qrCodeToken.isEmpty() ? "" : "***") +
                ", isNeedBond=" + isNeedBond +
                '}';
    }

    public static final class Builder {
        /**
         * A single instance is shared by all setter calls and returned by build, so setters called
         * after build change options already passed on; start a new Builder for each set of
         * options.
         */
        private ConnectOptions connectOptions;

        public Builder() {
            connectOptions = new ConnectOptions();
        }

        /**
         * Copy constructor. All fields are copied from the given options.
         */
        public Builder(ConnectOptions options) {
            // Copies each of the eleven fields one by one; a field added to ConnectOptions must be
            // added here too, or copies fall back to its default. A null argument fails with
            // NullPointerException at the first read.
            connectOptions = new ConnectOptions();
            connectOptions.transferMode = options.transferMode;
            connectOptions.serviceId = options.serviceId;
            connectOptions.needWakeUp = options.needWakeUp;
            connectOptions.dataAmount = options.dataAmount;
            connectOptions.acceptTimeOut = options.acceptTimeOut;
            connectOptions.extraInfo = options.extraInfo;
            connectOptions.connectChannel = options.connectChannel;
            connectOptions.isNeedBond = options.isNeedBond;
            connectOptions.specifiedBluetoothAddress = options.specifiedBluetoothAddress;
            connectOptions.sdkGoCreator = options.sdkGoCreator;
            connectOptions.qrCodeToken = options.qrCodeToken;

        }

        public ConnectOptions build() {
            return connectOptions;
        }

        public Builder setAcceptTimeout(long timeout) {
            // Zero and negative values throw IllegalArgumentException before any assignment, so
            // setAcceptTimeout(0) leaves the previous value in the builder; 1 is the smallest
            // accepted value.
            if (timeout <= 0) {
                throw new IllegalArgumentException("Accept timeout should be positive.");
            }
            connectOptions.acceptTimeOut = timeout;
            return this;
        }

        public Builder setConnectChannel(int connectChannel) {
            connectOptions.setConnectChannel(connectChannel);
            return this;
        }

        public Builder setDataAmount(@Masked int dataAmount) {
            connectOptions.dataAmount = dataAmount;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            connectOptions.setExtraInfo(extraInfo);
            return this;
        }

        public Builder setGoCreator(@GoCreator int isGoCreator) {
            connectOptions.sdkGoCreator = isGoCreator;
            return this;
        }

        public Builder setIsNeedBond(boolean needBond) {
            connectOptions.isNeedBond = needBond;
            return this;
        }

        public Builder setNeedWakeUp(boolean needWakeUp) {
            connectOptions.needWakeUp = needWakeUp;
            return this;
        }

        /**
         * 设置扫码的凭证token
         *
         * @param token token
         */
        public Builder setQrCodeToken(String token) {
            connectOptions.qrCodeToken = token;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            connectOptions.serviceId = serviceId;
            return this;
        }

        public Builder setSpecifiedBluetoothAddress(String address) {
            connectOptions.specifiedBluetoothAddress = address;
            return this;
        }

        public Builder setTransferMode(@TransferMode int transferMode) {
            connectOptions.transferMode = transferMode;
            return this;
        }
    }

}
