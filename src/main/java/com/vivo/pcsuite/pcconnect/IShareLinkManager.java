/*
 * Defines the Binder contract of the PC link together with both of its ends: Stub, which a service
 * extends to receive calls, and Stub.Proxy, which a client gets from Stub.asInterface to send
 * them. Each call travels as a transaction whose code is FIRST_CALL_TRANSACTION plus the method's
 * position. Its data parcel starts with the token DESCRIPTOR, followed by the arguments in
 * declaration order. Stub.onTransact checks the token, reads the arguments in that same order,
 * calls the method, then writes a no-exception marker and any result, which Proxy reads back in
 * turn.
 */
package com.vivo.pcsuite.pcconnect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.Map;

/**
 * Binder of the PC link (ShareLinkService): open/close, advertising and scanning over BLE, connecting to a PC and observing the link.
 */
public interface IShareLinkManager extends IInterface {
    /**
     * Sent as transaction 0 with one string; from a remote caller it returns only after the
     * service has run it, because Proxy sends with flags 0 rather than one-way.
     */
    void connectSuccess(String shortDeviceId) throws RemoteException;

    /**
     * Takes two strings and returns a string; both cross the binder as they are, null included.
     */
    String onExOne(String methodName, String jsonParam) throws RemoteException;

    /**
     * Same shape as onExOne but with a byte array, which a Proxy sends so that a null array
     * arrives as null.
     */
    String onExTwo(String methodName, byte[] bytes) throws RemoteException;

    /**
     * Sends two strings, device id first and user id second, and the stub reads them back in that
     * order.
     */
    void open(String shortDeviceId, String shortUserId) throws RemoteException;

    /**
     * The flag crosses as an int, 1 for true and 0 for false.
     */
    void startAdvertising(boolean isSplash) throws RemoteException;

    void stopAdvertising() throws RemoteException;

    /**
     * The answer comes back as an int that Proxy turns into a boolean with != 0.
     */
    boolean isDeviceInMatch(String dd) throws RemoteException;

    void close() throws RemoteException;

    void connect(String shortDeviceId) throws RemoteException;

    /**
     * Four arguments go in the order int, string, string, int; changing that order on one end only
     * would shift every value read on the other.
     */
    void connectbyrfcomm(int flag, String shortDeviceId, String pairCode, int version) throws RemoteException;

    void sendInfo(String message) throws RemoteException;

    /**
     * The code crosses unchanged as a single int.
     */
    void appResponse(int code) throws RemoteException;

    void cancelConnect() throws RemoteException;

    void disconnect() throws RemoteException;

    void disconnectBle() throws RemoteException;

    /**
     * This and the next three queries each return a boolean encoded as 1 or 0 after the
     * no-exception marker.
     */
    boolean isConnected() throws RemoteException;

    boolean isConnecting() throws RemoteException;

    boolean isShareOpened() throws RemoteException;

    boolean isScanning() throws RemoteException;

    /**
     * The observer crosses as its binder, so the service can call back into the caller's process;
     * a null observer is sent as a null binder.
     */
    void registerLinkObserver(ShareLinkObserver observer) throws RemoteException;

    void unregisterLinkObserver(ShareLinkObserver observer) throws RemoteException;

    void startScan() throws RemoteException;

    void stopScan() throws RemoteException;

    /**
     * Returns a raw Map that crosses with Parcel.writeMap and readHashMap, so keys and values must
     * be types a Parcel can write, and a null map arrives as null.
     */
    Map getDevicesSignal(int rfComm, int flag) throws RemoteException;

    /**
     * Sends a device id string followed by a flag encoded as 1 or 0.
     */
    void sendIsAuto(String shortDeviceId, boolean isAuto) throws RemoteException;

    /**
     * Receiving end of the contract: a service subclasses this and implements every method, and
     * onTransact turns each incoming transaction into one of those calls.
     */
    abstract class Stub extends Binder implements IShareLinkManager {
        /**
         * Interface token written first into every request and checked by onTransact; both
         * processes must use the same string or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.vivo.pcsuite.pcconnect.IShareLinkManager";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order, so sendIsAuto is
         * FIRST_CALL_TRANSACTION + 24; inserting a method in the middle shifts every later code
         * and breaks a peer built with the old numbering.
         */
        static final int TRANSACTION_connectSuccess_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onExOne_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onExTwo_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_open_3 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_startAdvertising_4 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_stopAdvertising_5 = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isDeviceInMatch_6 = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_close_7 = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_connect_8 = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_connectbyrfcomm_9 = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_sendInfo_10 = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_appResponse_11 = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_cancelConnect_12 = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_disconnect_13 = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_disconnectBle_14 = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_isConnected_15 = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_isConnecting_16 = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_isShareOpened_17 = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_isScanning_18 = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_registerLinkObserver_19 = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_unregisterLinkObserver_20 = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_startScan_21 = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_stopScan_22 = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getDevicesSignal_23 = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_sendIsAuto_24 = IBinder.FIRST_CALL_TRANSACTION + 24;

        /**
         * attachInterface makes queryLocalInterface on this binder return the object itself for
         * DESCRIPTOR, which asInterface relies on to skip marshalling in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder was attached in this
         * process, and otherwise a Proxy that marshals every call.
         */
        public static IShareLinkManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface only finds an object attached under DESCRIPTOR in this process;
            // for a remote binder it yields null and the Proxy path is taken.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IShareLinkManager) {
                return (IShareLinkManager) iin;
            }
            // A new Proxy is made on each call, so two calls with the same binder give two
            // distinct wrapper objects around it.
            return new Proxy(obj);
        }

        /**
         * The stub is its own binder; this is what the service hands out when it is bound.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches an incoming transaction by code; each case checks the token, reads the
         * arguments in the order Proxy wrote them, calls the method and writes the reply.
         * Returning true marks the code as handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks which interface this binder serves; it is answered with
            // the descriptor and needs no token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_connectSuccess_0: {
                    // enforceInterface throws SecurityException when the request does not begin
                    // with DESCRIPTOR, so a parcel meant for another interface never reaches
                    // connectSuccess.
                    data.enforceInterface(DESCRIPTOR);
                    String _shortDeviceId = data.readString();
                    connectSuccess(_shortDeviceId);
                    // The no-exception marker goes before any result; if connectSuccess throws,
                    // this line is skipped and the binder framework reports the exception to the
                    // caller instead.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onExOne_1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _methodName = data.readString();
                    String _jsonParam = data.readString();
                    // The result is written only after the marker, and Proxy reads it only once
                    // readException has passed.
                    String _result = onExOne(_methodName, _jsonParam);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_onExTwo_2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _methodName = data.readString();
                    // createByteArray returns null when the writer sent a null array, so onExTwo
                    // must accept null.
                    byte[] _bytes = data.createByteArray();
                    String _result = onExTwo(_methodName, _bytes);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_open_3: {
                    data.enforceInterface(DESCRIPTOR);
                    String _shortDeviceId = data.readString();
                    String _shortUserId = data.readString();
                    open(_shortDeviceId, _shortUserId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startAdvertising_4: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int counts as true; Proxy writes 1 or 0.
                    boolean _isSplash = data.readInt() != 0;
                    startAdvertising(_isSplash);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopAdvertising_5: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token; the reply still carries the marker, so the
                    // caller waits until advertising is stopped.
                    stopAdvertising();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isDeviceInMatch_6: {
                    data.enforceInterface(DESCRIPTOR);
                    String _dd = data.readString();
                    // The string is passed to isDeviceInMatch exactly as received, null included.
                    boolean _result = isDeviceInMatch(_dd);
                    reply.writeNoException();
                    // The boolean goes back as 1 or 0 and is decoded by Proxy with != 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_close_7: {
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connect_8: {
                    data.enforceInterface(DESCRIPTOR);
                    String _shortDeviceId = data.readString();
                    // The id is read just as Proxy.connect wrote it; the stub checks nothing
                    // beyond the token.
                    connect(_shortDeviceId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connectbyrfcomm_9: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order Proxy.connectbyrfcomm writes them: flag, device id, pair
                    // code, version.
                    int _flag = data.readInt();
                    String _shortDeviceId = data.readString();
                    String _pairCode = data.readString();
                    int _version = data.readInt();
                    connectbyrfcomm(_flag, _shortDeviceId, _pairCode, _version);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendInfo_10: {
                    data.enforceInterface(DESCRIPTOR);
                    String _message = data.readString();
                    sendInfo(_message);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_appResponse_11: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int is passed to appResponse as it was written, without range checks.
                    int _code = data.readInt();
                    appResponse(_code);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelConnect_12: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelConnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnect_13: {
                    data.enforceInterface(DESCRIPTOR);
                    disconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnectBle_14: {
                    data.enforceInterface(DESCRIPTOR);
                    disconnectBle();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isConnected_15: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same encoding as the other queries: the method runs, then its boolean is
                    // written as 1 or 0 after the marker.
                    boolean _result = isConnected();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isConnecting_16: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isConnecting();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isShareOpened_17: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isShareOpened();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isScanning_18: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isScanning();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerLinkObserver_19: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the binder the caller wrote, and
                    // ShareLinkObserver.Stub.asInterface turns it into the observer type.
                    ShareLinkObserver _observer = ShareLinkObserver.Stub.asInterface(data.readStrongBinder());
                    registerLinkObserver(_observer);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterLinkObserver_20: {
                    data.enforceInterface(DESCRIPTOR);
                    // Decoded through the same path as the register case above.
                    ShareLinkObserver _observer = ShareLinkObserver.Stub.asInterface(data.readStrongBinder());
                    unregisterLinkObserver(_observer);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startScan_21: {
                    data.enforceInterface(DESCRIPTOR);
                    startScan();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopScan_22: {
                    data.enforceInterface(DESCRIPTOR);
                    stopScan();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDevicesSignal_23: {
                    data.enforceInterface(DESCRIPTOR);
                    int _rfComm = data.readInt();
                    int _flag = data.readInt();
                    // writeMap writes each entry with writeValue, which throws for a key or value
                    // of a type the Parcel cannot write.
                    Map _result = getDevicesSignal(_rfComm, _flag);
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_sendIsAuto_24: {
                    data.enforceInterface(DESCRIPTOR);
                    String _shortDeviceId = data.readString();
                    // Any nonzero int counts as true, matching the 1 or 0 Proxy writes.
                    boolean _isAuto = data.readInt() != 0;
                    sendIsAuto(_shortDeviceId, _isAuto);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client end: each method obtains a request and a reply parcel, writes the token and
         * arguments, sends the transaction synchronously, reads back the exception marker and any
         * result, then recycles both parcels in finally.
         */
        private static class Proxy implements IShareLinkManager {
            /**
             * The binder every call is sent through; asBinder hands it out unchanged.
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
            public void connectSuccess(String shortDeviceId) throws RemoteException {
                // Parcels come from a shared pool and are recycled exactly once; the finally below
                // does it even when transact or readException throws.
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(shortDeviceId);
                    // Flags 0 make the call synchronous: this thread waits until the service has
                    // run connectSuccess and replied.
                    remote.transact(TRANSACTION_connectSuccess_0, _p, _r, 0);
                    // readException rethrows an exception the service reported and otherwise moves
                    // past the no-exception marker, so any result can be read next.
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public String onExOne(String methodName, String jsonParam) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(methodName);
                    _p.writeString(jsonParam);
                    remote.transact(TRANSACTION_onExOne_1, _p, _r, 0);
                    _r.readException();
                    // Reads the string the stub wrote after its marker; this is null when the
                    // service returned null.
                    return _r.readString();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public String onExTwo(String methodName, byte[] bytes) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(methodName);
                    // writeByteArray sends the length followed by the bytes; a null array is sent
                    // as length -1, which createByteArray turns back into null.
                    _p.writeByteArray(bytes);
                    remote.transact(TRANSACTION_onExTwo_2, _p, _r, 0);
                    _r.readException();
                    return _r.readString();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void open(String shortDeviceId, String shortUserId) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(shortDeviceId);
                    _p.writeString(shortUserId);
                    // Sends the two strings in the order the stub reads them: device id, then user
                    // id.
                    remote.transact(TRANSACTION_open_3, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void startAdvertising(boolean isSplash) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as 1 or 0.
                    _p.writeInt(isSplash ? 1 : 0);
                    remote.transact(TRANSACTION_startAdvertising_4, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void stopAdvertising() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the empty reply is still read so a failure on the
                    // service side reaches this caller.
                    remote.transact(TRANSACTION_stopAdvertising_5, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public boolean isDeviceInMatch(String dd) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(dd);
                    remote.transact(TRANSACTION_isDeviceInMatch_6, _p, _r, 0);
                    _r.readException();
                    // Any nonzero reply int means true.
                    return _r.readInt() != 0;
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
                    remote.transact(TRANSACTION_close_7, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void connect(String shortDeviceId) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(shortDeviceId);
                    remote.transact(TRANSACTION_connect_8, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void connectbyrfcomm(int flag, String shortDeviceId, String pairCode, int version) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeInt(flag);
                    _p.writeString(shortDeviceId);
                    _p.writeString(pairCode);
                    _p.writeInt(version);
                    remote.transact(TRANSACTION_connectbyrfcomm_9, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void sendInfo(String message) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(message);
                    // Sends the message string as given, null included, and blocks until the
                    // service replies.
                    remote.transact(TRANSACTION_sendInfo_10, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void appResponse(int code) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeInt(code);
                    // Sends the code as a plain int.
                    remote.transact(TRANSACTION_appResponse_11, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void cancelConnect() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // Like the other calls without arguments, this still waits for the reply and
                    // rethrows any exception reported in it.
                    remote.transact(TRANSACTION_cancelConnect_12, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void disconnect() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_disconnect_13, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void disconnectBle() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_disconnectBle_14, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isConnected_15, _p, _r, 0);
                    _r.readException();
                    // Decodes the 1 or 0 the stub wrote after its marker.
                    return _r.readInt() != 0;
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public boolean isConnecting() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isConnecting_16, _p, _r, 0);
                    _r.readException();
                    return _r.readInt() != 0;
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public boolean isShareOpened() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isShareOpened_17, _p, _r, 0);
                    _r.readException();
                    return _r.readInt() != 0;
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public boolean isScanning() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isScanning_18, _p, _r, 0);
                    _r.readException();
                    return _r.readInt() != 0;
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void registerLinkObserver(ShareLinkObserver observer) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // A null observer is sent as a null binder rather than failing here.
                    _p.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    remote.transact(TRANSACTION_registerLinkObserver_19, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void unregisterLinkObserver(ShareLinkObserver observer) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // The same observer binder sent at registration is sent again here, so the
                    // service can tell which observer to remove.
                    _p.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterLinkObserver_20, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void startScan() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_startScan_21, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void stopScan() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stopScan_22, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public Map getDevicesSignal(int rfComm, int flag) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // The two ints go in the order rfComm, flag, matching the stub's reads.
                    _p.writeInt(rfComm);
                    _p.writeInt(flag);
                    remote.transact(TRANSACTION_getDevicesSignal_23, _p, _r, 0);
                    _r.readException();
                    // readHashMap resolves Parcelable or Serializable values with the class loader
                    // of this class; a map written as null comes back as null.
                    return _r.readHashMap(getClass().getClassLoader());
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void sendIsAuto(String shortDeviceId, boolean isAuto) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(shortDeviceId);
                    // isAuto follows the id as 1 or 0.
                    _p.writeInt(isAuto ? 1 : 0);
                    remote.transact(TRANSACTION_sendIsAuto_24, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }
        }
    }
}
