/*
 * Carries one message between processes together with its type, the remote device id and app id it
 * belongs to, a plain string body and an optional nested HandoffMsg. The Parcel constructor reads
 * in the order writeToParcel writes: an int, three strings through ParcelUtil, then the nested
 * message.
 */
package com.vivo.handoff.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.handoff.util.ParcelUtil;

public class MsgBeanBytes implements Parcelable {
    public int msgType; // 消息类型
    public String deviceid; // 消息对应的远端deviceid
    public String appid; // 消息对应的APPID
    public String message;
    public HandoffMsg handoffMsg;

    /**
     * There is no no-argument constructor, so every instance is built from these five values or
     * from a parcel.
     */
    public MsgBeanBytes(int msgType, String deviceid, String appid, String message, HandoffMsg handoffMsg) {
        this.msgType = msgType;
        this.deviceid = deviceid;
        this.appid = appid;
        this.message = message;
        this.handoffMsg = handoffMsg;
    }

    protected MsgBeanBytes(Parcel in) {
        msgType = in.readInt();
        deviceid = ParcelUtil.readString(in);
        appid = ParcelUtil.readString(in);
        message = ParcelUtil.readString(in);
        // Loads HandoffMsg through its own class loader so the nested type resolves; if null was
        // written, readParcelable returns null.
        handoffMsg = in.readParcelable(HandoffMsg.class.getClassLoader());
    }

    public static final Creator<MsgBeanBytes> CREATOR = new Creator<MsgBeanBytes>() {
        @Override
        public MsgBeanBytes createFromParcel(Parcel in) {
            return new MsgBeanBytes(in);
        }

        @Override
        public MsgBeanBytes[] newArray(int size) {
            return new MsgBeanBytes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(msgType);
        ParcelUtil.writeString(out, deviceid);
        ParcelUtil.writeString(out, appid);
        ParcelUtil.writeString(out, message);
        // The nested message is written last, flattened by its own writeToParcel, with flags 0.
        out.writeParcelable(handoffMsg, 0);
    }
}
