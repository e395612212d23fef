/*
 * Moves a byte array through a Parcel with android.os.SharedMemory. write creates a region exactly
 * the size of the data, copies the bytes through a read-write mapping, then writes the length
 * followed by the SharedMemory parcelable. read checks the parcelled length against the region
 * size, copies bytes out of a read-only mapping and then releases. NewApi lint is suppressed
 * because SharedMemory needs API level 27.
 */
package com.vivo.vcodetransfer.ashmem;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.SharedMemory;

import androidx.annotation.NonNull;
import com.vivo.vcodetransfer.util.Logger;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class SharedMemoryType implements IASharedMemory {
    private static final String TAG = "VCode/asm/sm";
    private SharedMemory mSharedMemory;
    private ByteBuffer mMapping;

    @Override
    public byte[] read(@NonNull Parcel parcel) {
        int len = parcel.readInt();
        if (len <= 0) {
            Logger.error(TAG, "read size is 0");
            return null;
        }
        // Uses SharedMemory's own class loader so the parcelable can be recreated.
        mSharedMemory = parcel.readParcelable(SharedMemory.class.getClassLoader());
        if (mSharedMemory == null) {
            Logger.error(TAG, "read SharedMemory is null");
            return null;
        }
        byte[] data;
        try {
            mMapping = mSharedMemory.mapReadOnly();
            if (mMapping == null) {
                return null;
            }
            int size = mSharedMemory.getSize();
            // The length and region size must match exactly; a mismatch returns null instead of a
            // partial copy.
            if (size != len) {
                Logger.error(TAG, "read error read:" + size + ", size:" + len);
                return null;
            }
            data = new byte[len];
            for (int i = 0; i < len; i++) {
                // Absolute get(i) reads by index and leaves the buffer position unchanged.
                data[i] = mMapping.get(i);
            }
        } catch (Exception e) {
            Logger.error(TAG, "read error", e);
            return null;
        } finally {
            // Runs even after the early returns inside the try, so the region is released on each
            // path past the parcelable null check.
            release();
        }
        return data;
    }

    @Override
    public void release() {
        if (mSharedMemory != null) {
            SharedMemory.unmap(mMapping);
            mSharedMemory.close();
            mMapping = null;
            mSharedMemory = null;
        }
    }

    @Override
    public void write(@NonNull byte[] data, @NonNull Parcel parcel, int flag) {
        int size = data.length;
        if (size <= 0) {
            throw new IllegalArgumentException("data size is 0");
        }
        try {
            mSharedMemory = SharedMemory.create(TAG, size);
            mMapping = mSharedMemory.mapReadWrite();
            // The region is exactly data.length bytes, so put copies all of data from position 0
            // of the fresh mapping.
            mMapping.put(data);
            parcel.writeInt(size);
            parcel.writeParcelable(mSharedMemory, flag);
        } catch (Exception e) {
            // As in MemoryFileType, a failure releases the region and is only logged; only empty
            // data throws.
            release();
            Logger.error(TAG, "ErrnoException " + e.getMessage());
        }
    }
}
