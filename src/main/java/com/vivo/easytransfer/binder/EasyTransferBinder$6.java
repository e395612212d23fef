/*
 * Runnable that restores data of the captured type through the outer binder's dataBackupRestore
 * once onInit with the application context and mode 3 succeeds.
 */
package com.vivo.easytransfer.binder;

import vivo.util.VLog;

class EasyTransferBinder$6 implements Runnable {
    final EasyTransferBinder outer;
    final int type;

    EasyTransferBinder$6(EasyTransferBinder outer, int type) {
        this.outer=outer;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            if (this.outer.dataBackupRestore != null && this.outer.dataBackupRestore.onInit(this.outer.context.getApplicationContext(), 3)) {
                this.outer.dataBackupRestore.onRestore(this.outer.callback, this.type);
                return;
            }
            // A null dataBackupRestore, a false onInit or any exception all report -1 to the
            // callback.
            this.outer.callback.onFinish(-1);
        } catch (Exception e) {
            VLog.e("EasyTransferBinder", "error in restoreAsyncWithEncrypt ", e);
            this.outer.callback.onFinish(-1);
        }
    }
}
