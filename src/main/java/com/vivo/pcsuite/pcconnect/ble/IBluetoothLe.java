/*
 * Declares the Binder contract of the BLE service: starting and stopping advertising and scanning,
 * opening and closing a link, connecting by address, relaying the PC handshake request and
 * response, and registering observers. Stub.asInterface gives the caller either the in-process
 * service object or a Proxy around its binder. Every Proxy method writes the interface token and
 * then its arguments in a fixed order, and makes a blocking transact with a per-method code. It
 * then reads the exception header and, for connect, getVersionById, getBandById, nfcConnect,
 * isDeviceInMatch and getDevicesSignal, a result. Stub.onTransact mirrors each write with a read
 * in the same order before calling the service, so both sides must change together.
 */
package com.vivo.pcsuite.pcconnect.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.Map;

/**
 * Binder of BluetoothLeService (its Stub is BleServiceStub): BLE advertising, scanning, the GATT/RFCOMM handshake with a PC.
 */
public interface IBluetoothLe extends IInterface {
    /**
     * The boolean result crosses the process boundary as an int 1 or 0 placed after the
     * no-exception header. source is passed through unchanged, and address and hosId may be null.
     */
    boolean connect(int source, String address, String hosId) throws RemoteException;

    /**
     * getVersionById and getBandById return the service's int as it stands; neither side checks or
     * maps the value.
     */
    int getVersionById(String address) throws RemoteException;

    int getBandById(String address) throws RemoteException;

    /**
     * connect_from is an ordinary String argument written after address; the result is encoded
     * like connect's.
     */
    boolean nfcConnect(String address, String connect_from) throws RemoteException;

    void notifyRfCommApConnected() throws RemoteException;

    void notityRfCommApConnectFailed() throws RemoteException;

    void cancelConnect() throws RemoteException;

    void onClientBind() throws RemoteException;

    void setP2pDeviceMac(String mac) throws RemoteException;

    boolean isDeviceInMatch(String address) throws RemoteException;

    /**
     * start and count are passed through without any check on either side. The result is a raw Map
     * carried with writeMap and readHashMap, so its key and value types are not checked at compile
     * time.
     */
    Map getDevicesSignal(int start, int count) throws RemoteException;

    void improveFrequency(boolean isImporve) throws RemoteException;

    void disconnectWithoutState() throws RemoteException;

    /**
     * The observer crosses as a binder, not as data, so the service can later call back into the
     * registering process through it.
     */
    void registerBluetoothLeObserver(BluetoothLeObserver observer) throws RemoteException;

    void unregisterBluetoothLeObserver(BluetoothLeObserver observer) throws RemoteException;

    /**
     * Five strings in a fixed order, any of which may be null. Since all share one type, a
     * mismatch in order between Proxy and Stub would not fail; values would land in the wrong
     * parameters.
     */
    void writeRequest(String openId, String deviceId, String hostName, String remoteWifiAddress, String mobileNetWorkAddress) throws RemoteException;

    /**
     * Two ints come first, then three strings; Stub and Proxy must keep this exact order.
     */
    void writeResponse(int mState, int code, String ssid, String psk, String hotspotAddress) throws RemoteException;

    void startScan() throws RemoteException;

    void stopScan() throws RemoteException;

    void open(String deviceId, String hostName) throws RemoteException;

    void close() throws RemoteException;

    void connectDone() throws RemoteException;

    void disconnect() throws RemoteException;

    void sendInfo(String info) throws RemoteException;

    void stopBleAdvertising() throws RemoteException;

    /**
     * startAdv travels as 1 or 0 and is the only argument of this call.
     */
    void startBleAdvertising(boolean startAdv) throws RemoteException;

    /**
     * The receiving side: the service extends this class, and the Binder framework delivers each
     * incoming call to onTransact.
     */
    abstract class Stub extends Binder implements IBluetoothLe {
        /**
         * This token is written by every Proxy call and checked by every Stub case, so both must
         * use the same string.
         */
        private static final String DESCRIPTOR = "com.vivo.pcsuite.pcconnect.ble.IBluetoothLe";

        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION, which is 1: connect is 1,
         * and startBleAdvertising is 1 + 25 = 26. Inserting a method in the middle shifts every
         * later code, so both sides must be rebuilt with the same list.
         */
        static final int TRANSACTION_connect_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getVersionById_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBandById_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_nfcConnect_3 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_notifyRfCommApConnected_4 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_notityRfCommApConnectFailed_5 = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_cancelConnect_6 = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onClientBind_7 = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setP2pDeviceMac_8 = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isDeviceInMatch_9 = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getDevicesSignal_10 = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_improveFrequency_11 = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_disconnectWithoutState_12 = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_registerBluetoothLeObserver_13 = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_unregisterBluetoothLeObserver_14 = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_writeRequest_15 = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_writeResponse_16 = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_startScan_17 = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_stopScan_18 = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_open_19 = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_close_20 = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_connectDone_21 = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_disconnect_22 = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_sendInfo_23 = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_stopBleAdvertising_24 = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_startBleAdvertising_25 = IBinder.FIRST_CALL_TRANSACTION + 25;

        /**
         * Registering this object under DESCRIPTOR lets asInterface find it directly when the
         * caller runs in the service's process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, so a caller whose connection has no binder gets no interface
         * and must check for that.
         */
        public static IBluetoothLe asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local hit is used without any Parcel, and calls then run directly on the caller's
            // thread.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBluetoothLe) {
                return (IBluetoothLe) iin;
            }
            // Any other binder is wrapped in a fresh Proxy; no Proxy is cached or reused between
            // calls.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder handed out to clients.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the descriptor query before the switch and without a token check, as Binder
            // peers expect for this reserved code.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_connect_0: {
                    // The Proxy's token is read first; a different token makes enforceInterface
                    // throw SecurityException before any argument is consumed.
                    data.enforceInterface(DESCRIPTOR);
                    int _source = data.readInt();
                    String _address = data.readString();
                    String _hosId = data.readString();
                    boolean _result = connect(_source, _address, _hosId);
                    reply.writeNoException();
                    // The no-exception header must precede the result, because the Proxy calls
                    // readException before readInt. The boolean is written as 1 or 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getVersionById_1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _address = data.readString();
                    int _result = getVersionById(_address);
                    reply.writeNoException();
                    // The int result is written raw after the header; the Proxy reads it back with
                    // readInt.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getBandById_2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _address = data.readString();
                    int _result = getBandById(_address);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_nfcConnect_3: {
                    data.enforceInterface(DESCRIPTOR);
                    String _address = data.readString();
                    String _connect_from = data.readString();
                    boolean _result = nfcConnect(_address, _connect_from);
                    reply.writeNoException();
                    // nfcConnect's result uses the same 1-or-0 encoding, and the Proxy turns it
                    // back into a boolean with != 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_notifyRfCommApConnected_4: {
                    data.enforceInterface(DESCRIPTOR);
                    notifyRfCommApConnected();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notityRfCommApConnectFailed_5: {
                    data.enforceInterface(DESCRIPTOR);
                    notityRfCommApConnectFailed();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelConnect_6: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelConnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onClientBind_7: {
                    data.enforceInterface(DESCRIPTOR);
                    onClientBind();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setP2pDeviceMac_8: {
                    data.enforceInterface(DESCRIPTOR);
                    String _mac = data.readString();
                    // mac is handed to the service as read, including null.
                    setP2pDeviceMac(_mac);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isDeviceInMatch_9: {
                    data.enforceInterface(DESCRIPTOR);
                    String _address = data.readString();
                    boolean _result = isDeviceInMatch(_address);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDevicesSignal_10: {
                    data.enforceInterface(DESCRIPTOR);
                    int _start = data.readInt();
                    int _count = data.readInt();
                    Map _result = getDevicesSignal(_start, _count);
                    reply.writeNoException();
                    // writeMap writes the entry count and then each key and value through
                    // writeValue. A null map is written as -1, so the Proxy's readHashMap returns
                    // null.
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_improveFrequency_11: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int counts as true, so only a 0 written by the Proxy means
                    // false.
                    boolean _isImporve = data.readInt() != 0;
                    improveFrequency(_isImporve);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnectWithoutState_12: {
                    data.enforceInterface(DESCRIPTOR);
                    disconnectWithoutState();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerBluetoothLeObserver_13: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder returns the binder the Proxy wrote, and
                    // BluetoothLeObserver.Stub.asInterface turns it into an observer object before
                    // the service sees it.
                    BluetoothLeObserver _observer = BluetoothLeObserver.Stub.asInterface(data.readStrongBinder());
                    registerBluetoothLeObserver(_observer);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterBluetoothLeObserver_14: {
                    data.enforceInterface(DESCRIPTOR);
                    // Unregistration decodes the observer exactly as registration does, from the
                    // binder alone.
                    BluetoothLeObserver _observer = BluetoothLeObserver.Stub.asInterface(data.readStrongBinder());
                    unregisterBluetoothLeObserver(_observer);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_writeRequest_15: {
                    data.enforceInterface(DESCRIPTOR);
                    String _openId = data.readString();
                    String _deviceId = data.readString();
                    String _hostName = data.readString();
                    String _remoteWifiAddress = data.readString();
                    String _mobileNetWorkAddress = data.readString();
                    // Arguments reach the service in the same order the Proxy wrote them: openId,
                    // deviceId, hostName, remoteWifiAddress, mobileNetWorkAddress.
                    writeRequest(_openId, _deviceId, _hostName, _remoteWifiAddress, _mobileNetWorkAddress);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_writeResponse_16: {
                    data.enforceInterface(DESCRIPTOR);
                    int _mState = data.readInt();
                    int _code = data.readInt();
                    String _ssid = data.readString();
                    String _psk = data.readString();
                    String _hotspotAddress = data.readString();
                    // The two ints are read before the three strings; reading ssid and psk the
                    // other way round would not fail, it would silently swap their values.
                    writeResponse(_mState, _code, _ssid, _psk, _hotspotAddress);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startScan_17: {
                    data.enforceInterface(DESCRIPTOR);
                    startScan();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopScan_18: {
                    data.enforceInterface(DESCRIPTOR);
                    stopScan();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_open_19: {
                    data.enforceInterface(DESCRIPTOR);
                    String _deviceId = data.readString();
                    String _hostName = data.readString();
                    // deviceId is read before hostName, the order in which the Proxy writes them.
                    open(_deviceId, _hostName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_close_20: {
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connectDone_21: {
                    data.enforceInterface(DESCRIPTOR);
                    connectDone();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnect_22: {
                    data.enforceInterface(DESCRIPTOR);
                    disconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendInfo_23: {
                    data.enforceInterface(DESCRIPTOR);
                    String _info = data.readString();
                    // info is read as a single String and may be null.
                    sendInfo(_info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopBleAdvertising_24: {
                    data.enforceInterface(DESCRIPTOR);
                    stopBleAdvertising();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startBleAdvertising_25: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _startAdv = data.readInt() != 0;
                    // startAdv is decoded with the nonzero-is-true rule and passed on unchanged.
                    startBleAdvertising(_startAdv);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside this interface go to Binder.onTransact, which handles the
                    // framework's reserved codes it knows and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The client side, used when the service runs in another process. It holds only the remote
         * binder, so each call is independent and carries all of its arguments.
         */
        private static class Proxy implements IBluetoothLe {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this, so handing a Proxy to another
                // process forwards the service's own binder.
                return remote;
            }

            @Override
            public boolean connect(int source, String address, String hosId) throws RemoteException {
                // Both Parcels are taken from the shared pool and returned in finally, whether the
                // call succeeds or throws.
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeInt(source);
                    _p.writeString(address);
                    _p.writeString(hosId);
                    // Flags 0 makes the call blocking: it returns only after the service's
                    // onTransact has finished and filled the reply.
                    remote.transact(TRANSACTION_connect_0, _p, _r, 0);
                    _r.readException();
                    // readException runs first and rethrows any exception the service recorded;
                    // only then is the 1-or-0 int turned back into a boolean.
                    return _r.readInt() != 0;
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public int getVersionById(String address) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(address);
                    remote.transact(TRANSACTION_getVersionById_1, _p, _r, 0);
                    _r.readException();
                    // The int result follows the exception header and is returned as read.
                    return _r.readInt();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public int getBandById(String address) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(address);
                    remote.transact(TRANSACTION_getBandById_2, _p, _r, 0);
                    _r.readException();
                    return _r.readInt();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public boolean nfcConnect(String address, String connect_from) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(address);
                    _p.writeString(connect_from);
                    remote.transact(TRANSACTION_nfcConnect_3, _p, _r, 0);
                    _r.readException();
                    // The reply int is decoded with != 0, matching the 1-or-0 the Stub writes.
                    return _r.readInt() != 0;
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void notifyRfCommApConnected() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_notifyRfCommApConnected_4, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void notityRfCommApConnectFailed() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_notityRfCommApConnectFailed_5, _p, _r, 0);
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
                    remote.transact(TRANSACTION_cancelConnect_6, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void onClientBind() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onClientBind_7, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void setP2pDeviceMac(String mac) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(mac);
                    remote.transact(TRANSACTION_setP2pDeviceMac_8, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public boolean isDeviceInMatch(String address) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeString(address);
                    remote.transact(TRANSACTION_isDeviceInMatch_9, _p, _r, 0);
                    _r.readException();
                    // isDeviceInMatch's result is decoded the same way after the exception check.
                    return _r.readInt() != 0;
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public Map getDevicesSignal(int start, int count) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    _p.writeInt(start);
                    _p.writeInt(count);
                    remote.transact(TRANSACTION_getDevicesSignal_10, _p, _r, 0);
                    _r.readException();
                    // readHashMap uses this Proxy's class loader to load the classes of any
                    // parcelable keys or values. It returns null when the Stub wrote a null map.
                    return _r.readHashMap(getClass().getClassLoader());
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void improveFrequency(boolean isImporve) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // The flag is sent as 1 or 0; the Stub reads any nonzero value as true.
                    _p.writeInt(isImporve ? 1 : 0);
                    remote.transact(TRANSACTION_improveFrequency_11, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void disconnectWithoutState() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_disconnectWithoutState_12, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void registerBluetoothLeObserver(BluetoothLeObserver observer) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // A null observer is written as a null binder. Otherwise observer.asBinder()
                    // is sent: for a local Stub that is the object itself, and for a proxy it is
                    // the remote binder it wraps.
                    _p.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    remote.transact(TRANSACTION_registerBluetoothLeObserver_13, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void unregisterBluetoothLeObserver(BluetoothLeObserver observer) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // Unregistration sends the binder the same way, so the service receives the
                    // same underlying binder that registration sent for one observer.
                    _p.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterBluetoothLeObserver_14, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void writeRequest(String openId, String deviceId, String hostName, String remoteWifiAddress, String mobileNetWorkAddress) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // The five strings are written in the order Stub.onTransact reads them;
                    // changing this order needs the matching change there.
                    _p.writeString(openId);
                    _p.writeString(deviceId);
                    _p.writeString(hostName);
                    _p.writeString(remoteWifiAddress);
                    _p.writeString(mobileNetWorkAddress);
                    remote.transact(TRANSACTION_writeRequest_15, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void writeResponse(int mState, int code, String ssid, String psk, String hotspotAddress) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // mState and code go first as ints, followed by ssid, psk and hotspotAddress.
                    _p.writeInt(mState);
                    _p.writeInt(code);
                    _p.writeString(ssid);
                    _p.writeString(psk);
                    _p.writeString(hotspotAddress);
                    remote.transact(TRANSACTION_writeResponse_16, _p, _r, 0);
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
                    // Only the token is sent; the reply carries no value, just the exception
                    // header checked next.
                    remote.transact(TRANSACTION_startScan_17, _p, _r, 0);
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
                    remote.transact(TRANSACTION_stopScan_18, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void open(String deviceId, String hostName) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // deviceId goes before hostName, as the Stub expects.
                    _p.writeString(deviceId);
                    _p.writeString(hostName);
                    remote.transact(TRANSACTION_open_19, _p, _r, 0);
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
                    remote.transact(TRANSACTION_close_20, _p, _r, 0);
                    // No arguments and no result; the call still blocks until the service returns
                    // and can rethrow a remote exception.
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void connectDone() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_connectDone_21, _p, _r, 0);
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
                    // Like the other no-argument calls, this blocks until the service has run and
                    // reports any exception it recorded.
                    remote.transact(TRANSACTION_disconnect_22, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void sendInfo(String info) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // info is written as one String, which may be null.
                    _p.writeString(info);
                    remote.transact(TRANSACTION_sendInfo_23, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void stopBleAdvertising() throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // This call sends only the token; its return means the service's handler has
                    // finished, not just that the call was queued.
                    remote.transact(TRANSACTION_stopBleAdvertising_24, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }

            @Override
            public void startBleAdvertising(boolean startAdv) throws RemoteException {
                Parcel _p = Parcel.obtain();
                Parcel _r = Parcel.obtain();
                try {
                    _p.writeInterfaceToken(DESCRIPTOR);
                    // startAdv is sent as 1 or 0; the Stub's case for code 26 decodes it with !=
                    // 0.
                    _p.writeInt(startAdv ? 1 : 0);
                    remote.transact(TRANSACTION_startBleAdvertising_25, _p, _r, 0);
                    _r.readException();
                } finally {
                    _r.recycle();
                    _p.recycle();
                }
            }
        }
    }
}
