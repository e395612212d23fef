/*
 * Describes a module by id, version code, version name, package name and an int type, and lets it
 * travel through an Android Parcel. writeToParcel and the Parcel constructor must use the same
 * field order: four strings, then the int. Equality and hashing look only at moduleId and
 * versionCode. Two records that differ only in name, package or type therefore count as equal and
 * collide in sets and maps.
 */
package com.vivo.vcode.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class ModuleInfo implements Parcelable {
    /**
     * Values meant for type; nothing in the class checks that type holds one of them.
     */
    public static final int TYPE_NET = 1;
    public static final int TYPE_NO_NET = 2;
    public static final int TYPE_FRAMEWORK = 3;
    public static final int TYPE_NATIVE = 4;
    public static final int TYPE_KERNEL = 5;

    private String moduleId;
    private String versionCode;
    private String versionName;
    private String pkgName;
    private int type;

    /**
     * Android rebuilds instances through this creator, which hands each Parcel to the protected
     * constructor.
     */
    public static final Creator<ModuleInfo> CREATOR = new Creator<ModuleInfo>() {
        @Override
        public ModuleInfo createFromParcel(Parcel in) {
            return new ModuleInfo(in);
        }

        @Override
        public ModuleInfo[] newArray(int size) {
            return new ModuleInfo[size];
        }
    };

    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value into the wrong field.
     */
    protected ModuleInfo(Parcel in) {
        moduleId = in.readString();
        versionCode = in.readString();
        versionName = in.readString();
        pkgName = in.readString();
        type = in.readInt();
    }

    public ModuleInfo(String moduleId, String versionCode, String versionName, String pkgName, int type) {
        this.moduleId = moduleId;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.pkgName = pkgName;
        this.type = type;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleId);
        dest.writeString(versionCode);
        dest.writeString(versionName);
        dest.writeString(pkgName);
        dest.writeInt(type);
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two nulls as equal, so records with a null moduleId and a null
        // versionCode match each other.
        if (o instanceof  ModuleInfo) {
            ModuleInfo other = (ModuleInfo) o;
            return TextUtils.equals(moduleId, other.moduleId) && TextUtils.equals(versionCode, other.versionCode);
        } else {
            // For an argument that is not a ModuleInfo, the identity check in Object cannot
            // succeed, so the result is false.
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Combines only the two fields that equals compares, which keeps hashCode consistent with
        // it; null counts as 0, so a record with both fields null hashes to 31*0+0 = 0.
        int result = moduleId != null ? moduleId.hashCode() : 0;
        result = 31 * result + (versionCode != null ? versionCode.hashCode() : 0);
        return result;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getType() {
        return type;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        return "ModuleInfo[" +
                "moduleId = " + moduleId +
                ", vc = " + versionCode +
                ", vn = " + versionName +
                ", pkgName = " + pkgName +
                ", type = " + type;
    }
}
