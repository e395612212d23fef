/*
 * Gson-mapped message envelope that always stamps DeviceManager's device id as the sender and can
 * carry a Parcelable HandoffMsg as marshalled Parcel bytes. pack and unpack convert between a
 * Parcelable and such bytes.
 */
package com.vivo.handoff.linksocket.Bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vivo.handoff.linksocket.DeviceManager;
import com.vivo.handoff.service.aidl.HandoffMsg;

public class MessageBean {
    @SerializedName("msgBytes")
    public byte[] handoffMsgBytes = new byte[0];
    @SerializedName("idhash")
    public String vivoidhash;
    @SerializedName("deviceid")
    public String deviceid;
    @SerializedName("appid")
    public String appid;
    @SerializedName("msg")
    public String message;
    @SerializedName("type")
    public int type;

    public MessageBean(String vivoidhash, String appid, String message, int type, HandoffMsg handoffMsg){
        this.vivoidhash = vivoidhash;
        this.deviceid = DeviceManager.deviceId;
        this.appid = appid;
        this.message = message;
        this.type = type;

        if(handoffMsg!=null){
          // Only a non-null message is marshalled, through pack below.
          this.handoffMsgBytes = pack(handoffMsg);
        }
    }

    public static byte[] pack(Parcelable val) {
        Parcel parcel = Parcel.obtain();
        val.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    public static <T> T unpack(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data, so it must be reset to 0 or
        // the creator would read nothing.
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }
}
