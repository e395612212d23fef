/*
 * Models a discovered peer device, mostly read from JSON through SerializedName keys and assembled
 * by a Builder that shares one instance. Next to the scalar fields it keeps two maps keyed by the
 * same package or process name, an int and a string per key. A private lock guards both maps so
 * they change together. toString masks the MAC and IP addresses through AddressMasker.
 */
package com.vivo.obvezo.ble.model;

import android.util.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.vivo.obvezo.constants.ChannelStateAnnotation;
import com.vivo.obvezo.util.AddressMasker;
import com.vivo.obvezo.util.ArgumentChecks;

import java.util.Map;

public class Device {

  @SerializedName("device_id")
  private String deviceId;
  /**
   * status and mode carry no SerializedName, so Gson reads them under their field names.
   */
  private int status;
  private int mode;
  @SerializedName("version")
  private int version;
  /**
   * JSON key "device_type" feeds this int, while the separate key "deviceType" feeds the string
   * deviceTypeName.
   */
  @SerializedName("device_type")
  private int deviceType;
  @SerializedName("avatar_url")
  private String avatarUrl;
  @SerializedName("mac_address")
  private String macAddress;
  @SerializedName("is_same_open_id")
  private boolean sameOpenId;
  @SerializedName("device_name")
  private String deviceName;
  @SerializedName("account")
  private String account;
  @SerializedName("deviceType")
  private String deviceTypeName;
  @SerializedName("open_id")
  private String openId;
  @SerializedName("CustomizedData")
  private String customizedData;
  @SerializedName("ip_address")
  private String ipAddress;
  /**
   * Guards intValues and stringValues so that putValue and removeValue change both maps as one
   * step; the scalar fields are read and written without it.
   */
  private final Object lock = new Object();

  /**
   * android.util.ArrayMap does no locking of its own, which is why every access in this class goes
   * through lock.
   */
  private final Map<String, Integer> intValues = new ArrayMap<>();
  private final Map<String, String> stringValues = new ArrayMap<>();

  private void setStatus(int status) {
    this.status = status;
  }

  private void setMode(int mode) {
    this.mode = mode;
  }

  private void setDeviceType(int deviceType) {
    this.deviceType = deviceType;
  }

  private void setVersion(int version) {
    this.version = version;
  }

  private void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  private void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  private void setOpenId(String openId) {
    this.openId = openId;
  }

  @Override
  public String toString() {
    // Only the MAC and IP are masked. Account, openId, customized data and the per-package values
    // are left out of the text.
    return "Device{" +
        "mc='" + AddressMasker.maskMacAddress(macAddress) + '\'' +
        ", dd='" + deviceId + '\'' +
        ", dName='" + deviceName + '\'' +
        ", version=" + version +
        ", type=" + deviceType +
        ", avatar='" + avatarUrl + '\'' +
        ", isOd='" + sameOpenId + '\'' +
        ", mp='" + AddressMasker.maskIpAddress(ipAddress) + '\'' +
        '}';
  }

  public void setCustomizedData(String customizedData) {
    this.customizedData = customizedData;
  }

  public void setSameOpenId(boolean same) {
    sameOpenId = same;
  }

  /**
   * The device is created when the builder is made, and build returns that same object every time.
   */
  public static final class Builder {

    Device device = new Device();

    public Builder() {
    }

    public Builder setDeviceType(@DeviceType int deviceType) {
      device.setDeviceType(deviceType);
      return this;
    }

    public Builder setAccount(String account) {
      device.setAccount(account);
      return this;
    }

    public Builder putValue(String packageName, @ChannelStateAnnotation int v, String dd) {
      device.putValue(packageName, v, dd);
      return this;
    }

    public Builder setSameOpenId(boolean sameOpenId) {
      device.setSameOpenId(sameOpenId);
      return this;
    }

    public Device build() {
      return device;
    }

    public Builder setVersion(int version) {
      // Zero and negative versions are rejected before the value is stored.
      ArgumentChecks.checkArgument(version > 0, "Illegal version.");
      device.setVersion(version);
      return this;
    }

    public Builder setAvatarUrl(String avatarUrl) {
      device.setAvatarUrl(avatarUrl);
      return this;
    }

    public Builder setCustomizedData(String customizedData) {
      device.setCustomizedData(customizedData);
      return this;
    }

    public Builder setDeviceName(String deviceName) {
      device.setDeviceName(deviceName);
      return this;
    }

    public Builder setDeviceTypeName(String deviceTypeName) {
      device.setDeviceTypeName(deviceTypeName);
      return this;
    }

    public Builder setDeviceId(String id) {
      // The Builder refuses a null id; the device id has no public setter, so this is the only way
      // to set it.
      ArgumentChecks.requireNonNull(id, "ID can't be null.");
      device.setDeviceId(id);
      return this;
    }

    public Builder setMacAddress(String macAddress) {
      // The Builder refuses a null MAC, but the public setMacAddress on Device accepts null, as
      // DeviceCache relies on.
      ArgumentChecks.requireNonNull(macAddress, "Mac address can't be null.");
      device.setMacAddress(macAddress);
      return this;
    }

    public Builder setOpenId(String openId) {
      device.setOpenId(openId);
      return this;
    }

    public Builder setIpAddress(String newIp) {
      device.setIpAddress(newIp);
      return this;
    }
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public String getAccount() {
    return account;
  }

  /**
   * The key check tells an absent key, which returns "", apart from a key stored with a null
   * string, which returns null. The empty-string fallback is returned after the lock is released.
   */
  public String getStringValue(String key) {
    synchronized (lock) {
      if (stringValues.containsKey(key)) {
        return stringValues.get(key);
      }
    }
    return "";
  }

  /**
   * Both maps are written under one lock, so the int and the string for a key always go in
   * together; putting the same key again overwrites both.
   */
  public void putValue(String packageName, @ChannelStateAnnotation int v, String dd) {
    synchronized (lock) {
      intValues.put(packageName, v);
      stringValues.put(packageName, dd);
    }
  }

  public int getStatus() {
    return status;
  }

  /**
   * Removes the key from both maps under the lock; a key that is absent leaves both maps
   * unchanged.
   */
  public void removeValue(String processName) {
    synchronized (lock) {
      intValues.remove(processName);
      stringValues.remove(processName);
    }
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

  public String getCustomizedData() {
    return customizedData;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  public String getDeviceTypeName() {
    return deviceTypeName;
  }

  public void setDeviceTypeName(String deviceTypeName) {
    this.deviceTypeName = deviceTypeName;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public void setIpAddress(String ipAddress) {
    this.ipAddress = ipAddress;
  }

  public String getOpenId() {
    return openId;
  }

  public int getMode() {
    return mode;
  }

  public String getIpAddress() {
    return ipAddress;
  }

  @DeviceType
  public int getDeviceType() {
    return deviceType;
  }

  public int getVersion() {
    return version;
  }

  /**
   * Boxes the primitive field, so the result is never null.
   */
  public Boolean isSameOpenId() {
    return sameOpenId;
  }
}
