/*
 * Holds a connection status record for Gson under the keys status, service_id, device_id and
 * data_amount; missing numeric keys read as 0.
 */
package com.vivo.obvezo.connect;

import com.google.gson.annotations.SerializedName;
import com.vivo.obvezo.constants.ResultCodeAnnotation;

public class ConnectionStatus {
  /**
   * Has no access modifier, so classes in this package can read and write it directly, bypassing
   * the setter.
   */
  @SerializedName("status")
  int status;

  @SerializedName("service_id")
  private String serviceId;
  @SerializedName("device_id")
  private String deviceId;
  @SerializedName("data_amount")
  private @ResultCodeAnnotation
  int dataAmount;

  public int getDataAmount() {
    return dataAmount;
  }

  public void setDataAmount(int dataAmount) {
    this.dataAmount = dataAmount;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setStatus(int status) {
    this.status = status;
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
}
