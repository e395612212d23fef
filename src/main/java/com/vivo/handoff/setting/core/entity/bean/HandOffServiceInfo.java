/*
 * Describes one handoff service for a device and moves three ways: as JSON through Gson under
 * short keys, between processes as a Parcelable, and as a plain bean. The ConnectCenterMap
 * constructor fills in the identifying fields and the resource names, and setters fill in the
 * remaining state afterward. resName and resIconName are kept as names, and getResLabel and
 * getResIconId turn them into a string and a drawable id through the ResourceProvider singleton on
 * each call. The Parcel constructor, readFromParcel and writeToParcel share one fixed field order,
 * and any new field must be added in the same place in all three.
 */
package com.vivo.handoff.setting.core.entity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.vivo.handoff.core.config.ResourceProvider;
import com.vivo.handoff.core.j.l0;
import com.vivo.handoff.core.j.n0;
import com.vivo.handoff.core.j.u;
import com.vivo.handoff.core.json.JsonExclude;
import com.vivo.handoff.core.json.JsonStringAdapter;
import com.vivo.handoff.util.ObjectUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public class HandOffServiceInfo implements Parcelable {

    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;

    @JsonExclude
    private Long id;

    @SerializedName("dd")
    private String deviceDesc;

    /**
     * Gson key se. isSwitchEnable and isEnabled both return this flag.
     */
    @SerializedName("se")
    private boolean switchEnable;

    /**
     * Meant to hold one of the ServiceEnableCodeValue constants, but nothing here checks the
     * value. The no-arg and ConnectCenterMap constructors leave it at 0.
     */
    @SerializedName("sec")
    @ServiceEnableCodeValue
    private int serviceEnableCode;

    @SerializedName("vd")
    private String vdInfo;

    /**
     * Stored as a name, not a resource id, and resolved on each call by getResLabel and
     * getResIconId.
     */
    @JsonExclude
    @n0
    private String resName;

    @JsonExclude
    @n0
    private String resIconName;

    /**
     * Gson reads and writes appId, appKey, appPackage and the connect-center and vdfs version
     * fields through JsonStringAdapter instead of its default String handling.
     */
    @JsonAdapter(JsonStringAdapter.class)
    @SerializedName("aid")
    @n0
    private String appId;

    @JsonAdapter(JsonStringAdapter.class)
    @SerializedName("akey")
    @n0
    private String appKey;
    
    @JsonAdapter(JsonStringAdapter.class)
    @SerializedName("ap")
    @n0
    private String appPackage;

    @SerializedName("sid")
    private String serviceId;

    @SerializedName("hsvc")
    private String handoffServiceVersion;

    @JsonAdapter(JsonStringAdapter.class)
    @SerializedName("ccvc")
    private String connectCenterServiceVersion;

    @JsonAdapter(JsonStringAdapter.class)
    @SerializedName("vsv")
    private String vdfsServiceVersion;

    /**
     * Gson key ep. toString passes this value through ObjectUtils.judgeCurrentObject rather than
     * printing it as it is.
     */
    @SerializedName("ep")
    private String extraParams;

    public HandOffServiceInfo(Long id, String deviceDesc, boolean switchEnable,
                              int serviceEnableCode, String vdInfo, String resName, String resIconName, String appId,
                              String appKey, String appPackage, String serviceId, String handoffServiceVersion,
                              String connectCenterServiceVersion, String vdfsServiceVersion, String extraParams) {
        this.id = id;
        this.deviceDesc = deviceDesc;
        this.switchEnable = switchEnable;
        this.serviceEnableCode = serviceEnableCode;
        this.vdInfo = vdInfo;
        this.resName = resName;
        this.resIconName = resIconName;
        this.appId = appId;
        this.appKey = appKey;
        this.appPackage = appPackage;
        this.serviceId = serviceId;
        this.handoffServiceVersion = handoffServiceVersion;
        this.connectCenterServiceVersion = connectCenterServiceVersion;
        this.vdfsServiceVersion = vdfsServiceVersion;
        this.extraParams = extraParams;
    }

    public HandOffServiceInfo() {
    }

    /**
     * Copies only the service id, the app identity and the resource names from the map. id stays
     * null, switchEnable false and serviceEnableCode 0, and the device, version and extra fields
     * stay null until set.
     */
    public HandOffServiceInfo(@l0 ConnectCenterMap center) {
        this.serviceId = center.getServiceId();
        this.appId = center.getAppId();
        this.appKey = center.getAppKey();
        this.appPackage = center.getAppPackage();
        this.resName = center.getResName();
        this.resIconName = center.getResIconName();
    }

    protected HandOffServiceInfo(Parcel in) {
        // The read order must match writeToParcel field by field. id uses readValue, so a null
        // written by writeValue survives.
        id = (Long) in.readValue(Long.class.getClassLoader());
        deviceDesc = in.readString();
        // The flag travels as a byte, 1 or 0, so any nonzero byte reads back as true.
        switchEnable = in.readByte() != 0;
        serviceEnableCode = in.readInt();
        vdInfo = in.readString();
        resName = in.readString();
        resIconName = in.readString();
        appId = in.readString();
        appKey = in.readString();
        appPackage = in.readString();
        serviceId = in.readString();
        handoffServiceVersion = in.readString();
        connectCenterServiceVersion = in.readString();
        vdfsServiceVersion = in.readString();
        extraParams = in.readString();
    }

    public static final Creator<HandOffServiceInfo> CREATOR = new Creator<HandOffServiceInfo>() {
        @Override
        public HandOffServiceInfo createFromParcel(Parcel in) {
            return new HandOffServiceInfo(in);
        }

        @Override
        public HandOffServiceInfo[] newArray(int size) {
            return new HandOffServiceInfo[size];
        }
    };

    @n0
    public String getAppId() {
        return this.appId;
    }

    @n0
    public String getAppKey() {
        return this.appKey;
    }

    @n0
    public String getAppPackage() {
        return this.appPackage;
    }

    public String getConnectCenterServiceVersion() {
        return this.connectCenterServiceVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceDesc() {
        return this.deviceDesc;
    }

    public String getExtraParams() {
        return this.extraParams;
    }

    public String getHandoffServiceVersion() {
        return this.handoffServiceVersion;
    }

    /**
     * Looks up the drawable by resIconName through the ResourceProvider singleton each time. The
     * returned id comes from that provider and is not cached here.
     */
    @u
    public int getResIconId() {
        return ResourceProvider.getInstance().getDrawableId(resIconName);
    }

    public Long getId() {
        return this.id;
    }

    /**
     * Resolves resName to display text through ResourceProvider on every call.
     */
    public String getResLabel() {
        return ResourceProvider.getInstance().getString(resName);
    }

    @n0
    public String getResIconName() {
        return this.resIconName;
    }

    @n0
    public String getResName() {
        return this.resName;
    }

    @ServiceEnableCodeValue
    public int getServiceEnableCode() {
        return this.serviceEnableCode;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public boolean isSwitchEnable() {
        return this.switchEnable;
    }

    public String getVdInfo() {
        return this.vdInfo;
    }

    public String getVdfsServiceVersion() {
        return this.vdfsServiceVersion;
    }

    /**
     * Returns the same switchEnable flag as isSwitchEnable.
     */
    public boolean isEnabled() {
        return this.switchEnable;
    }

    /**
     * Refills this instance in the same order as the Parcel constructor and writeToParcel.
     */
    public void readFromParcel(Parcel parcel) {
        this.id = (Long) parcel.readValue(Long.class.getClassLoader());
        this.deviceDesc = parcel.readString();
        this.switchEnable = parcel.readByte() != 0;
        this.serviceEnableCode = parcel.readInt();
        this.vdInfo = parcel.readString();
        this.resName = parcel.readString();
        this.resIconName = parcel.readString();
        this.appId = parcel.readString();
        this.appKey = parcel.readString();
        this.appPackage = parcel.readString();
        this.serviceId = parcel.readString();
        this.handoffServiceVersion = parcel.readString();
        this.connectCenterServiceVersion = parcel.readString();
        this.vdfsServiceVersion = parcel.readString();
        this.extraParams = parcel.readString();
    }

    public void setAppId(@n0 String appId) {
        this.appId = appId;
    }

    @Override
    public String toString() {
        // vdInfo and extraParams go through ObjectUtils.judgeCurrentObject, while every other
        // field is printed as it is. deviceDesc is labelled dd.
        return "HandOffServiceInfo{" +
                "id=" + id +
                ", dd='" + deviceDesc + '\'' +
                ", switchEnable=" + switchEnable +
                ", serviceEnableCode=" + serviceEnableCode +
                ", vd='" + ObjectUtils.judgeCurrentObject(vdInfo) + '\'' +
                ", resName='" + resName + '\'' +
                ", resIconName='" + resIconName + '\'' +
                ", appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", appPackage='" + appPackage + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", handoffServiceVersion='" + handoffServiceVersion + '\'' +
                ", connectCenterServiceVersion='" + connectCenterServiceVersion + '\'' +
                ", vdfsServiceVersion='" + vdfsServiceVersion + '\'' +
                ", extraParams='" + ObjectUtils.judgeCurrentObject(extraParams) + '\'' +
                '}';
    }

    public void setAppKey(@n0 String appKey) {
        this.appKey = appKey;
    }

    public void setAppPackage(@n0 String appPackage) {
        this.appPackage = appPackage;
    }

    public void setConnectCenterServiceVersion(String connectCenterServiceVersion) {
        this.connectCenterServiceVersion = connectCenterServiceVersion;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order sets the read order for both the Parcel constructor and readFromParcel.
        // id uses writeValue, so null is allowed, and the strings written by writeString may also
        // be null.
        parcel.writeValue(this.id);
        parcel.writeString(this.deviceDesc);
        parcel.writeByte((byte) (this.switchEnable ? 1 : 0));
        parcel.writeInt(this.serviceEnableCode);
        parcel.writeString(this.vdInfo);
        parcel.writeString(this.resName);
        parcel.writeString(this.resIconName);
        parcel.writeString(this.appId);
        parcel.writeString(this.appKey);
        parcel.writeString(this.appPackage);
        parcel.writeString(this.serviceId);
        parcel.writeString(this.handoffServiceVersion);
        parcel.writeString(this.connectCenterServiceVersion);
        parcel.writeString(this.vdfsServiceVersion);
        parcel.writeString(this.extraParams);
    }

    public void setDeviceDesc(String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public void setHandoffServiceVersion(String handoffServiceVersion) {
        this.handoffServiceVersion = handoffServiceVersion;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setResIconName(@n0 String resIconName) {
        this.resIconName = resIconName;
    }

    public void setResName(@n0 String resName) {
        this.resName = resName;
    }

    public void setServiceEnableCode(@ServiceEnableCodeValue int serviceEnableCode) {
        this.serviceEnableCode = serviceEnableCode;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setSwitchEnable(boolean switchEnable) {
        this.switchEnable = switchEnable;
    }

    public void setVdInfo(String vdInfo) {
        this.vdInfo = vdInfo;
    }

    public void setVdfsServiceVersion(String vdfsServiceVersion) {
        this.vdfsServiceVersion = vdfsServiceVersion;
    }

    /**
     * Can be placed on fields, methods and parameters. It marks the expected codes but does not
     * reject other ints at runtime.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    public @interface ServiceEnableCodeValue {
        int CODE_30000 = 30000;
        int CODE_30001 = 30001;
        int CODE_30002 = 30002;
        int CODE_30003 = 30003;
        int CODE_30004 = 30004;
        int CODE_30005 = 30005;
    }

}
