/*
 * Fans out package install, removal and replacement broadcasts to a list of listeners through one
 * shared receiver instance. A caller gets the instance with getInstance, adds listeners, then
 * calls registerReceiver so the system delivers package broadcasts to onReceive, which picks the
 * matching dispatch method. unregisterReceiver detaches the receiver, sends the release callback
 * to each listener, empties the list and drops the shared instance. The next getInstance therefore
 * builds a fresh receiver with no listeners.
 */
package com.vivo.handoff.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class PackageInstalledReceiver extends BroadcastReceiver {
    private static final String TAG = "PackageInstalledReceiver";
    /**
     * Created lazily by getInstance and reset to null by unregisterReceiver; volatile so the
     * double-checked creation publishes a fully built object to other threads.
     */
    private static volatile PackageInstalledReceiver mPackageInstalledReceiver;
    /**
     * Kept in insertion order, and each listener appears at most once because
     * addRegisterReceiverListener skips nulls and duplicates.
     */
    private List<OnRegisterReceiverListener> mReceiverListenerList = new ArrayList<>();

    /**
     * Added and removed callbacks receive the package string taken from the broadcast; release is
     * sent when the receiver is unregistered, just before the list is emptied.
     */
    public interface OnRegisterReceiverListener {
        void onAddedPackageReceiver(String dataString);

        void onRemovedPackageReceiver(String dataString);

        void onReceiverRelease();
    }

    /**
     * Listeners are called in turn, and an exception from one is printed without stopping delivery
     * to the rest; the other two dispatch methods follow the same pattern.
     */
    private void dispatchAddedPackageCallBack(String dataString) {
        for (OnRegisterReceiverListener onRegisterReceiverListener : mReceiverListenerList) {
            try {
                onRegisterReceiverListener.onAddedPackageReceiver(dataString);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void dispatchRemovedPackageCallBack(String dataString) {
        for (OnRegisterReceiverListener onRegisterReceiverListener : mReceiverListenerList) {
            try {
                onRegisterReceiverListener.onRemovedPackageReceiver(dataString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchUnregisterCallBack() {
        for (OnRegisterReceiverListener onRegisterReceiverListener : mReceiverListenerList) {
            try {
                onRegisterReceiverListener.onReceiverRelease();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static PackageInstalledReceiver getInstance() {
        if (null == mPackageInstalledReceiver) {
            synchronized (PackageInstalledReceiver.class) {
                if (null == mPackageInstalledReceiver) {
                    mPackageInstalledReceiver = new PackageInstalledReceiver();
                }
            }
        }
        return mPackageInstalledReceiver;
    }

    public void addRegisterReceiverListener(OnRegisterReceiverListener onRegisterReceiverListener) {
        if (null != onRegisterReceiverListener && !mReceiverListenerList.contains(onRegisterReceiverListener)) {
            mReceiverListenerList.add(onRegisterReceiverListener);
        }
    }

    public void removeRegisterReceiverListener(OnRegisterReceiverListener onRegisterReceiverListener) {
        if (null != onRegisterReceiverListener && mReceiverListenerList.contains(onRegisterReceiverListener)) {
            mReceiverListenerList.remove(onRegisterReceiverListener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // ADDED passes getDataString, which is the whole data URI such as
        // "package:com.example.app", while REMOVED and REPLACED pass only the scheme-specific
        // part, "com.example.app", so listeners receive the two event kinds in different formats.
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                String addedPackageName = intent.getDataString();
                LogHelper.debug(TAG, "onReceive ACTION_PACKAGE_ADDED addedPackageName:" + addedPackageName);
                if (!TextUtils.isEmpty(addedPackageName)) {
                    dispatchAddedPackageCallBack(addedPackageName);
                }
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
            // A replaced package reaches listeners through the removal callback.
            case Intent.ACTION_PACKAGE_REPLACED:
                String removedPackageName = intent.getData().getSchemeSpecificPart();
                LogHelper.debug(TAG, "onReceive ACTION_PACKAGE_REMOVED removedPackageName:" + removedPackageName);
                if (!TextUtils.isEmpty(removedPackageName)) {
                    dispatchRemovedPackageCallBack(removedPackageName);
                }
                break;
            default:
                LogHelper.debug(TAG,"PackageInstalledReceiver is default");
                break;
        }
    }

    /**
     * Registers the shared instance rather than this object, and only logs when unregisterReceiver
     * has already dropped that instance.
     */
    public void registerReceiver(Context context) {
        String msg = "PackageInstalledReceiver registerReceiver mPackageInstalledReceiver is null ";
        if (null != mPackageInstalledReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: URI as their data, and a filter without this
            // scheme would match none of them.
            intentFilter.addDataScheme("package");
            context.registerReceiver(mPackageInstalledReceiver, intentFilter);
            msg = "PackageInstalledReceiver registerReceiver is success ";
        }
        LogHelper.debug(TAG, msg);
    }

    public void unregisterReceiver(Context context) {
        if (null != mPackageInstalledReceiver) {
            context.unregisterReceiver(mPackageInstalledReceiver);
            // Release callbacks must run before the list is cleared, since clearing first would
            // leave nobody to notify; nulling the instance last makes the next getInstance return
            // a new receiver.
            dispatchUnregisterCallBack();
            mReceiverListenerList.clear();
            mPackageInstalledReceiver = null;
            LogHelper.debug(TAG, "PackageInstalledReceiver unregisterReceiver is success ");
        }
    }
}
