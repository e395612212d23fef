/*
 * Parcelable wrapper around a fixed-size shared region that one side fills and another side reads.
 * The sender gets a backend from createAshMem, fills it with setData, wraps it with
 * createAshMemCompat and parcels it. writeToParcel writes a type tag, then delegates to the
 * backend. On the receiver, CREATOR reads the tag, builds the matching backend and lets it attach
 * to the region, and getAshMemData reads its contents. release and finalize free the backend.
 */
package com.vivo.vcodetransfer.ashmemholder;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.vivo.vcodetransfer.util.Logger;

@Keep
public class ASharedMemoryHolderCompat implements Parcelable {

    private AshMemHolderBackend mAshMem;

    private ASharedMemoryHolderCompat() {
    }

    private static final String TAG = "VCode/AsmHolder";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag comes from the same SDK test as createAshMem, so a backend made there is always
        // tagged with its own kind.
        dest.writeInt(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ? TYPE_SHARED_MEMORY : TYPE_FILE_DESCRIPTOR);
        mAshMem.writeToParcel(dest, flags);
    }

    private ASharedMemoryHolderCompat(Parcel in) {
        int type = in.readInt();
        Logger.debug(TAG, "create:" + in + "[type=" + type + "]");

        switch (type) {
            case TYPE_FILE_DESCRIPTOR:{
                mAshMem = new MemoryFileHolderBackend();
                break;
            }

            case TYPE_SHARED_MEMORY:{
                mAshMem = new SharedMemoryHolderBackend();
                break;
            }

            // An unknown tag leaves mAshMem null, so release then does nothing.
            default:{
                Logger.error(TAG, "ASharedMemoryCompat invalid type");

                return;
            }
        }

        mAshMem.readFromParcel(in);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        release();
        Logger.debug(TAG, "finalize");
    }


    /**
     * Allocates a new region on the sending side, choosing the backend kind by SDK level.
     */
    public static AshMemHolderBackend createAshMem() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return SharedMemoryHolderBackend.create();
        }
        return MemoryFileHolderBackend.create();
    }

    /**
     * The constructor is private, so this is the only way to wrap a sender's backend. From then on
     * the wrapper's release and finalize free that backend.
     */
    public static ASharedMemoryHolderCompat createAshMemCompat(AshMemHolderBackend ashMem) {
        ASharedMemoryHolderCompat memoryCompat = new ASharedMemoryHolderCompat();
        memoryCompat.mAshMem = ashMem;
        return memoryCompat;
    }

    public byte[] getAshMemData() {
        return mAshMem.getData();
    }

    public void release() {
        if (null != mAshMem) {
            mAshMem.release();
        }
    }


    public static final Creator<ASharedMemoryHolderCompat> CREATOR = new Parcelable.Creator<ASharedMemoryHolderCompat>() {
        public ASharedMemoryHolderCompat createFromParcel(Parcel in) {
            return new ASharedMemoryHolderCompat(in);
        }

        public ASharedMemoryHolderCompat[] newArray(int size) {
            return new ASharedMemoryHolderCompat[size];
        }
    };

    private static final int TYPE_FILE_DESCRIPTOR = 0;
    private static final int TYPE_SHARED_MEMORY = 1;
}
