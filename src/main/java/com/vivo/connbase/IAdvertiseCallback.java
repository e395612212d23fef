/*
 * Binder contract that reports the outcome of a Bluetooth LE advertising request across processes:
 * onSuccess carries the AdvertiseSettings in effect, and onFailure carries an int error code.
 * AdvertiseCallbackStub.asInterface returns the local stub or an AdvertiseCallbackProxy around a
 * remote binder. Each proxy method writes the descriptor token and its arguments under its own
 * transaction code, and the stub's onTransact reads them back in the same order before calling the
 * subclass. A process-wide default implementation, registered once, catches calls the remote side
 * leaves unhandled.
 */
package com.vivo.connbase;

import android.bluetooth.le.AdvertiseSettings;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAdvertiseCallback extends IInterface {
    void onFailure(int errorCode) throws RemoteException;

    void onSuccess(AdvertiseSettings settingsInEffect) throws RemoteException;

    abstract class AdvertiseCallbackStub extends Binder implements IAdvertiseCallback {
        private static final String DESCRIPTOR = "com.vivo.connbase.IAdvertiseCallback";
        /**
         * Codes identify the method on the wire, with onSuccess as 1 and onFailure as 2. Both
         * processes must use the same numbering, or calls reach the wrong method.
         */
        static final int TRANSACTION_onFailure = 2;
        static final int TRANSACTION_onSuccess = 1;

        private static class AdvertiseCallbackProxy implements IAdvertiseCallback {
            /**
             * Shared by all proxies in the process; assigned only through setDefaultImpl.
             */
            public static IAdvertiseCallback sDefaultImpl;
            private IBinder remote;

            AdvertiseCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return AdvertiseCallbackStub.DESCRIPTOR;
            }

            public void onFailure(int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AdvertiseCallbackStub.DESCRIPTOR);
                    _data.writeInt(errorCode);
                    // When the remote side does not handle the code, transact returns false and
                    // the call goes to the registered default, if there is one. Otherwise
                    // readException rethrows any exception recorded by the receiver.
                    if (this.remote.transact(TRANSACTION_onFailure, _data, _reply, 0) || AdvertiseCallbackStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        AdvertiseCallbackStub.getDefaultImpl().onFailure(errorCode);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onSuccess(AdvertiseSettings settingsInEffect) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AdvertiseCallbackStub.DESCRIPTOR);
                    // Nullable parcelable encoding: a flag of 1 followed by the settings' own
                    // fields, or a lone 0 for null. The receiver reads the flag first, so these
                    // writes must stay in this order.
                    if (settingsInEffect != null) {
                        _data.writeInt(1);
                        settingsInEffect.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.remote.transact(TRANSACTION_onSuccess, _data, _reply, 0) || AdvertiseCallbackStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        AdvertiseCallbackStub.getDefaultImpl().onSuccess(settingsInEffect);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public AdvertiseCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAdvertiseCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IAdvertiseCallback)) {
                return new AdvertiseCallbackProxy(obj);
            }
            return (IAdvertiseCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onSuccess) {
                data.enforceInterface(DESCRIPTOR);
                // Mirrors the proxy's encoding: a nonzero flag means the settings are built via
                // AdvertiseSettings.CREATOR, and zero means null is passed to onSuccess.
                onSuccess(data.readInt() != 0 ? AdvertiseSettings.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_onFailure) {
                data.enforceInterface(DESCRIPTOR);
                onFailure(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                // Unknown codes go to Binder's default handling; INTERFACE_TRANSACTION is answered
                // with the descriptor.
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Throws when a default is already stored, even if the argument is null. Otherwise null is
         * rejected with false, and any other value is stored.
         */
        public static boolean setDefaultImpl(IAdvertiseCallback impl) {
            if (AdvertiseCallbackProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                AdvertiseCallbackProxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IAdvertiseCallback getDefaultImpl() {
            return AdvertiseCallbackProxy.sDefaultImpl;
        }
    }

    /**
     * Both methods do nothing and asBinder returns null, so this object has no binder of its own
     * to hand to another process.
     */
    class AdvertiseCallbackDefaultImpl implements IAdvertiseCallback {
        public IBinder asBinder() {
            return null;
        }

        @Override // com.vivo.connbase.IAdvertiseCallback
        public void onFailure(int errorCode) throws RemoteException {
        }

        @Override // com.vivo.connbase.IAdvertiseCallback
        public void onSuccess(AdvertiseSettings settingsInEffect) throws RemoteException {
        }
    }
}
