/*
 * Defines a five-call Binder protocol between a client and the scan-trigger service, with a Stub
 * on the receiving side and a Proxy on the calling side. The Proxy writes the interface token,
 * then each argument in declared order, with an int flag (1 or 0) before every Bundle.
 * Stub.onTransact checks the token, reads the values back in that same order, calls the abstract
 * method and writes a no-exception header. asInterface decides which side a caller talks to. Only
 * query sends data back, and it uses the same flag scheme for its result Bundle.
 */
package com.vivo.aiengine.find.device.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder of ScanTriggerService: apps trigger or quit scans and register scan triggers.
 */
public interface IScanTrigger extends IInterface {
    void onEvent(String packageName, String actionName, Bundle extra) throws RemoteException;

    void triggerScan(String packageName, int scanTime, long interval, Bundle extra) throws RemoteException;

    Bundle query(String packageName, String actionName, Bundle extra) throws RemoteException;

    void quitScan(String callingPackageName, Bundle data) throws RemoteException;

    void request(String callingPackage, String requestAction, Bundle data, MessageCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IScanTrigger {
        /**
         * Every Proxy call writes this token and each Stub branch checks it with enforceInterface,
         * so both sides must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.IScanTrigger";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION (1), so onEvent is 1 and request is 5.
         * Proxy and Stub share these constants, and changing the order changes which method a
         * given code reaches.
         */
        static final int TRANSACTION_onEvent_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_triggerScan_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_query_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_quitScan_3 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_request_4 = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface return this object to callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the object itself when it lives in this
         * process, so calls skip parceling. Otherwise it wraps the binder in a new Proxy on each
         * call.
         */
        public static IScanTrigger asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IScanTrigger) {
                return (IScanTrigger) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before the switch and without
            // enforceInterface, because no token is sent with it.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onEvent_0: {
                    // The token must be consumed first. The reads below must mirror the Proxy's
                    // writes exactly, or every later value is read from the wrong position.
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    String _actionName = data.readString();
                    // A nonzero flag means a Bundle follows. A flag of 0 gives the implementation
                    // a null extra.
                    Bundle _extra = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onEvent(_packageName, _actionName, _extra);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_triggerScan_1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    int _scanTime = data.readInt();
                    // interval is read as a long to match the Proxy's writeLong. Reading it as an
                    // int would misalign the Bundle flag that follows.
                    long _interval = data.readLong();
                    Bundle _extra = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    triggerScan(_packageName, _scanTime, _interval, _extra);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_query_2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    String _actionName = data.readString();
                    Bundle _extra = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle _result = query(_packageName, _actionName, _extra);
                    reply.writeNoException();
                    // The result flag is written after the no-exception header, matching the
                    // Proxy, which reads the flag only after readException succeeds.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_quitScan_3: {
                    data.enforceInterface(DESCRIPTOR);
                    String _callingPackageName = data.readString();
                    Bundle _data = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    quitScan(_callingPackageName, _data);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_request_4: {
                    data.enforceInterface(DESCRIPTOR);
                    String _callingPackage = data.readString();
                    String _requestAction = data.readString();
                    Bundle _data = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    // If the caller passed no callback, readStrongBinder yields null and
                    // asInterface returns null, so request may receive a null callback.
                    MessageCallback _callback = MessageCallback.Stub.asInterface(data.readStrongBinder());
                    request(_callingPackage, _requestAction, _data, _callback);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IScanTrigger {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEvent(String packageName, String actionName, Bundle extra) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(packageName);
                    _p.writeString(actionName);
                    if (extra != null) {
                        _p.writeInt(1);
                        extra.writeToParcel(_p, 0);
                    } else {
                        _p.writeInt(0);
                    }
                    // Flag 0 makes this a two-way call that waits for the reply. readException
                    // then rethrows any exception the Stub side wrote into it.
                    remote.transact(TRANSACTION_onEvent_0, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void triggerScan(String packageName, int scanTime, long interval, Bundle extra) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(packageName);
                    // scanTime as int, then interval as long: this order and width must match the
                    // Stub's readInt and readLong.
                    _p.writeInt(scanTime);
                    _p.writeLong(interval);
                    if (extra != null) {
                        _p.writeInt(1);
                        extra.writeToParcel(_p, 0);
                    } else {
                        _p.writeInt(0);
                    }
                    remote.transact(TRANSACTION_triggerScan_1, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public Bundle query(String packageName, String actionName, Bundle extra) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(packageName);
                    _p.writeString(actionName);
                    if (extra != null) {
                        _p.writeInt(1);
                        extra.writeToParcel(_p, 0);
                    } else {
                        _p.writeInt(0);
                    }
                    remote.transact(TRANSACTION_query_2, _p, _r, 0);
                    _r.readException();
                    // Reads the presence flag after the exception header. With flag 0 the caller
                    // gets null.
                    return _r.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_r) : null;
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void quitScan(String callingPackageName, Bundle data) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(callingPackageName);
                    if (data != null) {
                        _p.writeInt(1);
                        data.writeToParcel(_p, 0);
                    } else {
                        _p.writeInt(0);
                    }
                    remote.transact(TRANSACTION_quitScan_3, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void request(String callingPackage, String requestAction, Bundle data, MessageCallback callback) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(callingPackage);
                    _p.writeString(requestAction);
                    if (data != null) {
                        _p.writeInt(1);
                        data.writeToParcel(_p, 0);
                    } else {
                        _p.writeInt(0);
                    }
                    // A null callback is sent as a null binder rather than being skipped, so the
                    // Stub always finds a binder slot to read.
                    _p.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_request_4, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }
        }
    }
}
