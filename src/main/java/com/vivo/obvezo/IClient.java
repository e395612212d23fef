/*
 * Carries calls from a client to the connection service across processes. Stub.asInterface hands
 * back the local implementation when one lives in this process, and a Proxy otherwise. Each Proxy
 * method writes the interface token and its arguments into a Parcel and sends it under that
 * method's code; Stub.onTransact on the service side reads the fields back in the same order and
 * calls the matching method. Every call is synchronous, and its reply holds only an exception
 * status, never a value. Proxy, Stub and any peer's copy must agree on the descriptor, the codes
 * and each call's field order.
 */
package com.vivo.obvezo;

import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import com.vivo.connbase.IAdvertiseCallback;
import com.vivo.connbase.CheckAuthorizationCallback;
import com.vivo.connbase.ConnectInfoCallback;
import com.vivo.connbase.IAccountLoginCallback;
import com.vivo.connbase.IAccountsUpdateCallback;
import com.vivo.connbase.ICheckSessionCallback;

/**
 * The connect service's binder. Every call carries the client's reply Messenger first; the
 * service answers through it, and through the callback binders the calls hand over.
 */
public interface IClient extends IInterface {
    /**
     * After the Messenger, sd and then dd go as strings, and the IPayloadCallback travels as a
     * binder, so the service gets an object it can call into the client's process with.
     */
    void acceptConnection(Messenger messenger, String sd, String dd, IPayloadCallback callback) throws RemoteException;

    /**
     * Same callback type as acceptConnection, but the two strings are replaced by a single opt
     * string.
     */
    void acceptConnectionParames(Messenger messenger, String opt, IPayloadCallback callback) throws RemoteException;

    /**
     * Carries only the Messenger and the cfg string; unlike the connection calls, it passes no
     * callback binder.
     */
    void addAdvertisingConfig(Messenger messenger, String cfg) throws RemoteException;

    /**
     * Sends td, then the 64-bit payloadId, then dd, so on the wire the long sits between the two
     * strings.
     */
    void cancelTransmit(Messenger messenger, String td, long payloadId, String dd) throws RemoteException;

    /**
     * The Messenger is the only argument, so the parcel holds just the interface token plus the
     * Messenger's presence flag and body.
     */
    void checkAppAuthorization(Messenger messenger) throws RemoteException;

    /**
     * Hands over a ConnectInfoCallback binder and no other data besides the Messenger.
     */
    void checkConnectInfo(Messenger messenger, ConnectInfoCallback callback) throws RemoteException;

    /**
     * The order here is dd then sd, the reverse of acceptConnection and disconnect; both the Proxy
     * and the Stub case follow this order.
     */
    void checkSession(Messenger messenger, String dd, String sd, ICheckSessionCallback callback) throws RemoteException;

    /**
     * The widest connection call: the name, dd and opt strings in that order, then the
     * IConnectionCallback binder.
     */
    void connect(Messenger messenger, String name, String dd, String opt, IConnectionCallback callback) throws RemoteException;

    /**
     * Takes one serviceId string; the enable and get calls below use the same one-string layout,
     * each under its own code.
     */
    void disableAdvertisingConfigByServiceID(Messenger messenger, String serviceId) throws RemoteException;

    /**
     * Sends sd then dd with no callback; disconnectP2P and rejectConnection share this exact
     * layout and differ only in transaction code.
     */
    void disconnect(Messenger messenger, String sd, String dd) throws RemoteException;

    /**
     * Same two strings as disconnect, routed to its own method by a separate transaction code.
     */
    void disconnectP2P(Messenger messenger, String sd, String dd) throws RemoteException;

    /**
     * One opt string after the Messenger, the same layout as disconnectParames and
     * rejectConnectionParamError.
     */
    void disconnectP2pParames(Messenger messenger, String opt) throws RemoteException;

    /**
     * Shares its one-string layout with disconnectP2pParames; only the transaction code tells the
     * two apart.
     */
    void disconnectParames(Messenger messenger, String opt) throws RemoteException;

    /**
     * Same layout as disableAdvertisingConfigByServiceID: the Messenger and one serviceId.
     */
    void enableAdvertisingConfigByServiceID(Messenger messenger, String serviceId) throws RemoteException;

    void getAdvertisingConfigByServiceID(Messenger messenger, String serviceId) throws RemoteException;

    /**
     * Returns void, so the id is not in the binder reply; that reply holds only the exception
     * status.
     */
    void getDeviceId(Messenger messenger) throws RemoteException;

    /**
     * Like getDeviceId, a Messenger-only call whose reply carries no result value.
     */
    void isAccountLogin(Messenger messenger) throws RemoteException;

    /**
     * The boolean crosses as an int: 1 for true, 0 for false.
     */
    void notifyUseBleConnect(Messenger messenger, boolean isUse) throws RemoteException;

    /**
     * Passes a CheckAuthorizationCallback binder; compare checkAppAuthorization, which passes only
     * the Messenger.
     */
    void openAuthorization(Messenger messenger, CheckAuthorizationCallback callback) throws RemoteException;

    /**
     * Same sd, dd pair as disconnect, under its own code.
     */
    void rejectConnection(Messenger messenger, String sd, String dd) throws RemoteException;

    void rejectConnectionParamError(Messenger messenger, String opt) throws RemoteException;

    /**
     * One serviceId string, the same layout as stopAdvertising, stopScan and
     * stopOriginalAdvertising.
     */
    void removeAdvertisingConfig(Messenger messenger, String serviceId) throws RemoteException;

    /**
     * The richest call: the dd, sd and json strings, the dataAmount int, then an array of file
     * descriptors. A null array crosses as null.
     */
    void sendPayload(Messenger messenger, String dd, String sd, String json, int dataAmount, ParcelFileDescriptor[] descriptors) throws RemoteException;

    /**
     * The Messenger plus an IAccountsUpdateCallback binder, nothing else.
     */
    void setAccountsUpdateCallback(Messenger messenger, IAccountsUpdateCallback callback) throws RemoteException;

    /**
     * serviceId, then the IConnectionCallback binder; setConnectionCallbackParames has the same
     * shape with opt in place of serviceId.
     */
    void setConnectionCallback(Messenger messenger, String serviceId, IConnectionCallback callback) throws RemoteException;

    void setConnectionCallbackParames(Messenger messenger, String opt, IConnectionCallback callback) throws RemoteException;

    /**
     * serviceId, then an IAccountLoginCallback binder.
     */
    void showAccountLoginPrompt(Messenger messenger, String serviceId, IAccountLoginCallback callback) throws RemoteException;

    /**
     * The name, serviceId and opt strings, then the IConnectionCallback binder: the same shape as
     * connect, with serviceId where connect has dd.
     */
    void startAdvertising(Messenger messenger, String name, String serviceId, String opt, IConnectionCallback callback) throws RemoteException;

    /**
     * Takes Bluetooth LE AdvertiseSettings and two AdvertiseData objects, each of which may be
     * null, plus an IAdvertiseCallback binder.
     */
    void startOriginalAdvertising(Messenger messenger, String serviceId, AdvertiseSettings settings, AdvertiseData advertiseData, AdvertiseData scanResponse, IAdvertiseCallback callback) throws RemoteException;

    /**
     * serviceId and opt, then an IScanCallback binder.
     */
    void startScan(Messenger messenger, String serviceId, String opt, IScanCallback callback) throws RemoteException;

    void stopAdvertising(Messenger messenger, String serviceId) throws RemoteException;

    void stopOriginalAdvertising(Messenger messenger, String serviceId) throws RemoteException;

    /**
     * Like stopAdvertising and stopOriginalAdvertising, only the Messenger and a serviceId.
     */
    void stopScan(Messenger messenger, String serviceId) throws RemoteException;

    /**
     * The serviceId and deviceId strings, then the dataAmount int.
     */
    void switchTransferLayer(Messenger messenger, String serviceId, String deviceId, int dataAmount) throws RemoteException;

    /**
     * Local-side stub. Proxy and Stub share one descriptor and one transaction code a method,
     * numbered in the order the methods are declared.
     */
    abstract class Stub extends Binder implements IClient {
        /**
         * Interface token written at the front of every call and returned for
         * INTERFACE_TRANSACTION; a peer using a different string has its calls rejected by
         * enforceInterface.
         */
        private static final String DESCRIPTOR = "com.vivo.obvezo.IClient";
        /**
         * Codes are offsets from IBinder.FIRST_CALL_TRANSACTION, and a code alone picks the case
         * in onTransact. Example: TRANSACTION_connect is + 7 here; if a peer's copy had connect at
         * + 8, a connect sent from it would arrive here as disableAdvertisingConfigByServiceID and
         * be read with that call's layout.
         */
        static final int TRANSACTION_acceptConnection = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_acceptConnectionParames = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_addAdvertisingConfig = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cancelTransmit = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_checkAppAuthorization = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_checkConnectInfo = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_checkSession = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_disableAdvertisingConfigByServiceID = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_disconnectP2P = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_disconnectP2pParames = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_disconnectParames = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_enableAdvertisingConfigByServiceID = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getAdvertisingConfigByServiceID = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getDeviceId = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_isAccountLogin = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_notifyUseBleConnect = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_openAuthorization = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_rejectConnection = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_rejectConnectionParamError = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_removeAdvertisingConfig = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_sendPayload = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_setAccountsUpdateCallback = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_setConnectionCallback = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_setConnectionCallbackParames = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_showAccountLoginPrompt = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_startAdvertising = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_startOriginalAdvertising = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_startScan = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_stopAdvertising = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_stopOriginalAdvertising = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_stopScan = IBinder.FIRST_CALL_TRANSACTION + 32;
        /**
         * The last of 34 codes, + 0 through + 33; a new method needs the next free offset on both
         * sides.
         */
        static final int TRANSACTION_switchTransferLayer = IBinder.FIRST_CALL_TRANSACTION + 33;

        public Stub() {
            // attachInterface records this object under DESCRIPTOR, which is what lets
            // queryLocalInterface in asInterface find it when the caller and the service share a
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process returns its own object; any other binder gets a Proxy.
         */
        public static IClient asInterface(IBinder binder) {
            // A null binder yields null, not a Proxy, so callers must check the result before
            // calling through it.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test also turns away a local object registered under this descriptor
            // that does not implement IClient; such a binder falls through to a Proxy.
            if (local instanceof IClient) {
                return (IClient) local;
            }
            // Nothing is cached: each call to asInterface with a remote binder builds a new Proxy,
            // so two calls give two distinct Proxy objects over the same binder.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder, so handing asBinder() to another process passes this
            // object, which the far side then wraps through asInterface.
            return this;
        }

        /**
         * Each case checks the token, reads the fields in the order its Proxy wrote them, calls
         * the method, then writes an exception-free reply; returning true tells the binder layer
         * the code was handled. Calls made in the same process through the object from asInterface
         * skip this method entirely.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Handled before any enforceInterface check, so this query needs no interface
                // token in its data.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_acceptConnection: {
                    // enforceInterface reads the token the Proxy wrote with writeInterfaceToken
                    // and throws SecurityException if it is not DESCRIPTOR, so the method below
                    // never runs on a mismatched parcel.
                    data.enforceInterface(DESCRIPTOR);
                    // The int is the presence flag the Proxy wrote: 0 means a null Messenger with
                    // nothing after it, and any other value means a parceled Messenger comes next.
                    // It is read before the strings, mirroring the write order exactly.
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String sd = data.readString();
                    String dd = data.readString();
                    // readStrongBinder returns the callback binder the client wrote, and the
                    // callback Stub's asInterface wraps it so the service can call into the
                    // client's process.
                    IPayloadCallback callback = IPayloadCallback.Stub.asInterface(data.readStrongBinder());
                    acceptConnection(messenger, sd, dd, callback);
                    // Writes the no-exception header that the Proxy's readException consumes; the
                    // method returns void, so nothing else goes into the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_acceptConnectionParames: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String opt = data.readString();
                    IPayloadCallback callback = IPayloadCallback.Stub.asInterface(data.readStrongBinder());
                    acceptConnectionParames(messenger, opt, callback);
                    reply.writeNoException();
                    return true;
                }
                // One-string cases like this read the Messenger and a single string; the string
                // may be null, since readString returns null for a null the Proxy wrote.
                case TRANSACTION_addAdvertisingConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String cfg = data.readString();
                    addAdvertisingConfig(messenger, cfg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelTransmit: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String td = data.readString();
                    // readLong pairs with the Proxy's writeLong. Reading the id as an int would
                    // shift every later field, so dd would come out garbled.
                    long payloadId = data.readLong();
                    String dd = data.readString();
                    cancelTransmit(messenger, td, payloadId, dd);
                    reply.writeNoException();
                    return true;
                }
                // Messenger-only case: after the token check there is just the presence flag and,
                // if it is set, the Messenger itself.
                case TRANSACTION_checkAppAuthorization: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    checkAppAuthorization(messenger);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkConnectInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    // This callback's stub class is named ConnectInfoCallbackStub, not Stub; the
                    // same pattern holds for CheckAuthorizationCallback and IAdvertiseCallback
                    // below.
                    ConnectInfoCallback callback = ConnectInfoCallback.ConnectInfoCallbackStub.asInterface(data.readStrongBinder());
                    checkConnectInfo(messenger, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkSession: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    // dd is read before sd here, matching checkSession's Proxy, which writes dd
                    // first.
                    String dd = data.readString();
                    String sd = data.readString();
                    ICheckSessionCallback callback = ICheckSessionCallback.Stub.asInterface(data.readStrongBinder());
                    checkSession(messenger, dd, sd, callback);
                    reply.writeNoException();
                    return true;
                }
                // Four fields after the Messenger: name, dd, opt, then the callback binder, read
                // in exactly the order connect's Proxy writes them.
                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String name = data.readString();
                    String dd = data.readString();
                    String opt = data.readString();
                    IConnectionCallback callback = IConnectionCallback.Stub.asInterface(data.readStrongBinder());
                    connect(messenger, name, dd, opt, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disableAdvertisingConfigByServiceID: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String serviceId = data.readString();
                    disableAdvertisingConfigByServiceID(messenger, serviceId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String sd = data.readString();
                    String dd = data.readString();
                    disconnect(messenger, sd, dd);
                    reply.writeNoException();
                    return true;
                }
                // Same read sequence as disconnect; the code alone routes it to disconnectP2P.
                case TRANSACTION_disconnectP2P: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String sd = data.readString();
                    String dd = data.readString();
                    disconnectP2P(messenger, sd, dd);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnectP2pParames: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String opt = data.readString();
                    disconnectP2pParames(messenger, opt);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnectParames: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String opt = data.readString();
                    disconnectParames(messenger, opt);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enableAdvertisingConfigByServiceID: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String serviceId = data.readString();
                    enableAdvertisingConfigByServiceID(messenger, serviceId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAdvertisingConfigByServiceID: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String serviceId = data.readString();
                    getAdvertisingConfigByServiceID(messenger, serviceId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDeviceId: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    getDeviceId(messenger);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAccountLogin: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    isAccountLogin(messenger);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyUseBleConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    // Any nonzero int reads as true, though the Proxy writes only 1 or 0.
                    boolean isUse = data.readInt() != 0;
                    notifyUseBleConnect(messenger, isUse);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openAuthorization: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    CheckAuthorizationCallback callback = CheckAuthorizationCallback.CheckAuthorizationCallbackStub.asInterface(data.readStrongBinder());
                    openAuthorization(messenger, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_rejectConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String sd = data.readString();
                    String dd = data.readString();
                    rejectConnection(messenger, sd, dd);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_rejectConnectionParamError: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String opt = data.readString();
                    rejectConnectionParamError(messenger, opt);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeAdvertisingConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String serviceId = data.readString();
                    removeAdvertisingConfig(messenger, serviceId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendPayload: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String dd = data.readString();
                    String sd = data.readString();
                    String json = data.readString();
                    int dataAmount = data.readInt();
                    // createTypedArray reads the count and then each descriptor, returning null
                    // when the Proxy wrote a null array; the descriptors arrive as file
                    // descriptors open in this process.
                    ParcelFileDescriptor[] descriptors = data.createTypedArray(ParcelFileDescriptor.CREATOR);
                    sendPayload(messenger, dd, sd, json, dataAmount, descriptors);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAccountsUpdateCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    IAccountsUpdateCallback callback = IAccountsUpdateCallback.Stub.asInterface(data.readStrongBinder());
                    setAccountsUpdateCallback(messenger, callback);
                    reply.writeNoException();
                    return true;
                }
                // serviceId, then the callback binder, read back into an IConnectionCallback
                // through its Stub's asInterface.
                case TRANSACTION_setConnectionCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String serviceId = data.readString();
                    IConnectionCallback callback = IConnectionCallback.Stub.asInterface(data.readStrongBinder());
                    setConnectionCallback(messenger, serviceId, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setConnectionCallbackParames: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String opt = data.readString();
                    IConnectionCallback callback = IConnectionCallback.Stub.asInterface(data.readStrongBinder());
                    setConnectionCallbackParames(messenger, opt, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showAccountLoginPrompt: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String serviceId = data.readString();
                    IAccountLoginCallback callback = IAccountLoginCallback.Stub.asInterface(data.readStrongBinder());
                    showAccountLoginPrompt(messenger, serviceId, callback);
                    reply.writeNoException();
                    return true;
                }
                // Three strings in the order name, serviceId, opt. A mix-up here would not fail;
                // it would just hand the service the wrong values.
                case TRANSACTION_startAdvertising: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String name = data.readString();
                    String serviceId = data.readString();
                    String opt = data.readString();
                    IConnectionCallback callback = IConnectionCallback.Stub.asInterface(data.readStrongBinder());
                    startAdvertising(messenger, name, serviceId, opt, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startOriginalAdvertising: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String serviceId = data.readString();
                    // Each of the three BLE objects has its own presence flag, read in the order
                    // settings, advertiseData, scanResponse. The last two share one type, so only
                    // this order tells them apart.
                    AdvertiseSettings settings = data.readInt() != 0 ? AdvertiseSettings.CREATOR.createFromParcel(data) : null;
                    AdvertiseData advertiseData = data.readInt() != 0 ? AdvertiseData.CREATOR.createFromParcel(data) : null;
                    AdvertiseData scanResponse = data.readInt() != 0 ? AdvertiseData.CREATOR.createFromParcel(data) : null;
                    IAdvertiseCallback callback = IAdvertiseCallback.AdvertiseCallbackStub.asInterface(data.readStrongBinder());
                    startOriginalAdvertising(messenger, serviceId, settings, advertiseData, scanResponse, callback);
                    reply.writeNoException();
                    return true;
                }
                // The only call in this interface that passes an IScanCallback.
                case TRANSACTION_startScan: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String serviceId = data.readString();
                    String opt = data.readString();
                    IScanCallback callback = IScanCallback.Stub.asInterface(data.readStrongBinder());
                    startScan(messenger, serviceId, opt, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopAdvertising: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String serviceId = data.readString();
                    stopAdvertising(messenger, serviceId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopOriginalAdvertising: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String serviceId = data.readString();
                    stopOriginalAdvertising(messenger, serviceId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopScan: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String serviceId = data.readString();
                    stopScan(messenger, serviceId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_switchTransferLayer: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    String serviceId = data.readString();
                    String deviceId = data.readString();
                    // dataAmount is read last, after both strings, which is where the Proxy writes
                    // it.
                    int dataAmount = data.readInt();
                    switchTransferLayer(messenger, serviceId, deviceId, dataAmount);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes with no case here go to Binder.onTransact, which handles the
                    // framework's own codes and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side half of the interface. Each method builds a request parcel, blocks in
         * transact until the service's onTransact returns, then checks the reply for an exception.
         * It holds the remote binder and no other state.
         */
        private static class Proxy implements IClient {
            private final IBinder remote;

            Proxy(IBinder remote) {
                // Stored as given; asInterface never passes null here, because it returns early on
                // a null binder.
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this Proxy onward hands over the
                // same service binder rather than a new object.
                return remote;
            }

            @Override
            public void acceptConnection(Messenger messenger, String sd, String dd, IPayloadCallback callback) throws RemoteException {
                // Both parcels come from the Parcel pool and go back in the finally block, even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, because the Stub's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Presence flag 1 or 0 ahead of the Messenger body; the Stub's readInt() != 0
                    // test is the matching read.
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(sd);
                    data.writeString(dd);
                    // A null callback is written as a null binder, so the Stub side reads null for
                    // it.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes the call synchronous: this thread waits until the service's
                    // method returns, so calling it on the main thread stalls the UI for that
                    // long.
                    remote.transact(TRANSACTION_acceptConnection, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply; when there is
                    // none, it just consumes the header written by writeNoException.
                    reply.readException();
                } finally {
                    // Recycling in finally keeps the pooled parcels from leaking when a
                    // RemoteException escapes transact.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same frame as acceptConnection, with a single opt string in place of sd and dd.
             */
            @Override
            public void acceptConnectionParames(Messenger messenger, String opt, IPayloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(opt);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_acceptConnectionParames, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addAdvertisingConfig(Messenger messenger, String cfg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(cfg);
                    remote.transact(TRANSACTION_addAdvertisingConfig, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelTransmit(Messenger messenger, String td, long payloadId, String dd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(td);
                    // payloadId is written with writeLong between td and dd, matching the Stub's
                    // readString, readLong, readString sequence.
                    data.writeLong(payloadId);
                    data.writeString(dd);
                    remote.transact(TRANSACTION_cancelTransmit, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The shortest request in this Proxy: just the token and the Messenger.
             */
            @Override
            public void checkAppAuthorization(Messenger messenger) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_checkAppAuthorization, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The callback binder follows the Messenger directly, with no strings between them.
             */
            @Override
            public void checkConnectInfo(Messenger messenger, ConnectInfoCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_checkConnectInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void checkSession(Messenger messenger, String dd, String sd, ICheckSessionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(dd);
                    data.writeString(sd);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_checkSession, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes name, dd and opt in that order. Swapping any two still compiles, since all
             * are strings, but the Stub would then read them into the wrong parameters.
             */
            @Override
            public void connect(Messenger messenger, String name, String dd, String opt, IConnectionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(name);
                    data.writeString(dd);
                    data.writeString(opt);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_connect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disableAdvertisingConfigByServiceID(Messenger messenger, String serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(serviceId);
                    remote.transact(TRANSACTION_disableAdvertisingConfigByServiceID, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sending sd and dd in the other order would still succeed at the binder level,
             * because both are strings; the Stub would simply read each into the other's
             * parameter.
             */
            @Override
            public void disconnect(Messenger messenger, String sd, String dd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(sd);
                    data.writeString(dd);
                    remote.transact(TRANSACTION_disconnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnectP2P(Messenger messenger, String sd, String dd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(sd);
                    data.writeString(dd);
                    remote.transact(TRANSACTION_disconnectP2P, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnectP2pParames(Messenger messenger, String opt) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(opt);
                    remote.transact(TRANSACTION_disconnectP2pParames, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnectParames(Messenger messenger, String opt) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(opt);
                    remote.transact(TRANSACTION_disconnectParames, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void enableAdvertisingConfigByServiceID(Messenger messenger, String serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(serviceId);
                    remote.transact(TRANSACTION_enableAdvertisingConfigByServiceID, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Named like a getter, but it returns void: the reply parcel holds only the exception
             * header, so no config comes back from this call.
             */
            @Override
            public void getAdvertisingConfigByServiceID(Messenger messenger, String serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(serviceId);
                    remote.transact(TRANSACTION_getAdvertisingConfigByServiceID, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes only the token and the Messenger flag and body; readException is all the
             * reply yields.
             */
            @Override
            public void getDeviceId(Messenger messenger) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_getDeviceId, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void isAccountLogin(Messenger messenger) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_isAccountLogin, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyUseBleConnect(Messenger messenger, boolean isUse) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The boolean is sent as 1 or 0 because the Stub reads it back as an int.
                    data.writeInt(isUse ? 1 : 0);
                    remote.transact(TRANSACTION_notifyUseBleConnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void openAuthorization(Messenger messenger, CheckAuthorizationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_openAuthorization, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void rejectConnection(Messenger messenger, String sd, String dd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(sd);
                    data.writeString(dd);
                    remote.transact(TRANSACTION_rejectConnection, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void rejectConnectionParamError(Messenger messenger, String opt) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(opt);
                    remote.transact(TRANSACTION_rejectConnectionParamError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeAdvertisingConfig(Messenger messenger, String serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(serviceId);
                    remote.transact(TRANSACTION_removeAdvertisingConfig, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendPayload(Messenger messenger, String dd, String sd, String json, int dataAmount, ParcelFileDescriptor[] descriptors) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(dd);
                    data.writeString(sd);
                    data.writeString(json);
                    data.writeInt(dataAmount);
                    // writeTypedArray writes the length (or -1 for a null array), then each
                    // descriptor with its own presence flag. With flags 0 the caller's descriptors
                    // stay open after sending, so closing them remains the caller's job.
                    data.writeTypedArray(descriptors, 0);
                    remote.transact(TRANSACTION_sendPayload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Passing a Stub object as the callback gives the service a binder into this process;
             * the callback's asBinder() supplies it.
             */
            @Override
            public void setAccountsUpdateCallback(Messenger messenger, IAccountsUpdateCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_setAccountsUpdateCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setConnectionCallback(Messenger messenger, String serviceId, IConnectionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(serviceId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_setConnectionCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setConnectionCallbackParames(Messenger messenger, String opt, IConnectionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(opt);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_setConnectionCallbackParames, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * serviceId comes before the IAccountLoginCallback binder, the order in which the Stub
             * reads them.
             */
            @Override
            public void showAccountLoginPrompt(Messenger messenger, String serviceId, IAccountLoginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(serviceId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_showAccountLoginPrompt, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startAdvertising(Messenger messenger, String name, String serviceId, String opt, IConnectionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(name);
                    data.writeString(serviceId);
                    data.writeString(opt);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_startAdvertising, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startOriginalAdvertising(Messenger messenger, String serviceId, AdvertiseSettings settings, AdvertiseData advertiseData, AdvertiseData scanResponse, IAdvertiseCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(serviceId);
                    // settings, advertiseData and scanResponse each get a 1/0 presence flag before
                    // their body, so any of them may be null; the Stub reads them in this same
                    // order.
                    if (settings != null) {
                        data.writeInt(1);
                        settings.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (advertiseData != null) {
                        data.writeInt(1);
                        advertiseData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (scanResponse != null) {
                        data.writeInt(1);
                        scanResponse.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The callback binder goes last, after all three parcelables.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_startOriginalAdvertising, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startScan(Messenger messenger, String serviceId, String opt, IScanCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(serviceId);
                    data.writeString(opt);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_startScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * stopAdvertising, stopOriginalAdvertising and stopScan all write the Messenger and
             * one serviceId; the code passed to transact is what separates them.
             */
            @Override
            public void stopAdvertising(Messenger messenger, String serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(serviceId);
                    remote.transact(TRANSACTION_stopAdvertising, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopOriginalAdvertising(Messenger messenger, String serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(serviceId);
                    remote.transact(TRANSACTION_stopOriginalAdvertising, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopScan(Messenger messenger, String serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(serviceId);
                    remote.transact(TRANSACTION_stopScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void switchTransferLayer(Messenger messenger, String serviceId, String deviceId, int dataAmount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) {
                        data.writeInt(1);
                        messenger.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(serviceId);
                    data.writeString(deviceId);
                    data.writeInt(dataAmount);
                    // dataAmount is written after serviceId and deviceId, the position the Stub's
                    // case reads it from.
                    remote.transact(TRANSACTION_switchTransferLayer, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
