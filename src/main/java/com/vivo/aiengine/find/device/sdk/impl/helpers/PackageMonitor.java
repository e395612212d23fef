/*
 * Watches package add, remove and replace broadcasts for two fixed package names and tells one
 * listener that either changed, at most once per 30-second quiet period. The receiver and the
 * delayed-message handler both run on the ScheduleHandler thread, so scheduling and the callback
 * never run at the same time. Receiving starts only after register; unregister stops it and allows
 * a later register.
 */
package com.vivo.aiengine.find.device.sdk.impl.helpers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import vivo.util.VLog;

class PackageMonitor {
    private static final String TAG = "PackageMonitor";

    private static final int MSG_NOTIFY = 1;

    private Context context;
    private AtomicBoolean registered = new AtomicBoolean(false);
    private Handler handler;
    private PackageChangeListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || handler == null) {
                VLog.i(TAG, "intent = " + intent + ", mHandler = " + handler);
                return;
            }

            Uri data = intent.getData();
            if (data!=null) {
                // For package broadcasts the data URI has the form package:<name>, so the
                // scheme-specific part is the bare package name.
                String pkg = data.getSchemeSpecificPart();
                VLog.i(TAG, "pkg = " + pkg + ", action = " + intent.getAction());
                if (TextUtils.equals(pkg, "com.vivo.aiengine")
                        || TextUtils.equals(pkg, "com.vivo.obvezo")) {
                    scheduleNotify();
                }
            }
        }
    };


    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY:
                    if (listener != null) {
                        listener.onPackageChanged();
                    } else {
                        VLog.w(TAG, "mINotify is null,error");
                    }
                    break;
            }
            return true;
        }
    };

    public PackageMonitor(Context context, PackageChangeListener listener) {
        this.context = context.getApplicationContext();
        handler = new Handler(ScheduleHandler.getHandler().getLooper(), callback);
        this.listener = listener;
    }

    private void scheduleNotify() {
        // Dropping any pending message before reposting restarts the 30-second timer, so a burst
        // such as the removed, added and replaced broadcasts of one update produces a single
        // onPackageChanged call 30 seconds after the last of them.
        if (handler.hasMessages(MSG_NOTIFY)) {
            handler.removeMessages(MSG_NOTIFY);
        }
        handler.sendEmptyMessageDelayed(MSG_NOTIFY, 30 * 1000);
        VLog.i(TAG, "send event " + MSG_NOTIFY);
    }

    public void register() {
        // getAndSet makes a second register call a no-op while already registered.
        if (registered.getAndSet(true)) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        // Only broadcasts from senders holding DELETE_PACKAGES are delivered, and onReceive runs
        // on the Schedule-Thread looper rather than the main thread.
        context.registerReceiver(receiver, filter, Manifest.permission.DELETE_PACKAGES,
                ScheduleHandler.getHandler());
    }

    public void unregister() {
        try {
            // Unregistering a receiver that is not registered throws, and that is swallowed so
            // unregister can be called any number of times; clearing the flag afterwards lets
            // register run again.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            //Ignore
        }

        registered.set(false);
    }

    public interface PackageChangeListener {
        void onPackageChanged();
    }
}
