/*
 * Carries the device and account details gathered when an NFC touch fires, as a Parcelable value
 * whose fields also map to JSON keys through Gson's SerializedName names. Instances come either
 * from TouchedInfoBuilder, which fills a fresh object through the setters, or from a Parcel
 * through CREATOR. writeToParcel, the Parcel constructor and readFromParcel share one fixed field
 * order, and a change to any one of them must be made to all three.
 */
package com.vivo.connbase.nfc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * NfcTouchedInfo - NFC碰一碰触摸信息。
 *
 * <p>封装 NFC 碰一碰触发后收集的设备与用户信息，可通过 Parcel 传递。</p>
 */
public class NfcTouchedInfo implements Parcelable {

    /**
     * 是否为迁移场景。
     */
    @SerializedName("is_transfer_scene")
    private boolean isTransferScene;

    /**
     * 账号 openId
     */
    @SerializedName("open_id")
    private String openId;

    /**
     * 附加信息
     */
    @SerializedName("extra")
    private String extra;

    /**
     * 序列号。
     */
    @SerializedName("sequence_id")
    private long sequenceId;

    /**
     * 服务 ID。
     */
    @SerializedName("service_id")
    private String serviceId;

    /**
     * 设备 id。
     */
    @SerializedName("device_id")
    private String deviceId;

    /**
     * 设备名称。
     */
    @SerializedName("device_name")
    private String deviceName;

    /**
     * 设备类型。
     */
    @SerializedName("device_type")
    private int deviceType;

    /**
     * 包名。
     */
    @SerializedName("package_name")
    private String packageName;

    /**
     * 自己的头像 url。
     */
    @SerializedName("self_avatar_url")
    private String selfAvatarUrl;

    /**
     * 自己的 vivo 昵称。
     */
    @SerializedName("self_vivo_nick_name")
    private String selfVivoNickName;

    /**
     * Private, so code outside the class gets new instances only through TouchedInfoBuilder;
     * build() is the one caller shown here.
     */
    private NfcTouchedInfo() {
    }

    /**
     * Reads the ten parcelled values in exactly the order writeToParcel writes them: six strings,
     * the transfer flag as a byte, two more strings, then the int device type. sequenceId is not
     * in this layout, so an instance made here holds 0 for it.
     */
    protected NfcTouchedInfo(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
        serviceId = in.readString();
        selfAvatarUrl = in.readString();
        selfVivoNickName = in.readString();
        packageName = in.readString();
        // Any non-zero byte counts as true, matching the 1 or 0 written for the flag.
        isTransferScene = in.readByte() != 0;
        openId = in.readString();
        extra = in.readString();
        deviceType = in.readInt();
    }

    /**
     * The framework uses CREATOR to rebuild instances and typed arrays when this object is read
     * back out of a Parcel.
     */
    public static final Creator<NfcTouchedInfo> CREATOR = new Creator<NfcTouchedInfo>() {
        @Override
        public NfcTouchedInfo createFromParcel(Parcel in) {
            return new NfcTouchedInfo(in);
        }

        @Override
        public NfcTouchedInfo[] newArray(int size) {
            return new NfcTouchedInfo[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getExtra() {
        return extra;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    public String getSelfVivoNickName() {
        return selfVivoNickName;
    }

    /**
     * Only setSequenceId changes this value; neither build() nor the parcel readers assign it.
     */
    public long getSequenceId() {
        return sequenceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public boolean isTransferScene() {
        return isTransferScene;
    }

    /**
     * Refills an existing instance in the same order as the Parcel constructor; a parcel written
     * in any other order would shift values into the wrong fields.
     */
    public void readFromParcel(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
        serviceId = in.readString();
        selfAvatarUrl = in.readString();
        selfVivoNickName = in.readString();
        packageName = in.readString();
        isTransferScene = in.readByte() != 0;
        openId = in.readString();
        extra = in.readString();
        deviceType = in.readInt();
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }

    public void setSelfVivoNickName(String selfVivoNickName) {
        this.selfVivoNickName = selfVivoNickName;
    }

    public void setSequenceId(long sequenceId) {
        this.sequenceId = sequenceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setTransferScene(boolean transferScene) {
        isTransferScene = transferScene;
    }

    @Override
    public String toString() {
        // openId and selfVivoNickName are left out of this text, and deviceId and serviceId appear
        // under the short labels dd and sd.
        return "NfcTouchedInfo{" +
                "dd='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", sd='" + serviceId + '\'' +
                ", selfAvatar='" + selfAvatarUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", extra='" + extra + '\'' +
                ", deviceType=" + deviceType +
                ", isTransferScene=" + isTransferScene +
                ", sequenceId=" + sequenceId +
                '}';
    }

    /**
     * Writes the layout the readers expect: deviceId, deviceName, serviceId, selfAvatarUrl,
     * selfVivoNickName, packageName, the transfer flag as 1 or 0, openId, extra, deviceType.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(serviceId);
        dest.writeString(selfAvatarUrl);
        dest.writeString(selfVivoNickName);
        dest.writeString(packageName);
        dest.writeByte((byte) (isTransferScene ? 1 : 0));
        dest.writeString(openId);
        dest.writeString(extra);
        dest.writeInt(deviceType);
    }

    /**
     * Collects values through chained methods that each return this builder, and build() copies
     * them into a new NfcTouchedInfo; fields never set stay null, false or 0.
     */
    public static final class TouchedInfoBuilder {
        private String deviceId;
        private String deviceName;
        private String serviceId;
        private String selfAvatarUrl;
        private String selfVivoNickName;
        private String packageName;
        private String openId;
        private String extra;
        private boolean transferScene;
        private int deviceType;
        private long sequenceId;

        /**
         * Calls can be chained in any order, for example new
         * TouchedInfoBuilder().deviceId(id).deviceType(2).build(); a repeated call keeps the last
         * value.
         */
        public TouchedInfoBuilder deviceType(int deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public TouchedInfoBuilder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public TouchedInfoBuilder transferScene(boolean transferScene) {
            this.transferScene = transferScene;
            return this;
        }

        /**
         * Makes a fresh instance on each call, so one builder can produce several independent
         * objects, and later builder changes leave objects already built untouched.
         */
        public NfcTouchedInfo build() {
            NfcTouchedInfo nfcTouchedInfo = new NfcTouchedInfo();

            nfcTouchedInfo.setDeviceId(deviceId);
            nfcTouchedInfo.setDeviceName(deviceName);
            nfcTouchedInfo.setServiceId(serviceId);
            nfcTouchedInfo.setSelfAvatarUrl(selfAvatarUrl);
            nfcTouchedInfo.setSelfVivoNickName(selfVivoNickName);
            nfcTouchedInfo.setPackageName(packageName);
            nfcTouchedInfo.setOpenId(openId);
            nfcTouchedInfo.setExtra(extra);
            nfcTouchedInfo.setTransferScene(transferScene);
            nfcTouchedInfo.setDeviceType(deviceType);
            return nfcTouchedInfo;
        }

        public TouchedInfoBuilder deviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public TouchedInfoBuilder extra(String extra) {
            this.extra = extra;
            return this;
        }

        public TouchedInfoBuilder openId(String openId) {
            this.openId = openId;
            return this;
        }

        public TouchedInfoBuilder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public TouchedInfoBuilder selfAvatarUrl(String selfAvatarUrl) {
            this.selfAvatarUrl = selfAvatarUrl;
            return this;
        }

        public TouchedInfoBuilder selfVivoNickName(String selfVivoNickName) {
            this.selfVivoNickName = selfVivoNickName;
            return this;
        }

        public TouchedInfoBuilder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }
    }
}
