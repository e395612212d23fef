/*
 * Describes a device record: id, name, type, bound flag, report time, ext and connId, plus four
 * int version numbers and a pcVersion string. Identity rests on deviceId alone, so a HashSet or
 * HashMap keeps at most one entry per id whatever the other fields hold. Instances cross processes
 * as a Parcelable, with writeToParcel, the Parcel constructor and readFromParcel sharing one
 * twelve-value order.
 */
package com.vivo.obvezo.connectcenter.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class CloudDeviceInfo implements Parcelable {
    /**
     * Rebuilds instances through the protected Parcel constructor; besides the seven-argument
     * constructor, it is the only way to create one.
     */
    public static final Parcelable.Creator<CloudDeviceInfo> CREATOR = new Parcelable.Creator<CloudDeviceInfo>() {

        @Override // android.os.Parcelable.Creator
        public CloudDeviceInfo createFromParcel(Parcel source) {
            return new CloudDeviceInfo(source);
        }

        @Override // android.os.Parcelable.Creator
        public CloudDeviceInfo[] newArray(int size) {
            return new CloudDeviceInfo[size];
        }
    };
    private int obveZoVersion;
    private String connId;
    private int connectCenterVersion;
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private String ext;
    private boolean isBound;
    private int mobilePcsuiteVersion;
    private String pcVersion;
    private String reportTime;
    private int vdfsVersion;

    public int getObveZoVersion() {
        return this.obveZoVersion;
    }

    public String getConnId() {
        return this.connId;
    }

    public int getConnectCenterVersion() {
        return this.connectCenterVersion;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * Returning 0 declares that the flattened form holds no file descriptors.
     */
    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Only deviceId counts. Records with id x but different names, bound flags or versions are
        // equal, and two records with null ids are equal too.
        return Objects.equals(this.deviceId, ((CloudDeviceInfo) o).deviceId);
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getExt() {
        return this.ext;
    }

    public int getMobilePcsuiteVersion() {
        return this.mobilePcsuiteVersion;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Hashes deviceId alone to match equals. A null id hashes to 31, because Arrays.hashCode
        // of a one-element array holding null is 31 * 1 + 0.
        return Objects.hash(this.deviceId);
    }

    public String getPcVersion() {
        return this.pcVersion;
    }

    public String getReportTime() {
        return this.reportTime;
    }

    public int getVdfsVersion() {
        return this.vdfsVersion;
    }

    public boolean isBound() {
        return this.isBound;
    }

    /**
     * Changes isBound only; equality and hashing are unaffected.
     */
    public void setBound(boolean bound) {
        this.isBound = bound;
    }

    public void setObveZoVersion(int obveZoVersion) {
        this.obveZoVersion = obveZoVersion;
    }

    public void setConnId(String connId) {
        this.connId = connId;
    }

    public void setConnectCenterVersion(int connectCenterVersion) {
        this.connectCenterVersion = connectCenterVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override // java.lang.Object
    public String toString() {
        // deviceId is printed under the label dd; every other field is listed.
        return "CloudDeviceInfo{dd='" + this.deviceId + "', deviceName='" + this.deviceName + "', deviceType='" + this.deviceType + "', isBound=" + this.isBound + ", reportTime='" + this.reportTime + "', ext='" + this.ext + "', connId='" + this.connId + "', obveZoVersion=" + this.obveZoVersion + ", vdfsVersion=" + this.vdfsVersion + ", connectCenterVersion=" + this.connectCenterVersion + ", mobilePcsuiteVersion=" + this.mobilePcsuiteVersion + ", pcVersion=" + this.pcVersion + '}';
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setMobilePcsuiteVersion(int mobilePcsuiteVersion) {
        this.mobilePcsuiteVersion = mobilePcsuiteVersion;
    }

    public void setPcVersion(String pcVersion) {
        this.pcVersion = pcVersion;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public void setVdfsVersion(int vdfsVersion) {
        this.vdfsVersion = vdfsVersion;
    }

    /**
     * Parameters go obveZo, vdfs, connect center, mobile pcsuite, which is the same order these
     * four ints take in the Parcel. All four are ints, so swapping two at a call site still
     * compiles.
     */
    public void setVersions(int obveZoVersion, int vdfsVersion, int connctCenterVersion, int mobilePcsuiteVersion) {
        this.obveZoVersion = obveZoVersion;
        this.vdfsVersion = vdfsVersion;
        this.connectCenterVersion = connctCenterVersion;
        this.mobilePcsuiteVersion = mobilePcsuiteVersion;
    }

    /**
     * Versions start at 0 and pcVersion at null until setVersions and setPcVersion are called.
     */
    public CloudDeviceInfo(String deviceId, String deviceName, String deviceType, boolean isBound, String reportTime, String ext, String connId) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.isBound = isBound;
        this.reportTime = reportTime;
        this.ext = ext;
        this.connId = connId;
    }

    /**
     * Reads in writeToParcel's order: three strings, the bound byte, three more strings, four
     * version ints, then pcVersion. A mismatch shifts every later value.
     */
    protected CloudDeviceInfo(Parcel in) {
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.deviceType = in.readString();
        this.isBound = in.readByte() != 0;
        this.reportTime = in.readString();
        this.ext = in.readString();
        this.connId = in.readString();
        this.obveZoVersion = in.readInt();
        this.vdfsVersion = in.readInt();
        this.connectCenterVersion = in.readInt();
        this.mobilePcsuiteVersion = in.readInt();
        this.pcVersion = in.readString();
    }

    /**
     * flags is unused. isBound is written as byte 1 or 0 and read back as true for any nonzero
     * byte.
     */
    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceType);
        dest.writeByte(this.isBound ? (byte) 1 : 0);
        dest.writeString(this.reportTime);
        dest.writeString(this.ext);
        dest.writeString(this.connId);
        dest.writeInt(this.obveZoVersion);
        dest.writeInt(this.vdfsVersion);
        dest.writeInt(this.connectCenterVersion);
        dest.writeInt(this.mobilePcsuiteVersion);
        dest.writeString(this.pcVersion);
    }

    /**
     * Refills an existing instance with the Parcel constructor's sequence, overwriting all twelve
     * fields.
     */
    public void readFromParcel(Parcel in) {
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.deviceType = in.readString();
        this.isBound = in.readByte() != 0;
        this.reportTime = in.readString();
        this.ext = in.readString();
        this.connId = in.readString();
        this.obveZoVersion = in.readInt();
        this.vdfsVersion = in.readInt();
        this.connectCenterVersion = in.readInt();
        this.mobilePcsuiteVersion = in.readInt();
        this.pcVersion = in.readString();
    }
}
