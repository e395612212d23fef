/*
 * Runnable that backs up data of the captured type through the outer binder's dataBackupRestore,
 * after initializing it with the application context and mode 2.
 */
package com.vivo.easytransfer.binder;

import vivo.util.VLog;

class EasyTransferBinder$4 implements Runnable {
    final EasyTransferBinder outer;
    final int type;

    EasyTransferBinder$4(EasyTransferBinder outer, int type) {
        this.outer =outer;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            if (this.outer.dataBackupRestore == null) {
            } else if (this.outer.dataBackupRestore.onInit(this.outer.context.getApplicationContext(), 2)) {
                VLog.d("EasyTransferBinder", "dataBackupRestore.onBackup");
                this.outer.dataBackupRestore.onBackup(this.outer.callback, this.type);
                return;
            }
            // Reached when dataBackupRestore is null or onInit returns false; an exception ends
            // the same way, with onFinish(-1).
            this.outer.callback.onFinish(-1);
        } catch (Exception e) {
            VLog.e("EasyTransferBinder", "error in backupAsyncWithEncrypt thread ", e);
            this.outer.callback.onFinish(-1);
        }
    }
}
