/*
 * Gson-mapped options carrying a service id, a device id and an optional error code, with a fluent
 * Builder to fill them in.
 */
package app.scene.options;

import com.google.gson.annotations.SerializedName;

public class CommonOptions {
    @SerializedName("service_id")
    private String serviceId;
    @SerializedName("device_id")
    private String deviceId;
    /**
     * A boxed Integer, so an absent error code stays null rather than 0, and Gson by default
     * leaves a null field out of its output.
     */
    @SerializedName("error_code")
    private Integer errorCode;

    public String getDeviceId() {
        return deviceId;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    @Override
    public String toString() {
        // Uses the short labels sd and dd for the two ids.
        return "CommonOptions{" +
                "sd='" + serviceId + '\'' +
                ", dd='" + deviceId + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }

    public static class Builder {
        private CommonOptions options;

        public Builder() {
            options = new CommonOptions();
        }

        /**
         * Copies the three fields into a new instance, so later with* calls do not change the
         * source object.
         */
        public Builder(CommonOptions object) {
            options = new CommonOptions();
            options.serviceId = object.serviceId;
            options.deviceId = object.deviceId;
            options.errorCode = object.errorCode;
        }

        public Builder withDeviceId(String deviceId) {
            options.setDeviceId(deviceId);
            return this;
        }

        public Builder withServiceId(String serviceId) {
            options.setServiceId(serviceId);
            return this;
        }

        public Builder withErrorCode(Integer errorCode) {
            options.setErrorCode(errorCode);
            return this;
        }

        /**
         * Returns the same instance on every call, so further with* calls on this Builder also
         * change objects already built.
         */
        public CommonOptions build() {
            return options;
        }
    }
}
