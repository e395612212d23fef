/*
 * Holds the settings for one advertisement: interval, wake-up flag, advertise type with its byte
 * payload, timeout, screen-off flag, device type, strategy and channel, plus a change flag and a
 * string payload. Values arrive through the nested Builder, which checks the interval range, a
 * non-negative timeout and, for type 1, a payload of 1 to 16 bytes. Gson reads and writes the
 * @SerializedName keys and sets fields directly, so a parsed instance skips those checks. Only
 * changeData and pcCustomizedData have public setters on a built object.
 */
package com.vivo.connect.discovery;

import com.google.gson.annotations.SerializedName;
import androidx.core.util.Preconditions;
import app.device.model.AdvertiseType;
import app.device.model.Strategy;
import androidx.annotation.NonNull;

import java.util.Arrays;

public final class AdvertiseOptions {
    private static final String TAG = "AdvertiseOptionsTAG";
    /**
     * 15 * 60 * 1000 = 900000, the value advertiseTimeOut keeps when setAdvertiseTimeOut is never
     * called.
     */
    private static final long DEFAULT_TIME_OUT = 15 * 60 * 1000L;
    /**
     * The default of 1600 already lies inside the range the Builder enforces.
     */
    @SerializedName("advertise_interval")
    private int advertiseInterval = 1600;
    @SerializedName("need_wake_up")
    private boolean needWakeUp = false;
    @SerializedName("advertise_type")
    @AdvertiseType
    private int advertiseType = 0;
    /**
     * Stored by reference, so later edits to the caller's array show up here and in toString; null
     * until set, and may stay null for types other than 1.
     */
    @SerializedName("customized_data")
    private byte[] customizedData;
    /**
     * No Builder method sets this and the copy constructor leaves it false; only the public
     * setChangeData changes it, as setPcCustomizedData does for pcCustomizedData.
     */
    @SerializedName("changeData")
    private boolean changeData = false;
    @SerializedName("time_out")
    private long advertiseTimeOut = DEFAULT_TIME_OUT;
    @SerializedName("screen_off_enable")
    private boolean screenOffEnable;
    @SerializedName("device_type")
    private int deviceType;

    @SerializedName("strategy")
    @Strategy
    private int strategy;
    @SerializedName("advertise_channel")
    private int advertiseChannel = 0;

    @SerializedName("pcCustomizedData")
    private String pcCustomizedData;

    private AdvertiseOptions() {
    }

    private void setAdvertiseInterval(int advertiseInterval) {
        this.advertiseInterval = advertiseInterval;
    }

    private void setNeedWakeUp(boolean needWakeUp) {
        this.needWakeUp = needWakeUp;
    }

    private void setAdvertiseType(int advertiseType) {
        this.advertiseType = advertiseType;
    }

    private void setScreenOffEnable(boolean screenOffEnable) {
        this.screenOffEnable = screenOffEnable;
    }

    private void setCustomizedData(byte[] customizedData) {
        this.customizedData = customizedData;
    }

    private void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    private void setStrategy(@Strategy int strategy) {
        this.strategy = strategy;
    }

    private void setAdvertiseChannel(int advertiseChannel) {
        this.advertiseChannel = advertiseChannel;
    }

    public boolean isNeedWakeUp() {
        return needWakeUp;
    }

    public byte[] getCustomizedData() {
        return customizedData;
    }

    public boolean isScreenOffEnable() {
        return screenOffEnable;
    }

    /**
     * Arrays.toString prints the payload byte by byte, or null when none was set; every other
     * field prints raw.
     */
    @Override
    public String toString() {
        return "AdvertiseOptions{" + "strategy=" + strategy + ", deviceType=" + deviceType + ", advertiseInterval="
            + advertiseInterval + ", needWakeUp=" + needWakeUp + ", advertiseType=" + advertiseType
            + ", customizedData=" + Arrays.toString(customizedData) + ", advertiseTimeOut="
            + advertiseTimeOut + ", screenOffEnable=" + screenOffEnable+ ", advertiseChannel=" + advertiseChannel+ ", pcCustomizedData=" + pcCustomizedData + ", pcCustomizedData=" + changeData+'}';
    }

    public int getAdvertiseInterval() {
        return advertiseInterval;
    }

    public int getAdvertiseType() {
        return advertiseType;
    }

    public long getAdvertiseTimeOut() {
        return advertiseTimeOut;
    }

    public int getStrategy() {
        return strategy;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getAdvertiseChannel() {
        return advertiseChannel;
    }
    public boolean getChangeData() {
        return changeData;
    }
    public void setChangeData(boolean changeData) {
         this.changeData = changeData;
    }
    public String getPcCustomizedData() {
        return pcCustomizedData;
    }
    public void setPcCustomizedData(String pcCustomizedData) {
         this.pcCustomizedData = pcCustomizedData;
    }
    /**
     * Each setter writes into the one AdvertiseOptions made in the constructor and returns this,
     * and build hands out that same instance, so setter calls after build still change the
     * returned object.
     */
    public static final class Builder {
        /**
         * Payload limit in bytes, applied only when the advertise type is 1.
         */
        private static final int MAX_CUSTOMIZED_DATA_LENGTH = 16;

        private AdvertiseOptions advertiseOptions;

        public Builder() {
            advertiseOptions = new AdvertiseOptions();
        }

        /**
         * Copies only deviceType and strategy; interval, timeout, payload and all other fields
         * restart at their defaults. A null otherOptions throws NullPointerException on the first
         * field read.
         */
        public Builder(@NonNull AdvertiseOptions otherOptions) {
            advertiseOptions = new AdvertiseOptions();
            advertiseOptions.deviceType = otherOptions.deviceType;
            advertiseOptions.strategy = otherOptions.strategy;
        }

        public Builder setAdvertiseInterval(int advertiseInterval) {
            // Inclusive bounds 0xa0 (160) to 0xffffff (16777215): 159 throws
            // IllegalArgumentException before the field changes, 160 is accepted.
            Preconditions.checkArgumentInRange(advertiseInterval, 0xa0, 0xffffff, "Advertise interval");
            advertiseOptions.setAdvertiseInterval(advertiseInterval);
            return this;
        }

        public Builder setAdvertiseTimeOut(long advertiseTimeOut) {
            // Zero passes; -1 throws IllegalArgumentException and keeps the previous timeout.
            Preconditions.checkArgument(advertiseTimeOut >= 0, "Time out value should not be negative.");
            advertiseOptions.advertiseTimeOut = advertiseTimeOut;
            return this;
        }

        public Builder setNeedWakeUp(boolean needWakeUp) {
            advertiseOptions.setNeedWakeUp(needWakeUp);
            return this;
        }

        /**
         * Checks run before anything is stored, so a rejected call keeps the earlier type and
         * payload. With type 1, a null, empty or 17-byte array throws while 16 bytes pass; any
         * other type stores the array unchecked, null included, which clears an earlier payload.
         */
        public Builder setCustomizedData(@AdvertiseType int advertiseType, byte[] customizedData) {
            // type 1 means the advertisement carries customized data
            if (advertiseType == 1) {
                if (customizedData == null || customizedData.length == 0) {
                    throw new IllegalArgumentException("customized data cannot be empty when advertising type is customized");
                }
                if (customizedData.length > MAX_CUSTOMIZED_DATA_LENGTH) {
                    throw new IllegalArgumentException("Custom data cannot exceed " + MAX_CUSTOMIZED_DATA_LENGTH + " bytes");
                }
            }
            advertiseOptions.setAdvertiseType(advertiseType);
            advertiseOptions.setCustomizedData(customizedData);
            return this;
        }

        public Builder setScreenOffEnable(boolean screenOffEnable) {
            advertiseOptions.setScreenOffEnable(screenOffEnable);
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            advertiseOptions.setDeviceType(deviceType);
            return this;
        }

        public Builder setStrategy(@Strategy int strategy) {
            advertiseOptions.setStrategy(strategy);
            return this;
        }

        public Builder setAdvertiseChannel(int advertiseChannel) {
            advertiseOptions.setAdvertiseChannel(advertiseChannel);
            return this;
        }

        public AdvertiseOptions build() {
            return advertiseOptions;
        }

    }
}
