/*
 * Defines the binder contract between an application and the handoff service, and both of its
 * ends. Stub.asInterface turns a service binder into an IServiceManager: the Stub itself when the
 * service runs in the same process, a Proxy otherwise. Each Proxy method packs the interface token
 * and its arguments into a Parcel, sends them under the method's transaction code, and reads back
 * an exception header and a String or int result. On the service side, Stub.onTransact checks the
 * token, unpacks the same fields in the same order and calls the concrete implementation. When the
 * service does not handle a code, the Proxy hands the call to a process-wide default installed
 * once through setDefaultImpl, such as an instance of Default.
 */
package com.vivo.handoff;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.handoff.service.aidl.HandoffMsg;

/**
 * 互传服务对应用开放的接口(AIDL)：应用登录、在线设备与应用、消息与字节收发、Dock、WiFi P2P。
 * Written for the build in the style of the other five AIDL interfaces here; transaction codes
 * follow the order of the methods below.
 */
public interface IServiceManager extends IInterface {
    /**
     * The three String queries return whatever string the service writes into the reply, and a
     * null written there arrives as null. Default returns null for all three.
     */
    String getOnlineAppList(String appId) throws RemoteException;
    String getOnlineDeviceList() throws RemoteException;
    String getOnlineDockList() throws RemoteException;
    /**
     * initApp sends appId first and handoffApp second; onTransact reads them back in that order.
     * Swapping the writes on one side would silently exchange the two values.
     */
    int initApp(String appId, String handoffApp) throws RemoteException;
    int initDock(String dockId) throws RemoteException;
    /**
     * registerDockerCallback and the other setters that take a listener send that listener's
     * binder, which the service can use to call back into this process. A null listener is sent as
     * a null binder.
     */
    int registerDockerCallback(String dockId, IMsgRecvListener listener) throws RemoteException;
    int requestAppHandoff(String appId, String deviceId) throws RemoteException;
    /**
     * handoffMsg may be null. It travels behind a presence flag, so the service receives null
     * rather than an empty HandoffMsg.
     */
    int sendMsg(String appId, int msgType, String msg, HandoffMsg handoffMsg) throws RemoteException;
    int sendBytes(String appId, byte[] bytes) throws RemoteException;
    int setMsgCallback(String appId, IMsgRecvListener listener) throws RemoteException;
    int setOnlineCallback(String appId, IOnlineListener listener) throws RemoteException;
    /**
     * sendSingleMsg and sendSingleBytes write a deviceId right after the appId. sendMsg and
     * sendBytes carry no deviceId.
     */
    int sendSingleMsg(String appId, String deviceId, int msgType, String msg, HandoffMsg handoffMsg) throws RemoteException;
    int setAppConnectedCallback(String appId, IAppConnectedListener listener) throws RemoteException;
    int exitApp(String appId) throws RemoteException;
    int exitDock(String dockId) throws RemoteException;
    int sendSingleBytes(String appId, String deviceId, byte[] bytes) throws RemoteException;
    int disconnectHandoff(String appId) throws RemoteException;
    int enableWifiP2P(String appId, String deviceId, boolean enable) throws RemoteException;
    int setWifiP2PListener(String appId, String deviceId, IWifiP2PListener listener) throws RemoteException;
    /**
     * The three transport calls all take an int module and a className ahead of the payload.
     * transport and transportEx1 carry bytes and transportEx2 carries a String; only transportEx1
     * also sends a listener binder.
     */
    int transport(int module, String className, byte[] trans) throws RemoteException;
    int transportEx1(int module, String className, byte[] trans, ITransportListener listener) throws RemoteException;
    int transportEx2(int module, String className, String trans) throws RemoteException;

    /**
     * default implementation ignores all calls
     */
    class Default implements IServiceManager {
        /**
         * Each method returns null for a String result or 0 for an int result, without any binder
         * traffic. A Proxy reaches an object like this only through setDefaultImpl and only when
         * transact returns false.
         */
        @Override
        public String getOnlineAppList(String appId) throws RemoteException {
            return null;
        }

        @Override
        public String getOnlineDeviceList() throws RemoteException {
            return null;
        }

        @Override
        public String getOnlineDockList() throws RemoteException {
            return null;
        }

        /**
         * The 0 returned here is only the int default. The same 0 can be a real result from the
         * service, so callers cannot use it to tell that the fallback answered.
         */
        @Override
        public int initApp(String appId, String handoffApp) throws RemoteException {
            return 0;
        }

        @Override
        public int initDock(String dockId) throws RemoteException {
            return 0;
        }

        @Override
        public int registerDockerCallback(String dockId, IMsgRecvListener listener) throws RemoteException {
            return 0;
        }

        @Override
        public int requestAppHandoff(String appId, String deviceId) throws RemoteException {
            return 0;
        }

        @Override
        public int sendMsg(String appId, int msgType, String msg, HandoffMsg handoffMsg) throws RemoteException {
            return 0;
        }

        @Override
        public int sendBytes(String appId, byte[] bytes) throws RemoteException {
            return 0;
        }

        @Override
        public int setMsgCallback(String appId, IMsgRecvListener listener) throws RemoteException {
            return 0;
        }

        @Override
        public int setOnlineCallback(String appId, IOnlineListener listener) throws RemoteException {
            return 0;
        }

        @Override
        public int sendSingleMsg(String appId, String deviceId, int msgType, String msg, HandoffMsg handoffMsg) throws RemoteException {
            return 0;
        }

        @Override
        public int setAppConnectedCallback(String appId, IAppConnectedListener listener) throws RemoteException {
            return 0;
        }

        @Override
        public int exitApp(String appId) throws RemoteException {
            return 0;
        }

        @Override
        public int exitDock(String dockId) throws RemoteException {
            return 0;
        }

        @Override
        public int sendSingleBytes(String appId, String deviceId, byte[] bytes) throws RemoteException {
            return 0;
        }

        @Override
        public int disconnectHandoff(String appId) throws RemoteException {
            return 0;
        }

        @Override
        public int enableWifiP2P(String appId, String deviceId, boolean enable) throws RemoteException {
            return 0;
        }

        @Override
        public int setWifiP2PListener(String appId, String deviceId, IWifiP2PListener listener) throws RemoteException {
            return 0;
        }

        @Override
        public int transport(int module, String className, byte[] trans) throws RemoteException {
            return 0;
        }

        @Override
        public int transportEx1(int module, String className, byte[] trans, ITransportListener listener) throws RemoteException {
            return 0;
        }

        @Override
        public int transportEx2(int module, String className, String trans) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            // Returns null because no binder stands behind this object, so it cannot be handed
            // across a process boundary.
            return null;
        }
    }

    /**
     * Binder base for the service side.
     */
    abstract class Stub extends Binder implements IServiceManager {
        /**
         * The token written first into every call Parcel and checked by enforceInterface before
         * any argument is read. A Proxy and a Stub built with different strings reject each
         * other's calls.
         */
        private static final String DESCRIPTOR = "com.vivo.handoff.IServiceManager";
        /**
         * FIRST_CALL_TRANSACTION is 1, so the codes run from 1 for getOnlineAppList to 22 for
         * transportEx2. Adding a method anywhere but the end shifts every later code, and both
         * ends must then be rebuilt from the same list.
         */
        static final int TRANSACTION_getOnlineAppList = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getOnlineDeviceList = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getOnlineDockList = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_initApp = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_initDock = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_registerDockerCallback = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_requestAppHandoff = IBinder.FIRST_CALL_TRANSACTION + 6;
        /**
         * Worked example: sendMsg is FIRST_CALL_TRANSACTION + 7, which is code 8 on the wire. The
         * Proxy's sendMsg sends 8, and onTransact routes 8 back to sendMsg.
         */
        static final int TRANSACTION_sendMsg = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_sendBytes = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setMsgCallback = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setOnlineCallback = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_sendSingleMsg = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setAppConnectedCallback = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_exitApp = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_exitDock = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_sendSingleBytes = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_disconnectHandoff = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_enableWifiP2P = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_setWifiP2PListener = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_transport = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_transportEx1 = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_transportEx2 = IBinder.FIRST_CALL_TRANSACTION + 21;

        public Stub() {
            // Registers this object under DESCRIPTOR. Because of this, queryLocalInterface on its
            // own binder returns it and asInterface skips the Proxy inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.vivo.handoff.IServiceManager interface,
         * generating a proxy if needed.
         */
        public static IServiceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // When the service lives in the caller's process, this lookup returns the Stub itself.
            // Calls then run as plain method calls, with no Parcel and no fallback to a default.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IServiceManager) {
                return (IServiceManager) iin;
            }
            // Otherwise each call on the returned Proxy becomes a transact on the remote binder. A
            // new Proxy is created on every asInterface call, so callers should keep the one they
            // get.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every handled case checks the token, reads the arguments in exactly the order the
            // matching Proxy method wrote them, calls the implementation, then writes a
            // no-exception header followed by the result. If the implementation throws, it does so
            // before writeNoException, so no result is written.
            switch (code) {
                // Answers a descriptor query from any client without checking a token, so a caller
                // can ask which interface this binder implements before sending other codes.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getOnlineAppList: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    // A null appId from the caller reads back as null here. A null result is
                    // written as a null string, which the Proxy's readString returns as null.
                    String result = this.getOnlineAppList(appId);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getOnlineDeviceList: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getOnlineDeviceList();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getOnlineDockList: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getOnlineDockList();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_initApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    String handoffApp = data.readString();
                    // The two strings come out in the order the Proxy wrote them: appId first,
                    // then handoffApp.
                    int result = this.initApp(appId, handoffApp);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_initDock: {
                    data.enforceInterface(DESCRIPTOR);
                    String dockId = data.readString();
                    int result = this.initDock(dockId);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_registerDockerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String dockId = data.readString();
                    // A null binder sent by the Proxy makes asInterface return null, so the
                    // implementation receives a null listener. A listener from another process
                    // arrives wrapped in that listener type's own Proxy.
                    IMsgRecvListener listener = IMsgRecvListener.Stub.asInterface(data.readStrongBinder());
                    int result = this.registerDockerCallback(dockId, listener);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_requestAppHandoff: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    String deviceId = data.readString();
                    int result = this.requestAppHandoff(appId, deviceId);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    int msgType = data.readInt();
                    String msg = data.readString();
                    // The int before the HandoffMsg is a presence flag. Nonzero means the object's
                    // fields follow and CREATOR rebuilds them; zero means nothing more is read for
                    // it and the argument is null.
                    HandoffMsg handoffMsg = data.readInt() != 0 ? HandoffMsg.CREATOR.createFromParcel(data) : null;
                    int result = this.sendMsg(appId, msgType, msg, handoffMsg);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendBytes: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    // createByteArray reads a length and then that many bytes. A null array, which
                    // writeByteArray sends as length -1, comes back as null, and an empty array
                    // comes back as an empty array.
                    byte[] bytes = data.createByteArray();
                    int result = this.sendBytes(appId, bytes);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setMsgCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    IMsgRecvListener listener = IMsgRecvListener.Stub.asInterface(data.readStrongBinder());
                    int result = this.setMsgCallback(appId, listener);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setOnlineCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    IOnlineListener listener = IOnlineListener.Stub.asInterface(data.readStrongBinder());
                    int result = this.setOnlineCallback(appId, listener);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendSingleMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    String deviceId = data.readString();
                    int msgType = data.readInt();
                    String msg = data.readString();
                    // The flag follows msg, and msg follows msgType, deviceId and appId, which is
                    // the exact order the Proxy's sendSingleMsg writes them.
                    HandoffMsg handoffMsg = data.readInt() != 0 ? HandoffMsg.CREATOR.createFromParcel(data) : null;
                    int result = this.sendSingleMsg(appId, deviceId, msgType, msg, handoffMsg);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAppConnectedCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    IAppConnectedListener listener = IAppConnectedListener.Stub.asInterface(data.readStrongBinder());
                    int result = this.setAppConnectedCallback(appId, listener);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_exitApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    int result = this.exitApp(appId);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_exitDock: {
                    data.enforceInterface(DESCRIPTOR);
                    String dockId = data.readString();
                    int result = this.exitDock(dockId);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendSingleBytes: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    String deviceId = data.readString();
                    byte[] bytes = data.createByteArray();
                    int result = this.sendSingleBytes(appId, deviceId, bytes);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_disconnectHandoff: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    int result = this.disconnectHandoff(appId);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_enableWifiP2P: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    String deviceId = data.readString();
                    // Any nonzero int counts as true. The Proxy writes only 1 for true and 0 for
                    // false.
                    boolean enable = data.readInt() != 0;
                    int result = this.enableWifiP2P(appId, deviceId, enable);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setWifiP2PListener: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    String deviceId = data.readString();
                    IWifiP2PListener listener = IWifiP2PListener.Stub.asInterface(data.readStrongBinder());
                    int result = this.setWifiP2PListener(appId, deviceId, listener);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_transport: {
                    data.enforceInterface(DESCRIPTOR);
                    int module = data.readInt();
                    String className = data.readString();
                    byte[] trans = data.createByteArray();
                    int result = this.transport(module, className, trans);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_transportEx1: {
                    data.enforceInterface(DESCRIPTOR);
                    int module = data.readInt();
                    String className = data.readString();
                    byte[] trans = data.createByteArray();
                    // The listener binder is read only after the byte array, matching the Proxy's
                    // write order. Reading it first would consume the array's length as a binder.
                    ITransportListener listener = ITransportListener.Stub.asInterface(data.readStrongBinder());
                    int result = this.transportEx1(module, className, trans, listener);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_transportEx2: {
                    data.enforceInterface(DESCRIPTOR);
                    int module = data.readInt();
                    String className = data.readString();
                    // Unlike transport, which reads a byte array, this reads a String for the same
                    // module and className fields. The two codes therefore expect different
                    // payload encodings.
                    String trans = data.readString();
                    int result = this.transportEx2(module, className, trans);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder.onTransact. It handles the framework's own codes
                    // and returns false for any others, and that false reaches the Proxy as the
                    // status of its transact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static boolean setDefaultImpl(IServiceManager impl) {
            // Only one default can be installed per process. A second call throws even when it
            // passes the same object.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // A null argument leaves the slot empty and returns false, so a later call may still
            // install a real default.
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IServiceManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Client side: each call writes its arguments in declaration order and reads the result.
         */
        private static class Proxy implements IServiceManager {
            /**
             * A static slot shared by every Proxy in the process. setDefaultImpl fills it, and
             * each Proxy method reads it only when transact reports false.
             */
            public static IServiceManager sDefaultImpl;
            /**
             * The service's binder. asBinder returns it, so writing this Proxy into another Parcel
             * sends the original service binder, not a new object.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the constant without asking the remote side, unlike a query sent with the
             * INTERFACE_TRANSACTION code.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getOnlineAppList(String appId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because enforceInterface on the service side reads it
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    // Flags 0 makes this a two-way call: the calling thread blocks until the
                    // service's onTransact returns and the reply holds its header and result.
                    boolean status = mRemote.transact(TRANSACTION_getOnlineAppList, data, reply, 0);
                    // transact returns false when the receiving onTransact did not handle the
                    // code. Only then, and only if a default is installed, is the call answered
                    // locally by that default with the same arguments, and the reply is not read.
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().getOnlineAppList(appId);
                    }
                    // Rethrows an exception that the framework recorded in the reply for the
                    // service. On success it consumes the header written by writeNoException, so
                    // the next read is the result.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // The reply and data Parcels go back to the pool in finally, even when
                    // transact or readException throws. The result has already been read out by
                    // then.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getOnlineDeviceList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = mRemote.transact(TRANSACTION_getOnlineDeviceList, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().getOnlineDeviceList();
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getOnlineDockList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = mRemote.transact(TRANSACTION_getOnlineDockList, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().getOnlineDockList();
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int initApp(String appId, String handoffApp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeString(handoffApp);
                    boolean status = mRemote.transact(TRANSACTION_initApp, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().initApp(appId, handoffApp);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int initDock(String dockId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(dockId);
                    // initDock sends only the dockId after the token; the service reads exactly
                    // one string for this code.
                    boolean status = mRemote.transact(TRANSACTION_initDock, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().initDock(dockId);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int registerDockerCallback(String dockId, IMsgRecvListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(dockId);
                    // A null listener is sent as a null binder; otherwise its binder is sent. A
                    // Stub listener in this process reaches the service as a proxy that calls back
                    // into this process.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean status = mRemote.transact(TRANSACTION_registerDockerCallback, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().registerDockerCallback(dockId, listener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int requestAppHandoff(String appId, String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeString(deviceId);
                    boolean status = mRemote.transact(TRANSACTION_requestAppHandoff, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().requestAppHandoff(appId, deviceId);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int sendMsg(String appId, int msgType, String msg, HandoffMsg handoffMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeInt(msgType);
                    data.writeString(msg);
                    // Writes 1 followed by the object's own fields, or 0 alone for null. The Stub
                    // reads the flag first and decides from it whether to call CREATOR.
                    if (handoffMsg != null) {
                        data.writeInt(1);
                        handoffMsg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Worked layout for sendMsg("a", 2, "m", null): token, string "a", int 2,
                    // string "m", int 0, all sent under code 8.
                    boolean status = mRemote.transact(TRANSACTION_sendMsg, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().sendMsg(appId, msgType, msg, handoffMsg);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int sendBytes(String appId, byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    // A null array is written as length -1, and the Stub's createByteArray turns
                    // it back into null.
                    data.writeByteArray(bytes);
                    boolean status = mRemote.transact(TRANSACTION_sendBytes, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().sendBytes(appId, bytes);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setMsgCallback(String appId, IMsgRecvListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean status = mRemote.transact(TRANSACTION_setMsgCallback, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().setMsgCallback(appId, listener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setOnlineCallback(String appId, IOnlineListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    // Same binder rule as the other listener setters: the service receives null
                    // when the caller passes null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean status = mRemote.transact(TRANSACTION_setOnlineCallback, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().setOnlineCallback(appId, listener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int sendSingleMsg(String appId, String deviceId, int msgType, String msg, HandoffMsg handoffMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    // The deviceId is written between appId and msgType. The Stub reads the fields
                    // in this same order, so moving any write here needs the same move there.
                    data.writeString(deviceId);
                    data.writeInt(msgType);
                    data.writeString(msg);
                    if (handoffMsg != null) {
                        data.writeInt(1);
                        handoffMsg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = mRemote.transact(TRANSACTION_sendSingleMsg, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().sendSingleMsg(appId, deviceId, msgType, msg, handoffMsg);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setAppConnectedCallback(String appId, IAppConnectedListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean status = mRemote.transact(TRANSACTION_setAppConnectedCallback, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().setAppConnectedCallback(appId, listener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int exitApp(String appId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    boolean status = mRemote.transact(TRANSACTION_exitApp, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().exitApp(appId);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int exitDock(String dockId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(dockId);
                    boolean status = mRemote.transact(TRANSACTION_exitDock, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().exitDock(dockId);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int sendSingleBytes(String appId, String deviceId, byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeString(deviceId);
                    // The bytes go last, after appId and deviceId, where sendBytes writes them
                    // right after appId.
                    data.writeByteArray(bytes);
                    boolean status = mRemote.transact(TRANSACTION_sendSingleBytes, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().sendSingleBytes(appId, deviceId, bytes);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int disconnectHandoff(String appId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    boolean status = mRemote.transact(TRANSACTION_disconnectHandoff, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().disconnectHandoff(appId);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int enableWifiP2P(String appId, String deviceId, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeString(deviceId);
                    // enable is sent as 1 or 0 because the Parcel carries it as an int. The Stub
                    // turns any nonzero value back into true.
                    data.writeInt(enable ? 1 : 0);
                    boolean status = mRemote.transact(TRANSACTION_enableWifiP2P, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().enableWifiP2P(appId, deviceId, enable);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setWifiP2PListener(String appId, String deviceId, IWifiP2PListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeString(deviceId);
                    // The listener goes after appId and deviceId. The Stub reads both strings
                    // first, then the binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean status = mRemote.transact(TRANSACTION_setWifiP2PListener, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().setWifiP2PListener(appId, deviceId, listener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int transport(int module, String className, byte[] trans) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(module);
                    data.writeString(className);
                    data.writeByteArray(trans);
                    // Worked layout for transport(3, "C", {9}): token, int 3, string "C", length 1
                    // and byte 9, sent under code 20.
                    boolean status = mRemote.transact(TRANSACTION_transport, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().transport(module, className, trans);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int transportEx1(int module, String className, byte[] trans, ITransportListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(module);
                    data.writeString(className);
                    data.writeByteArray(trans);
                    // The listener binder follows the byte array; onTransact's transportEx1 case
                    // reads it in that position.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean status = mRemote.transact(TRANSACTION_transportEx1, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().transportEx1(module, className, trans, listener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int transportEx2(int module, String className, String trans) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(module);
                    data.writeString(className);
                    // The payload is written as a String here, the only transport call that does
                    // so; the Stub's readString must match it.
                    data.writeString(trans);
                    boolean status = mRemote.transact(TRANSACTION_transportEx2, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().transportEx2(module, className, trans);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // The reply is recycled before the data Parcel, as in every method above. Both
                    // recycle calls run in finally whether the call returned normally or threw.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
