/*
 * Holds advertising settings that Gson can map to and from JSON through the SerializedName keys,
 * and that callers build through the nested Builder. The Builder owns one instance created with
 * the field defaults. Its setters write into that instance and check some inputs, and build()
 * returns the same instance rather than a copy, so setters called after build() change the built
 * object. On the finished object, only pcCustomizedData and changeData have public setters; the
 * Builder reaches channel, interval and screen-off through the private setters.
 */
package app.device.model;

import androidx.annotation.NonNull;

import androidx.core.util.Preconditions;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public final class AdvertiseOptions {

    private static final String TAG = "AdvertiseOptionsTAG";

    /**
     * Upper bound in bytes for customized data when the type is TYPE_CUSTOMIZED: 16 bytes pass and
     * 17 throw.
     */
    private static final int MAX_CUSTOM_DATA_LENGTH = 16;

    /**
     * 15 * 60 * 1000 = 900000, computed in int and widened to long; this is the timeout used when
     * none is set.
     */
    private static final long DEFAULT_TIMEOUT = 15 * 60 * 1000;

    /**
     * Defaults to 1600; a value set through the Builder must lie between 0x00a0 (160) and 0xffffff
     * inclusive.
     */
    @SerializedName("advertise_interval")
    private int advertiseInterval = 1600;

    @SerializedName("need_wake_up")
    private boolean needWakeUp = false;

    @SerializedName("advertise_type")
    @AdvertiseType
    private int advertiseType = AdvertiseType.TYPE_NORMAL;

    @SerializedName("customized_data")
    private byte[] customizedData;

    @SerializedName("time_out")
    private long advertiseTimeOut = DEFAULT_TIMEOUT;

    @SerializedName("screen_off_enable")
    private boolean screenOffEnable;

    @SerializedName("advertise_channel")
    private int advertiseChannel = 0;

    @SerializedName("pcCustomizedData")
    private String pcCustomizedData;

    @SerializedName("changeData")
    private boolean changeData = false;

    @SerializedName("device_type")
    private int deviceType;

    @SerializedName("strategy")
    @Strategy
    private int strategy;

    public static final class Builder {

        private AdvertiseOptions options = new AdvertiseOptions();

        public Builder() {
        }

        /**
         * Only deviceType and strategy are copied from the source; interval, type, data, timeout
         * and the other fields keep their defaults.
         */
        public Builder(@NonNull AdvertiseOptions advertiseOptions) {
            options.deviceType = advertiseOptions.deviceType;
            options.strategy = advertiseOptions.strategy;
        }

        public AdvertiseOptions.Builder setAdvertiseChannel(int channel) {
            options.setAdvertiseChannel(channel);
            return this;
        }

        /**
         * The checks run only for TYPE_CUSTOMIZED, where null, empty or over-16-byte data throws
         * IllegalArgumentException. Any other type stores whatever data is passed, null included,
         * and the array is kept by reference, so later changes by the caller show in the options.
         */
        public AdvertiseOptions.Builder setAdvertiseTypeWithData(@AdvertiseType int type,
                byte[] customizedData) {
            if (type == AdvertiseType.TYPE_CUSTOMIZED) {
                if (customizedData == null || customizedData.length == 0) {
                    throw new IllegalArgumentException(
                            "customized data cannot be empty when advertising type is customized");
                }
                if (customizedData.length > MAX_CUSTOM_DATA_LENGTH) {
                    throw new IllegalArgumentException(
                            "Custom data cannot exceed " + MAX_CUSTOM_DATA_LENGTH + " bytes");
                }
            }
            options.advertiseType = type;
            options.customizedData = customizedData;
            return this;
        }

        public AdvertiseOptions.Builder setAdvertiseTimeOut(long timeOut) {
            // Zero is accepted, while a negative value makes Preconditions throw
            // IllegalArgumentException.
            Preconditions.checkArgument(timeOut >= 0, (Object) "Time out value should not be negative.");
            options.advertiseTimeOut = timeOut;
            return this;
        }

        public AdvertiseOptions.Builder setNeedWakeUp(boolean needWakeUp) {
            options.needWakeUp = needWakeUp;
            return this;
        }

        /**
         * Reusing the same Builder yields the same object again.
         */
        public AdvertiseOptions build() {
            return options;
        }

        public Builder setAdvertiseInterval(int advertiseInterval) {
            // Values outside 160..16777215 inclusive throw; for example, 100 throws and 1600
            // passes.
            Preconditions
                    .checkArgumentInRange(advertiseInterval, 0x00a0, 0xffffff,
                            "Advertise interval");
            options.setAdvertiseInterval(advertiseInterval);
            return this;
        }

        public Builder setScreenOffEnable(boolean enable) {
            options.setScreenOffEnable(enable);
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            options.deviceType = deviceType;
            return this;
        }

        public Builder setStrategy(@Strategy int strategy) {
            options.strategy = strategy;
            return this;
        }
    }

    /**
     * Private, so code outside the class gets instances only through the Builder.
     */
    private AdvertiseOptions() {
    }

    private void setAdvertiseChannel(int advertiseChannel) {
        this.advertiseChannel = advertiseChannel;
    }

    private void setCustomizedData(byte[] customizedData) {
        this.customizedData = customizedData;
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

    private void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    private void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public int getAdvertiseChannel() {
        return advertiseChannel;
    }

    public void setPcCustomizedData(String pcCustomizedData) {
        this.pcCustomizedData = pcCustomizedData;
    }

    public void setChangeData(boolean isChangeData) {
        changeData = isChangeData;
    }

    public int getAdvertiseInterval() {
        return advertiseInterval;
    }

    public long getAdvertiseTimeOut() {
        return advertiseTimeOut;
    }

    public int getAdvertiseType() {
        return advertiseType;
    }

    public boolean isChangeData() {
        return changeData;
    }

    public byte[] getCustomizedData() {
        return customizedData;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getPcCustomizedData() {
        return pcCustomizedData;
    }

    public int getStrategy() {
        return strategy;
    }

    public boolean isNeedWakeUp() {
        return needWakeUp;
    }

    public boolean isScreenOffEnable() {
        return screenOffEnable;
    }

    @Override
    public String toString() {
        // Arrays.toString prints customizedData element by element and gives "null" for a null
        // array.
        return "AdvertiseOptions{" +
                "strategy=" + strategy +
                ", deviceType=" + deviceType +
                ", advertiseInterval=" + advertiseInterval +
                ", needWakeUp=" + needWakeUp +
                ", advertiseType=" + advertiseType +
                ", customizedData=" + Arrays.toString(customizedData) +
                ", advertiseTimeOut=" + advertiseTimeOut +
                ", screenOffEnable=" + screenOffEnable +
                ", advertiseChannel=" + advertiseChannel +
                ", pcCustomizedData=" + pcCustomizedData +
                ", pcCustomizedData=" + changeData +
                '}';
    }
}
