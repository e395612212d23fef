package com.vivo.easytransfer.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;

import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the EasyTransfer SDK's service that the phone-transfer app binds. The app's
 * DataBackupRestore is named by the service's meta-data {@link #META_DATA_BACKUP_RESTORE}. The
 * binder runs the SDK's two flows in-process: backup (onBackup, then the data read through onRead)
 * and restore (the data written through onWrite, then onRestore).
 */
public class EasyTransferService extends Service {
    public static final String META_DATA_BACKUP_RESTORE = "com.vivo.easytransfer.DataBackupRestore";
    private static final int CHUNK = 4096;

    protected DataBackupRestore dataBackupRestore;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ServiceInfo info = getPackageManager().getServiceInfo(
                    new ComponentName(this, getClass()), PackageManager.GET_META_DATA);
            String name = info.metaData == null ? null : info.metaData.getString(META_DATA_BACKUP_RESTORE);
            if (name != null) {
                dataBackupRestore = (DataBackupRestore) Class.forName(name).getDeclaredConstructor().newInstance();
            }
        } catch (Exception e) {
            dataBackupRestore = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new TransferBinder();
    }

    /**
     * The transfer app's handle on this service.
     */
    public class TransferBinder extends Binder {

        /**
         * Backs up and returns the data, or null when the app refuses.
         */
        public byte[] backup(ProgressCallBack callBack) {
            DataBackupRestore adapter = dataBackupRestore;
            if (adapter == null || !adapter.onInit(getApplicationContext(), DataBackupRestore.MODE_BACKUP)
                    || !adapter.onBackup(callBack)) {
                return null;
            }
            adapter.onClose();
            if (!adapter.onInit(getApplicationContext(), DataBackupRestore.MODE_READ)) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = adapter.onRead(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            adapter.onReadFinish(0);
            adapter.onClose();
            return out.toByteArray();
        }

        /**
         * Hands the data to the app and restores it; false when the app refuses.
         */
        public boolean restore(byte[] data, ProgressCallBack callBack) {
            DataBackupRestore adapter = dataBackupRestore;
            if (adapter == null || !adapter.onInit(getApplicationContext(), DataBackupRestore.MODE_WRITE)) {
                return false;
            }
            for (int offset = 0; offset < data.length; offset += CHUNK) {
                adapter.onWrite(data, offset, Math.min(CHUNK, data.length - offset));
            }
            adapter.onWriteFinish(0);
            adapter.onClose();
            if (!adapter.onInit(getApplicationContext(), DataBackupRestore.MODE_RESTORE)) {
                return false;
            }
            boolean restored = adapter.onRestore(callBack);
            adapter.onClose();
            return restored;
        }
    }
}
