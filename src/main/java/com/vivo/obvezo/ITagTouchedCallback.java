/*
 * Carries one argument-less notification across a binder. A sender wraps the receiver's binder
 * with Stub.asInterface and calls onTouched on the resulting Proxy, which sends code
 * FIRST_CALL_TRANSACTION carrying only the interface token. The receiver's Stub.onTransact checks
 * that token, runs its own onTouched and writes an empty exception header. Flags are 0, so the
 * sender blocks until the receiver's onTouched returns.
 */
package com.vivo.obvezo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Tells a registered package that its tag was touched.
 */
public interface ITagTouchedCallback extends IInterface {
    void onTouched() throws RemoteException;

    /**
     * Local-side stub. Proxy and Stub share one descriptor and one transaction code a method,
     * numbered in the order the methods are declared.
     */
    abstract class Stub extends Binder implements ITagTouchedCallback {
        /**
         * Both sides write and check this string; if they differ, enforceInterface throws
         * SecurityException and onTouched never runs.
         */
        private static final String DESCRIPTOR = "com.vivo.obvezo.ITagTouchedCallback";
        static final int TRANSACTION_onTouched = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface hand back this
            // object to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process returns its own object; any other binder gets a Proxy.
         */
        public static ITagTouchedCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITagTouchedCallback) {
                return (ITagTouchedCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onTouched: {
                    // Rejects a parcel whose leading token is not DESCRIPTOR before any work is
                    // done.
                    data.enforceInterface(DESCRIPTOR);
                    onTouched();
                    // The Proxy always calls readException, so this header must be written even
                    // though onTouched returns nothing.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITagTouchedCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onTouched() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onTouched, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both pooled parcels go back to the pool even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
