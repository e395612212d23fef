/*
 * Holds the settings for one advertising request, with JSON key names set by SerializedName for
 * Gson. The nested Builder fills one instance, checks the custom data, timeout and interval as
 * they are set, and build returns that same object. Unset fields keep their defaults: interval
 * 1600, advertising on, timeout 15 minutes. A few public setters let callers change the type,
 * custom data, changeData and PC data after the build.
 */
package com.vivo.obvezo.ble.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.vivo.obvezo.constants.ChannelStateAnnotation;
import com.vivo.obvezo.constants.ProtocolTypeAnnotation;
import com.vivo.obvezo.constants.ScanModeAnnotation;
import com.vivo.obvezo.util.ArgumentChecks;

import java.util.Arrays;

public final class AdvertiseOptions {

  private static final String TAG = "AdvertiseOptionsTAG";
  /**
   * Upper bound on custom data bytes, checked in Builder.setAdvertiseTypeAndData and only when the
   * type is 1.
   */
  private static final int MAX_CUSTOM_DATA_LENGTH = 16;
  /**
   * 15 * 60 * 1000 = 900000 ms, that is 15 minutes; it stays in force unless Builder.setTimeOut is
   * called.
   */
  private static final long DEFAULT_TIME_OUT = 15 * 60 * 1000L;


  @SerializedName("strategy")
  @ChannelStateAnnotation
  private int strategy;
  @SerializedName("device_type")
  @DeviceType
  private int deviceType;
  @SerializedName("advertise_interval")
  private int advertiseInterval = 1600;
  @SerializedName("need_wake_up")
  private boolean needWakeUp = false;

  /**
   * Defaults to true, unlike the false default of the same-named field in AdvertiseSession.
   */
  @SerializedName("need_advertise")
  private boolean needAdvertise = true;
  @SerializedName("advertise_type")
  @ScanModeAnnotation
  private int advertiseType = 0;
  @SerializedName("customized_data")
  private byte[] customizedData;
  @SerializedName("changeData")
  private boolean changeData = false;
  @SerializedName("is_permanent")
  private boolean permanent = false;
  @SerializedName("time_out")
  private long timeOut = DEFAULT_TIME_OUT;
  @SerializedName("screen_off_enable")
  private boolean screenOffEnable;
  @SerializedName("advertise_channel")
  @ProtocolTypeAnnotation
  private int advertiseChannel = 0;
  @SerializedName("pcCustomizedData")
  private String pcCustomizedData;

  /**
   * Private setters like this one are reached only through the Builder, which calls them or writes
   * the fields directly.
   */
  private void setAdvertiseChannel(@ProtocolTypeAnnotation int advertiseChannel) {
    this.advertiseChannel = advertiseChannel;
  }

  public int getAdvertiseChannel() {
    return advertiseChannel;
  }

  private AdvertiseOptions() {
  }

  public void setPcCustomizedData(String pcCustomizedData) {
    this.pcCustomizedData = pcCustomizedData;
  }

  public void setAdvertiseType(int advertiseType) {
    this.advertiseType = advertiseType;
  }

  private void setDeviceType(@DeviceType int deviceType) {
    this.deviceType = deviceType;
  }

  public void setChangeData(boolean update) {
    this.changeData = update;
  }

  private void setAdvertiseInterval(int advertiseInterval) {
    this.advertiseInterval = advertiseInterval;
  }

  private void setStrategy(int strategy) {
    this.strategy = strategy;
  }

  private void setNeedWakeUp(boolean needWakeUp) {
    this.needWakeUp = needWakeUp;
  }

  private void setNeedAdvertise(boolean needAdvertise) {
    this.needAdvertise = needAdvertise;
  }

  private void setPermanent(boolean permanent) {
    this.permanent = permanent;

  }

  public void setCustomizedData(byte[] customizedData) {
    this.customizedData = customizedData;
  }

  private void setScreenOffEnable(boolean screenOffEnable) {
    this.screenOffEnable = screenOffEnable;
  }

  public int getAdvertiseInterval() {
    return advertiseInterval;
  }

  public long getTimeOut() {
    return timeOut;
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

  @DeviceType
  public int getDeviceType() {
    return deviceType;
  }

  public String getPcCustomizedData() {
    return pcCustomizedData;
  }

  public int getStrategy() {
    return strategy;
  }

  public boolean isNeedAdvertise() {
    return needAdvertise;
  }

  public boolean isNeedWakeUp() {
    return needWakeUp;
  }

  public boolean isPermanent() {
    return permanent;
  }

  public boolean isScreenOffEnable() {
    return screenOffEnable;
  }

  @Override
  public String toString() {
    // Arrays.toString prints the byte values, or "null" when no custom data was given.
    return "AdvertiseOptions{" +
        "strategy=" + strategy +
        ", deviceType=" + deviceType +
        ", advertiseInterval=" + advertiseInterval +
        ", needWakeUp=" + needWakeUp +
        ", needAdvertise=" + needAdvertise +
        ", advertiseType=" + advertiseType +
        ", customizedData=" + Arrays.toString(customizedData) +
        ", permanent=" + permanent +
        ", advertiseTimeOut=" + timeOut +
        ", screenOffEnable=" + screenOffEnable +
        ", advertiseChannel=" + advertiseChannel +
        ", pcCustomizedData=" + pcCustomizedData +
        ", changeData=" + changeData +
        '}';
  }

  /**
   * Wraps a single AdvertiseOptions made up front. Every setter writes into it and build returns
   * that same object, so setters called after build change options already handed out, and two
   * build calls return one instance.
   */
  public static final class Builder {

    private AdvertiseOptions options = new AdvertiseOptions();

    public Builder() {
    }

    /**
     * Starts from the field defaults and copies only deviceType and strategy from old; the
     * timeout, interval, custom data and every other field revert to defaults.
     */
    public Builder(@NonNull AdvertiseOptions old) {
      options.deviceType = old.deviceType;
      options.strategy = old.strategy;
    }

    public Builder setAdvertiseChannel(@ProtocolTypeAnnotation int advertiseChannel) {
      options.setAdvertiseChannel(advertiseChannel);
      return this;
    }

    public Builder setAdvertiseTypeAndData(@ScanModeAnnotation int advertiseType, byte[]
        customizedData) {
      // 1: customized advertising type
      if (advertiseType == 1) {
        // For type 1 the data must hold 1 to 16 bytes. For example, a 17-byte array throws here,
        // while a 16-byte one passes. For any other type the data, even null, is stored unchecked.
        if (customizedData == null || customizedData.length == 0) {
          throw new IllegalArgumentException("customized data cannot be empty when advertising "
              + "type is "
              + "customized");
        }
        if (customizedData.length > MAX_CUSTOM_DATA_LENGTH) {
          throw new IllegalArgumentException("Custom data cannot exceed 16 bytes");
        }
      }
      // Both fields are written only after validation passes, so a rejected call leaves the
      // earlier type and data in place.
      options.advertiseType = advertiseType;
      options.customizedData = customizedData;
      return this;
    }

    public Builder setTimeOut(long timeOut) {
      // Zero passes this check; only negative values are rejected.
      ArgumentChecks.checkArgument(timeOut >= 0, "Time out value should not be negative.");
      options.timeOut = timeOut;
      return this;
    }


    /**
     * Writes the flag to needAdvertise through setNeedAdvertise; the changeData field of the
     * options is not touched here.
     */
    public Builder setChangeData(boolean update) {
      options.setNeedAdvertise(update);
      return this;
    }

    public AdvertiseOptions build() {
      return options;
    }

    public Builder setAdvertiseInterval(int advertiseInterval) {
      // The value must lie within 160..16777215 per ArgumentChecks.checkInRange before it is
      // stored; the default of 1600 is never run through this check.
      ArgumentChecks.checkInRange(advertiseInterval,
          160,
          16777215,
          "Advertise interval");
      options.setAdvertiseInterval(advertiseInterval);
      return this;
    }

    public Builder setNeedWakeUp(boolean needWakeUp) {
      options.needWakeUp = needWakeUp;
      return this;
    }

    public Builder setDeviceType(@DeviceType int deviceType) {
      options.deviceType = deviceType;
      return this;
    }

    public Builder setPermanent(boolean permanent) {
      options.setPermanent(permanent);
      return this;
    }

    public Builder setStrategy(@ChannelStateAnnotation int strategy) {
      options.strategy = strategy; // ChannelState
      return this;
    }

    public Builder setScreenOffEnable(boolean enable) {
      options.setScreenOffEnable(enable);
      return this;
    }
  }
}
