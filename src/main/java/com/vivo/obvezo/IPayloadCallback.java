/*
 * Defines the binder contract for delivering payloads, transfer updates and received files to a
 * client. The receiving side subclasses Stub, and the sending side calls a Proxy. Each Proxy
 * method writes the token and arguments into a Parcel, makes a blocking transaction under its code
 * and rethrows any exception carried in the reply. Stub.onTransact checks the token, reads the
 * arguments in the same order and calls the matching method. The descriptor in onFileReceived is
 * the only nullable object sent: a leading int marks whether it follows, and both sides must keep
 * that encoding.
 */
package com.vivo.obvezo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Payloads the connect service delivers to a client that accepted a connection. Payloads and
 * transfer updates travel as JSON; a received file comes with a descriptor to read it from.
 */
public interface IPayloadCallback extends IInterface {
    void onPayloadReceived(String deviceId, String payload) throws RemoteException;

    void onPayloadTransferUpdate(String deviceId, String update) throws RemoteException;

    void onFileReceived(String deviceId, String payload, ParcelFileDescriptor descriptor) throws RemoteException;

    /**
     * Local-side stub. Proxy and Stub share one descriptor and one transaction code a method,
     * numbered in the order the methods are declared.
     */
    abstract class Stub extends Binder implements IPayloadCallback {
        /**
         * Key for both the token check and attachInterface's local lookup; it must match the
         * string used on the sending side.
         */
        private static final String DESCRIPTOR = "com.vivo.obvezo.IPayloadCallback";
        static final int TRANSACTION_onPayloadReceived = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onPayloadTransferUpdate = IBinder.FIRST_CALL_TRANSACTION + 1;
        /**
         * With FIRST_CALL_TRANSACTION at 1, the codes are 1, 2 and 3 in declaration order.
         */
        static final int TRANSACTION_onFileReceived = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process returns its own object; any other binder gets a Proxy.
         */
        public static IPayloadCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Within one process the Stub itself is returned, so its methods run directly on the
            // caller's thread without parceling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPayloadCallback) {
                return (IPayloadCallback) local;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onPayloadReceived: {
                    // Rejects a request whose token differs from DESCRIPTOR before reading any
                    // argument.
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId = data.readString();
                    String payload = data.readString();
                    onPayloadReceived(deviceId, payload);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPayloadTransferUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId = data.readString();
                    String update = data.readString();
                    onPayloadTransferUpdate(deviceId, update);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFileReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId = data.readString();
                    String payload = data.readString();
                    // Reads the presence marker first: 0 yields a null descriptor, and any
                    // non-zero value means a ParcelFileDescriptor follows and is rebuilt from the
                    // parcel. For example, a Proxy call with a null descriptor writes 0, so the
                    // method here receives null.
                    ParcelFileDescriptor descriptor = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    onFileReceived(deviceId, payload, descriptor);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPayloadCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPayloadReceived(String deviceId, String payload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(payload);
                    // Two-way call that blocks until the remote onPayloadReceived returns.
                    remote.transact(TRANSACTION_onPayloadReceived, data, reply, 0);
                    // Rethrows an exception the receiving side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPayloadTransferUpdate(String deviceId, String update) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(update);
                    remote.transact(TRANSACTION_onPayloadTransferUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFileReceived(String deviceId, String payload, ParcelFileDescriptor descriptor) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(payload);
                    // Writes 1 and then the descriptor, or just 0 for null, the form that
                    // onTransact's readInt check expects; a descriptor written without the marker
                    // would shift every later read.
                    if (descriptor != null) {
                        data.writeInt(1);
                        // Flags 0 omits PARCELABLE_WRITE_RETURN_VALUE, so writing does not close
                        // the caller's descriptor and the caller keeps ownership of it.
                        descriptor.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onFileReceived, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels are recycled in finally, so they return to the pool even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
