/*
 * Binder interface for passing Bundles between processes through five calls. onDevice and onEvent
 * deliver data, query returns a Bundle, request also passes a MessageCallback binder, and
 * getSdkApiVersionCode returns an int. Proxy writes the interface token and arguments into a
 * Parcel and transacts. Stub.onTransact reads them back in the same order, runs the local
 * implementation and writes the reply. Both sides must agree on the codes and on the field order.
 */
package com.vivo.aiengine.find.device.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A client's result service (action SCAN_RESULT_SERVICE): found devices arrive as Bundles.
 */
public interface IFoundDevice extends IInterface {
    /**
     * On the receiving side the Bundle may be null when the caller passed none.
     */
    void onDevice(Bundle bundle) throws RemoteException;

    Bundle query(String action, Bundle extra) throws RemoteException;

    void request(String action, Bundle extra, MessageCallback callback) throws RemoteException;

    void onEvent(String action, Bundle extra) throws RemoteException;

    int getSdkApiVersionCode() throws RemoteException;

    abstract class Stub extends Binder implements IFoundDevice {
        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.IFoundDevice";

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION in method order. Proxy and
         * onTransact both depend on them, so both ends must use the same numbers.
         */
        static final int TRANSACTION_onDevice_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_query_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_request_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onEvent_3 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getSdkApiVersionCode_4 = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder is in this process, and
         * otherwise a Proxy that sends each call across.
         */
        public static IFoundDevice asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IFoundDevice) {
                return (IFoundDevice) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onDevice_0: {
                    // enforceInterface checks that the token the caller wrote is this descriptor,
                    // so a parcel meant for another interface is rejected before any field is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether a Bundle follows: 0 means null, and any other
                    // value means a parcelled Bundle comes next.
                    Bundle _bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onDevice(_bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_query_1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _action = data.readString();
                    Bundle _extra = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle _result = query(_action, _extra);
                    reply.writeNoException();
                    // The reply uses the same flag scheme, so a null result reaches the caller as
                    // null.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_request_2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _action = data.readString();
                    Bundle _extra = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    // The callback arrives as a binder reference, not a copy, and is wrapped so
                    // the implementation can call back to its owner.
                    MessageCallback _callback = MessageCallback.Stub.asInterface(data.readStrongBinder());
                    request(_action, _extra, _callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onEvent_3: {
                    data.enforceInterface(DESCRIPTOR);
                    String _action = data.readString();
                    Bundle _extra = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onEvent(_action, _extra);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSdkApiVersionCode_4: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getSdkApiVersionCode();
                    reply.writeNoException();
                    // The int is written after the no-exception marker, which is where the Proxy
                    // reads it.
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    // Unknown codes are left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFoundDevice {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDevice(Bundle bundle) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    // The token goes first because onTransact checks it before reading any
                    // argument.
                    _p.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        _p.writeInt(1);
                        bundle.writeToParcel(_p, 0);
                    } else {
                        _p.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call: the caller waits until the other side has
                    // run onDevice and written its reply.
                    remote.transact(TRANSACTION_onDevice_0, _p, _r, 0);
                    // If the other side wrote an exception into the reply, it is rethrown here;
                    // otherwise the no-exception marker is consumed.
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public Bundle query(String action, Bundle extra) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(action);
                    if (extra != null) {
                        _p.writeInt(1);
                        extra.writeToParcel(_p, 0);
                    } else {
                        _p.writeInt(0);
                    }
                    remote.transact(TRANSACTION_query_1, _p, _r, 0);
                    _r.readException();
                    // Reads the flag and then the Bundle in the order onTransact wrote them, so a
                    // 0 flag gives null.
                    return _r.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_r) : null;
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void request(String action, Bundle extra, MessageCallback callback) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(action);
                    if (extra != null) {
                        _p.writeInt(1);
                        extra.writeToParcel(_p, 0);
                    } else {
                        _p.writeInt(0);
                    }
                    // A null callback is sent as a null binder.
                    _p.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_request_2, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onEvent(String action, Bundle extra) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(action);
                    if (extra != null) {
                        _p.writeInt(1);
                        extra.writeToParcel(_p, 0);
                    } else {
                        _p.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onEvent_3, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public int getSdkApiVersionCode() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSdkApiVersionCode_4, _p, _r, 0);
                    _r.readException();
                    // The int follows the exception marker, matching the order in onTransact.
                    return _r.readInt();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }
        }
    }
}
