/*
 * Holds the parameters of a connection request as a Gson-mapped object whose JSON keys come from
 * the @SerializedName annotations. All setters are private, so outside code fills an instance only
 * through the nested ParamsBuilder or through Gson, which writes the fields directly; the public
 * side is read-only getters. Fields never set keep Java defaults: false for booleans, 0 for the
 * numbers and null for strings.
 */
package com.vivo.obvezo.connect;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class ConnectParams {
  @SerializedName("wake_up")
  private boolean wakeUp;
  @SerializedName("time_out")
  private long timeOut;

  @SerializedName("data_amount")
  private int dataAmount;
  @SerializedName("extra_info")
  private String extraInfo;
  @SerializedName("pin_code")
  private String pinCode;
  @SerializedName("package")
  private String packageName;
  @SerializedName("device_name")
  private String deviceName;
  @SerializedName("device_id")
  private String deviceId;
  @SerializedName("service_id")
  private String serviceId;
  @SerializedName("self_open_id")
  private String selfOpenId;
  @SerializedName("is_same_open_id")
  private boolean sameOpenId;
  @SerializedName("transfer_mode")
  private int transferMode;
  @SerializedName("vivo_cipher_node_id")
  private String cipherNodeId;
  @SerializedName("vivo_device_session_id")
  private String deviceSessionId;
  @SerializedName("vivo_avatar_url")
  private String avatarUrl;
  /**
   * The JSON key uses an upper-case SC, and Gson matches keys case-sensitively.
   */
  @SerializedName("ready_for_SC")
  private boolean readyForSc;

  @SerializedName("status")
  private String status;

  /**
   * Starts as "aSkip" rather than null, so Gson, which skips null fields by default, still writes
   * it under the key "aSkip" when nothing sets it. It has no setter or getter, and deserialization
   * overwrites it only if the JSON has that key.
   */
  @SerializedName("aSkip")
  private String skipMarker = "aSkip";

  /**
   * The JSON key is spelled exactly as written here and must match what the other side sends and
   * reads, so editing it changes the wire format.
   */
  @SerializedName("key_agreemnt_params")
  private String keyAgreementParams;

  /**
   * The explicit no-argument constructor lets Gson create instances through it, so field
   * initializers such as the one for skipMarker run during parsing.
   */
  public ConnectParams() { }

  /**
   * Private setters exist for the builder; a nested class may call them, other classes may not.
   */
  private void setDataAmount(int dataAmount) {
    this.dataAmount = dataAmount;
  }

  private void setTimeOut(long timeOut) {
    this.timeOut = timeOut;
  }

  private void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  private void setReadyForSc(boolean readyForSc) {
    this.readyForSc = readyForSc;
  }

  private void setTransferMode(int transferMode) {
    this.transferMode = transferMode;
  }

  private void setKeyAgreementParams(String keyAgreementParams) {
    this.keyAgreementParams = keyAgreementParams;
  }

  private void setSameOpenId(boolean sameOpenId) {
    this.sameOpenId = sameOpenId;
  }

  private void setCipherNodeId(String cipherNodeId) {
    this.cipherNodeId = cipherNodeId;
  }

  private void setWakeUp(boolean wakeUp) {
    this.wakeUp = wakeUp;
  }

  private void setExtraInfo(String extraInfo) {
    this.extraInfo = extraInfo;
  }

  private void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  private void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  private void setDeviceSessionId(String deviceSessionId) {
    this.deviceSessionId = deviceSessionId;
  }

  private void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  private void setPinCode(String pinCode) {
    this.pinCode = pinCode;
  }

  private void setSelfOpenId(String selfOpenId) {
    this.selfOpenId = selfOpenId;
  }

  private void setServiceId(String serviceId) {
    this.serviceId = serviceId;
  }

  private void setStatus(String status) {
    this.status = status;
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

  public String getKeyAgreementParams() {
    return keyAgreementParams;
  }

  public String getCipherNodeId() {
    return cipherNodeId;
  }

  public String getExtraInfo() {
    return extraInfo;
  }

  public int getDataAmount() {
    return dataAmount;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public String getDeviceSessionId() {
    return deviceSessionId;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getPinCode() {
    return pinCode;
  }

  public String getSelfOpenId() {
    return selfOpenId;
  }

  public String getServiceId() {
    return serviceId;
  }

  public String getStatus() {
    return status;
  }

  public long getTimeOut() {
    return timeOut;
  }

  public int getTransferMode() {
    return transferMode;
  }

  public boolean isReadyForSc() {
    return readyForSc;
  }

  public boolean isSameOpenId() {
    return sameOpenId;
  }

  public boolean isWakeUp() {
    return wakeUp;
  }

  /**
   * Wraps one ConnectParams created up front; each setter writes straight into it and returns the
   * builder for chaining, and fields never set keep their defaults.
   */
  public static class ParamsBuilder {
    ConnectParams params;

    public ParamsBuilder() {
      params = new ConnectParams();
    }

    public ParamsBuilder setDataAmount(int dataAmount) {
      params.setDataAmount(dataAmount);
      return this;
    }

    public ParamsBuilder setTimeOut(long timeOut) {
      params.setTimeOut(timeOut);
      return this;
    }

    /**
     * Takes a boxed Boolean that is unboxed for the primitive field, so passing null throws
     * NullPointerException.
     */
    public ParamsBuilder setWakeUp(Boolean wakeUp) {
      params.setWakeUp(wakeUp);
      return this;
    }

    public ParamsBuilder setAvatarUrl(String avatarUrl) {
      params.setAvatarUrl(avatarUrl);
      return this;
    }

    public ParamsBuilder setReadyForSc(boolean readyForSc) {
      params.setReadyForSc(readyForSc);
      return this;
    }

    /**
     * Returns the same instance the builder keeps writing to, not a copy: setters called after
     * build() still change the returned object, and a second build() returns that same object.
     */
    public ConnectParams build() {
      return params;
    }

    public ParamsBuilder setTransferMode(int transferMode) {
      params.setTransferMode(transferMode);
      return this;
    }

    public ParamsBuilder setKeyAgreementParams(@NonNull String keyAgreementParams) {
      params.setKeyAgreementParams(keyAgreementParams);
      return this;
    }

    public ParamsBuilder setSameOpenId(boolean sameOpenId) {
      params.setSameOpenId(sameOpenId);
      return this;
    }

    public ParamsBuilder setCipherNodeId(String cipherNodeId) {
      params.setCipherNodeId(cipherNodeId);
      return this;
    }

    public ParamsBuilder setExtraInfo(String extraInfo) {
      params.setExtraInfo(extraInfo);
      return this;
    }

    public ParamsBuilder setDeviceId(String deviceId) {
      params.setDeviceId(deviceId);
      return this;
    }

    public ParamsBuilder setDeviceName(String deviceName) {
      params.setDeviceName(deviceName);
      return this;
    }

    public ParamsBuilder setDeviceSessionId(String deviceSessionId) {
      params.setDeviceSessionId(deviceSessionId);
      return this;
    }

    public ParamsBuilder setPackageName(String packageName) {
      params.setPackageName(packageName);
      return this;
    }

    public ParamsBuilder setPinCode(String pinCode) {
      params.setPinCode(pinCode);
      return this;
    }

    public ParamsBuilder setSelfOpenId(String selfOpenId) {
      params.setSelfOpenId(selfOpenId);
      return this;
    }

    public ParamsBuilder setServiceId(String serviceId) {
      params.setServiceId(serviceId);
      return this;
    }

    public ParamsBuilder setStatus(String status) {
      params.setStatus(status);
      return this;
    }
  }
}
