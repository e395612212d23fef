/*
 * Holder over a 10000-byte SharedMemory region. create allocates it and maps it read-write for
 * setData, and writeToParcel parcels the size and the SharedMemory. readFromParcel unparcels the
 * region and maps it read-only. getData copies the whole region, and release unmaps and closes it.
 */
package com.vivo.vcodetransfer.ashmemholder;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.SharedMemory;
import android.system.ErrnoException;

import androidx.annotation.NonNull;

import com.vivo.vcodetransfer.util.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class SharedMemoryHolderBackend implements AshMemHolderBackend {
    private static final String TAG = "VCode/AsmHolder/sm";

    @Override
    public void readFromParcel(@NonNull Parcel in) {
        // The size is read only to keep the parcel position aligned; getData uses the region's own
        // size.
        in.readInt();//size
        sharedMemory = in.readParcelable(SharedMemory.class.getClassLoader());
        if (sharedMemory == null) {
            return;
        }
        try {
            // A mapping failure is logged and buffer stays null, so getData then returns null.
            buffer = sharedMemory.mapReadOnly();
        } catch (ErrnoException e) {
            Logger.error(TAG, "read" + e);
        }
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        try {
            out.writeInt(DEFAULT_SIZE);
            out.writeParcelable(sharedMemory, flags);
        } catch (Exception e) {
            release();
            Logger.error(TAG, "write" + e);
        }
    }

    @Override
    public void setData(@NonNull byte[] data) {
        if (buffer !=null) {
            ((Buffer) buffer).clear();
            buffer.put(data);
        }
    }

    @Override
    public byte[] getData() {
        if (sharedMemory == null || buffer == null) {
            return null;
        }
        // The whole region is copied; for example, 5 bytes written still yields a 10000-byte
        // array.
        int size = sharedMemory.getSize();
        byte[] data = new byte[size];
        for (int i=0; i<size; i++) {
            data[i] = buffer.get(i);
        }

        return data;
    }


    @Override
    public void release() {
        if (sharedMemory != null) {
            if (buffer != null) {
                SharedMemory.unmap(buffer);
            }
            sharedMemory.close();
            buffer = null;
            sharedMemory = null;
        }
    }

    /**
     * Failures are only logged; the returned object may then have null fields, so setData does
     * nothing and getData returns null.
     */
    public static SharedMemoryHolderBackend create() {
        SharedMemoryHolderBackend ashMem = new SharedMemoryHolderBackend();

        try {
            ashMem.sharedMemory = SharedMemory.create(TAG, DEFAULT_SIZE);
            ashMem.buffer = ashMem.sharedMemory.mapReadWrite();
        } catch (Exception e) {
            Logger.error(TAG, "createHoldSharedMemoryType " + e);
        }

        return ashMem;
    }

    private static final int DEFAULT_SIZE = 10000;

    private SharedMemory sharedMemory;
    private ByteBuffer buffer;
}
