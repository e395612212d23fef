/*
 * Describes one connection between devices: peer id and name, session and cipher node ids, package
 * and service ids, key agreement parameters, pin code, status and transfer settings, with Gson
 * names for the JSON form. Every setter is private, so values arrive through Gson or through
 * ConnectInfoBuilder. The builder's with* methods forward to those setters on a single instance
 * that build returns. productModel, deviceType and version have getters but no setter or builder
 * method.
 */
package com.vivo.obvezo.connect;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class ConnectInfo {
    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("device_name")
    private String deviceName;

    @SerializedName("vivo_device_session_id")
    private String deviceSessionId;

    @SerializedName("package")
    private String packageName;

    /**
     * Gson matches this JSON key exactly as spelled here, so renaming the string changes which key
     * is read and written.
     */
    @SerializedName("key_agreemnt_params")
    private String keyAgreementParams;

    @SerializedName("extra_info")
    private String extraInfo;

    @SerializedName("pin_code")
    private String pinCode;

    @SerializedName("self_open_id")
    private String selfOpenId;

    @SerializedName("service_id")
    private String serviceId;

    @SerializedName("status")
    private String status;

    /**
     * wakeUp, dataAmount, timeOut and transferMode are primitives. When a JSON object or a builder
     * chain omits them they hold false or 0 rather than null, so an omitted value cannot be told
     * apart from an explicit false or 0.
     */
    @SerializedName("wake_up")
    private boolean wakeUp;

    @SerializedName("data_amount")
    private int dataAmount;

    @SerializedName("time_out")
    private long timeOut;

    @SerializedName("transfer_mode")
    private int transferMode;

    @SerializedName("vivo_cipher_node_id")
    private String cipherNodeId;

    @SerializedName("is_same_open_id")
    private boolean isSameOpenId;

    @SerializedName("vivo_avatar_url")
    private String avatarUrl;

    @SerializedName("ready_for_SC")
    private boolean readyForSc;

    /**
     * Having no SerializedName, these three fields map to JSON keys equal to their Java names.
     * Nothing in this class assigns them, so only field-level reflection such as Gson's fills
     * them; otherwise they stay null or 0.
     */
    private String productModel;

    private int deviceType;

    private int version;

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

    public boolean isSameOpenId() {
        return isSameOpenId;
    }

    /**
     * The setters are private; the nested ConnectInfoBuilder can still call them because Java lets
     * a nested class reach its enclosing class's private members.
     */
    private void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isReadyForSc() {
        return readyForSc;
    }

    private void setReadyForSc(boolean readyForSc) {
        this.readyForSc = readyForSc;
    }

    private void setKeyAgreementParams(String keyAgreementParams) {
        this.keyAgreementParams = keyAgreementParams;
    }

    private void setCipherNodeId(String cipherNodeId) {
        this.cipherNodeId = cipherNodeId;
    }

    private void setDataAmount(int dataAmount) {
        this.dataAmount = dataAmount;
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

    private void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isWakeUp() {
        return wakeUp;
    }

    private void setWakeUp(boolean wakeUp) {
        this.wakeUp = wakeUp;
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

    private void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    private void setTransferMode(int transferMode) {
        this.transferMode = transferMode;
    }

    private void setSameOpenId(boolean isSameOpenId) {
        this.isSameOpenId = isSameOpenId;
    }

    /**
     * Fills one ConnectInfo through chained with* calls, each returning this. Calling the same
     * method twice keeps the last value, and an uncalled method leaves the field at its Java
     * default.
     */
    public static class ConnectInfoBuilder {
        /**
         * Package-private and created when the builder is constructed; code in the same package
         * could read or change it directly, bypassing the with* methods.
         */
        ConnectInfo info = new ConnectInfo();

        public ConnectInfoBuilder withAvatarUrl(String avatarUrl) {
            info.setAvatarUrl(avatarUrl);
            return this;
        }

        public ConnectInfoBuilder withReadyForSc(boolean isReadyForSc) {
            info.setReadyForSc(isReadyForSc);
            return this;
        }

        /**
         * Returns the live instance rather than a copy, so later with* calls on the same builder
         * alter an already built ConnectInfo.
         */
        public ConnectInfo build() {
            return info;
        }

        public ConnectInfoBuilder withCipherNodeId(String cipherNodeId) {
            info.setCipherNodeId(cipherNodeId);
            return this;
        }

        public ConnectInfoBuilder withDataAmount(int dataAmount) {
            info.setDataAmount(dataAmount);
            return this;
        }

        public ConnectInfoBuilder withDeviceId(String deviceId) {
            info.setDeviceId(deviceId);
            return this;
        }

        public ConnectInfoBuilder withDeviceName(String deviceName) {
            info.setDeviceName(deviceName);
            return this;
        }

        public ConnectInfoBuilder withDeviceSessionId(String sessionId) {
            info.setDeviceSessionId(sessionId);
            return this;
        }

        public ConnectInfoBuilder withExtraInfo(String extraInfo) {
            info.setExtraInfo(extraInfo);
            return this;
        }

        /**
         * NonNull here is only an annotation checked by tools; nothing in the method rejects null,
         * which would be stored as given.
         */
        public ConnectInfoBuilder withKeyAgreementParams(@NonNull String keyAgreementParams) {
            info.setKeyAgreementParams(keyAgreementParams);
            return this;
        }

        public ConnectInfoBuilder withPackageName(String packageName) {
            info.setPackageName(packageName);
            return this;
        }

        public ConnectInfoBuilder withPinCode(String pinCode) {
            info.setPinCode(pinCode);
            return this;
        }

        public ConnectInfoBuilder withSelfOpenId(String selfOpenId) {
            info.setSelfOpenId(selfOpenId);
            return this;
        }

        public ConnectInfoBuilder withServiceId(String serviceId) {
            info.setServiceId(serviceId);
            return this;
        }

        public ConnectInfoBuilder withSameOpenId(boolean isSameOpenId) {
            info.setSameOpenId(isSameOpenId);
            return this;
        }

        public ConnectInfoBuilder withStatus(String status) {
            info.setStatus(status);
            return this;
        }

        public ConnectInfoBuilder withTimeOut(long timeOut) {
            info.setTimeOut(timeOut);
            return this;
        }

        public ConnectInfoBuilder withTransferMode(int transferMode) {
            info.setTransferMode(transferMode);
            return this;
        }

        /**
         * The parameter is a boxed Boolean that is unboxed when passed to setWakeUp, so passing
         * null throws NullPointerException instead of storing false.
         */
        public ConnectInfoBuilder withWakeUp(Boolean wakeUp) {
            info.setWakeUp(wakeUp);
            return this;
        }
    }

    /**
     * These three getters return values that only deserialization can set, so a ConnectInfo made
     * by the builder yields null and 0 here.
     */
    public String getProductModel() {
        return productModel;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getVersion() {
        return version;
    }
}
