/*
 * Gson-mapped record of one transfer report, holding a status code, a service id, a device id and
 * a data amount under the JSON keys status, service_id, device_id and data_amount.
 */
package app.connect;

import com.vivo.connect.transfer.Masked;

import com.google.gson.annotations.SerializedName;

public class TransferInfo {
    /**
     * Package-private, unlike the other fields, so classes in app.connect can read it directly.
     */
    @SerializedName("status")
    int statusCode;
    @SerializedName("service_id")
    private String serviceId;
    @SerializedName("device_id")
    private String deviceId;
    @Masked
    @SerializedName("data_amount")
    private int dataAmount;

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

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
