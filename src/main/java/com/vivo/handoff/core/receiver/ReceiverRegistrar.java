/*
 * Keeps one background HandlerThread and registers broadcast receivers on the application context,
 * so that their onReceive calls run on that thread instead of the main thread.
 */
package com.vivo.handoff.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Registers the connect center's run-time receivers on the application context. They run on the
 * registrar's own thread, as their work reads and writes the device store.
 */
public class ReceiverRegistrar {
    private static volatile ReceiverRegistrar sInstance;
    private final Context mContext;
    private final Handler mHandler;

    private ReceiverRegistrar(Context context) {
        // Falls back to the given context when it returns no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        HandlerThread thread = new HandlerThread("ReceiverRegistrar");
        // The thread has to be started before getLooper can return its looper.
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public static ReceiverRegistrar getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ReceiverRegistrar.class) {
                if (sInstance == null) {
                    sInstance = new ReceiverRegistrar(context);
                }
            }
        }
        return sInstance;
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        // A null broadcast permission means any sender can deliver to this receiver.
        mContext.registerReceiver(receiver, filter, null, mHandler);
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // Passes the registration flags, such as the exported state, through to registerReceiver.
        mContext.registerReceiver(receiver, filter, null, mHandler, flags);
    }
}
