/*
 * Holds one discovered remote device as a data record that Gson can fill from JSON, using the
 * serialized names and their alternates, and that Android can pass between processes as a
 * Parcelable. Identity rests on deviceId alone: equals, hashCode and mergeConnectChannels all use
 * it, so records for the same device collapse in sets and maps. Reading a parcel, in the
 * constructor and in readFromParcel, must follow the exact field order of writeToParcel.
 * isMyDevice is not parcelled, so it comes back false.
 */
package com.vivo.handoff.setting.core.found;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.vivo.connect.discovery.DeviceType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FoundHandOffDevice implements Parcelable {

    public static final int STATUS_DISABLED = 0;

    public static final int VERSION_1 = 1;

    /**
     * 默认版本号
     */
    public static final int DEFAULT_VERSION = 0x08;

    /**
     * Starts at VERSION_1, not DEFAULT_VERSION; only setFoundVersion or reading a parcel changes
     * it.
     */
    private int foundVersion = VERSION_1;

    /**
     * Channels the device can be reached on; while empty, getConnectChannels falls back to the
     * single connectChannel value.
     */
    private List<Integer> connectChannels = new ArrayList<>();
    /**
     * Starts at STATE_DISCOVERED, one of the STATE_ constants declared near the end of the class;
     * they are compile-time constants, so this forward reference is legal.
     */
    private int deviceState = STATE_DISCOVERED;
    /**
     * 扫描结果状态
     */
    @SerializedName(value = "status")
    private int status;

    /**
     * 设备ip
     */
    @SerializedName(value = "remote_ip")
    private String remoteIp;

    /**
     * 设备ID;
     */
    @SerializedName(value = "device_id", alternate = "deviceId")
    private String deviceId;

    /**
     * 当前已经连接的服务id
     */
    @SerializedName(value = "service_id")
    private String serviceId;

    /**
     * 是否是同一个OPID的设备
     */
    @SerializedName(value = "is_same_open_id")
    private boolean sameOpenId;

    /**
     * 设备名称
     */
    @SerializedName(value = "device_name", alternate = "deviceName")
    private String deviceName;

    /**
     * 远端设备昵称
     */
    @SerializedName(value = "remote_nick_name", alternate = "vivoNickName")
    private String nickName;

    /**
     * 远端头像url
     */
    @SerializedName(value = "remote_avatar_url", alternate = "vivoAvatarUrl")
    private String avatarUrl;

    /**
     * 连接信道
     */
    @SerializedName(value = "connect_channel")
    private int connectChannel;

    @SerializedName(value = "deviceType")
    @DeviceType
    private int deviceType;

    /**
     * Set only through setIsMyDevice; writeToParcel and both read paths skip it, so a parcelled
     * copy reports false.
     */
    @Expose
    private boolean isMyDevice;

    public FoundHandOffDevice() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them, because a mismatch shifts every later
     * value. A fresh list is made before readList because readList appends into the list it is
     * given.
     */
    protected FoundHandOffDevice(Parcel in) {
        foundVersion = in.readInt();
        status = in.readInt();
        remoteIp = in.readString();
        deviceId = in.readString();
        serviceId = in.readString();
        sameOpenId = in.readByte() != 0;
        deviceName = in.readString();
        nickName = in.readString();
        avatarUrl = in.readString();
        connectChannel = in.readInt();
        connectChannels = new ArrayList<>();
        in.readList(connectChannels, Integer.class.getClassLoader());
        deviceState = in.readInt();
        deviceType = in.readInt();
    }

    protected void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    protected void setStatus(int status) {
        this.status = status;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Seeds the list from connectChannel when it is empty and returns the live list, so callers
     * see at least one entry and their changes stick. For example, an empty list with
     * connectChannel 2 becomes [2]. toString calls this too, so printing can seed the list.
     */
    public List<Integer> getConnectChannels() {
        if (connectChannels.isEmpty()) {
            connectChannels.add(connectChannel);
        }
        return connectChannels;
    }

    public int getDeviceState() {
        return deviceState;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FoundHandOffDevice that = (FoundHandOffDevice) o;
        // Two records are equal when their deviceId values are equal, both null included, whatever
        // their other fields hold; hashCode hashes the same single field to match.
        return Objects.equals(deviceId, that.deviceId);
    }

    @DeviceType
    public int getDeviceType() {
        return deviceType;
    }

    public int getFoundVersion() {
        return foundVersion;
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId);
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getStatus() {
        return status;
    }

    public boolean getIsMyDevice() {
        return this.isMyDevice;
    }

    public boolean getSameOpenId() {
        return sameOpenId;
    }

    /**
     * Merges only when that is non-null and has the same deviceId, with two null ids counting as
     * equal. It appends each channel not already present and keeps the existing order: this [1]
     * and that [1, 3] give [1, 3]. Either list may first be seeded from its connectChannel.
     */
    public void mergeConnectChannels(FoundHandOffDevice that) {
        if (that != null && TextUtils.equals(this.deviceId, that.deviceId)) {
            for (Integer channel : that.getConnectChannels()) {
                if (!getConnectChannels().contains(channel)) {
                    getConnectChannels().add(channel);
                }
            }
        }
    }

    /**
     * Refills this object in place with the same read order as the Parcel constructor, including a
     * fresh connectChannels list; isMyDevice keeps its current value.
     */
    public void readFromParcel(Parcel source) {
        foundVersion = source.readInt();
        status = source.readInt();
        remoteIp = source.readString();
        deviceId = source.readString();
        serviceId = source.readString();
        sameOpenId = source.readByte() != 0;
        deviceName = source.readString();
        nickName = source.readString();
        avatarUrl = source.readString();
        connectChannel = source.readInt();
        connectChannels = new ArrayList<>();
        source.readList(connectChannels, Integer.class.getClassLoader());
        deviceState = source.readInt();
        deviceType = source.readInt();

    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Stores the caller's list itself, so later changes through getConnectChannels or
     * mergeConnectChannels show up in that same list.
     */
    protected void setConnectChannels(List<Integer> connectChannels) {
        this.connectChannels = connectChannels;
    }

    protected void setDeviceState(int deviceState) {
        this.deviceState = deviceState;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        // Prints deviceId under the key dd and leaves out remoteIp, nickName, avatarUrl,
        // connectChannel and deviceState.
        return "FoundHandOffDevice{" + "foundVersion=" + foundVersion + ", status=" + status + ", dd=" + "'" + deviceId + '\'' + ", serviceId='" + serviceId + '\'' + ", isSameOpenId=" + sameOpenId
                + ", deviceName='" + deviceName + '\'' + ", connectChannels=" + getConnectChannels() + ", deviceType=" + deviceType + ", isMyDevice=" + isMyDevice + '}';
    }

    protected void setDeviceType(@DeviceType int deviceType) {
        this.deviceType = deviceType;
    }

    protected void setFoundVersion(int foundVersion) {
        this.foundVersion = foundVersion;
    }

    protected void setIsMyDevice(boolean value) {
        isMyDevice = value;
    }

    /**
     * The field order here is the parcel layout; any field added or moved must change the Parcel
     * constructor and readFromParcel in the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(foundVersion);
        dest.writeInt(status);
        dest.writeString(remoteIp);
        dest.writeString(deviceId);
        dest.writeString(serviceId);
        dest.writeByte((byte) (sameOpenId ? 1 : 0));
        dest.writeString(deviceName);
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeInt(connectChannel);
        dest.writeList(connectChannels);
        dest.writeInt(deviceState);
        dest.writeInt(deviceType);

    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    protected void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    protected void setSameOpenId(boolean sameOpenId) {
        this.sameOpenId = sameOpenId;
    }

    public static final Creator<FoundHandOffDevice> CREATOR = new Creator<FoundHandOffDevice>() {
        @Override
        public FoundHandOffDevice createFromParcel(Parcel in) {
            return new FoundHandOffDevice(in);
        }

        @Override
        public FoundHandOffDevice[] newArray(int size) {
            return new FoundHandOffDevice[size];
        }
    };

    /**
     * Source-only marker with no members, so it leaves no trace at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelType {
    }

    /**
     * Values held by deviceState; STATE_DISCOVERED is the initial one and only the protected
     * setDeviceState or a parcel changes it.
     */
    public static final int STATE_DISCOVERED = 241;
    public static final int STATE_CONNECTING = 242;
    public static final int STATE_CONNECTED = 243;

    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusType {
    }
}
