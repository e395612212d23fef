/*
 * Defines the binder contract through which connection events reach a client. The receiving side
 * subclasses Stub, and the sending side calls a Proxy. A Proxy call writes the interface token and
 * the arguments into a Parcel, sends it under that method's transaction code and waits for the
 * reply. Stub.onTransact checks the token, reads the arguments back in the same order and calls
 * the subclass's method. Proxy and Stub must agree on DESCRIPTOR, the codes and the argument
 * order, so a change on one side needs the same change on the other.
 */
package com.vivo.obvezo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Connection events the connect service sends to a client: a request, its result, a
 * disconnect and a transfer-layer switch. Info and results travel as JSON strings.
 */
public interface IConnectionCallback extends IInterface {
    void onConnectionRequest(String deviceId, String connectionInfo) throws RemoteException;

    void onConnectionResult(String deviceId, String resultInfo) throws RemoteException;

    void onDisconnect(String deviceId, String serviceId, int transferLayerOption) throws RemoteException;

    void onTransferLayerSwitched(String deviceId, String transferLayerResult) throws RemoteException;

    /**
     * Local-side stub. Proxy and Stub share one descriptor and one transaction code a method,
     * numbered in the order the methods are declared.
     */
    abstract class Stub extends Binder implements IConnectionCallback {
        /**
         * Written as the first item of every request and checked by enforceInterface on arrival;
         * it is also the key attachInterface registers, which lets asInterface find a same-process
         * object.
         */
        private static final String DESCRIPTOR = "com.vivo.obvezo.IConnectionCallback";
        /**
         * FIRST_CALL_TRANSACTION is 1, so the codes run from 1 to 4; inserting a method between
         * others renumbers every later one, and both ends must then change together.
         */
        static final int TRANSACTION_onConnectionRequest = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onConnectionResult = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onDisconnect = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onTransferLayerSwitched = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it and calls skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process returns its own object; any other binder gets a Proxy.
         */
        public static IConnectionCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface yields null for a binder owned by another process, which falls
            // through to the Proxy below.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IConnectionCallback) {
                return (IConnectionCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onConnectionRequest: {
                    // Throws if the caller wrote a different interface token, before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId = data.readString();
                    String connectionInfo = data.readString();
                    onConnectionRequest(deviceId, connectionInfo);
                    // Marks the reply as error-free, so the waiting Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectionResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId = data.readString();
                    String resultInfo = data.readString();
                    onConnectionResult(deviceId, resultInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId = data.readString();
                    String serviceId = data.readString();
                    // Reads must follow the Proxy's write order of string, string, int; reading
                    // the int earlier would misread the data.
                    int transferLayerOption = data.readInt();
                    onDisconnect(deviceId, serviceId, transferLayerOption);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTransferLayerSwitched: {
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId = data.readString();
                    String transferLayerResult = data.readString();
                    onTransferLayerSwitched(deviceId, transferLayerResult);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside this interface are left to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IConnectionCallback {
            /**
             * The other process's binder; every call below is sent through it.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onConnectionRequest(String deviceId, String connectionInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(connectionInfo);
                    // Flags 0 makes this a two-way call, so the thread blocks until the Stub's
                    // method in the other process has returned.
                    remote.transact(TRANSACTION_onConnectionRequest, data, reply, 0);
                    // Rethrows an exception the Stub side wrote into the reply, so remote failures
                    // surface here.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact throws
                    // RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnectionResult(String deviceId, String resultInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(resultInfo);
                    remote.transact(TRANSACTION_onConnectionResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDisconnect(String deviceId, String serviceId, int transferLayerOption) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(serviceId);
                    // transferLayerOption goes last, matching the int read after both strings in
                    // onTransact.
                    data.writeInt(transferLayerOption);
                    remote.transact(TRANSACTION_onDisconnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTransferLayerSwitched(String deviceId, String transferLayerResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(transferLayerResult);
                    remote.transact(TRANSACTION_onTransferLayerSwitched, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
