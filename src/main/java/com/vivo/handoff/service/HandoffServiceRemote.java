/*
 * Runs the service whose bind, unbind, rebind and start calls are logged and then handed to
 * HandOffAgreementAdapterManager, which supplies the binder and handles each request. For the
 * service's lifetime it keeps the shared PackageInstalledReceiver registered. On a pad it also
 * adds DockPackageCacheData as a package listener and loads its package info. onDestroy
 * unregisters the receiver, which drops its listeners, so the next onCreate starts from an empty
 * listener list.
 */
package com.vivo.handoff.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import device.props.SystemProps;
import app.log.LogHelper;

import com.vivo.handoff.dock.DockPackageCacheData;
import com.vivo.handoff.receiver.PackageInstalledReceiver;
import com.vivo.handoff.service.agreement.HandOffAgreementAdapterManager;
import com.vivo.handoff.setting.core.tools.HandoffAppTools;

import java.util.Set;

public class HandoffServiceRemote extends Service {
    private static final String TAG = "HandoffServiceRemote";
    private PackageInstalledReceiver mPackageInstalledReceiver;

    /**
     * Builds a one-line dump of every extra. For example, extras {mode=1} give "intent extra:
     * key:mode value:1; ", and an intent with no extras yields only the prefix.
     */
    private String printExtra(Intent intent){
        StringBuilder sb = new StringBuilder("intent extra: ");
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            Set<String> keys = bundle.keySet();

            for (String key : keys) {
                sb.append(String.format("key:%s value:%s; ", key, bundle.get(key)));
            }
        }
        return sb.toString();
    }


    @Override
    public IBinder onBind(Intent intent) {
        LogHelper.debug(TAG, "IBinder onBind intent.getExtras:" + printExtra(intent) + " this:" + this);
        // The returned binder comes entirely from the adapter manager; this class keeps no binder
        // of its own.
        return HandOffAgreementAdapterManager.getInstance().onServiceBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogHelper.debug(TAG, "onUnbind intent.getExtras:" + printExtra(intent));
        return HandOffAgreementAdapterManager.getInstance().onServiceUnBind(intent);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onCreate() {
        super.onCreate();
        mPackageInstalledReceiver = PackageInstalledReceiver.getInstance();
        mPackageInstalledReceiver.registerReceiver(this);
        if (SystemProps.isPad) {
            DockPackageCacheData dockPackageCacheData = DockPackageCacheData.getInstance();
            // The dock cache is attached as a listener before getPackageInfo loads its data, so
            // package changes after that point also reach it.
            mPackageInstalledReceiver.addRegisterReceiverListener(dockPackageCacheData);
            dockPackageCacheData.getPackageInfo();
        }

        LogHelper.debug(TAG, " onCreate isSystem: " + HandoffAppTools.isSystemApp(this) + "  this:" + this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system can pass a null intent when it restarts the service after killing it; such a
        // call is only logged and not forwarded.
        if (null != intent) {

            String action = intent.getAction();
            LogHelper.debug(TAG, "onStartCommand intent.getExtras:" + printExtra(intent) + ", action: " + action + ", this" + this);

            HandOffAgreementAdapterManager.getInstance().onServiceStartCommand(intent, flags, startId);

        }else{
            LogHelper.debug(TAG, "onStartCommand intent is null");
        }

        // The base return value decides how the system restarts the service if its process is
        // killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        LogHelper.debug(TAG, "onRebind intent.getExtras:" + printExtra(intent));
        HandOffAgreementAdapterManager.getInstance().onServiceReBind(intent);
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        LogHelper.debug(TAG, " onDestroy this:" + this);
        mPackageInstalledReceiver.unregisterReceiver(this);
        super.onDestroy();
    }
}
