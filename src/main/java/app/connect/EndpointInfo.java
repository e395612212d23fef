package app.connect;

import com.google.gson.annotations.SerializedName;

/**
 * Describes the result of a connection, as reported to
 * ConnectionLifecycleCallback.onConnectionResult. It holds a status code, the remote device id,
 * name and IP address, and the local side's nickname, open id, avatar and a same-open-id flag.
 * Every field has a public getter and setter. Gson can also fill the fields from JSON through the
 * serialized names. The class has no custom toString and does no validation, so any value,
 * including null strings, is accepted.
 */
public class EndpointInfo {

    /**
     * A plain int; nothing here limits it to particular values.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("device_name")
    private String deviceName;

    @SerializedName("remote_ip")
    private String remoteIp;

    @SerializedName("self_vivo_nick_name")
    private String selfNickName;

    @SerializedName("self_open_id")
    private String selfOpenId;

    @SerializedName("self_avatar_url")
    private String selfAvatarUrl;

    @SerializedName("is_same_open_id")
    private boolean isSameOpenId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSameOpenId(boolean sameOpenId) {
        isSameOpenId = sameOpenId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    public void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }

    public String getSelfOpenId() {
        return selfOpenId;
    }

    public void setSelfOpenId(String selfOpenId) {
        this.selfOpenId = selfOpenId;
    }

    public String getSelfNickName() {
        return selfNickName;
    }

    public void setSelfNickName(String selfNickName) {
        this.selfNickName = selfNickName;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSameOpenId() {
        return isSameOpenId;
    }
}
