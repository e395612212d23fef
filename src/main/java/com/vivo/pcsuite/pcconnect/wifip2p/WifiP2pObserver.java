/*
 * Defines the callback interface through which WifiP2pService reports Wi-Fi and Wi-Fi Direct
 * outcomes back to whoever registered for them, along with the code that carries those calls
 * between processes. The registering side implements Stub and passes it through
 * IWifiP2p.registerWifiP2pObserver. The service holds it as a Proxy and calls its methods from its
 * main thread. Each Proxy method writes the descriptor token and its arguments, sends them under a
 * fixed code and blocks until the observer's onTransact has run the matching method. Stub reads
 * the arguments back in the same order, so codes and write order are a contract between both ends.
 */
package com.vivo.pcsuite.pcconnect.wifip2p;

import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callbacks of WifiP2pService.
 */
public interface WifiP2pObserver extends IInterface {
    /**
     * Wi-Fi is on: either it already was when open ran, or the enabled broadcast arrived while the
     * service was waiting for it.
     */
    void onWifiEnabled() throws RemoteException;

    /**
     * Sent when WifiP2pManager.createGroup fails after createGroupForClient.
     */
    void onAcceptFailed() throws RemoteException;

    /**
     * Sent when connectGroupOwner finds no channel, an empty name or a short passphrase, or when
     * WifiP2pManager.connect reports failure.
     */
    void onConnectFailed() throws RemoteException;

    /**
     * Sent when no group has formed within CONNECT_TIMEOUT_MS, 30 seconds, of a connect request.
     */
    void onConnectTimeout() throws RemoteException;

    /**
     * Sent when Wi-Fi cannot be switched on, or when initP2P or createGroupForClient ends without
     * a P2P channel.
     */
    void onOpenFailed() throws RemoteException;

    /**
     * Sent once a formed connection is lost, that is, when a not-connected broadcast arrives while
     * the service holds connected true.
     */
    void onDisconnected() throws RemoteException;

    /**
     * Carries this phone's own Wi-Fi Direct device address each time the system reports it, and
     * only when it is non-empty.
     */
    void onDeviceChanged(String deviceMac) throws RemoteException;

    /**
     * Carries the group read back after a successful createGroup. It is not sent when that
     * read-back yields null.
     */
    void onGroupCreated(WifiP2pGroup group) throws RemoteException;

    /**
     * Sent by initP2P once a channel exists. WifiP2pService always passes null here.
     */
    void onOpenSuccess(String connectInfo) throws RemoteException;

    /**
     * Sent just before the service asks WifiManager to switch Wi-Fi on.
     */
    void onOpenWifi() throws RemoteException;

    /**
     * Sent once per formed group. As owner, connectInfo is this phone's own address from
     * WifiP2pAddressUtil.getAddress; as client, it is the group owner's address. Either may be
     * null.
     */
    void onConnected(String connectInfo, boolean isOwner) throws RemoteException;

    /**
     * Receiving side: runs each callback on a binder thread of the observer's process, not on the
     * service's thread.
     */
    abstract class Stub extends Binder implements WifiP2pObserver {
        /**
         * Must match the token the service's Proxy writes, or enforceInterface rejects each
         * callback with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.vivo.pcsuite.pcconnect.wifip2p.WifiP2pObserver";

        /**
         * Codes run from FIRST_CALL_TRANSACTION (1) for onWifiEnabled up to 11 for onConnected.
         * Reordering the methods without matching numbers on the other side would call the wrong
         * callback.
         */
        static final int TRANSACTION_onWifiEnabled_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onAcceptFailed_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onConnectFailed_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onConnectTimeout_3 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onOpenFailed_4 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onDisconnected_5 = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onDeviceChanged_6 = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onGroupCreated_7 = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onOpenSuccess_8 = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onOpenWifi_9 = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onConnected_10 = IBinder.FIRST_CALL_TRANSACTION + 10;

        /**
         * Registers this object under DESCRIPTOR, so a same-process asInterface returns it
         * directly.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static WifiP2pObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the service's process, a binder that came from another process finds no local
            // interface and is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof WifiP2pObserver) {
                return (WifiP2pObserver) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query carries no interface token, so it is answered before any
            // enforceInterface check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onWifiEnabled_0: {
                    data.enforceInterface(DESCRIPTOR);
                    onWifiEnabled();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAcceptFailed_1: {
                    data.enforceInterface(DESCRIPTOR);
                    onAcceptFailed();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectFailed_2: {
                    data.enforceInterface(DESCRIPTOR);
                    onConnectFailed();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectTimeout_3: {
                    data.enforceInterface(DESCRIPTOR);
                    onConnectTimeout();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOpenFailed_4: {
                    data.enforceInterface(DESCRIPTOR);
                    onOpenFailed();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnected_5: {
                    data.enforceInterface(DESCRIPTOR);
                    onDisconnected();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDeviceChanged_6: {
                    data.enforceInterface(DESCRIPTOR);
                    String _deviceMac = data.readString();
                    onDeviceChanged(_deviceMac);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGroupCreated_7: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether a group follows. 0 means null, and anything else
                    // means a WifiP2pGroup was written right after it, as Proxy.onGroupCreated
                    // does.
                    WifiP2pGroup _group = data.readInt() != 0 ? WifiP2pGroup.CREATOR.createFromParcel(data) : null;
                    onGroupCreated(_group);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOpenSuccess_8: {
                    data.enforceInterface(DESCRIPTOR);
                    String _connectInfo = data.readString();
                    onOpenSuccess(_connectInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOpenWifi_9: {
                    data.enforceInterface(DESCRIPTOR);
                    onOpenWifi();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnected_10: {
                    data.enforceInterface(DESCRIPTOR);
                    String _connectInfo = data.readString();
                    // The boolean travels as an int, so 1 from the Proxy reads back as true and 0
                    // as false.
                    boolean _isOwner = data.readInt() != 0;
                    onConnected(_connectInfo, _isOwner);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder, which handles standard system
                    // transactions and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Service-side implementation. Each method blocks its caller until the observer's process
         * has run the callback, so a slow observer holds up the service's main thread.
         */
        private static class Proxy implements WifiP2pObserver {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onWifiEnabled() throws RemoteException {
                // Pooled parcels are returned in finally, even when the observer's process has
                // died and transact throws.
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a two-way call, and a dead observer surfaces here as a
                    // RemoteException that notifyObservers catches and logs.
                    remote.transact(TRANSACTION_onWifiEnabled_0, _p, _r, 0);
                    // Rethrows any exception that the observer's Stub wrote into the reply.
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onAcceptFailed() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onAcceptFailed_1, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onConnectFailed() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onConnectFailed_2, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onConnectTimeout() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onConnectTimeout_3, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onOpenFailed() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onOpenFailed_4, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onDisconnected() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onDisconnected_5, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onDeviceChanged(String deviceMac) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // A null deviceMac is written as a null string and is read back as null.
                    _p.writeString(deviceMac);
                    remote.transact(TRANSACTION_onDeviceChanged_6, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onGroupCreated(WifiP2pGroup group) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // The 1 or 0 marker lets a null group cross the binder. Stub checks it before
                    // calling WifiP2pGroup.CREATOR.
                    if (group != null) {
                        _p.writeInt(1);
                        group.writeToParcel(_p, 0);
                    } else {
                        _p.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onGroupCreated_7, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onOpenSuccess(String connectInfo) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(connectInfo);
                    remote.transact(TRANSACTION_onOpenSuccess_8, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onOpenWifi() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onOpenWifi_9, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onConnected(String connectInfo, boolean isOwner) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(connectInfo);
                    // Written as 1 or 0 after the string, the order in which Stub reads them.
                    _p.writeInt(isOwner ? 1 : 0);
                    remote.transact(TRANSACTION_onConnected_10, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }
        }
    }
}
