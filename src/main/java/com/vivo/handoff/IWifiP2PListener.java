/*
 * Defines a Binder callback with three events keyed by a peer address string: connected,
 * connection failed with an int reason, and disconnected. The Stub runs in the implementing
 * process and maps transaction codes 1 to 3 back onto those methods. For a binder from another
 * process, asInterface hands out a Proxy, which writes the interface token and arguments into a
 * Parcel and transacts the matching code. For each code, both sides must write and read the
 * arguments in the same order. When the remote does not handle a code, the Proxy falls back to a
 * process-wide default implementation that can be set once.
 */
package com.vivo.handoff;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWifiP2PListener extends IInterface {
    void onConnected(String address) throws RemoteException;

    void onConnectedFailed(String address, int reason) throws RemoteException;

    void onDisconnected(String address) throws RemoteException;

    public abstract static class Stub extends Binder implements IWifiP2PListener {
        private static final String DESCRIPTOR = "com.vivo.handoff.IWifiP2PListener";
        /**
         * These codes must match between onTransact and the Proxy methods; renumbering only one
         * side routes calls to the wrong method.
         */
        static final int TRANSACTION_onConnected = 1;
        static final int TRANSACTION_onConnectedFailed = 2;
        static final int TRANSACTION_onDisconnected = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IWifiP2PListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A binder in this process yields the Stub itself, so calls run directly without
                // parceling; otherwise each call to asInterface wraps the binder in a new Proxy.
                return iin != null && iin instanceof IWifiP2PListener ? (IWifiP2PListener) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the Binder query for the descriptor; answering it lets
                // a caller learn which interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onConnected:
                    // Throws if the caller's token does not match DESCRIPTOR, before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    this.onConnected(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onConnectedFailed:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads string then int, the order in which the Proxy writes address and
                    // reason.
                    this.onConnectedFailed(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDisconnected:
                    data.enforceInterface(DESCRIPTOR);
                    this.onDisconnected(data.readString());
                    reply.writeNoException();
                    return true;
                // Unknown codes fall through to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IWifiP2PListener {
            public static IWifiP2PListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IWifiP2PListener.Stub.DESCRIPTOR;
            }

            public void onConnected(String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IWifiP2PListener.Stub.DESCRIPTOR);
                    data.writeString(address);
                    // Flags 0 makes a two-way call that blocks until the receiver has written its
                    // reply.
                    boolean status = this.mRemote.transact(IWifiP2PListener.Stub.TRANSACTION_onConnected, data, reply, 0);
                    // transact returns false when the remote did not handle the code; the default
                    // implementation then takes the call, and the reply is not read.
                    if (!status && IWifiP2PListener.Stub.getDefaultImpl() != null) {
                        IWifiP2PListener.Stub.getDefaultImpl().onConnected(address);
                        return;
                    }

                    // Rethrows an exception that the receiving side wrote into the reply; on
                    // success onTransact wrote writeNoException, so this returns normally.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool on the fallback return
                    // and on exceptions too.
                    reply.recycle();
                    data.recycle();
                }

            }

            public void onConnectedFailed(String address, int reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IWifiP2PListener.Stub.DESCRIPTOR);
                    data.writeString(address);
                    data.writeInt(reason);
                    boolean status = this.mRemote.transact(IWifiP2PListener.Stub.TRANSACTION_onConnectedFailed, data, reply, 0);
                    if (!status && IWifiP2PListener.Stub.getDefaultImpl() != null) {
                        IWifiP2PListener.Stub.getDefaultImpl().onConnectedFailed(address, reason);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void onDisconnected(String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IWifiP2PListener.Stub.DESCRIPTOR);
                    data.writeString(address);
                    boolean status = this.mRemote.transact(IWifiP2PListener.Stub.TRANSACTION_onDisconnected, data, reply, 0);
                    if (!status && IWifiP2PListener.Stub.getDefaultImpl() != null) {
                        IWifiP2PListener.Stub.getDefaultImpl().onDisconnected(address);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }

        public static IWifiP2PListener getDefaultImpl() {
            return IWifiP2PListener.Stub.Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IWifiP2PListener impl) {
            // A second successful call throws; passing null changes nothing and returns false.
            if (IWifiP2PListener.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                IWifiP2PListener.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
    }

    /**
     * No-op implementation whose asBinder returns null, so it has no binder to pass to another
     * process.
     */
    static class Default implements IWifiP2PListener {
        public void onConnected(String address) throws RemoteException {
        }

        public void onDisconnected(String address) throws RemoteException {
        }

        public void onConnectedFailed(String address, int reason) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
