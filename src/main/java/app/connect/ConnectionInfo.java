/*
 * Describes a connection as it is reported to ConnectionLifecycleCallback.onConnectionInitiated.
 * It holds the auth token, the remote device id, name and avatar, whether the connection is
 * incoming, extra info, and the local side's nickname, open id and avatar. The Gson serialized
 * names let JSON fill every field. Four fields have only private setters: the auth token, device
 * id, device name and incoming flag. Outside code can therefore only read those four.
 */
package app.connect;

import com.google.gson.annotations.SerializedName;

public class ConnectionInfo {

    /**
     * Gson sets fields through reflection rather than setters, so JSON can fill these four fields
     * even though their setters are private.
     */
    @SerializedName("auth_token")
    private String authToken;

    @SerializedName("device_name")
    private String deviceName;

    @SerializedName("is_incoming_connection")
    private boolean isIncomingConnection;

    @SerializedName("remote_avatar_url")
    private String remoteAvatarUrl;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("extra_info")
    private String extraInfo;

    @SerializedName("self_vivo_nick_name")
    private String selfNickName;

    @SerializedName("self_open_id")
    private String selfOpenId;

    @SerializedName("self_avatar_url")
    private String selfAvatarUrl;

    @SerializedName("is_same_open_id")
    private boolean isSameOpenId;

    /**
     * Private setters are not called anywhere in this class, so code outside it cannot change
     * these four values.
     */
    private void setIncomingConnection(boolean incomingConnection) {
        isIncomingConnection = incomingConnection;
    }

    private void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private void setDeviceName(String endPointName) {
        this.deviceName = endPointName;
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * Unlike the four above, these setters are public, so callers may overwrite extra info,
     * avatars, open id, nickname and the same-open-id flag.
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setSameOpenId(boolean sameOpenId) {
        isSameOpenId = sameOpenId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setRemoteAvatarUrl(String remoteAvatarUrl) {
        this.remoteAvatarUrl = remoteAvatarUrl;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setSelfOpenId(String selfOpenId) {
        this.selfOpenId = selfOpenId;
    }

    public String getRemoteAvatarUrl() {
        return remoteAvatarUrl;
    }

    public void setSelfNickName(String selfNickName) {
        this.selfNickName = selfNickName;
    }

    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    public String getSelfOpenId() {
        return selfOpenId;
    }

    public String getSelfNickName() {
        return selfNickName;
    }

    public boolean isIncomingConnection() {
        return isIncomingConnection;
    }

    public boolean isSameOpenId() {
        return isSameOpenId;
    }

    /**
     * Prints the auth token in plain text. The labels differ from the field names: endPointName
     * for the device name, dd for the device id, od for the own open id, and isOd for the
     * same-open-id flag.
     */
    @Override
    public String toString() {
        return "ConnectionInfo{" +
                "authToken='" + authToken + '\'' +
                ", endPointName='" + deviceName + '\'' +
                ", isIncomingConnection=" + isIncomingConnection +
                ", dd='" + deviceId + '\'' +
                ", selfVivoNickName='" + selfNickName + '\'' +
                ", od='" + selfOpenId + '\'' +
                ", selfAvatar='" + selfAvatarUrl + '\'' +
                ", remoteAvatar='" + remoteAvatarUrl + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", isOd=" + isSameOpenId +
                '}';
    }
}
