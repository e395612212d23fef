/*
 * Wraps a byte array as a Parcelable so it can travel between processes through a
 * SharedMemoryHandle. Writing always puts type 1 first and then lets an AshmemMemory write the
 * bytes. Reading takes that leading int, picks FileDescriptorMemory or AshmemMemory, and reads the
 * bytes back. Data is copied in and out, and release, also called from finalize, frees the handle
 * and drops the bytes.
 */
package com.vivo.aiarch.easyipc.ashmem;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.vivo.aiarch.easyipc.log.Logger;

@Keep
public class ASharedMemoryCompat implements Parcelable {

    public static final Creator<ASharedMemoryCompat> CREATOR =
            new Creator<ASharedMemoryCompat>() {
                @Override
                public ASharedMemoryCompat createFromParcel(Parcel in) {
                    return new ASharedMemoryCompat(in);
                }

                @Override
                public ASharedMemoryCompat[] newArray(int size) {
                    return new ASharedMemoryCompat[size];
                }
            };

    /**
     * These codes are the first int of the parcel and choose the reader in the parcel constructor.
     */
    private static final int TYPE_FILE_DESCRIPTOR = 0;
    private static final int TYPE_SHARED_MEMORY = 1;

    private SharedMemoryHandle mAshMem;
    private byte[] mData;

    public ASharedMemoryCompat() {

    }

    private ASharedMemoryCompat(Parcel in) {
        int type = in.readInt();
        Logger.debug("create:" + in + "[type=" + type + "]");
        switch (type) {
            case TYPE_FILE_DESCRIPTOR:
                mAshMem = new FileDescriptorMemory();
                break;
            case TYPE_SHARED_MEMORY:
                mAshMem = new AshmemMemory();
                break;
            // An unknown type leaves both the handle and the data null, so getData returns null
            // and release does nothing.
            default:
                Logger.warn("ASharedMemoryCompat invalid type");
                return;
        }
        mData = mAshMem.read(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
        Logger.debug("ASharedMemoryCompat finalize");
    }

    public byte[] getData() {
        // Returns a copy, so callers cannot change the stored bytes.
        return mData == null ? null : mData.clone();
    }

    public void release() {
        if (mAshMem != null) {
            mAshMem.release();
        }
        mData = null;
    }

    public void setData(byte[] data) {
        // A null argument is ignored and the previous data stays.
        if (data != null) {
            mData = data.clone();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The type must come before the payload, because the parcel constructor reads it first to
        // choose the reader.
        out.writeInt(TYPE_SHARED_MEMORY);
        mAshMem = new AshmemMemory();

        mAshMem.write(mData, out, flags);
    }
}
