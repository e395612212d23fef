/*
 * Holds one device's reported WLAN, BLE, NFC, mirror, NFC-read, screen-on and NFC-tag states
 * together with two string identifiers, and moves them between three forms: Gson JSON through the
 * short @SerializedName keys, the connect_center_device table through ConnectCenterDeviceInfoDao,
 * and Android Parcels. The DAO builds objects through the ten-argument constructor, refills
 * existing ones through the setters, and sets id after an insert. The Parcel constructor,
 * readFromParcel and writeToParcel use one field order, so a new field must go into all three at
 * the same position.
 */
package com.vivo.handoff.setting.core.entity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vivo.handoff.core.annotation.Exclude;
import com.vivo.handoff.util.ObjectUtils;

/**
 * @desc : 中枢返回的device信号
 */
public class ConnectCenterDeviceInfo implements Parcelable {
    @Exclude
    private Long id;
    /**
     * The JSON keys are short codes. Renaming the Java field leaves Gson parsing unchanged, but
     * changing a key string stops existing payloads that use the old key from filling the field.
     */
    @SerializedName(value = "vd")
    private String vaid;
    @SerializedName(value = "dd")
    private String deviceId;
    @SerializedName(value = "ws")
    private int wlanState;  //WLAN状态
    @SerializedName(value = "bs")
    private int bleState; //BLE状态
    @SerializedName(value = "ns")
    private int nfcState; //NFC状态
    @SerializedName(value = "ms")
    private int mirrorState; //Mirror状态
    @SerializedName(value = "nrs")
    private int nfcReadState;
    /**
     * The explicit 0 equals the int default, so a payload without the sos key leaves the field at
     * 0.
     */
    @SerializedName(value = "sos")
    private int screenOnState = 0;
    @SerializedName(value = "nts")
    private int nfcTagState;

    public ConnectCenterDeviceInfo() {
    }

    protected ConnectCenterDeviceInfo(Parcel in) {
        // readValue pairs with writeValue in writeToParcel, which writes a type tag before the
        // value. A null id therefore survives the round trip, and the cast then yields null.
        id = (Long) in.readValue(Long.class.getClassLoader());
        vaid = in.readString();
        deviceId = in.readString();
        wlanState = in.readInt();
        bleState = in.readInt();
        nfcState = in.readInt();
        mirrorState = in.readInt();
        nfcReadState = in.readInt();
        screenOnState = in.readInt();
        nfcTagState = in.readInt();
    }

    /**
     * Argument order follows table columns 0 to 9. The DAO's readEntity passes cursor values in exactly
     * this order.
     */
    public ConnectCenterDeviceInfo(Long id, String vaid, String deviceId, int wlanState, int bleState, int nfcState, int mirrorState,
                                   int nfcReadState, int screenOnState, int nfcTagState) {
        this.id = id;
        this.vaid = vaid;
        this.deviceId = deviceId;
        this.wlanState = wlanState;
        this.bleState = bleState;
        this.nfcState = nfcState;
        this.mirrorState = mirrorState;
        this.nfcReadState = nfcReadState;
        this.screenOnState = screenOnState;
        this.nfcTagState = nfcTagState;
    }

    public int getBleState() {
        return bleState;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Long getId() {
        return id;
    }

    public int getMirrorState() {
        return mirrorState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getNfcReadState() {
        return nfcReadState;
    }

    public int getNfcState() {
        return nfcState;
    }

    public int getNfcTagState() {
        return nfcTagState;
    }

    public int getScreenOnState() {
        return screenOnState;
    }

    public String getVaid() {
        return vaid;
    }

    public int getWlanState() {
        return wlanState;
    }

    /**
     * Performs the same reads in the same order as the Parcel constructor, but into this existing
     * object. Keep both in step with writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.vaid = in.readString();
        this.deviceId = in.readString();
        this.wlanState = in.readInt();
        this.bleState = in.readInt();
        this.nfcState = in.readInt();
        this.mirrorState = in.readInt();
        this.nfcReadState = in.readInt();
        this.screenOnState = in.readInt();
        this.nfcTagState = in.readInt();
    }

    public void setBleState(int bleState) {
        this.bleState = bleState;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMirrorState(int mirrorState) {
        this.mirrorState = mirrorState;
    }

    public void setNfcReadState(int nfcReadState) {
        this.nfcReadState = nfcReadState;
    }

    public void setNfcState(int nfcState) {
        this.nfcState = nfcState;
    }

    public void setNfcTagState(int nfcTagState) {
        this.nfcTagState = nfcTagState;
    }

    public void setScreenOnState(int screenOnState) {
        this.screenOnState = screenOnState;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    public void setWlanState(int wlanState) {
        this.wlanState = wlanState;
    }

    @Override
    public String toString() {
        // vaid is passed through ObjectUtils.judgeCurrentObject before printing, while deviceId is
        // printed as is. These two fields are labelled with their JSON keys vd and dd.
        return "ConnectCenterDeviceInfo{" +
                "id=" + id +
                ", vd='" + ObjectUtils.judgeCurrentObject(vaid) + '\'' +
                ", dd='" + deviceId + '\'' +
                ", wlanState=" + wlanState +
                ", bleState=" + bleState +
                ", nfcState=" + nfcState +
                ", mirrorState=" + mirrorState +
                ", nfcReadState=" + nfcReadState +
                ", screenOnState=" + screenOnState +
                ", nfcTagState=" + nfcTagState +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the read order: id, vaid, deviceId, then the seven ints from
        // wlanState to nfcTagState. If one position differs, every later read takes the wrong
        // slot.
        dest.writeValue(id);
        dest.writeString(vaid);
        dest.writeString(deviceId);
        dest.writeInt(wlanState);
        dest.writeInt(bleState);
        dest.writeInt(nfcState);
        dest.writeInt(mirrorState);
        dest.writeInt(nfcReadState);
        dest.writeInt(screenOnState);
        dest.writeInt(nfcTagState);
    }

    /**
     * Parcelable needs this public static CREATOR. Android calls createFromParcel, which rebuilds
     * the object through the protected Parcel constructor.
     */
    public static final Creator<ConnectCenterDeviceInfo> CREATOR = new Creator<ConnectCenterDeviceInfo>() {
        @Override
        public ConnectCenterDeviceInfo createFromParcel(Parcel in) {
            return new ConnectCenterDeviceInfo(in);
        }

        @Override
        public ConnectCenterDeviceInfo[] newArray(int size) {
            return new ConnectCenterDeviceInfo[size];
        }
    };
}
