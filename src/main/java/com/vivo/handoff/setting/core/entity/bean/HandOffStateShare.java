/*
 * Holds one shared state entry: a key and value tied to a vaid and a device id. Gson reads and
 * writes it under short JSON keys, Android passes it between components as a Parcelable, and
 * HandOffStateShareDao stores it using the Long id. The private constructor and readFromParcel
 * both read the five fields in the order that writeToParcel writes them. equals and hashCode use
 * only vaid, deviceId and stateShareKey, so two entries that differ only in id or value compare
 * equal.
 */
package com.vivo.handoff.setting.core.entity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vivo.handoff.core.annotation.Exclude;
import com.vivo.handoff.util.ObjectUtils;

import java.util.Objects;

public class HandOffStateShare implements Parcelable {
    @Exclude
    private Long id;

    /**
     * The JSON keys are "vd", "dd", "ssk" and "ssv", not the field names, so payloads must use
     * these short keys.
     */
    @SerializedName( "vd")
    private String vaid;

    @SerializedName( "dd")
    private String deviceId;

    @SerializedName( "ssk")
    private String stateShareKey;

    @SerializedName( "ssv")
    private String stateShareValue;

    public HandOffStateShare() {

    }

    /**
     * The id comes first as one long, and a 0 becomes a null id; the four strings follow in write
     * order.
     */
    protected HandOffStateShare(Parcel in) {
        long rowId = in.readLong();
        id = rowId == 0 ? null : rowId;
        vaid = in.readString();
        deviceId = in.readString();
        stateShareKey = in.readString();
        stateShareValue = in.readString();
    }

    /**
     * Android requires this static CREATOR to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<HandOffStateShare> CREATOR = new Creator<HandOffStateShare>() {
        @Override
        public HandOffStateShare createFromParcel(Parcel in) {
            return new HandOffStateShare(in);
        }

        @Override
        public HandOffStateShare[] newArray(int size) {
            return new HandOffStateShare[size];
        }
    };

    /**
     * HandOffStateShareDao.readEntity calls this constructor with arguments in the table's column
     * order.
     */
    public HandOffStateShare(Long id, String vaid, String deviceId, String stateShareKey, String stateShareValue) {
        this.id = id;
        this.vaid = vaid;
        this.deviceId = deviceId;
        this.stateShareKey = stateShareKey;
        this.stateShareValue = stateShareValue;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Long getId() {
        return id;
    }

    public String getStateShareKey() {
        return stateShareKey;
    }

    public String getStateShareValue() {
        return stateShareValue;
    }

    @Override
    public int describeContents() {
        // It returns 0 because no file descriptors are written.
        return 0;
    }

    public String getVaid() {
        return vaid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        HandOffStateShare that = (HandOffStateShare) obj;

        // For example, ("a","d1","k","v1") equals ("a","d1","k","v2"), so a set or map holds one
        // entry per vaid, device and key.
        return Objects.equals(this.vaid, that.vaid) && Objects.equals(this.deviceId, that.deviceId) &&
                Objects.equals(this.stateShareKey, that.stateShareKey);
    }

    /**
     * Any change to the field order here must also be made in the private constructor and in
     * writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        long rowId = in.readLong();
        id = rowId == 0 ? null : rowId;
        vaid = in.readString();
        deviceId = in.readString();
        stateShareKey = in.readString();
        stateShareValue = in.readString();
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        // This hashes the same three fields that equals compares, so equal objects always get
        // equal hashes.
        return Objects.hash(vaid, deviceId, stateShareKey);
    }

    public void setStateShareKey(String stateShareKey) {
        this.stateShareKey = stateShareKey;
    }

    public void setStateShareValue(String stateShareValue) {
        this.stateShareValue = stateShareValue;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    @Override
    public String toString() {
        // The vaid passes through ObjectUtils.judgeCurrentObject instead of being printed
        // directly. The other fields are printed as they are, and null fields show as "null".
        return "HandOffStateShare{" +
                "id=" + id +
                ", vd='" + ObjectUtils.judgeCurrentObject(vaid) + '\'' +
                ", dd='" + deviceId + '\'' +
                ", stateShareKey='" + stateShareKey + '\'' +
                ", stateShareValue='" + stateShareValue + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id is written as 0, which no stored row has (ids start at 1), and reads back as
        // null; the layout stays one long.
        dest.writeLong(id == null ? 0L : id);
        // The four strings are written in the order that both read paths expect.
        dest.writeString(vaid);
        dest.writeString(deviceId);
        dest.writeString(stateShareKey);
        dest.writeString(stateShareValue);
    }
}
