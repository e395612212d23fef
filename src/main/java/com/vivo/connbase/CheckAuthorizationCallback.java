/*
 * Binder IPC contract for a callback that carries a single boolean result between processes. A
 * sender gets a CheckAuthorizationCallback from CheckAuthorizationCallbackStub.asInterface, which
 * returns the local stub in the same process or a proxy around a remote binder. The proxy marshals
 * onResult into a Parcel, and the receiving stub's onTransact unmarshals it and calls the
 * subclass's onResult. Both sides must agree on the descriptor string and the transaction code. A
 * process-wide default implementation can be registered once as a fallback.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CheckAuthorizationCallback extends IInterface {
    void onResult(boolean result) throws RemoteException;

    abstract class CheckAuthorizationCallbackStub extends Binder implements CheckAuthorizationCallback {
        /**
         * Interface token that the proxy writes before each call and that enforceInterface checks
         * on receipt; a mismatch fails the call, so both processes need the same string.
         */
        private static final String DESCRIPTOR = "com.vivo.connbase.ICheckAuthorizationCallback";
        static final int TRANSACTION_onResult = 1;

        private static class CheckAuthorizationCallbackProxy implements CheckAuthorizationCallback {
            /**
             * Static, so one fallback is shared by every proxy in the process; it is assigned only
             * through setDefaultImpl.
             */
            public static CheckAuthorizationCallback sDefaultImpl;
            private IBinder remote;

            CheckAuthorizationCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return CheckAuthorizationCallbackStub.DESCRIPTOR;
            }

            @Override // com.vivo.connbase.CheckAuthorizationCallback
            public void onResult(boolean isSuccess) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(CheckAuthorizationCallbackStub.DESCRIPTOR);
                    _data.writeInt(isSuccess ? 1 : 0);
                    // transact returns false when the remote side did not handle the code, and
                    // only then, with a default registered, is the call served locally. Otherwise
                    // readException rethrows any exception the receiver recorded in the reply.
                    if (this.remote.transact(TRANSACTION_onResult, _data, _reply, 0) || CheckAuthorizationCallbackStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        CheckAuthorizationCallbackStub.getDefaultImpl().onResult(isSuccess);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public CheckAuthorizationCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CheckAuthorizationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof CheckAuthorizationCallback)) {
                return new CheckAuthorizationCallbackProxy(obj);
            }
            return (CheckAuthorizationCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onResult) {
                data.enforceInterface(DESCRIPTOR);
                // Booleans travel as ints: the proxy writes 1 or 0, and any nonzero value reads as
                // true.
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
         * One-shot registration: once a default is stored, any further call throws, even with
         * null. A null argument before that stores nothing and returns false.
         */
        public static boolean setDefaultImpl(CheckAuthorizationCallback impl) {
            if (CheckAuthorizationCallbackProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                CheckAuthorizationCallbackProxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static CheckAuthorizationCallback getDefaultImpl() {
            return CheckAuthorizationCallbackProxy.sDefaultImpl;
        }
    }

    class CheckAuthorizationCallbackDefaultImpl implements CheckAuthorizationCallback {
        public IBinder asBinder() {
            return null;
        }

        @Override // com.vivo.connbase.CheckAuthorizationCallback
        public void onResult(boolean result) throws RemoteException {
        }
    }
}
