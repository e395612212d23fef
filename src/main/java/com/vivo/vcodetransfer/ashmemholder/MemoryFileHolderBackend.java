/*
 * Holder over a 10000-byte MemoryFile. create allocates it, setData writes into it, and
 * writeToParcel parcels the size plus a duplicated descriptor. On the receiver, readFromParcel
 * keeps only the descriptor. Each getData call opens a temporary MemoryFile over that descriptor
 * through MemoryFileFactory, reads the full region and closes it. release closes both the file and
 * the descriptor.
 */
package com.vivo.vcodetransfer.ashmemholder;

import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.vivo.vcodetransfer.util.IoUtils;
import com.vivo.vcodetransfer.util.Logger;
import com.vivo.vcodetransfer.util.MemoryFileFactory;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;

public class MemoryFileHolderBackend implements AshMemHolderBackend {
    @Override
    public void readFromParcel(@NonNull Parcel in) {
        // The parcelled size is discarded; getData always assumes DEFAULT_SIZE.
        in.readInt();
        descriptor = in.readFileDescriptor();
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        ParcelFileDescriptor pfd = null;
        try {
            final Method getFileDescriptorMethod = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            pfd = ParcelFileDescriptor.dup((FileDescriptor) getFileDescriptorMethod.invoke(memoryFile));
            out.writeInt(DEFAULT_SIZE);
            out.writeFileDescriptor(pfd.getFileDescriptor());
        } catch (Exception e) {
            release();
            Logger.error(TAG, "write error", e);
        } finally {
            IoUtils.closeQuietlySwallowAll(TAG, pfd);
        }
    }

    public void setData(@NonNull byte[] data) {
        try {
            // memoryFile is null on a receiving instance or after a failed create, and then the
            // write is silently skipped.
            if (memoryFile != null) {
                memoryFile.writeBytes(data, 0, 0, data.length);
            }
        } catch (IOException e) {
            Logger.error(TAG, "setAshMemData" + e);
        }
    }

    public byte[] getData() {
        // All 10000 bytes are returned however many setData wrote, so the caller must know the
        // real length.
        byte[] data = new byte[DEFAULT_SIZE];
        MemoryFile memoryFile = null;
        try {
            memoryFile = MemoryFileFactory.fromFileDescriptor(descriptor.getFileDescriptor(),
                    DEFAULT_SIZE, 1);
            if (memoryFile != null) {
                memoryFile.readBytes(data, 0, 0, DEFAULT_SIZE);
            }
        } catch (IOException e) {
            Logger.error(TAG, "getAshMemData" + e);
            return null;
        } finally {
            // Only the temporary mapping is closed; descriptor stays open, so getData can be
            // called again.
            if (memoryFile != null) {
                memoryFile.close();
            }
        }
        return data;

    }

    public void release() {
        if (memoryFile != null) {
            memoryFile.close();
            memoryFile = null;
        }
        if (descriptor != null) {
            IoUtils.closeQuietlySwallowAll(TAG, descriptor);
            descriptor = null;
        }
    }

    /**
     * An allocation failure is only logged, and the returned object then has a null memoryFile.
     */
    public static MemoryFileHolderBackend create() {
        MemoryFileHolderBackend ashMem = new MemoryFileHolderBackend();
        try {
            ashMem.memoryFile = new MemoryFile(TAG, DEFAULT_SIZE);
        } catch (Exception e) {
            Logger.error(TAG, "ErrnoException " + e);
        }
        return ashMem;
    }

    private static final String TAG = "VCode/AsmHolder/mf";
    private static final int DEFAULT_SIZE = 10000;

    private MemoryFile memoryFile;
    private android.os.ParcelFileDescriptor descriptor;

}
