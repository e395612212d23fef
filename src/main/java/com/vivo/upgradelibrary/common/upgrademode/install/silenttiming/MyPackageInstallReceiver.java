/*
 * Reacts to the broadcast Android sends an app after its own package has been replaced. Each
 * delivery is logged with the action, receiver instance, process id and thread id. Nothing more
 * happens unless InstallReceiverGuard reports this receiver class as enabled, and then only
 * ACTION_MY_PACKAGE_REPLACED leads to work.
 */
package com.vivo.upgradelibrary.common.upgrademode.install.silenttiming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.upgradelibrary.common.log.AppLogger;
import com.vivo.upgradelibrary.utils.ThreadPool;

public class MyPackageInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.log("MyPackageInstallReceiver", "action is " + intent.getAction()
                + " receiver is " + toString() + ", pid is " + android.os.Process.myPid()
                + ", thread is " + Thread.currentThread().getId());
        if (!InstallReceiverGuard.isReceiverEnabled(context, MyPackageInstallReceiver.class)) {
            // if disable, skip
            AppLogger.log("MyPackageInstallReceiver", "receiver had disable , cancel this message");
            return;
        }
        final String action = intent.getAction();
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            AppLogger.log("MyPackageInstallReceiver", "install receiver arrived!!!");
            // The follow-up runs as a PackageReplacedTask on the shared executor, so onReceive
            // returns without doing it on the receiving thread.
            ThreadPool.getExecutor().execute(new PackageReplacedTask(this, context));
        }
    }
}
