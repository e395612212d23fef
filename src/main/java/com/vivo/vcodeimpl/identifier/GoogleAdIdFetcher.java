/*
 * Fetches the advertising id and limit-tracking flag by binding to the advertising-id service in
 * the com.google.android.gms package and calling it over raw Binder transactions. fetchAdInfo
 * refuses the main thread and checks that the com.android.vending package is installed. It then
 * binds with a BinderWaiter, which blocks until the connection callback hands over the binder. An
 * AdvertisingIdProxy wraps that binder and issues transaction 1 for the id and transaction 2 for
 * the flag. The service is unbound afterwards, whether the calls succeeded or threw.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.vcodecommon.TagUtil;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class GoogleAdIdFetcher {
    private static final String TAG = TagUtil.getTag(GoogleAdIdFetcher.class);

    public static AdIdInfo fetchAdInfo(Context context) throws Exception {
        // The wait for the binder blocks, and connection callbacks are delivered on the main
        // thread, so a main-thread caller would never receive the binder.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        } else {
            try {
                // getPackageInfo throws when the package is absent, so the fetch ends before any
                // bind is attempted.
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
            } catch (Exception e) {
                throw e;
            }

            BinderWaiter connection = new BinderWaiter();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");

            // A false result means no connection will arrive, so the method throws IOException
            // instead of waiting forever on the queue.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                AdIdInfo result;
                try {
                    // awaitBinder blocks this worker thread until onServiceConnected puts the
                    // binder into the queue.
                    AdvertisingIdProxy proxy = new AdvertisingIdProxy(connection.awaitBinder());
                    AdIdInfo info = new AdIdInfo(proxy.getId(), proxy.isLimitAdTrackingEnabled(true));
                    result = info;
                } catch (Exception e) {
                    throw e;
                } finally {
                    // Unbinding in finally releases the connection after both calls, and also when
                    // a remote or interrupt exception is thrown.
                    context.unbindService(connection);
                }

                return result;
            } else {
                throw new IOException("Google Play connection failed");
            }
        }
    }
    private static final class AdvertisingIdProxy implements IInterface {
        private IBinder binder;

        public AdvertisingIdProxy(IBinder binder) {
            this.binder = binder;
        }

        public IBinder asBinder() {
            return this.binder;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
                // The interface token must come before any arguments. Code 1 selects the id call,
                // and readException rethrows any error the service wrote into the reply.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                String id = reply.readString();
                result = id;
            } finally {
                // Both parcels are obtained from a pool and handed back in finally, even when
                // transact throws.
                reply.recycle();
                data.recycle();
            }

            return result;
        }

        public boolean isLimitAdTrackingEnabled(boolean defaultHint) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The hint travels as an int, 1 for true and 0 for false. The reply int is read
                // back the same way, so any nonzero value means tracking is limited.
                data.writeInt(defaultHint ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                result = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return result;
        }
    }

    private static final class BinderWaiter implements ServiceConnection {
        /**
         * consumed makes awaitBinder single-use: a second call throws IllegalStateException
         * instead of blocking on an already emptied queue.
         */
        boolean consumed;
        private final LinkedBlockingQueue<IBinder> binderQueue;

        private BinderWaiter() {
            this.consumed = false;
            // Capacity 1 holds exactly the one binder handed from the callback thread to the
            // waiting thread.
            this.binderQueue = new LinkedBlockingQueue<>(1);
        }

        public IBinder awaitBinder() throws InterruptedException {
            if (!this.consumed) {
                this.consumed = true;
                return this.binderQueue.take();
            } else {
                throw new IllegalStateException();
            }
        }

        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // Runs on the thread that delivers connection callbacks and passes the binder to
                // the thread blocked in awaitBinder.
                this.binderQueue.put(binder);
            } catch (InterruptedException e) {
            }

        }

        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
