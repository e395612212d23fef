/*
 * Declares the callbacks the PC link reports to its clients, with a Binder Stub that receives
 * those calls and a Proxy that sends them. A caller turns an IBinder into an observer with
 * Stub.asInterface. That returns the implementation itself when it lives in the same process, and
 * otherwise wraps the binder in a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel, makes a blocking transact with that method's code, then reads the
 * exception header and any result. Stub.onTransact reads the same fields in the same order and
 * calls the implementation, so a change to field order or codes on one side must be made on the
 * other as well.
 */
package com.vivo.pcsuite.pcconnect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callbacks of the PC link to its clients (see ShareObservers).
 */
public interface ShareLinkObserver extends IInterface {
    /**
     * reason travels as a raw int; neither the Stub nor the Proxy checks or maps its value.
     */
    void onConnectFailed(int reason) throws RemoteException;

    void onConnectStateChanged() throws RemoteException;

    /**
     * remoteAddress goes first and may be null, since writeString and readString carry null
     * through. The two booleans travel as ints 1 or 0, and networkType is passed unchanged.
     */
    void onConnected(String remoteAddress, boolean isOwner, boolean cause, int networkType) throws RemoteException;

    void onDisconnected() throws RemoteException;

    void onOpenResult(boolean isSuccess) throws RemoteException;

    void onScanResult(boolean isSuccess) throws RemoteException;

    void onShareStateChanged() throws RemoteException;

    void onWifiEnabled() throws RemoteException;

    void onOpenWifi() throws RemoteException;

    /**
     * onExOne and onExTwo are the only callbacks with a reply value. The String the implementation
     * returns is written after the no-exception header and read back by the Proxy in that order.
     */
    String onExOne(String key, String value) throws RemoteException;

    String onExTwo(String key, byte[] data) throws RemoteException;

    /**
     * connectInfo may be null. The Parcel carries a presence flag in front of it so the receiving
     * side can rebuild null instead of reading an object that was never written.
     */
    void onDeviceDiscover(boolean found, ConnectInfo connectInfo) throws RemoteException;

    void onIsAutoStatus(boolean isShow, boolean isConnect, boolean isAuto, ConnectInfo connectInfo) throws RemoteException;

    void receiverSendInfo(String info) throws RemoteException;

    void request(String hostname, String hostId, String userName) throws RemoteException;

    void requestWithOpenId(String hostname, String hostId, String userName, int openidVerify) throws RemoteException;

    void requestWithExtra(String hostname, String hostId, String userName, int openidVerify, String extra) throws RemoteException;

    /**
     * The receiving side: an implementation extends this class and overrides the callbacks, and
     * the Binder framework delivers each incoming call to onTransact.
     */
    abstract class Stub extends Binder implements ShareLinkObserver {
        /**
         * The Proxy writes this token and the Stub checks it, so it must be identical on both
         * sides; enforceInterface rejects a Parcel whose token differs.
         */
        private static final String DESCRIPTOR = "com.vivo.pcsuite.pcconnect.ShareLinkObserver";

        /**
         * Codes are fixed by position. FIRST_CALL_TRANSACTION is 1, so onConnectFailed uses code 1
         * and requestWithExtra uses code 17. Renumbering on one side without the other would
         * deliver a call to the wrong method with misread arguments.
         */
        static final int TRANSACTION_onConnectFailed_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onConnectStateChanged_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onConnected_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onDisconnected_3 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onOpenResult_4 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onScanResult_5 = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onShareStateChanged_6 = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onWifiEnabled_7 = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onOpenWifi_8 = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onExOne_9 = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onExTwo_10 = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_onDeviceDiscover_11 = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_onIsAutoStatus_12 = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_receiverSendInfo_13 = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_request_14 = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_requestWithOpenId_15 = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_requestWithExtra_16 = IBinder.FIRST_CALL_TRANSACTION + 16;

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in
         * asInterface finds it when caller and implementation share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null rather than a Proxy, so callers must check the result before
         * using it.
         */
        public static ShareLinkObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local match skips parcelling entirely: calls become direct Java calls on the
            // caller's thread, with no transact and no copying of arguments.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ShareLinkObserver) {
                return (ShareLinkObserver) iin;
            }
            // Otherwise a new Proxy is built on every call. Two asInterface calls on one remote
            // binder give two distinct Proxy objects, though both return that same binder from
            // asBinder.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // On the local side the Stub itself is the binder that gets handed to other processes.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered before the switch with the descriptor and no token
            // check, so a peer can ask which interface this binder serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onConnectFailed_0: {
                    // enforceInterface reads the token the Proxy wrote first and throws
                    // SecurityException on a mismatch, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _reason = data.readInt();
                    onConnectFailed(_reason);
                    // This header lets the Proxy's readException return normally. It is written
                    // only after the implementation has returned without throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectStateChanged_1: {
                    data.enforceInterface(DESCRIPTOR);
                    onConnectStateChanged();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnected_2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _remoteAddress = data.readString();
                    // A boolean decodes from any nonzero int: 1 gives true, 0 gives false, and 2
                    // would also give true.
                    boolean _isOwner = data.readInt() != 0;
                    // isOwner must be read before cause because the Proxy writes them in that
                    // order; swapping the two reads would silently swap the flags.
                    boolean _cause = data.readInt() != 0;
                    int _networkType = data.readInt();
                    onConnected(_remoteAddress, _isOwner, _cause, _networkType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnected_3: {
                    data.enforceInterface(DESCRIPTOR);
                    onDisconnected();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOpenResult_4: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _isSuccess = data.readInt() != 0;
                    onOpenResult(_isSuccess);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onScanResult_5: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _isSuccess = data.readInt() != 0;
                    onScanResult(_isSuccess);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onShareStateChanged_6: {
                    data.enforceInterface(DESCRIPTOR);
                    onShareStateChanged();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onWifiEnabled_7: {
                    data.enforceInterface(DESCRIPTOR);
                    onWifiEnabled();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOpenWifi_8: {
                    data.enforceInterface(DESCRIPTOR);
                    onOpenWifi();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onExOne_9: {
                    data.enforceInterface(DESCRIPTOR);
                    String _key = data.readString();
                    String _value = data.readString();
                    // The returned String may be null; it is written and read back as null.
                    String _result = onExOne(_key, _value);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_onExTwo_10: {
                    data.enforceInterface(DESCRIPTOR);
                    String _key = data.readString();
                    // createByteArray returns null when the sender wrote a null array (stored as
                    // length -1), so onExTwo can receive null data.
                    byte[] _data = data.createByteArray();
                    String _result = onExTwo(_key, _data);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_onDeviceDiscover_11: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _found = data.readInt() != 0;
                    // This int is the presence marker the Proxy wrote: 0 passes null on, and any
                    // other value makes CREATOR rebuild a ConnectInfo from the bytes that follow.
                    ConnectInfo _connectInfo = data.readInt() != 0 ? ConnectInfo.CREATOR.createFromParcel(data) : null;
                    onDeviceDiscover(_found, _connectInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onIsAutoStatus_12: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _isShow = data.readInt() != 0;
                    boolean _isConnect = data.readInt() != 0;
                    boolean _isAuto = data.readInt() != 0;
                    // Here the marker comes after the three booleans, matching the order in which
                    // the Proxy writes onIsAutoStatus.
                    ConnectInfo _connectInfo = data.readInt() != 0 ? ConnectInfo.CREATOR.createFromParcel(data) : null;
                    onIsAutoStatus(_isShow, _isConnect, _isAuto, _connectInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_receiverSendInfo_13: {
                    data.enforceInterface(DESCRIPTOR);
                    String _info = data.readString();
                    receiverSendInfo(_info);
                    reply.writeNoException();
                    return true;
                }
                // request, requestWithOpenId and requestWithExtra share the prefix hostname,
                // hostId, userName. Each longer variant appends fields, and each has its own code,
                // so the Stub knows how many fields to read.
                case TRANSACTION_request_14: {
                    data.enforceInterface(DESCRIPTOR);
                    String _hostname = data.readString();
                    String _hostId = data.readString();
                    String _userName = data.readString();
                    request(_hostname, _hostId, _userName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestWithOpenId_15: {
                    data.enforceInterface(DESCRIPTOR);
                    String _hostname = data.readString();
                    String _hostId = data.readString();
                    String _userName = data.readString();
                    int _openidVerify = data.readInt();
                    requestWithOpenId(_hostname, _hostId, _userName, _openidVerify);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestWithExtra_16: {
                    data.enforceInterface(DESCRIPTOR);
                    String _hostname = data.readString();
                    String _hostId = data.readString();
                    String _userName = data.readString();
                    int _openidVerify = data.readInt();
                    // extra is read last, after openidVerify, exactly where the Proxy writes it.
                    String _extra = data.readString();
                    requestWithExtra(_hostname, _hostId, _userName, _openidVerify, _extra);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's
                    // reserved codes it knows and returns false for the rest, so the transaction
                    // counts as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The sending side, used when the observer lives in another process. It holds only the
         * remote binder and keeps no state between calls.
         */
        private static class Proxy implements ShareLinkObserver {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this, so passing a Proxy on to yet another
                // process forwards the original object rather than a wrapper.
                return remote;
            }

            @Override
            public void onConnectFailed(int reason) throws RemoteException {
                // Both Parcels come from the shared pool and are returned in finally, even when
                // transact or readException throws.
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    // The token must be written first, because Stub.onTransact checks it before
                    // reading any argument.
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeInt(reason);
                    // Flags 0 makes the call synchronous: it blocks until the remote onTransact
                    // has returned and filled the reply.
                    remote.transact(TRANSACTION_onConnectFailed_0, _p, _r, 0);
                    // readException rethrows on this side any exception the remote side recorded
                    // in the reply header, and otherwise returns so the method can finish.
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onConnectStateChanged() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onConnectStateChanged_1, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onConnected(String remoteAddress, boolean isOwner, boolean cause, int networkType) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // Fields go in the order the Stub reads them: address, isOwner, cause, then
                    // networkType.
                    _p.writeString(remoteAddress);
                    _p.writeInt(isOwner ? 1 : 0);
                    _p.writeInt(cause ? 1 : 0);
                    _p.writeInt(networkType);
                    remote.transact(TRANSACTION_onConnected_2, _p, _r, 0);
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
                    remote.transact(TRANSACTION_onDisconnected_3, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onOpenResult(boolean isSuccess) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0; the Stub treats any nonzero value as true.
                    _p.writeInt(isSuccess ? 1 : 0);
                    remote.transact(TRANSACTION_onOpenResult_4, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onScanResult(boolean isSuccess) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeInt(isSuccess ? 1 : 0);
                    remote.transact(TRANSACTION_onScanResult_5, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onShareStateChanged() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onShareStateChanged_6, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onWifiEnabled() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onWifiEnabled_7, _p, _r, 0);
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
                    remote.transact(TRANSACTION_onOpenWifi_8, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public String onExOne(String key, String value) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(key);
                    _p.writeString(value);
                    remote.transact(TRANSACTION_onExOne_9, _p, _r, 0);
                    _r.readException();
                    // The result is read only after readException succeeds. If the remote side
                    // reported an exception, this method throws and returns no value.
                    return _r.readString();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public String onExTwo(String key, byte[] data) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(key);
                    // writeByteArray writes a length and then the bytes. A null array is written
                    // as length -1, which the Stub turns back into null.
                    _p.writeByteArray(data);
                    remote.transact(TRANSACTION_onExTwo_10, _p, _r, 0);
                    _r.readException();
                    return _r.readString();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onDeviceDiscover(boolean found, ConnectInfo connectInfo) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeInt(found ? 1 : 0);
                    // Writes the presence marker 1 and then ConnectInfo's own fields, or just 0
                    // for null, so the Stub can tell the two cases apart.
                    if (connectInfo != null) {
                        _p.writeInt(1);
                        connectInfo.writeToParcel(_p, 0);
                    } else {
                        _p.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onDeviceDiscover_11, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onIsAutoStatus(boolean isShow, boolean isConnect, boolean isAuto, ConnectInfo connectInfo) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeInt(isShow ? 1 : 0);
                    _p.writeInt(isConnect ? 1 : 0);
                    _p.writeInt(isAuto ? 1 : 0);
                    if (connectInfo != null) {
                        _p.writeInt(1);
                        // The object serializes itself with flags 0; the layout of its fields
                        // belongs to ConnectInfo and must match what its CREATOR reads.
                        connectInfo.writeToParcel(_p, 0);
                    } else {
                        _p.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onIsAutoStatus_12, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void receiverSendInfo(String info) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // info may be null and arrives at the implementation as null.
                    _p.writeString(info);
                    remote.transact(TRANSACTION_receiverSendInfo_13, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void request(String hostname, String hostId, String userName) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(hostname);
                    _p.writeString(hostId);
                    _p.writeString(userName);
                    remote.transact(TRANSACTION_request_14, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void requestWithOpenId(String hostname, String hostId, String userName, int openidVerify) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(hostname);
                    _p.writeString(hostId);
                    _p.writeString(userName);
                    // openidVerify follows the three strings as an int, matching the fourth read
                    // in the Stub's case for this code.
                    _p.writeInt(openidVerify);
                    remote.transact(TRANSACTION_requestWithOpenId_15, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void requestWithExtra(String hostname, String hostId, String userName, int openidVerify, String extra) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(hostname);
                    _p.writeString(hostId);
                    _p.writeString(userName);
                    _p.writeInt(openidVerify);
                    // extra is the last field written and the last the Stub reads for
                    // requestWithExtra. Adding a field means appending it on both sides.
                    _p.writeString(extra);
                    remote.transact(TRANSACTION_requestWithExtra_16, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }
        }
    }
}
