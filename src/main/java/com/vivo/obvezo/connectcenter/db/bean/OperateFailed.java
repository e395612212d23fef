/*
 * Keeps one record per device as a Room row keyed by deviceId, holding an operation type string
 * and a JSON string. The same three fields cross processes as a Parcelable, written by
 * writeToParcel and read by the Parcel constructor in the order deviceId, operateType, bindJson.
 */
package com.vivo.obvezo.connectcenter.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.PrimaryKey;
import androidx.room.Entity;

@Entity
public class OperateFailed implements Parcelable {
    /**
     * As the only primary key, deviceId allows at most one row per device whatever the
     * operateType.
     */
    @NonNull
    @PrimaryKey
    String deviceId;
    String operateType;
    String bindJson;

    public OperateFailed(@NonNull String deviceId, String operateType, String bindJson) {
        this.deviceId = deviceId;
        this.operateType = operateType;
        this.bindJson = bindJson;
    }

    /**
     * Reads the three strings in the order writeToParcel writes them; swapping any two would put
     * values in the wrong fields.
     */
    protected OperateFailed(Parcel in) {
        deviceId = in.readString();
        operateType = in.readString();
        bindJson = in.readString();
    }

    public String getBindJson() {
        return bindJson;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setBindJson(String bindJson) {
        this.bindJson = bindJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setDeviceId(@NonNull String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    @Override
    public String toString() {
        return "OperateFailed{" +
                "dd='" + deviceId + '\'' +
                ", operateType='" + operateType + '\'' +
                ", bindJson='" + bindJson + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(operateType);
        dest.writeString(bindJson);
    }

    public static final Creator<OperateFailed> CREATOR = new Creator<OperateFailed>() {
        @Override
        public OperateFailed createFromParcel(Parcel in) {
            return new OperateFailed(in);
        }

        @Override
        public OperateFailed[] newArray(int size) {
            return new OperateFailed[size];
        }
    };
}
