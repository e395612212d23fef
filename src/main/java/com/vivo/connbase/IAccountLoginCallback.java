/*
 * Binder interface in the standard AIDL form for a one-method callback that reports an int login
 * status across processes. The receiving side subclasses Stub, whose onTransact checks the token,
 * reads the status and calls onAccountLogin. asInterface gives callers either the local object or
 * a Proxy that parcels the call and transacts. A process-wide default implementation can be set
 * once and runs when a transaction is not handled.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccountLoginCallback extends IInterface {
    void onAccountLogin(int status) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IAccountLoginCallback {
        private static final String DESCRIPTOR = "com.vivo.connbase.IAccountLoginCallback";
        static final int TRANSACTION_onAccountLogin = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the object itself when the binder lives in
         * this process under the same descriptor, and otherwise wraps the binder in a Proxy.
         */
        public static IAccountLoginCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAccountLoginCallback)) {
                return new Proxy(iBinder);
            }
            return (IAccountLoginCallback) queryLocalInterface;
        }

        /**
         * Before a default is set, null returns false and leaves it unset. Once a default is set,
         * every further call throws, even with null.
         */
        public static boolean setDefaultImpl(IAccountLoginCallback iAccountLoginCallback) {
            IAccountLoginCallback defaultImpl = Proxy.sDefaultImpl;
            if (defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iAccountLoginCallback == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iAccountLoginCallback;
                return true;
            }
        }

        public static IAccountLoginCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 checks the interface token, reads one int and calls onAccountLogin.
            // INTERFACE_TRANSACTION answers with the descriptor, and any other code goes to
            // Binder.
            if (code == TRANSACTION_onAccountLogin) {
                data.enforceInterface(DESCRIPTOR);
                onAccountLogin(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IAccountLoginCallback {
            public static IAccountLoginCallback sDefaultImpl;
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
            public void onAccountLogin(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(status);
                    // A false return means the remote side did not handle the code. If a default
                    // is set, the call then runs locally; otherwise the reply is checked, and any
                    // exception the remote side wrote is rethrown here.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onAccountLogin, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAccountLogin(status);
                    } else {
                        reply.readException();
                    }
                } finally {
                    // Both parcels go back to the pool on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null.
     */
    class DefaultImpl implements IAccountLoginCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onAccountLogin(int status) throws RemoteException {
        }
    }
}
