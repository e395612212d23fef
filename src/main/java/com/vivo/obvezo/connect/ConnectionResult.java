/*
 * Carries the outcome of a connection attempt as a Gson-mapped object. The callback wrapper parses
 * it from the result JSON, uses its status to decide success and uses its ids to find the session.
 * Its toString masks the remote IP through AddressMasker and prints the other fields as stored
 * under short labels.
 */
package com.vivo.obvezo.connect;

import com.google.gson.annotations.SerializedName;
import com.vivo.obvezo.util.AddressMasker;

public class ConnectionResult {
  @SerializedName("remote_ip")
  private String remoteIp;
  /**
   * A primitive, so a result JSON without "status" reads as 0, which the callback wrapper counts
   * as success.
   */
  @SerializedName("status")
  private int status;
  @SerializedName("service_id")
  private String serviceId;
  @SerializedName("device_id")
  private String deviceId;
  @SerializedName("device_name")
  private String deviceName;
  @SerializedName("self_vivo_nick_name")
  private String selfVivoNickName;
  @SerializedName("self_open_id")
  private String selfOpenId;
  @SerializedName("self_avatar_url")
  private String selfAvatarUrl;
  /**
   * Boxed Integer, so it stays null when the key is absent, unlike status, which defaults to 0.
   */
  @SerializedName("error_code")
  private Integer errorCode;
  @SerializedName("is_same_open_id")
  private boolean sameOpenId;

  public ConnectionResult() {
  }

  /**
   * Sets only the status; all ids, names and errorCode remain null, and sameOpenId stays false.
   */
  public ConnectionResult(int status) {
    this.status = status;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setErrorCode(Integer errorCode) {
    this.errorCode = errorCode;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setSameOpenId(boolean sameOpenId) {
    this.sameOpenId = sameOpenId;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  public Integer getErrorCode() {
    return errorCode;
  }

  public void setRemoteIp(String remoteIp) {
    this.remoteIp = remoteIp;
  }

  public String getRemoteIp() {
    return remoteIp;
  }

  public void setSelfAvatarUrl(String selfAvatarUrl) {
    this.selfAvatarUrl = selfAvatarUrl;
  }

  public String getSelfAvatarUrl() {
    return selfAvatarUrl;
  }

  public void setSelfOpenId(String selfOpenId) {
    this.selfOpenId = selfOpenId;
  }

  public String getSelfOpenId() {
    return selfOpenId;
  }

  public void setSelfVivoNickName(String selfVivoNickName) {
    this.selfVivoNickName = selfVivoNickName;
  }

  public String getSelfVivoNickName() {
    return selfVivoNickName;
  }

  public void setServiceId(String serviceId) {
    this.serviceId = serviceId;
  }

  public String getServiceId() {
    return serviceId;
  }

  public int getStatus() {
    return status;
  }

  public boolean isSameOpenId() {
    return sameOpenId;
  }

  @Override
  public String toString() {
    // Only remoteIp is masked; ids, names, the open id and the avatar URL appear exactly as
    // stored.
    return "ConnectionResult{"
        + "remotep" + "p'" + AddressMasker.maskIpAddress(remoteIp)
        + '\'' + ", status=" + status + ", sd='" + serviceId + '\''
        + ", dd='" + deviceId + '\'' + ", endPointName='" + deviceName + '\'' + ", "
        + "selfVivoNickName='" + selfVivoNickName + '\''
        + ", sod='" + selfOpenId + '\'' + ", selfAvatar='" + selfAvatarUrl + '\''
        + ", errorCode=" + errorCode + ", isOd" + "=" + sameOpenId + '}';
  }
}
