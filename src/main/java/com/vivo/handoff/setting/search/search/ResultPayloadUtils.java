/*
 * Converts a ResultPayload to a byte array through a Parcel and rebuilds an object from such bytes
 * with a Parcelable.Creator. marshall returns null for a null payload. Each method obtains its own
 * Parcel and recycles it after use.
 */
package com.vivo.handoff.setting.search.search;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultPayloadUtils {
    private static final String TAG = "PayloadUtil";

    /**
     * 将ResultPayload编组为byte数组
     */
    public static byte[] marshall(ResultPayload payload) {
        if (payload == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        payload.writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        parcel.recycle();
        return data;
    }

    /**
     * 从编组的byte数组创建Parcel
     */
    private static Parcel unmarshall(byte[] data) {
        Parcel p = Parcel.obtain();
        p.unmarshall(data, 0, data.length);
        // Unmarshalling leaves the read position at the end, so it is rewound before the creator
        // reads.
        p.setDataPosition(0);
        return p;
    }

    public static <T> T unmarshall(byte[] data, Parcelable.Creator<T> creator) {
        Parcel parcel = unmarshall(data);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }
}
