/*
 * Converts Parcelable objects to and from byte arrays, and reads and writes byte arrays and
 * strings in a Parcel behind an int length prefix. The prefix is -1 for null and 0 for empty;
 * otherwise the length is followed by the bytes. Each reader must consume a value written by its
 * matching writer, in the same order.
 */
package com.vivo.handoff.util;

import android.os.Parcel;
import android.os.Parcelable;

import app.log.LogHelper;

import com.vivo.handoff.service.aidl.MsgBeanBytes;

public class ParcelUtil {
    private static final String TAG = "ParcelUtil";

    /**
     * Writes with flags 0, copies the parcel's contents out with marshall, then recycles the
     * parcel.
     */
    public static byte[] pack(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);

        byte[] data = parcel.marshall();
        parcel.recycle();

        return data;
    }

    public static byte[] readBytes(Parcel parcel) {
        // The prefix read here is the one writeBytes wrote; readByteArray then reads the array
        // that follows it.
        int len = parcel.readInt();
        byte[] data = null;
        if (len < 0) {
            return null;
        } else if (len == 0) {
            return new byte[0];
        } else {
            data = new byte[len];
            parcel.readByteArray(data);
            return data;
        }
    }

    public static String readString(Parcel parcel) {
        String ret = null;
        int len = parcel.readInt();

        if (len < 0) {
            return null;
        } else if (len == 0) {
            return "";
        } else {
            byte[] data = new byte[len];
            parcel.readByteArray(data);
            ret = new String(data);
        }

        return ret;
    }

    /**
     * The position is reset to 0 because unmarshall leaves it at the end of the data, and
     * createFromParcel must read from the start.
     */
    public static <T> T unpack(byte[] data, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);

        T ret = creator.createFromParcel(parcel);
        parcel.recycle();

        return ret;
    }

    /**
     * Returns null on any failure. When data is null, len stays -1 in the log line.
     */
    public static MsgBeanBytes unpackMsg(byte[] data) {
        int len = -1;
        try {
            len = data.length;
            return unpack(data, MsgBeanBytes.CREATOR);
        } catch (Exception e) {
            LogHelper.debug(TAG, "unpackMsg exception, len:" + len, e);
        }
        return null;
    }

    public static void writeBytes(Parcel parcel, byte[] data) {
        int len = -1;
        if (null == data) {
            parcel.writeInt(len);
        } else {
            len = data.length;

            if (len == 0) {
                parcel.writeInt(len);
            } else {
                parcel.writeInt(len);
                parcel.writeByteArray(data);
            }
        }
    }

    /**
     * The length counts bytes in the default charset, not characters: "hé" in UTF-8 gives a length
     * of 3.
     */
    public static void writeString(Parcel parcel, String s) {
        int len = -1;
        byte[] data = null;

        if (null == s) {
            parcel.writeInt(len);
        } else {
            if (s.equals("")) {
                parcel.writeInt(len = 0);
            } else {
                data = s.getBytes();
                len = data.length;
                parcel.writeInt(len);
                parcel.writeByteArray(data);
            }
        }
    }
}
