/*
 * Carries a byte array across a Parcel through anonymous shared memory. writeToParcel picks a
 * backend by SDK level: SharedMemory on O_MR1 and later, MemoryFile before that. It writes a type
 * tag, and the backend then copies the bytes into shared memory and parcels the size and handle.
 * The Parcel constructor reads the tag, builds the matching backend and copies the bytes back out.
 * setData and getData work on clones, and release or finalize frees the backend's memory.
 */
package com.vivo.vcodetransfer.ashmem;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.vivo.vcodetransfer.util.Logger;

@Keep
public class ASharedMemoryCompat implements Parcelable {
    private AshMemBackend mAshMem;
    private byte[] mData;

    public ASharedMemoryCompat() {
    }

    private static final String TAG = "VCode/Asm";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag must precede the backend payload, because the reading constructor consumes it
        // before it knows which backend parses the rest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            dest.writeInt(TYPE_SHARED_MEMORY);
            mAshMem = new SharedMemoryAshMem();
        } else {
            dest.writeInt(TYPE_FILE_DESCRIPTOR);
            mAshMem = new MemoryFileAshMem();
        }

        mAshMem.write(mData, dest, flags);
    }

    private ASharedMemoryCompat(Parcel in) {
        int type = in.readInt();
        Logger.debug(TAG, "create:" + in + "[type=" + type + "]");

        switch (type) {
            case TYPE_FILE_DESCRIPTOR:{
                mAshMem = new MemoryFileAshMem();
                break;
            }

            case TYPE_SHARED_MEMORY:{
                mAshMem = new SharedMemoryAshMem();
                break;
            }

            // An unknown tag leaves both mAshMem and mData null, so getData returns null and
            // release only clears mData.
            default:{
                Logger.error(TAG, "ASharedMemoryCompat invalid type");

                return;
            }
        }

        mData = mAshMem.read(in);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        release();
        Logger.debug(TAG, "finalize");
    }

    public void setData(byte[] data) {
        // A null argument is ignored and any earlier data is kept.
        if (data != null) {
            this.mData = data.clone();
        }
    }

    public byte[] getData() {
        return null == mData ? null : mData.clone();
    }

    public void release() {
        if (null != mAshMem) {
            mAshMem.release();
        }

        mData = null;
    }

    public static final Creator<ASharedMemoryCompat> CREATOR = new Parcelable.Creator<ASharedMemoryCompat>() {
        public ASharedMemoryCompat createFromParcel(Parcel in) {
            return new ASharedMemoryCompat(in);
        }

        public ASharedMemoryCompat[] newArray(int size) {
            return new ASharedMemoryCompat[size];
        }
    };

    /**
     * These values are the wire format of the tag, so the writing and reading processes must agree
     * on them.
     */
    private static final int TYPE_FILE_DESCRIPTOR = 0;
    private static final int TYPE_SHARED_MEMORY = 1;
}
