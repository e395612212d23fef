/*
 * Defines the binder contract that carries scan results to a client. A Proxy on the sending side
 * parcels each call, and a Stub subclass on the client side unparcels it and runs onFound or
 * onLost. Both sides depend on the same DESCRIPTOR, the same transaction codes and the same
 * argument order.
 */
package com.vivo.obvezo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Scan results the connect service sends to a scanning client: a found endpoint with its info
 * as JSON, and a lost one.
 */
public interface IScanCallback extends IInterface {
    void onFound(String deviceId, String info) throws RemoteException;

    void onLost(String deviceId) throws RemoteException;

    /**
     * Local-side stub. Proxy and Stub share one descriptor and one transaction code a method,
     * numbered in the order the methods are declared.
     */
    abstract class Stub extends Binder implements IScanCallback {
        /**
         * Written into each request and checked on arrival; attachInterface also registers the
         * Stub under it for local lookup.
         */
        private static final String DESCRIPTOR = "com.vivo.obvezo.IScanCallback";
        /**
         * Codes 1 and 2; the Proxy and Stub must use the same numbering, or calls reach the wrong
         * method.
         */
        static final int TRANSACTION_onFound = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onLost = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process returns its own object; any other binder gets a Proxy.
         */
        public static IScanCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IScanCallback) {
                return (IScanCallback) local;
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
                case TRANSACTION_onFound: {
                    // Throws before reading if the token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId = data.readString();
                    // info is read second because the Proxy writes it after deviceId.
                    String info = data.readString();
                    onFound(deviceId, info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLost: {
                    data.enforceInterface(DESCRIPTOR);
                    // onLost carries only the device id, so nothing else is read.
                    String deviceId = data.readString();
                    onLost(deviceId);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Other codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IScanCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onFound(String deviceId, String info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(info);
                    // Two-way call that blocks until the client's onFound returns, so a slow
                    // handler delays the sending thread.
                    remote.transact(TRANSACTION_onFound, data, reply, 0);
                    // Rethrows an exception the client side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onLost(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    // Blocks in the same way until the client's onLost returns.
                    remote.transact(TRANSACTION_onLost, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally, so the parcels return to the pool even if transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
