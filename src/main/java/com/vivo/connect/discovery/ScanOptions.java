/*
 * Holds scan settings: mode, timeout, an account-check flag, strategy, device type and channel.
 * The nested Builder fills one private instance, checks only that the timeout is non-negative, and
 * build returns that instance. After that only getters are public, so besides the Builder only
 * Gson, through the @SerializedName keys, writes the fields.
 */
package com.vivo.connect.discovery;

import com.google.gson.annotations.SerializedName;
import androidx.core.util.Preconditions;
import app.device.model.ScanMode;
import app.device.model.Strategy;
import androidx.annotation.NonNull;

public final class ScanOptions {
    /**
     * 15 * 60 * 1000 = 900000, the timeout kept unless setScanTimeOut is called; the same default
     * as AdvertiseOptions.
     */
    private static final long DEFAULT_TIME_OUT = 15 * 60 * 1000L;

    //扫描模式
    @ScanMode
    @SerializedName("scan_mode")
    private int scanMode;
    //扫描超时时间
    @SerializedName("time_out")
    private long scanTimeOut = DEFAULT_TIME_OUT;
    //是否校验 Vivo 账号
    @SerializedName("check_account")
    private boolean checkVivoAccount = false;
    @SerializedName("strategy")
    @Strategy
    private int strategy;
    @SerializedName("device_type")
    private int deviceType;

    /**
     * Starts at 0 and, like mode, strategy and device type, is stored by the Builder without any
     * range check.
     */
    @SerializedName("scan_channel")
    private int scanChannel = 0;

    private ScanOptions() {
    }

    private void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    private void setCheckVivoAccount(boolean checkVivoAccount) {
        this.checkVivoAccount = checkVivoAccount;
    }

    private void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    private void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    private void setScanChannel(int scanChannel) {
        this.scanChannel = scanChannel;
    }


    public int getScanMode() {
        return scanMode;
    }

    public boolean isCheckVivoAccount() {
        return checkVivoAccount;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public int getStrategy() {
        return strategy;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getScanChannel() {
        return scanChannel;
    }

    private void setScanTimeOut(long scanTimeOut) {
        this.scanTimeOut = scanTimeOut;
    }

    public static final class Builder {
        private ScanOptions scanOptions;

        public Builder() {
            scanOptions = new ScanOptions();
        }

        /**
         * Copies all six fields, so the new Builder starts as an exact copy, unlike the
         * AdvertiseOptions copy constructor, which keeps only device type and strategy. A null
         * otherOptions throws NullPointerException.
         */
        public Builder(@NonNull ScanOptions otherOptions) {
            scanOptions = new ScanOptions();
            scanOptions.strategy = otherOptions.strategy;
            scanOptions.deviceType = otherOptions.deviceType;
            scanOptions.scanMode =  otherOptions.scanMode;
            scanOptions.checkVivoAccount = otherOptions.checkVivoAccount;
            scanOptions.scanTimeOut = otherOptions.scanTimeOut;
            scanOptions.scanChannel = otherOptions.scanChannel;
        }

        public Builder setScanMode(@ScanMode int scanMode) {
            scanOptions.setScanMode(scanMode);
            return this;
        }

        public Builder setCheckVivoAccount(boolean checkVivoAccount) {
            scanOptions.setCheckVivoAccount(checkVivoAccount);
            return this;
        }

        public Builder setScanTimeOut(long scanTimeOut) {
            // 0 passes; -5 throws IllegalArgumentException before the setter runs, leaving the
            // earlier timeout.
            Preconditions.checkArgument(scanTimeOut >= 0, "Time out value should not be negative.");
            scanOptions.setScanTimeOut(scanTimeOut);
            return this;
        }

        public Builder setStrategy(@Strategy int strategy) {
            scanOptions.setStrategy(strategy);
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            scanOptions.setDeviceType(deviceType);
            return this;
        }

        public Builder setScanChannel(int scanChannel) {
            scanOptions.setScanChannel(scanChannel);
            return this;
        }

        /**
         * Returns the same instance on every call, so later Builder calls change an object already
         * handed out.
         */
        public ScanOptions build() {
            return scanOptions;
        }

    }
}
