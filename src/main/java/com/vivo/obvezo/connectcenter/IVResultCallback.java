/*
 * Defines a cross-process callback that hands a list of BoundDeviceInfo records to its receiver,
 * in the usual AIDL Stub and Proxy shape. Stub.asInterface turns an IBinder into an
 * IVResultCallback: either the local object, or a Proxy that marshals the list into a Parcel and
 * transacts it. On the receiving side Stub.onTransact rebuilds the list with
 * BoundDeviceInfo.CREATOR and calls the implementer's onScanCallback. A static default
 * implementation can be set once and takes calls that the remote binder does not handle.
 */
package com.vivo.obvezo.connectcenter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;

import java.util.List;

public interface IVResultCallback extends IInterface {
    void onScanCallback(List<BoundDeviceInfo> list) throws RemoteException;

    public static abstract class Stub extends Binder implements IVResultCallback {
        private static final String DESCRIPTOR = "com.vivo.obvezo.connectcenter.IVResultCallback";
        /**
         * Code shared by Proxy.onScanCallback and onTransact; both ends must use the same value.
         */
        static final int TRANSACTION_onScanCallback = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process binder whose local interface is an
         * IVResultCallback is returned directly, skipping Parcels. Anything else is wrapped in a
         * new Proxy.
         */
        public static IVResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IVResultCallback)) {
                return new Proxy(obj);
            }
            return (IVResultCallback) iInterface;
        }

        public static IVResultCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * A second call after a successful one throws IllegalStateException; a null argument
         * returns false and leaves the slot open for a later call.
         */
        public static boolean setDefaultImpl(IVResultCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onScanCallback) {
                // Throws unless the sender wrote this descriptor first, as Proxy does with
                // writeInterfaceToken.
                data.enforceInterface(DESCRIPTOR);
                onScanCallback(data.createTypedArrayList(BoundDeviceInfo.CREATOR));
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IVResultCallback {
            public static IVResultCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.vivo.obvezo.connectcenter.IVResultCallback
            public void onScanCallback(List<BoundDeviceInfo> list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeTypedList(list);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only with a default set, is the call replayed locally. Otherwise
                    // readException rethrows any exception the remote wrote into the reply.
                    if (this.mRemote.transact(Stub.TRANSACTION_onScanCallback, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().onScanCallback(list);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null, so it stands apart from any Binder.
     */
    public static class Default implements IVResultCallback {
        @Override // com.vivo.obvezo.connectcenter.IVResultCallback
        public void onScanCallback(List<BoundDeviceInfo> list) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
