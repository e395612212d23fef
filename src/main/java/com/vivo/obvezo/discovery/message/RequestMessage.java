/*
 * Carries one request as a set of private fields that Gson reads and writes directly by
 * reflection, so the private setters limit only Java callers, not what a JSON message can fill in.
 * Code outside the class builds a message through Builder, whose methods each call one setter on a
 * single RequestMessage made with the builder and return the builder for chaining. Receivers then
 * read fields back through the public getters. A few setters are public as well, and
 * forceUpdateCipher and ipAddress can be set only through them, since Builder has no method for
 * either.
 */
package com.vivo.obvezo.discovery.message;

import com.google.gson.annotations.SerializedName;
import com.vivo.obvezo.constants.LinkTypeAnnotation;
import com.vivo.obvezo.constants.ProtocolTypeAnnotation;
import com.vivo.obvezo.constants.ResultCodeAnnotation;

/**
 * 请求消息，通过Gson序列化
 * Request message, serialized with Gson
 */
public class RequestMessage {
    /**
     * Each SerializedName string is the JSON key Gson writes and reads. Renaming a Java field
     * keeps the format, but changing a key string changes the JSON that sender and receiver must
     * agree on. Gson writes the fields in this order, and a receiver tells a connect request by
     * the letters after the opening brace and quote, "data": data_amount comes first.
     */
    @SerializedName("data_amount")
    private int dataAmount;

    /**
     * The JSON key is "package", a reserved word in Java that cannot serve as the field name.
     */
    @SerializedName("package")
    private String packageName;

    @SerializedName("service_id")
    private String serviceId;

    @SerializedName("pin_code")
    private String pinCode;

    /**
     * Defaults to -1 rather than 0, so a message built without frequency(...) sends -1; Gson
     * creates instances through the no-argument constructor, so a received JSON that lacks the key
     * also leaves -1.
     */
    @SerializedName("frequency")
    private int frequency = -1;

    @SerializedName("transfer_mode")
    private int transferMode;

    @SerializedName("self_open_id")
    private String selfOpenId;

    @SerializedName("is_same_open_id")
    private boolean isSameOpenId;

    @SerializedName("vivo_avatar_url")
    private String vivoAvatarUrl;

    /**
     * The JSON key seckey_session_uuid differs from the field, from getCipherSessionUuid() and
     * from Builder.cipherSessionUuid(...); only the key string matters on the wire.
     */
    @SerializedName("seckey_session_uuid")
    private String secCipherSessionUuid;

    @SerializedName("seckey_session_exist")
    private boolean secCipherSessionExist;

    @SerializedName("ip_address")
    private String ipAddress;

    /**
     * Read with getCipherNodeId() and set with Builder.cipherNodeId(...); the vivo_ prefix exists
     * only in the key.
     */
    @SerializedName("vivo_cipher_node_id")
    private String vivoCipherNodeId;

    @SerializedName("vivo_force_update_cipher")
    private boolean forceUpdateCipher;

    @SerializedName("wake_up")
    private boolean wakeUp;

    /**
     * Left at 0 when Builder.timeOut(...) is never called; no range check is made.
     */
    @SerializedName("time_out")
    private long timeOut;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("request_num")
    private int requestNum;

    @SerializedName("version")
    private int version;

    @SerializedName("request_channel")
    private int requestChannel = 0;

    /**
     * Serialized under request_time, without the Millis suffix; Builder.requestTimeMillis(...)
     * passes its value straight to the private setter.
     */
    @SerializedName("request_time")
    private long requestTimeMillis;

    @SerializedName("device_type")
    private int deviceType;

    @SerializedName("device_name")
    private String deviceName;

    /**
     * Exposed as connect extra info: getConnectExtraInfo() and Builder.connectExtraInfo(...) read
     * and fill the extra_info key.
     */
    @SerializedName("extra_info")
    private String extraInfo;

    private void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    private void setAvatarUrl(String vivoAvatarUrl) {
        this.vivoAvatarUrl = vivoAvatarUrl;
    }

    @ResultCodeAnnotation
    public int getDataAmount() {
        return dataAmount;
    }

    public String getAvatarUrl() {
        return vivoAvatarUrl;
    }

    private void setRequestTimeMillis(long requestTimeMillis) {
        this.requestTimeMillis = requestTimeMillis;
    }

    public long getRequestTimeMillis() {
        return requestTimeMillis;
    }

    private void setDataAmount(int dataAmount) {
        this.dataAmount = dataAmount;
    }

    private void setSecCipherSessionExist(boolean secCipherSessionExist) {
        this.secCipherSessionExist = secCipherSessionExist;
    }

    public boolean isSecCipherSessionExist() {
        return secCipherSessionExist;
    }

    private void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    private void setCipherNodeId(String vivoCipherNodeId) {
        this.vivoCipherNodeId = vivoCipherNodeId;
    }

    public String getCipherNodeId() {
        return vivoCipherNodeId;
    }

    private void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getCipherSessionUuid() {
        return secCipherSessionUuid;
    }

    public void setRequestChannel(int requestChannel) {
        this.requestChannel = requestChannel;
    }

    public int getRequestChannel() {
        return requestChannel;
    }

    private void setCipherSessionUuid(String cipherSessionUuid) {
        this.secCipherSessionUuid = cipherSessionUuid;
    }

    public void setForceUpdateCipher(boolean forceUpdateCipher) {
        this.forceUpdateCipher = forceUpdateCipher;
    }

    public boolean isForceUpdateCipher() {
        return forceUpdateCipher;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    private void setWakeUp(boolean wakeUp) {
        this.wakeUp = wakeUp;
    }

    public boolean isWakeUp() {
        return wakeUp;
    }

    private void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setRequestNum(int requestNum) {
        this.requestNum = requestNum;
    }

    public int getRequestNum() {
        return requestNum;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    private void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getPinCode() {
        return pinCode;
    }

    private void setConnectExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getConnectExtraInfo() {
        return extraInfo;
    }

    private void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    private void setPackageName(String pkg) {
        this.packageName = pkg;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSelfOpenId() {
        return selfOpenId;
    }

    private void setTransferMode(int transferMode) {
        this.transferMode = transferMode;
    }

    @LinkTypeAnnotation
    public int getTransferMode() {
        return transferMode;
    }

    public void setSelfOpenId(String selfOpenId) {
        this.selfOpenId = selfOpenId;
    }

    public boolean isSameOpenId() {
        return isSameOpenId;
    }

    public void setSameOpenId(boolean isSameOpenId) {
        this.isSameOpenId = isSameOpenId;
    }

    private void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Holds one RequestMessage, created along with the builder, in a package-private field; every
     * method changes that same object in place.
     */
    public static class Builder {
        RequestMessage message = new RequestMessage();

        /**
         * Returns the builder's own instance, not a copy: calling build() twice yields the same
         * object, and any builder call made after build() alters the message already handed out.
         */
        public RequestMessage build() {
            return message;
        }

        public Builder dataAmount(int dataAmount) {
            message.setDataAmount(dataAmount);
            return this;
        }

        public Builder cipherSessionUuid(String cipherSessionUuid) {
            message.setCipherSessionUuid(cipherSessionUuid);
            return this;
        }

        public Builder pinCode(String pinCode) {
            message.setPinCode(pinCode);
            return this;
        }

        public Builder requestChannel(@ProtocolTypeAnnotation int type) {
            message.setRequestChannel(type);
            return this;
        }

        public Builder cipherNodeId(String cipherNodeId) {
            message.setCipherNodeId(cipherNodeId);
            return this;
        }

        public Builder frequency(int frequency) {
            message.setFrequency(frequency);
            return this;
        }

        /**
         * Takes a boxed Boolean that is unboxed for the boolean setter, so passing null throws
         * NullPointerException; true or false are stored as given.
         */
        public Builder wakeUp(Boolean wakeUp) {
            message.setWakeUp(wakeUp);
            return this;
        }

        public Builder deviceId(String deviceId) {
            message.setDeviceId(deviceId);
            return this;
        }

        public Builder timeOut(long timeOut) {
            message.setTimeOut(timeOut);
            return this;
        }

        public Builder connectExtraInfo(String extraInfo) {
            message.setConnectExtraInfo(extraInfo);
            return this;
        }

        public Builder transferMode(int transferMode) {
            message.setTransferMode(transferMode);
            return this;
        }

        /**
         * The parameter is spelled requestTimeMills; the value lands in the request_time key.
         */
        public Builder requestTimeMillis(long requestTimeMills) {
            message.setRequestTimeMillis(requestTimeMills);
            return this;
        }

        public Builder serviceId(String serviceId) {
            message.setServiceId(serviceId);
            return this;
        }

        public Builder deviceType(int deviceType) {
            message.setDeviceType(deviceType);
            return this;
        }

        public Builder packageName(String pkg) {
            message.setPackageName(pkg);
            return this;
        }

        public Builder version(int version) {
            message.setVersion(version);
            return this;
        }

        public Builder deviceName(String deviceName) {
            message.setDeviceName(deviceName);
            return this;
        }

        /**
         * setSelfOpenId is one of the public setters, so this value can also be changed on the
         * built message.
         */
        public Builder selfOpenId(String selfOpenId) {
            message.setSelfOpenId(selfOpenId);
            return this;
        }

        public Builder avatarUrl(String avatarUrl) {
            message.setAvatarUrl(avatarUrl);
            return this;
        }

        /**
         * Sets request_num through the public setRequestNum, which callers may also call directly
         * after build().
         */
        public Builder requestNum(int num) {
            message.setRequestNum(num);
            return this;
        }

        /**
         * Like wakeUp(...), the Boolean is unboxed, so null throws NullPointerException before the
         * public setSameOpenId runs.
         */
        public Builder sameOpenId(Boolean sameOpenId) {
            message.setSameOpenId(sameOpenId);
            return this;
        }

        /**
         * Takes a primitive boolean, so unlike wakeUp and sameOpenId it cannot receive null.
         */
        public Builder secCipherSessionExist(boolean exist) {
            message.setSecCipherSessionExist(exist);
            return this;
        }

    }
}
