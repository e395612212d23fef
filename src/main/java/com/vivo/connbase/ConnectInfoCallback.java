/*
 * Binder contract for a single boolean result sent across processes. asInterface returns the local
 * stub or wraps a remote binder in ConnectInfoCallbackProxy. The proxy writes the descriptor token
 * and the flag as an int, and ConnectInfoCallbackStub.onTransact checks the token and dispatches
 * to the subclass's onResult. A default implementation, which can be registered once per process,
 * serves calls that the remote side does not handle.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ConnectInfoCallback extends IInterface {

    void onResult(boolean result) throws RemoteException;

    abstract class ConnectInfoCallbackStub extends Binder implements ConnectInfoCallback {
        /**
         * Must equal the descriptor used by the peer process; it is checked on every incoming
         * onResult.
         */
        private static final String DESCRIPTOR = "com.vivo.connbase.ICheckConnectInfoCallback";
        static final int TRANSACTION_onResult = 1;

        private static class ConnectInfoCallbackProxy implements ConnectInfoCallback {
            public static ConnectInfoCallback sDefaultImpl;
            private IBinder remote;

            ConnectInfoCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onResult(boolean result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(result ? 1 : 0);
                    // A false return from transact means the code went unhandled remotely, and the
                    // registered default then receives the call. With no default, readException
                    // still runs and rethrows any exception recorded by the receiver.
                    if (remote.transact(TRANSACTION_onResult, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onResult(result);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public ConnectInfoCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ConnectInfoCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process callers get the stub itself, so their calls skip marshalling. Anything
            // else, including a binder whose local interface has another type, is wrapped in a
            // proxy.
            if (iin == null || !(iin instanceof ConnectInfoCallback)) {
                return new ConnectInfoCallbackProxy(obj);
            }
            return (ConnectInfoCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onResult) {
                data.enforceInterface(DESCRIPTOR);
                onResult(data.readInt() != 0);
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Throws once a default is already stored, whatever the argument; for null it stores
         * nothing and returns false.
         */
        public static boolean setDefaultImpl(ConnectInfoCallback impl) {
            if (ConnectInfoCallbackProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                ConnectInfoCallbackProxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static ConnectInfoCallback getDefaultImpl() {
            return ConnectInfoCallbackProxy.sDefaultImpl;
        }
    }

    class ConnectInfoCallbackDefaultImpl implements ConnectInfoCallback {
        public IBinder asBinder() {
            return null;
        }

        /**
         * Does nothing, and its asBinder returns null; it can serve as the object passed to
         * setDefaultImpl.
         */
        public void onResult(boolean isNeedBr) throws RemoteException {
        }
    }
}
