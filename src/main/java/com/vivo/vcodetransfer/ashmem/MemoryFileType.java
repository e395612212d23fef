/*
 * Moves a byte array through a Parcel with an android.os.MemoryFile. write copies the data into a
 * new MemoryFile, then writes the size followed by a duplicated file descriptor. read expects that
 * same order, reads size bytes from the descriptor and closes everything. The MemoryFile made by
 * write stays in a field until release, so the region remains open while the parcel is in use.
 */
package com.vivo.vcodetransfer.ashmem;

import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import com.vivo.vcodetransfer.util.IoUtils;
import com.vivo.vcodetransfer.util.Logger;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Method;

public class MemoryFileType implements IASharedMemory {
    private static final String TAG = "VCode/asm/mf";
    private MemoryFile mMemoryFile;

    @Override
    public byte[] read(@NonNull Parcel parcel) {
        // The size must be read first, mirroring write, which writes the int before the
        // descriptor.
        int size = parcel.readInt();
        if (size <= 0) {
            Logger.error(TAG, "read size <= 0");
            return null;
        }
        Logger.debug(TAG, "read size:" + size);
        ParcelFileDescriptor pfd = parcel.readFileDescriptor();
        FileInputStream is = null;
        if (pfd != null) {
            try {
                is = new FileInputStream(pfd.getFileDescriptor());
                byte[] data = new byte[size];
                int readSize = is.read(data);
                if (readSize != size) {
                    Logger.error(TAG, "read error[read:" + readSize + ", size:" + size);
                }
                return data;
            } catch (Exception e) {
                Logger.error(TAG, "read error", e);
            } finally {
                // Closes the stream and descriptor and calls release on every path through the
                // try, including success, so after a read the instance holds no MemoryFile.
                IoUtils.closeQuietlySwallowAll(TAG, is);
                IoUtils.closeQuietlySwallowAll(TAG, pfd);
                release();
            }
        }
        Logger.debug(TAG, "read pfd is null");
        return null;
    }

    @Override
    public void release() {
        if (mMemoryFile != null) {
            mMemoryFile.close();
            // Clearing the field makes repeated release calls harmless.
            mMemoryFile = null;
        }
    }

    @Override
    public void write(@NonNull byte[] data, @NonNull Parcel parcel, int flag) {
        int size = data.length;
        if (size <= 0) {
            throw new IllegalArgumentException("data size is 0");
        }
        ParcelFileDescriptor pfd = null;
        try {
            mMemoryFile = new MemoryFile(TAG, size);
            mMemoryFile.writeBytes(data, 0, 0, size);
            // 通过反射获取MemoryFile的文件描述符
            Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            FileDescriptor fileDescriptor = (FileDescriptor) method.invoke(mMemoryFile);
            // dup gives a separate descriptor, so closing pfd in the finally block leaves the
            // MemoryFile's own descriptor open.
            pfd = ParcelFileDescriptor.dup(fileDescriptor);
            parcel.writeInt(size);
            parcel.writeFileDescriptor(pfd.getFileDescriptor());
        } catch (Exception e) {
            // A failure releases the MemoryFile and is only logged, so the parcel may hold nothing
            // or a size without a descriptor. Only empty data throws.
            release();
            Logger.error(TAG, "write error", e);
        } finally {
            IoUtils.closeQuietlySwallowAll(TAG, pfd);
        }
    }
}
