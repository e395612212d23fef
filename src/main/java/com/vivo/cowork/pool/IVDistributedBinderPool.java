/*
 * Defines a Binder IPC contract for a pool service that hands out other IBinder objects by integer
 * code and reports several version numbers. Callers get an implementation through
 * Stub.asInterface, which returns the local object when the binder lives in this process and
 * otherwise wraps it in Proxy. Proxy packs each call into a Parcel that starts with DESCRIPTOR and
 * is sent with a transaction code. Stub.onTransact on the serving side checks that token,
 * dispatches on the same code and writes the result back. Both sides must agree on the codes and
 * on the order of values in each parcel.
 */
package com.vivo.cowork.pool;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVDistributedBinderPool extends IInterface {
    /**
     * Interface token written first in every request and checked by the stub; Stub also registers
     * itself under this string so an in-process lookup can find it.
     */
    String DESCRIPTOR = "com.vivo.cowork.pool.IVDistributedBinderPool";

    /**
     * Default implementation for IVDistributedBinderPool.
     */
    class Default implements IVDistributedBinderPool {
        public IBinder queryBinder(int binderCode) throws RemoteException {
            return null;
        }

        public String getVersionName() throws RemoteException {
            return null;
        }

        public int getVersionCode() throws RemoteException {
            return 0;
        }

        public int getDDSVersion() throws RemoteException {
            return 0;
        }

        public int getFSVersion() throws RemoteException {
            return 0;
        }

        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IVDistributedBinderPool {
        /**
         * Codes 1 to 5 identify methods on the wire, and 1 equals IBinder.FIRST_CALL_TRANSACTION;
         * Proxy and onTransact must use the same numbers, so a peer that maps them differently
         * calls the wrong method.
         */
        static final int TRANSACTION_getDDSVersion = 4;
        static final int TRANSACTION_getFSVersion = 5;
        static final int TRANSACTION_getVersionCode = 3;
        static final int TRANSACTION_getVersionName = 2;
        static final int TRANSACTION_queryBinder = 1;

        static class Proxy implements IVDistributedBinderPool {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return IVDistributedBinderPool.DESCRIPTOR;
            }

            /**
             * The request carries binderCode after the token, and the reply holds a status
             * followed by a binder, which is null when the server returned null. readException
             * rethrows an exception the server reported before the binder is read. The finally
             * block recycles both parcels even when transact or readException throws.
             */
            public IBinder queryBinder(int binderCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVDistributedBinderPool.DESCRIPTOR);
                    data.writeInt(binderCode);
                    mRemote.transact(Stub.TRANSACTION_queryBinder, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same request shape with no arguments; the reply is a status followed by a string
             * that may be null.
             */
            public String getVersionName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVDistributedBinderPool.DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVersionName, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The reply is a status followed by one int; getDDSVersion and getFSVersion below
             * follow the same pattern with codes 4 and 5.
             */
            public int getVersionCode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVDistributedBinderPool.DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVersionCode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getDDSVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVDistributedBinderPool.DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDDSVersion, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getFSVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVDistributedBinderPool.DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getFSVersion, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Registering under DESCRIPTOR makes queryLocalInterface on this binder return this object
         * inside the same process, so asInterface can skip marshalling.
         */
        public Stub() {
            attachInterface(this, IVDistributedBinderPool.DESCRIPTOR);
        }

        /**
         * A null binder gives null. An in-process binder gives the object itself, so calls run
         * directly on the caller's thread. A remote binder, or a local one registered under
         * another type, gets a new Proxy on every call.
         */
        public static IVDistributedBinderPool asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(IVDistributedBinderPool.DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IVDistributedBinderPool)) {
                return new Proxy(iBinder);
            }
            return (IVDistributedBinderPool) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Any code from 1 to LAST_CALL_TRANSACTION must carry the matching interface token, or
         * enforceInterface throws. INTERFACE_TRANSACTION lies outside that range and is answered
         * with DESCRIPTOR without a check. Each handled call writes writeNoException before its
         * result, so Proxy's readException sees success.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code > 0 && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(IVDistributedBinderPool.DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(IVDistributedBinderPool.DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_queryBinder) {
                // The int argument is read in the same position Proxy wrote it, right after the
                // token.
                IBinder binder = queryBinder(data.readInt());
                reply.writeNoException();
                reply.writeStrongBinder(binder);
                return true;
            } else if (code == TRANSACTION_getVersionName) {
                String versionName = getVersionName();
                reply.writeNoException();
                reply.writeString(versionName);
                return true;
            } else if (code == TRANSACTION_getVersionCode) {
                int versionCode = getVersionCode();
                reply.writeNoException();
                reply.writeInt(versionCode);
                return true;
            } else if (code == TRANSACTION_getDDSVersion) {
                int ddsVersion = getDDSVersion();
                reply.writeNoException();
                reply.writeInt(ddsVersion);
                return true;
            } else if (code != TRANSACTION_getFSVersion) {
                return super.onTransact(code, data, reply, flags);
            } else {
                int fsVersion = getFSVersion();
                reply.writeNoException();
                reply.writeInt(fsVersion);
                return true;
            }
        }
    }
    /**
     * Declaration order has no effect on the wire, because the TRANSACTION_ constants fix each
     * method's code.
     */
    int getDDSVersion() throws RemoteException;
    int getFSVersion() throws RemoteException;
    int getVersionCode() throws RemoteException;
    String getVersionName() throws RemoteException;
    IBinder queryBinder(int binderCode) throws RemoteException;
}
