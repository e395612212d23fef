/*
 * Holds one device's identifier alongside three integer version numbers and one string version,
 * and moves them between processes as a Parcelable. A writer calls writeToParcel, and the
 * receiving side rebuilds the object through CREATOR, which calls the Parcel constructor. Both
 * walk the same field order, so any new field must be added at the same position in both. Setters
 * and getters are plain field access with no checks.
 */
package com.vivo.obvezo.connectcenter.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Version record for one device, passed across processes. The parcel layout is positional:
 * deviceId, cCenterVersion, vdfdVersion, obveZoVersion, OtherVersion.
 */
public class ConnectCenterVersion implements Parcelable {
    private String deviceId;
    private int cCenterVersion;
    private int vdfdVersion;
    private int obveZoVersion;
    private String OtherVersion;

    public ConnectCenterVersion() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reading a string where an int
     * was written would shift every later field.
     */
    protected ConnectCenterVersion(Parcel in) {
        deviceId = in.readString();
        cCenterVersion = in.readInt();
        vdfdVersion = in.readInt();
        obveZoVersion = in.readInt();
        OtherVersion = in.readString();
    }

    /**
     * The platform finds this static field by name to unparcel the type, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<ConnectCenterVersion> CREATOR = new Creator<ConnectCenterVersion>() {
        @Override
        public ConnectCenterVersion createFromParcel(Parcel in) {
            return new ConnectCenterVersion(in);
        }

        @Override
        public ConnectCenterVersion[] newArray(int size) {
            return new ConnectCenterVersion[size];
        }
    };

    public int getObveZoVersion() {
        return obveZoVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getOtherVersion() {
        return OtherVersion;
    }

    public int getVdfdVersion() {
        return vdfdVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns cCenterVersion; the getter and setter names drop the leading c.
     */
    public int getCenterVersion() {
        return cCenterVersion;
    }

    public void setObveZoVersion(int obveZoVersion) {
        this.obveZoVersion = obveZoVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOtherVersion(String otherVersion) {
        OtherVersion = otherVersion;
    }

    public void setVdfdVersion(int vdfdVersion) {
        this.vdfdVersion = vdfdVersion;
    }

    public void setCenterVersion(int cCenterVersion) {
        this.cCenterVersion = cCenterVersion;
    }

    @Override
    public String toString() {
        return "ConnectCenterVersion{" +
                "deviceId='" + deviceId + '\'' +
                ", cCenterVersion=" + cCenterVersion +
                ", vdfdVersion=" + vdfdVersion +
                ", obveZoVersion=" + obveZoVersion +
                ", OtherVersion='" + OtherVersion + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null here; writeString records the null, and readString on the other side
        // returns null again.
        dest.writeString(deviceId);
        dest.writeInt(cCenterVersion);
        dest.writeInt(vdfdVersion);
        dest.writeInt(obveZoVersion);
        dest.writeString(OtherVersion);
    }
}
