/*
 * Defines a Binder callback that reports when a Dock app's transfer channel connects, disconnects
 * or fails to connect, together with the glue that carries it between processes. Stub is the
 * receiving side: it maps each transaction code to one of the three callbacks, reading arguments
 * in the order Proxy wrote them. asInterface returns the local object when the binder lives in
 * this process, otherwise a Proxy that writes each call into a Parcel and transacts it with no
 * reply Parcel. A process-wide default implementation, set once through setDefaultImpl, receives
 * the call locally when a transact returns false.
 */
package com.vivo.handoff;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 接受Dock设备上App上下线通知的Listener
 */
public interface IAppConnectedListener extends IInterface {
    /**
     * Dock设备上的App连接状态发生变更
     *
     * @param appPkg Dock的包名，如com.vivo.dock
     * @param appName Dock上App的包名（如com.vivo.findphone），或小程序的appId（如TS-12345678901234567890）
     * @param reason 状态变更的原因码
     * @param errMsg 状态变更的原因，描述详情
     */
    void onAppDisconnected(String appPkg, String appName, int reason, String errMsg) throws RemoteException;

    /**
     * Dock设备上的App通道连接成功，可以发送数据
     *
     * @param appPkg Dock的包名，如com.vivo.dock
     * @param appName Dock上App的包名（如com.vivo.findphone），或小程序的appId（如TS-12345678901234567890）
     */
    void onAppConnected(String appPkg, String appName) throws RemoteException;

    /**
     * 尝试建立与远端App的传输通道时失败
     *
     * @param appPkg Dock的包名，如com.vivo.dock
     * @param appName Dock上App的包名（如com.vivo.findphone），或小程序的appId（如TS-12345678901234567890）
     * @param reason 状态变更的原因码
     * @param errMsg 状态变更的原因，描述详情
     */
    void onAppConnectFail(String appPkg, String appName, int reason, String errMsg) throws RemoteException;

    /**
     * Each callback does nothing and asBinder returns null, so this implementation has no binder
     * to hand to another process.
     */
    class Default implements IAppConnectedListener {
        @Override
        public void onAppDisconnected(String appPkg, String appName, int reason, String errMsg) throws RemoteException {

        }

        @Override
        public void onAppConnected(String appPkg, String appName) throws RemoteException {

        }

        @Override
        public void onAppConnectFail(String appPkg, String appName, int reason, String errMsg) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IAppConnectedListener {
        /**
         * Must be identical on both ends: Proxy writes it as the interface token and onTransact
         * enforces it before reading arguments.
         */
        private static final String DESCRIPTOR = "com.vivo.handoff.IAppConnectedListener";

        /**
         * These codes are the wire contract and do not follow declaration order: connected is 1,
         * disconnected 2, connect-fail 3; Proxy and onTransact must use the same constants.
         */
        static final int TRANSACTION_onAppConnected = 1;
        static final int TRANSACTION_onAppDisconnected = 2;
        static final int TRANSACTION_onAppConnectFail = 3;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it, which
            // asInterface uses to bypass the Proxy in the same process.
            this.attachInterface(this, IAppConnectedListener.Stub.DESCRIPTOR);
        }

        public static IAppConnectedListener asInterface(IBinder obj) {
            // A null binder yields null, not a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IAppConnectedListener.Stub.DESCRIPTOR);
            // Same-process object: calls on it are direct Java calls on the caller's thread, with
            // no parceling.
            if (((iin != null) && (iin instanceof IAppConnectedListener))) {
                return ((IAppConnectedListener) iin);
            }
            return new IAppConnectedListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // For this code only the descriptor is written into reply; nothing is read from
                // data.
                case 1598968902: {
                    reply.writeString(IAppConnectedListener.Stub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAppConnected: {
                    data.enforceInterface(IAppConnectedListener.Stub.DESCRIPTOR);
                    String _arg0;
                    // Reads must match the Proxy's write order exactly; for the connected case
                    // that is package then app name, with nothing else.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onAppConnected(_arg0 , _arg1);
                    return true;
                }
                case TRANSACTION_onAppDisconnected: {
                    data.enforceInterface(IAppConnectedListener.Stub.DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    // The int reason sits between the two strings here; reading out of order would
                    // shift every later field.
                    _arg2 = data.readInt();
                    String _arg3;
                    _arg3 = data.readString();
                    this.onAppDisconnected(_arg0 , _arg1 , _arg2 , _arg3);
                    return true;
                }
                case TRANSACTION_onAppConnectFail: {
                    data.enforceInterface(IAppConnectedListener.Stub.DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    String _arg3;
                    _arg3 = data.readString();
                    this.onAppConnectFail(_arg0 , _arg1 , _arg2 , _arg3);
                    return true;
                }
            }
            // Codes not listed above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static boolean setDefaultImpl(IAppConnectedListener impl) {
            // Once a default is stored, any further call throws, even with null; before that, a
            // null impl returns false and stores nothing.
            if (IAppConnectedListener.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                IAppConnectedListener.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAppConnectedListener getDefaultImpl() {
            return IAppConnectedListener.Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements IAppConnectedListener {
            /**
             * Static, so a single default serves every Proxy of this interface in the process.
             */
            public static IAppConnectedListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return IAppConnectedListener.Stub.DESCRIPTOR;
            }

            @Override
            public void onAppDisconnected(String appPkg, String appName, int reason, String errMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                // No reply Parcel is passed, so nothing comes back from the remote side and only
                // data has to be recycled.
                Parcel reply = null;
                try {
                    data.writeInterfaceToken(IAppConnectedListener.Stub.DESCRIPTOR);
                    data.writeString(appPkg);
                    data.writeString(appName);
                    data.writeInt(reason);
                    data.writeString(errMsg);

                    // If transact returns false and a default implementation is set, the same call
                    // with the same arguments goes to that default; otherwise the method just
                    // returns.
                    boolean _status = mRemote.transact(TRANSACTION_onAppDisconnected, data, reply, 1);
                    if (_status || IAppConnectedListener.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    IAppConnectedListener.Stub.getDefaultImpl().onAppDisconnected(appPkg, appName, reason, errMsg);
                } finally {
                    // Runs on every path, including the early return and any exception, so the
                    // pooled Parcel is always given back.
                    data.recycle();
                }
            }

            @Override
            public void onAppConnected(String appPkg, String appName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = null;
                try {
                    data.writeInterfaceToken(IAppConnectedListener.Stub.DESCRIPTOR);
                    // Only the two strings go out for this callback, matching the two reads in
                    // onTransact's connected case.
                    data.writeString(appPkg);
                    data.writeString(appName);

                    boolean _status = mRemote.transact(TRANSACTION_onAppConnected, data, reply, 1);
                    if (_status || IAppConnectedListener.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    IAppConnectedListener.Stub.getDefaultImpl().onAppConnected(appPkg, appName);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onAppConnectFail(String appPkg, String appName, int reason, String errMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = null;
                try {
                    data.writeInterfaceToken(IAppConnectedListener.Stub.DESCRIPTOR);
                    data.writeString(appPkg);
                    data.writeString(appName);
                    data.writeInt(reason);
                    // Same layout as the disconnect call; both receiving cases read package, app
                    // name, reason and message in this order.
                    data.writeString(errMsg);

                        boolean _status = mRemote.transact(TRANSACTION_onAppConnectFail, data, reply, 1);
                        if (_status || IAppConnectedListener.Stub.getDefaultImpl() == null) {
                            return;
                        }
                        // Fallback for a failed transact, as in the other two calls.
                        IAppConnectedListener.Stub.getDefaultImpl().onAppConnectFail(appPkg, appName, reason, errMsg);
                    } finally {
                        data.recycle();
                }
            }
        }
    }
}
