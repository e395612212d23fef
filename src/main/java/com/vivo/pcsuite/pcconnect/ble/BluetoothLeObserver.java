/*
 * Carries Bluetooth LE connection events across processes to an observer: a device matched or
 * lost, an operation's success or failure by code, a connection request with host and Wi-Fi
 * details, its result, a response with state and credentials, and a free-form info string.
 * Stub.asInterface gives callers either the local object or a Proxy. The Proxy writes an interface
 * token and the arguments into a Parcel and transacts with a numeric code. Stub.onTransact checks
 * the token, reads the arguments back in the same order and calls the matching method. When the
 * remote does not handle a code, Proxy falls back to a process-wide default set once through
 * Stub.setDefaultImpl.
 */
package com.vivo.pcsuite.pcconnect.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.pcsuite.pcconnect.ConnectInfo;

/**
 * Each method reports into the observer and returns nothing. A Proxy call blocks until the
 * receiver's method has returned, because every transact uses flags 0.
 */
public interface BluetoothLeObserver extends IInterface {

    void onDeviceLost(ConnectInfo connectInfo) throws RemoteException;

    void onDeviceMatch(ConnectInfo connectInfo) throws RemoteException;

    void onFailure(int operationCode, int errorCode) throws RemoteException;

    void onSuccess(int operationCode) throws RemoteException;

    void receiverSendInfo(String info) throws RemoteException;

    /**
     * Parameter order is also the wire order. Proxy.request writes the six strings, then isAp as
     * int 1 or 0, then connectFrom, and onTransact reads them back in that sequence.
     */
    void request(String hostname, String username, String hostId, String ssid, String psk, String macAddress, boolean isAp, String connectFrom) throws RemoteException;

    void requestResult(String hostname, String hostId, String username) throws RemoteException;

    /**
     * The boolean travels as an int after the three strings, and any nonzero int is read back as
     * true.
     */
    void response(int errorCode, int stateCode, String ssid, String psk, String macAddress, boolean isAp) throws RemoteException;

    /**
     * Receiving-side base class. Each transaction code below is also used by the matching Proxy
     * method. Renumbering one without the other routes calls to the wrong method.
     */
    public static abstract class Stub extends Binder implements BluetoothLeObserver {
        /**
         * Must equal the token Proxy writes with writeInterfaceToken and the token onTransact
         * enforces. Those places repeat the same literal, so changing only one makes every call
         * fail the interface check.
         */
        private static final String DESCRIPTOR = "com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver";
        static final int TRANSACTION_onDeviceLost = 4;
        static final int TRANSACTION_onDeviceMatch = 3;
        static final int TRANSACTION_onFailure = 2;
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_receiverSendInfo = 8;
        static final int TRANSACTION_request = 5;
        static final int TRANSACTION_requestResult = 6;
        static final int TRANSACTION_response = 7;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it.
            // asInterface then returns it directly to callers in the same process instead of
            // wrapping it in a Proxy.
            attachInterface(this, "com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
        }

        /**
         * A null binder gives null. A binder whose local interface is a BluetoothLeObserver is
         * returned cast, with no parceling. Any other binder, such as one from another process,
         * gets a new Proxy on every call.
         */
        public static BluetoothLeObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
            if (iin == null || !(iin instanceof BluetoothLeObserver)) {
                return new Proxy(obj);
            }
            return (BluetoothLeObserver) iin;
        }

        public static BluetoothLeObserver getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Once a non-null implementation is stored, any further call throws IllegalStateException,
         * even a call with null. Passing null while none is stored returns false and leaves the
         * slot empty, so a later call can still set one.
         */
        public static boolean setDefaultImpl(BluetoothLeObserver impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is Binder's query for the descriptor. It is answered by
            // writing the descriptor string, without checking any token.
            if (code != INTERFACE_TRANSACTION) {
                // Starts as null, so a zero presence flag below passes null to onDeviceMatch or
                // onDeviceLost.
                ConnectInfo connectInfo = null;
                switch (code) {
                    case TRANSACTION_onSuccess:
                        // enforceInterface reads the token Proxy wrote first and throws
                        // SecurityException if it names another interface, so argument reads start
                        // only after a match.
                        data.enforceInterface("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                        onSuccess(data.readInt());
                        // Writes the success marker that Proxy's readException consumes. If
                        // onSuccess throws, this line is never reached.
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onFailure:
                        data.enforceInterface("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                        onFailure(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onDeviceMatch:
                        data.enforceInterface("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                        // This int is a presence flag. Proxy writes 1 followed by the ConnectInfo
                        // fields, or 0 alone for null, and the object is rebuilt through CREATOR
                        // only when the flag is nonzero.
                        if (data.readInt() != 0) {
                            connectInfo = ConnectInfo.CREATOR.createFromParcel(data);
                        }
                        onDeviceMatch(connectInfo);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onDeviceLost:
                        data.enforceInterface("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                        if (data.readInt() != 0) {
                            connectInfo = ConnectInfo.CREATOR.createFromParcel(data);
                        }
                        onDeviceLost(connectInfo);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_request:
                        data.enforceInterface("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                        // Java evaluates arguments left to right, so these reads consume the
                        // parcel in the order Proxy.request wrote it: six strings, the isAp int,
                        // then connectFrom.
                        request(data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readInt() != 0, data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_requestResult:
                        data.enforceInterface("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                        requestResult(data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_response:
                        data.enforceInterface("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                        // Reads errorCode, stateCode, the three strings and then the int that
                        // becomes isAp, matching the order Proxy.response writes.
                        response(data.readInt(), data.readInt(), data.readString(), data.readString(), data.readString(), data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_receiverSendInfo:
                        data.enforceInterface("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                        receiverSendInfo(data.readString());
                        reply.writeNoException();
                        return true;
                }
            } else {
                reply.writeString("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                return true;
            }
            // Codes not listed here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side implementation that turns each method call into one synchronous transact on
         * mRemote.
         */
        private static class Proxy implements BluetoothLeObserver {
            /**
             * Static, so one default is shared by every Proxy in the process. Stub.setDefaultImpl
             * writes it and Stub.getDefaultImpl reads it.
             */
            public static BluetoothLeObserver sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver";
            }

            @Override
            public void onSuccess(int operationCode) throws RemoteException {
                // Both parcels come from Android's pool and are returned in finally, also when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                    _data.writeInt(operationCode);
                    // transact returns false when the remote did not handle the code. Only then,
                    // and only if a default implementation is set, is the call replayed locally.
                    // Otherwise readException rethrows an exception the remote recorded in the
                    // reply, or returns normally after reading the success marker.
                    if (this.mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().onSuccess(operationCode);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFailure(int operationCode, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                    // The operation code goes before the error code, and onTransact reads them in
                    // that order.
                    _data.writeInt(operationCode);
                    _data.writeInt(errorCode);
                    if (this.mRemote.transact(Stub.TRANSACTION_onFailure, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().onFailure(operationCode, errorCode);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDeviceMatch(ConnectInfo cInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                    // Writes the presence flag that onTransact tests before it reads a
                    // ConnectInfo; the object then writes its own fields after the flag.
                    if (cInfo != null) {
                        _data.writeInt(1);
                        cInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_onDeviceMatch, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        // The default receives the caller's own ConnectInfo reference, because no
                        // parcel round trip takes place on this path.
                        Stub.getDefaultImpl().onDeviceMatch(cInfo);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDeviceLost(ConnectInfo cInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                    if (cInfo != null) {
                        _data.writeInt(1);
                        cInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_onDeviceLost, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().onDeviceLost(cInfo);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void request(String hostname, String username, String hostId, String ssid, String psk, String macAddress, boolean isAp, String connectFrom) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                    _data.writeString(hostname);
                    _data.writeString(username);
                    _data.writeString(hostId);
                    _data.writeString(ssid);
                    _data.writeString(psk);
                    _data.writeString(macAddress);
                    // The boolean goes over the wire as int 1 or 0, placed between macAddress and
                    // connectFrom.
                    _data.writeInt(isAp ? 1 : 0);
                    _data.writeString(connectFrom);
                    if (this.mRemote.transact(Stub.TRANSACTION_request, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().request(hostname, username, hostId, ssid, psk, macAddress, isAp, connectFrom);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestResult(String hostname, String hostId, String username) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                    _data.writeString(hostname);
                    _data.writeString(hostId);
                    // The wire order here is hostname, hostId, username, which differs from
                    // request's hostname, username, hostId. onTransact reads it in this same
                    // order.
                    _data.writeString(username);
                    if (this.mRemote.transact(Stub.TRANSACTION_requestResult, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().requestResult(hostname, hostId, username);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void response(int errorCode, int stateCode, String ssid, String psk, String macAddress, boolean isAp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                    _data.writeInt(errorCode);
                    _data.writeInt(stateCode);
                    _data.writeString(ssid);
                    _data.writeString(psk);
                    _data.writeString(macAddress);
                    // isAp is written last, after the three strings, which is where onTransact
                    // reads it.
                    _data.writeInt(isAp ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_response, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().response(errorCode, stateCode, ssid, psk, macAddress, isAp);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void receiverSendInfo(String info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver");
                    // writeString accepts null, and readString on the receiving side returns null
                    // for it.
                    _data.writeString(info);
                    if (this.mRemote.transact(Stub.TRANSACTION_receiverSendInfo, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().receiverSendInfo(info);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Every callback returns at once without effect. asBinder returns null, so this object is not
     * backed by a Binder, and it can be passed to Stub.setDefaultImpl.
     */
    class Default implements BluetoothLeObserver {
        @Override
        public void onSuccess(int operationCode) throws RemoteException {
        }

        @Override
        public void onFailure(int operationCode, int errorCode) throws RemoteException {
        }

        @Override
        public void onDeviceMatch(ConnectInfo cInfo) throws RemoteException {
        }

        @Override
        public void onDeviceLost(ConnectInfo cInfo) throws RemoteException {
        }

        @Override
        public void request(String hostname, String username, String hostId, String ssid, String psk, String macAddress, boolean isAp, String connectFrom) throws RemoteException {
        }

        @Override
        public void requestResult(String hostname, String hostId, String username) throws RemoteException {
        }

        @Override
        public void response(int errorCode, int stateCode, String ssid, String psk, String macAddress, boolean isAp) throws RemoteException {
        }

        @Override
        public void receiverSendInfo(String info) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
