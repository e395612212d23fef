/*
 * Binder interface in the standard AIDL form for a callback that returns two strings, a scene and
 * a user id, after a session check. The receiving side subclasses Stub, whose onTransact reads
 * both strings in order and calls onSessionChecked. asInterface hands callers the local object or
 * a Proxy that writes the strings and transacts. A once-only default implementation takes over
 * when the remote side does not handle the transaction.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICheckSessionCallback extends IInterface {
    void onSessionChecked(String scene, String userId) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements ICheckSessionCallback {
        private static final String DESCRIPTOR = "com.vivo.connbase.ICheckSessionCallback";
        static final int TRANSACTION_onSessionChecked = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the object itself when the same descriptor is
         * implemented in this process, and otherwise a new Proxy.
         */
        public static ICheckSessionCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICheckSessionCallback)) {
                return new Proxy(iBinder);
            }
            return (ICheckSessionCallback) queryLocalInterface;
        }

        /**
         * The first non-null default is kept and null is refused with false. Once a default is
         * set, any later call throws.
         */
        public static boolean setDefaultImpl(ICheckSessionCallback iCheckSessionCallback) {
            ICheckSessionCallback defaultImpl = Proxy.sDefaultImpl;
            if (defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iCheckSessionCallback == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iCheckSessionCallback;
                return true;
            }
        }

        public static ICheckSessionCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Reads scene then userId in the order the Proxy writes them; a null string on either
            // side comes back as null.
            if (code == TRANSACTION_onSessionChecked) {
                data.enforceInterface(DESCRIPTOR);
                onSessionChecked(data.readString(), data.readString());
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
         * Client-side wrapper around a remote binder. Its static sDefaultImpl is shared by all
         * proxies and is read through Stub.getDefaultImpl().
         */
        private static class Proxy implements ICheckSessionCallback {
            public static ICheckSessionCallback sDefaultImpl;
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
            public void onSessionChecked(String scene, String userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The write order must match the read order in onTransact, so swapping these
                    // two lines would swap scene and userId on the receiving side.
                    data.writeString(scene);
                    data.writeString(userId);
                    // If transact returns false and a default is set, the default runs in this
                    // process with the same arguments. Otherwise any exception written by the
                    // remote side is rethrown.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onSessionChecked, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSessionChecked(scene, userId);
                    } else {
                        reply.readException();
                    }
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even on
                    // failure.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null and whose callback does nothing.
     */
    class DefaultImpl implements ICheckSessionCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onSessionChecked(String scene, String userId) throws RemoteException {
        }
    }
}
