package com.vivo.connbase.ble.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.vivo.obvezo.ble.model.DeviceType;
import com.vivo.obvezo.constants.ChannelStateAnnotation;
import com.vivo.obvezo.constants.ProtocolTypeAnnotation;
import com.vivo.obvezo.constants.StateAnnotation;
import com.vivo.obvezo.util.ArgumentChecks;

/**
 * Scan options wrapper class for callers. It should be used to config a caller's scan options including
 * timeout, device type, scan mode and so on.
 * <p>Simple usage:
 * <pre>ScanOptions scanOptions = new ScanOptions.Builder()
 *                 .deviceType(deviceType)
 *                 .scanTimeOut(30000L)
 *                 .checkAccount(true)
 *                 .build();</pre>
 *
 * @see #getDeviceType()
 * @see #scanTimeOut
 * @see #checkAccount
 */
public final class ScanOptions {
    /**
     * Fields left unset by the Builder keep Java's default of 0 or false. Only scanTimeOut starts
     * with a non-zero default (DEFAULT_TIMEOUT).
     */
    @SerializedName("strategy")
    private
    @ChannelStateAnnotation
    int strategy;

    // Elements below are scan options for callers.
    @SerializedName("device_type")
    private @DeviceType
    int deviceType;

    /**
     * Scan mode.
     */
    @SerializedName("scan_mode")
    private @StateAnnotation
    int scanMode;

    // Scan timeout in milliseconds, default value: 15 minutes.
    @SerializedName("time_out")
    private long scanTimeOut = DEFAULT_TIMEOUT;

    // Whether the scanner should check the account.
    @SerializedName("check_account")
    private boolean checkAccount = false;

    @SerializedName("scan_channel")
    private @ProtocolTypeAnnotation
    int scanChannel = 0;

    public boolean isNeedWakeUp() {
        return needWakeUp;
    }

    /**
     * needWakeUp and permanent have no SerializedName, so Gson uses the field names themselves as
     * JSON keys.
     */
    private boolean needWakeUp;
    private boolean permanent;
    /**
     * Default scan timeout, 15 minutes.
     */
    private static final long DEFAULT_TIMEOUT = 900000L;

    /**
     * Only Builder creates instances in this code.
     */
    private ScanOptions() {}

    /**
     * Set device type.
     *
     * @param type target device type;
     */
    private void setDeviceType(@DeviceType final int type) {
        deviceType = type;
    }

    private void setScanChannel(int scanChannel) {
        this.scanChannel = scanChannel;
    }
    private void setNeedWakeUp(boolean needWakeUp) {
        this.needWakeUp = needWakeUp;
    }
    private void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }
    private void setStrategy(@ChannelStateAnnotation final int strategy) {
        this.strategy = strategy;
    }

    /**
     * Get scan options device type.
     *
     * @return device type. Check constants defined in {@link DeviceType}
     */
    public @DeviceType
    int getDeviceType() {
        return this.deviceType;
    }

    /**
     * Unlike the other setters this one is public, so permanent can still change on an instance
     * after build().
     */
    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public int getScanChannel() {
        return this.scanChannel;
    }

    public int getScanMode() { return this.scanMode; }

    public long getScanTimeOut() {
        return this.scanTimeOut;
    }

    public int getStrategy() {
        return this.strategy;
    }

    public boolean isCheckAccount() {
        return checkAccount;
    }

    public boolean isPermanent()
    {
        return this.permanent;
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ScanOptions{");
        stringBuilder.append("strategy=").append(strategy).append(", ");
        stringBuilder.append("deviceType=").append(deviceType).append(", ");
        stringBuilder.append("scanMode=").append(scanMode).append(", ");
        stringBuilder.append("scanTimeOut=").append(scanTimeOut).append(", ");
        // checkAccount is printed under the label "checkAcmeAccount". needWakeUp is not printed at
        // all.
        stringBuilder.append("checkAcmeAccount=").append(checkAccount).append(", ");
        stringBuilder.append("permanent=").append(permanent).append(", ");
        stringBuilder.append("scanChannel=").append(scanChannel);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    /**
     * Scan options builder
     */
    public static final class Builder {
        /**
         * The builder owns a single ScanOptions. Every setter writes into it, and build() hands
         * out that same instance.
         */
        private ScanOptions options = new ScanOptions();

        /**
         * Create options builder instance.
         */
        public Builder() {
        }

        /**
         * Recreate options with existed options for updating or something like that.
         *
         * @param options filled in options instance.
         */
        public Builder(@NonNull final ScanOptions options) {
            // All eight fields are copied from the source options.
            this.options.strategy = options.strategy;
            this.options.deviceType = options.deviceType;
            this.options.scanMode = options.scanMode;
            this.options.checkAccount = options.checkAccount;
            this.options.scanTimeOut = options.scanTimeOut;
            this.options.scanChannel = options.scanChannel;
            this.options.needWakeUp = options.needWakeUp;
            this.options.permanent = options.permanent;
        }

        /**
         * Set device type you want to scan
         *
         * @param deviceType device type
         * @return current builder instance itself
         */
        public Builder deviceType(@DeviceType final int deviceType) {
            options.setDeviceType(deviceType);
            return this;
        }


        /**
         * Set time-out time, it must be positive.
         *
         * @param scanTimeout default is 900000
         * @return current builder instance itself
         */
        public Builder scanTimeOut(final long scanTimeout) {
            // Only values above zero pass, so zero fails as well as negatives. The default, 900000
            // ms, is 15 × 60 × 1000.
            ArgumentChecks.checkArgument(scanTimeout > 0, "Time out value should not be negative.");
            options.scanTimeOut = scanTimeout;
            return this;
        }
        /**
         * Set scan channel
         *
         * @param scanChannel scan channel
         * @return current builder instance itself
         */
        public Builder scanChannel(@ProtocolTypeAnnotation final int scanChannel) {
            options.setScanChannel(scanChannel);
            return this;
        }

        /**
         * Set need wake up
         *
         * @param needWakeUp need wake up
         * @return current builder instance itself
         */
        public Builder needWakeUp(final boolean needWakeUp) {
            options.setNeedWakeUp(needWakeUp);
            return this;
        }
        /**
         * Set scan mode
         *
         * @param scanMode scan mode
         * @return current builder instance itself
         */
        public Builder scanMode(@StateAnnotation final int scanMode) {
            options.setScanMode(scanMode);
            return this;
        }

        /**
         * Set permanent
         *
         * @param permanent permanent
         * @return current builder instance itself
         */
        public Builder permanent(final boolean permanent) {
            options.setPermanent(permanent);
            return this;
        }

        /**
         * Set strategy mode
         *
         * @param strategy strategy mode
         * @return current builder instance itself
         */
        public Builder strategy(@ChannelStateAnnotation final int strategy) {
            options.setStrategy(strategy);
            return this;
        }

        /**
         * Set whether the account should be checked.
         *
         * @param command true to check the account
         * @return current builder instance itself
         */
        public Builder checkAccount(final boolean command) {
            options.checkAccount = command;
            return this;
        }

        /**
         * Create ScanOptions instance, not Null.
         *
         * @return ScanOptions instance.
         */
        public ScanOptions build() {
            // This returns the builder's own instance, not a copy. Setters called after build()
            // still change it, and repeated build() calls return the same object.
            return options;
        }
    }



}
