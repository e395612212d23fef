/*
 * Holds the outcome of a link-layer switch: a status code, a data amount, a device id and a
 * service id. The Gson SerializedName keys map these to JSON. There is no logic beyond plain
 * getters and setters.
 */
package com.vivo.connect;

import com.google.gson.annotations.SerializedName;
import com.vivo.connect.transfer.Masked;

public class SwitchLayerResult {
    /**
     * This field has package-private access, so code in the same package can read or set it
     * without the accessors.
     */
    @SerializedName("status")
    int status;

    /**
     * 数据量级
     */
    @SerializedName("data_amount")
    @Masked
    private int dataAmount;

    /**
     * 设备ID
     */
    @SerializedName("device_id")
    private String deviceId;

    /**
     * 自定义业务ID
     */
    @SerializedName("service_id")
    private String serviceId;

    public int getDataAmount() {
        return dataAmount;
    }

    public void setDataAmount(int dataAmount) {
        this.dataAmount = dataAmount;
    }



    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
