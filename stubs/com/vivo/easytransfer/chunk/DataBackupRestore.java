package com.vivo.easytransfer.chunk;

import android.content.Context;

/**
 * Stand-in for the EasyTransfer SDK's backup/restore adapter that an app extends. The modes
 * onInit gets: 2 backup, 3 restore, 4 read the backup data, 5 write the data to restore.
 */
public abstract class DataBackupRestore {
    public static final int MODE_BACKUP = 2;
    public static final int MODE_RESTORE = 3;
    public static final int MODE_READ = 4;
    public static final int MODE_WRITE = 5;

    public abstract boolean onInit(Context context, int mode);

    public abstract int onRead(byte[] bytes);

    public abstract void onReadFinish(int code);

    public abstract void onWrite(byte[] bytes, int offset, int length);

    public abstract void onWriteFinish(int code);

    public abstract boolean onBackup(ProgressCallBack progressCallBack);

    public abstract boolean onRestore(ProgressCallBack progressCallBack);

    public abstract void onClose();

    /**
     * The encrypted variants: the type says how the transfer encrypts, which the adapter does not see.
     */
    public boolean onBackup(ProgressCallBack progressCallBack, int type) {
        return onBackup(progressCallBack);
    }

    public boolean onRestore(ProgressCallBack progressCallBack, int type) {
        return onRestore(progressCallBack);
    }
}
