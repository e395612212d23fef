/*
 * Converts Parcelable objects to and from raw byte arrays using a pooled Parcel. It also writes
 * and reads strings and byte arrays behind an int length prefix that keeps null and empty
 * distinct. Each write helper pairs with the read helper of the same type, and values must be read
 * back in the order they were written.
 */
package com.vivo.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtil2{
    private static final String TAG = "ParcelUtil";

    public static <T> T fromBytes(byte[] data, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // unmarshall leaves the position at the end of the data, so it is rewound before the
        // creator reads.
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    public static byte[] toBytes(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] ret = parcel.marshall();
        parcel.recycle();
        return ret;
    }

    // Length prefix: -1 for null, 0 for empty
    public static void writeString(Parcel parcel, String string){
        int size;
        if(string == null){
            size = -1;
        }else if(string.equals("")){
            size = 0;
        }else{
            // getBytes here and new String in readString both use the platform default charset, so
            // text round-trips only when both sides share it.
            byte[] bytes = string.getBytes();
            size = bytes.length;
            // Parcel.writeByteArray adds its own length as well. The outer int lets the reader
            // allocate an exact array: for example, "ab" writes 2, then 2 again with the two
            // bytes.
            parcel.writeInt(size);
            parcel.writeByteArray(bytes);
            return;
        }
        parcel.writeInt(size);
    }

    public static String readString(Parcel parcel){
        int size = parcel.readInt();
        String result;
        // Any negative prefix reads as null, not just -1.
        if(size < 0){
            result = null;
        }else if(size == 0){
            result = "";
        }else{
            byte[] bytes = new byte[size];
            parcel.readByteArray(bytes);
            result = new String(bytes);
        }

        return result;
    }

    public static void writeByteArray(Parcel parcel, byte[] bytes){
        int size;
        if(bytes == null){
            size = -1;
        }else if(bytes.length == 0){
            size = 0;
        }else{
            size = bytes.length;
            parcel.writeInt(size);
            parcel.writeByteArray(bytes);
            return;
        }
        parcel.writeInt(size);
    }

    public static byte[] readByteArray(Parcel parcel){
        byte[] result;
        int size = parcel.readInt();
        if(size < 0){
            result = null;
        }else if(size == 0){
            result = new byte[0];
        }else {
            result = new byte[size];
            parcel.readByteArray(result);
        }
        return result;
    }

}
