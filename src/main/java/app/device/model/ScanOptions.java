/*
 * Holds scan settings with SerializedName keys for Gson, created through the nested Builder. The
 * copying Builder constructor carries over all six fields, so a Builder seeded from existing
 * options starts as an exact copy and differs only in the fields set afterward. build() returns
 * the builder's own instance, and the finished object offers only getters to outside code.
 */
package app.device.model;

import androidx.annotation.NonNull;

import androidx.core.util.Preconditions;

import com.google.gson.annotations.SerializedName;

public final class ScanOptions {

    /**
     * 900000, the timeOut used when the Builder sets none.
     */
    private static final long DEFAULT_TIMEOUT = 15 * 60 * 1000;

    @SerializedName("time_out")
    private long timeOut = DEFAULT_TIMEOUT;

    @SerializedName("check_account")
    private boolean checkAccount = false;

    /**
     * Defaults to 0, which is SCAN_MODE_LOW_POWER.
     */
    @SerializedName("scan_mode")
    @ScanMode
    private int scanMode;

    @SerializedName("scan_channel")
    private int scanChannel = 0;

    @SerializedName("device_type")
    private int deviceType;

    /**
     * Defaults to 0, which matches none of the Strategy constants 1 to 3 until a strategy is set.
     */
    @SerializedName("strategy")
    @Strategy
    private int strategy;

    public static final class Builder {

        private ScanOptions options = new ScanOptions();

        public Builder() {
        }

        public Builder(@NonNull ScanOptions options) {
            this.options.strategy = options.strategy;
            this.options.deviceType = options.deviceType;
            this.options.scanMode = options.scanMode;
            this.options.checkAccount = options.checkAccount;
            this.options.timeOut = options.timeOut;
            this.options.scanChannel = options.scanChannel;
        }

        public ScanOptions.Builder setDeviceType(int type) {
            options.deviceType = type;
            return this;
        }

        public ScanOptions.Builder setTimeOut(long timeOut) {
            // Zero passes; any negative value throws IllegalArgumentException.
            Preconditions.checkArgument(timeOut >= 0, (Object) "Time out value should not be negative.");
            options.timeOut = timeOut;
            return this;
        }

        public ScanOptions.Builder setCheckAccount(boolean checkAccount) {
            options.checkAccount = checkAccount;
            return this;
        }

        /**
         * Returns the same instance on every call, so setters called later change options already
         * handed out.
         */
        public ScanOptions build() {
            return options;
        }

        public Builder setScanChannel(int scanChannel) {
            options.scanChannel = scanChannel;
            return this;
        }

        public Builder setScanMode(@ScanMode int scanMode) {
            options.setScanMode(scanMode);
            return this;
        }

        public Builder setStrategy(@Strategy int strategy) {
            options.strategy = strategy;
            return this;
        }
    }

    private ScanOptions() {
    }

    private void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    private void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    private void setCheckAccount(boolean checkAccount) {
        this.checkAccount = checkAccount;
    }

    private void setScanChannel(int scanChannel) {
        this.scanChannel = scanChannel;
    }

    private void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    private void setStrategy(@Strategy int strategy) {
        this.strategy = strategy;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getScanChannel() {
        return scanChannel;
    }

    public int getScanMode() {
        return scanMode;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public int getStrategy() {
        return strategy;
    }

    public boolean isCheckAccount() {
        return checkAccount;
    }

}
