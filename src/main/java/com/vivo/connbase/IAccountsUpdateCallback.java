/*
 * Binder interface in the standard AIDL form for a callback that delivers a list of account
 * strings and a boolean across processes. The receiving side subclasses Stub, which unpacks the
 * list and flag in onTransact and calls onAccountsUpdated. asInterface returns the local object or
 * a Proxy that writes the same values in the same order and transacts. A default implementation
 * can be set once per process and runs when the remote side does not handle the call.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IAccountsUpdateCallback extends IInterface {
    void onAccountsUpdated(List<String> accounts, boolean flag) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IAccountsUpdateCallback {
        private static final String DESCRIPTOR = "com.vivo.connbase.IAccountsUpdateCallback";
        static final int TRANSACTION_onAccountsUpdated = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the local object when the descriptor matches
         * an object in this process, and otherwise a Proxy around the binder.
         */
        public static IAccountsUpdateCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAccountsUpdateCallback)) {
                return new Proxy(iBinder);
            }
            return (IAccountsUpdateCallback) queryLocalInterface;
        }

        /**
         * Before a default is set, null returns false. After one is set, any call throws, so the
         * default can be replaced only by restarting the process.
         */
        public static boolean setDefaultImpl(IAccountsUpdateCallback iAccountsUpdateCallback) {
            IAccountsUpdateCallback defaultImpl = Proxy.sDefaultImpl;
            if (defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iAccountsUpdateCallback == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iAccountsUpdateCallback;
                return true;
            }
        }

        public static IAccountsUpdateCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onAccountsUpdated) {
                data.enforceInterface(DESCRIPTOR);
                // Reads the list first and the flag second, matching the Proxy's write order. Any
                // non-zero int reads as true, and a list written as null comes back as null.
                onAccountsUpdated(data.createStringArrayList(), data.readInt() != 0);
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IAccountsUpdateCallback {
            public static IAccountsUpdateCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void onAccountsUpdated(List<String> accounts, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStringList(accounts);
                    // Encodes true as 1 and false as 0, which the non-zero test in onTransact
                    // turns back into the same boolean.
                    int flagValue = 1;
                    if (!flag) {
                        flagValue = 0;
                    }
                    data.writeInt(flagValue);
                    // If transact returns false and a default is set, the same list and flag go to
                    // the default locally. Otherwise any exception the remote side wrote into the
                    // reply is rethrown.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onAccountsUpdated, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAccountsUpdated(accounts, flag);
                    } else {
                        reply.readException();
                    }
                } finally {
                    // Recycles both parcels on every path, even when the transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation with no binder; both of its methods do nothing.
     */
    class DefaultImpl implements IAccountsUpdateCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onAccountsUpdated(List<String> accounts, boolean flag) throws RemoteException {
        }
    }
}
