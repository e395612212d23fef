/*
 * Defines the Binder interface through which another component drives the Wi-Fi P2P service, along
 * with the code that carries each call across processes. A caller turns an IBinder into an
 * IWifiP2p with Stub.asInterface. In the same process it gets the serving object itself; otherwise
 * it gets a Proxy. Each Proxy method writes the descriptor token and its arguments into a Parcel,
 * sends them under a fixed transaction code and waits for the reply. Stub.onTransact matches the
 * code, reads the arguments back in the same order and calls the abstract method that the service
 * implements. The descriptor, the codes and the argument order form the contract both sides must
 * share.
 */
package com.vivo.pcsuite.pcconnect.wifip2p;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder of WifiP2pService: Wi-Fi on, Wi-Fi Direct group owner or client.
 */
public interface IWifiP2p extends IInterface {
    /**
     * Adds an observer that receives all later results. The observer travels as a binder, so its
     * callbacks reach back into the caller's process.
     */
    void registerWifiP2pObserver(WifiP2pObserver observer) throws RemoteException;

    /**
     * Joins an existing Wi-Fi Direct group by network name and passphrase. WifiP2pService needs a
     * channel from initP2P or createGroupForClient first. It answers onConnectFailed for a missing
     * channel, an empty name or a passphrase under 8 characters. When mac parses, the join is
     * narrowed to that owner's address.
     */
    void connectGroupOwner(String ssid, String psk, String mac, String user) throws RemoteException;

    /**
     * Makes this phone the group owner. WifiP2pService reports the new group through
     * onGroupCreated, a failed creation through onAcceptFailed, and onOpenFailed when no channel
     * can be made.
     */
    void createGroupForClient(int type, int band) throws RemoteException;

    /**
     * Creates the P2P channel if none exists yet, then answers onOpenSuccess, or onOpenFailed when
     * there is still no channel.
     */
    void initP2P() throws RemoteException;

    /**
     * Ensures Wi-Fi is on. If it already is, onWifiEnabled comes at once; otherwise onOpenWifi
     * comes first, followed later by onWifiEnabled or onOpenFailed.
     */
    void open() throws RemoteException;

    /**
     * Leaves the current group and clears the service's connecting and connected flags. The
     * channel is kept, so initP2P need not be repeated.
     */
    void close() throws RemoteException;

    /**
     * Server side of the interface. WifiP2pService's implementation only queues each request on
     * its main thread, so a call returns before the work is done and outcomes arrive solely
     * through WifiP2pObserver callbacks.
     */
    abstract class Stub extends Binder implements IWifiP2p {
        /**
         * Written first into every request and checked by enforceInterface on arrival. Both
         * processes must use the same string, or each call fails with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.vivo.pcsuite.pcconnect.wifip2p.IWifiP2p";

        /**
         * Each code is FIRST_CALL_TRANSACTION (1) plus the method's position, so connectGroupOwner
         * travels as 2. Proxy and Stub must agree, because a caller holding different numbers
         * would reach the wrong method.
         */
        static final int TRANSACTION_registerWifiP2pObserver_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_connectGroupOwner_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_createGroupForClient_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_initP2P_3 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_open_4 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_close_5 = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it and same-process callers skip Parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IWifiP2p asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder owned by this process yields the Stub itself. A binder from another process
            // yields null here and is wrapped in a Proxy below.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IWifiP2p) {
                return (IWifiP2p) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query and carries no interface
            // token, so it is answered before any enforceInterface check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_registerWifiP2pObserver_0: {
                    data.enforceInterface(DESCRIPTOR);
                    // Turns the received binder back into an observer, either the local object or
                    // a Proxy toward the caller. A null binder becomes a null observer.
                    WifiP2pObserver _observer = WifiP2pObserver.Stub.asInterface(data.readStrongBinder());
                    registerWifiP2pObserver(_observer);
                    // Marks a normal return, so the Proxy's readException finds nothing to
                    // rethrow.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connectGroupOwner_1: {
                    data.enforceInterface(DESCRIPTOR);
                    // Strings are read in exactly the order Proxy.connectGroupOwner writes them.
                    // Swapping two reads would silently hand the passphrase over as the network
                    // name.
                    String _ssid = data.readString();
                    String _psk = data.readString();
                    String _mac = data.readString();
                    String _user = data.readString();
                    connectGroupOwner(_ssid, _psk, _mac, _user);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createGroupForClient_2: {
                    data.enforceInterface(DESCRIPTOR);
                    int _type = data.readInt();
                    int _band = data.readInt();
                    createGroupForClient(_type, _band);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_initP2P_3: {
                    data.enforceInterface(DESCRIPTOR);
                    initP2P();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_open_4: {
                    data.enforceInterface(DESCRIPTOR);
                    open();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_close_5: {
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed here go to Binder, which handles the standard system
                    // transactions and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Caller-side implementation that turns each method into a blocking transaction on the
         * remote binder and owns no state apart from that binder.
         */
        private static class Proxy implements IWifiP2p {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerWifiP2pObserver(WifiP2pObserver observer) throws RemoteException {
                // Parcels come from a shared pool and are handed back in finally, even when
                // transact or readException throws.
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // A null observer is sent as a null binder, and Stub.asInterface turns it back
                    // into null on the other side.
                    _p.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    // Flags of 0 make the call synchronous: the caller's thread waits until the
                    // service's onTransact has returned.
                    remote.transact(TRANSACTION_registerWifiP2pObserver_0, _p, _r, 0);
                    // Rethrows here any exception that the serving side wrote into the reply
                    // instead of a normal return.
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void connectGroupOwner(String ssid, String psk, String mac, String user) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(ssid);
                    _p.writeString(psk);
                    _p.writeString(mac);
                    _p.writeString(user);
                    remote.transact(TRANSACTION_connectGroupOwner_1, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void createGroupForClient(int type, int band) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeInt(type);
                    // type and band go out as two ints, in the order Stub reads them with readInt.
                    _p.writeInt(band);
                    remote.transact(TRANSACTION_createGroupForClient_2, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void initP2P() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_initP2P_3, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void open() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_open_4, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void close() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_close_5, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }
        }
    }
}
