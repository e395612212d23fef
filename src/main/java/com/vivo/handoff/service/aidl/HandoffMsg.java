/*
 * Wraps one handoff message for transfer between processes: two version numbers for compatibility,
 * a type, and the payload as a serialized string, as raw bytes, or both. Both directions use
 * ParcelUtil for the string and the byte array, in the order three ints, string, bytes.
 */
package com.vivo.handoff.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.handoff.util.ParcelUtil;

import java.util.Arrays;

public class HandoffMsg implements Parcelable {
    public int version;      // 消息体兼容性
    public int subVersion;   // 消息体兼容性小分版本
    public int type;         // 消息所属类型
    public String msgStr;    // 消息实体序列化信息
    public byte[] msgBytes;  // 消息实体

    public HandoffMsg() {
    }

    protected HandoffMsg(Parcel in) {
        version = in.readInt();
        subVersion = in.readInt();
        type = in.readInt();
        // The string must be read before the bytes because the writer puts them in that order.
        msgStr = ParcelUtil.readString(in);
        msgBytes = ParcelUtil.readBytes(in);
    }

    public static final Creator<HandoffMsg> CREATOR = new Creator<HandoffMsg>() {
        @Override
        public HandoffMsg createFromParcel(Parcel in) {
            return new HandoffMsg(in);
        }

        @Override
        public HandoffMsg[] newArray(int size) {
            return new HandoffMsg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "HandoffMsg{" +
                "version=" + version +
                ", subVersion=" + subVersion +
                ", type=" + type +
                ", msgStr='" + msgStr + '\'' +
                ", msgBytes=" + Arrays.toString(msgBytes) +
                '}';
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        out.writeInt(version);
        out.writeInt(subVersion);
        out.writeInt(type);
        ParcelUtil.writeString(out, msgStr);
        ParcelUtil.writeBytes(out, msgBytes);
    }
}
