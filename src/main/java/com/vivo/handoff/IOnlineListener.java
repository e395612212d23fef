/*
 * Defines the Binder callback that reports online and offline changes for a remote device, an app
 * on it and a Dock, plus the local device going offline. Stub maps incoming transaction codes 1 to
 * 4 to these callbacks, and asInterface returns the local object in-process or wraps a remote
 * binder in a Proxy. Proxy writes arguments in the order Stub reads them and sends each call
 * one-way without a reply. The three remote callbacks carry an optional HandoffMsg behind a
 * presence int; the local one carries none. A static default, settable once, takes calls whose
 * transact returns false.
 */
package com.vivo.handoff;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.handoff.service.aidl.HandoffMsg;

/**
 * 接受远端设备上下线通知的Listener
 */
public interface IOnlineListener extends IInterface {
    /**
     * 发现远程Dock上线通知
     *
     * @param deviceId 设备id
     * @param reason 原因码
     * @param errMsg 详细的上下线原因描述
     * @param extra 提供给小程序以协议外的自定义数据传输能力(可为空)
     */
    void onRemoteDeviceOnOffline(String deviceId, int reason, String errMsg, HandoffMsg extra) throws RemoteException;

    /**
     * Dock上的App连接状态发生变更
     *
     * @param deviceId 需要搜索的设备ID
     * @param appPkg Dock的包名，如com.vivo.dock
     * @param reason 原因码
     * @param errMsg 详细的上下线原因描述
     * @param extra 提供给小程序以协议外的自定义数据传输能力(可为空)
     */
    void onRemoteAppOnOffline(String deviceId, String appPkg, int reason, String errMsg, HandoffMsg extra) throws RemoteException;

    /**
     * Dock设备上下线通知
     *
     * @param appPkg Dock的包名，如com.vivo.dock
     * @param reason 原因码
     * @param errMsg 详细的上下线原因描述
     * @param extra 提供给小程序以协议外的自定义数据传输能力(可为空)
     */
    void onRemoteDockOnOffline(String appPkg, int reason, String errMsg, HandoffMsg extra) throws RemoteException;

    /**
     * 通知设备本机下线
     *
     * @param reason 原因码
     * @param errMsg 详细的上下线原因描述
     */
    void onLocalOffline(int reason, String errMsg) throws RemoteException;

    /**
     * default implementation ignores all calls
     */
    class Default implements IOnlineListener {
        /**
         * Ignores every notification; a null extra is accepted like any other.
         */
        @Override
        public void onRemoteDockOnOffline(String deviceId,
                                          int reason,
                                          String errMsg,
                                          HandoffMsg extra) throws RemoteException {
        }

        @Override
        public void onRemoteAppOnOffline(String appPkg,
                                         String appName,
                                         int reason,
                                         String errMsg,
                                         HandoffMsg extra) throws RemoteException {
        }

        @Override
        public void onRemoteDeviceOnOffline(String deviceId,
                                            int reason,
                                            String errMsg,
                                            HandoffMsg extra) throws RemoteException {
        }

        @Override
        public void onLocalOffline(int reason, String errMsg) throws RemoteException {
        }

        /**
         * Null binder, so a Default can serve only as a local object, such as the default
         * implementation.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IOnlineListener {
        /**
         * Proxy writes this as the interface token and onTransact enforces it, so both sides must
         * carry the same string.
         */
        private static final String DESCRIPTOR = "com.vivo.handoff.IOnlineListener";

        /**
         * Wire codes for the four callbacks; the receiver dispatches on the number alone, so
         * sender and receiver must agree on each value.
         */
        static final int TRANSACTION_onRemoteDeviceOnOffline = 1;
        static final int TRANSACTION_onRemoteAppOnOffline = 2;
        static final int TRANSACTION_onRemoteDockOnOffline = 3;
        static final int TRANSACTION_onLocalOffline = 4;

        public Stub() {
            this.attachInterface(this, IOnlineListener.Stub.DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * com.vivo.handoff.IOnlineListener interface,
         * generating a proxy if needed.
         */
        public static IOnlineListener asInterface(IBinder obj) {
            // No binder, no listener: null is returned instead of a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IOnlineListener.Stub.DESCRIPTOR);
            // Object registered in this process by the Stub constructor: used directly, with no
            // parceling.
            if (((iin != null) && (iin instanceof IOnlineListener))) {
                return ((IOnlineListener) iin);
            }
            // Any other binder is treated as remote and wrapped.
            return new IOnlineListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Interface query: answers with the descriptor and reads nothing from data.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(IOnlineListener.Stub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onRemoteDeviceOnOffline: {
                    // Every case first checks the interface token, so a Parcel written for another
                    // interface is rejected before its fields are read.
                    data.enforceInterface(IOnlineListener.Stub.DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    String _arg2;
                    _arg2 = data.readString();
                    HandoffMsg _arg3;
                    // Zero means the sender had a null extra; otherwise a HandoffMsg follows and
                    // CREATOR rebuilds it from the rest of the Parcel.
                    if ((0 != data.readInt())) {
                        _arg3 = HandoffMsg.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    this.onRemoteDeviceOnOffline(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_onRemoteAppOnOffline: {
                    data.enforceInterface(IOnlineListener.Stub.DESCRIPTOR);
                    String _arg0;
                    // The app case reads two strings before the reason, unlike the device case,
                    // which reads one.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    String _arg3;
                    _arg3 = data.readString();
                    HandoffMsg _arg4;
                    if ((0 != data.readInt())) {
                        _arg4 = HandoffMsg.CREATOR.createFromParcel(data);
                    } else {
                        _arg4 = null;
                    }
                    // The app case passes five arguments; extra is null here when the sender wrote
                    // a 0 flag.
                    this.onRemoteAppOnOffline(_arg0, _arg1, _arg2, _arg3, _arg4);
                    return true;
                }
                case TRANSACTION_onRemoteDockOnOffline: {
                    data.enforceInterface(IOnlineListener.Stub.DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    String _arg2;
                    _arg2 = data.readString();
                    HandoffMsg _arg3;
                    // The Dock case has the same layout as the device case: one string, reason,
                    // message, then the optional extra.
                    if ((0 != data.readInt())) {
                        _arg3 = HandoffMsg.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    this.onRemoteDockOnOffline(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_onLocalOffline: {
                    data.enforceInterface(IOnlineListener.Stub.DESCRIPTOR);
                    int _arg0;
                    // Local offline carries no identifier and no extra: just the reason and
                    // message.
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onLocalOffline(_arg0, _arg1);
                    return true;
                }
            }
            // Unlisted codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * 在Proxy应用层中通过此方法设置默认的实现类
         */
        public static boolean setDefaultImpl(IOnlineListener impl) {
            // A second call throws even if impl is null; on the first call a null impl returns
            // false and stores nothing.
            if (IOnlineListener.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                IOnlineListener.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * 在Stub应用层中Transact远端调用时没有找到对应的实现类，通过此方法获取默认的实现类
         */
        public static IOnlineListener getDefaultImpl() {
            return IOnlineListener.Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements IOnlineListener {
            /**
             * Static slot behind getDefaultImpl, shared by every Proxy of this interface in the
             * process.
             */
            public static IOnlineListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return IOnlineListener.Stub.DESCRIPTOR;
            }

            @Override
            public void onRemoteDeviceOnOffline(String deviceId, int reason, String errMsg, HandoffMsg extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                // Stays null: the call is sent with FLAG_ONEWAY, so there is no reply to read.
                Parcel _reply = null;
                try {
                    data.writeInterfaceToken(IOnlineListener.Stub.DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeInt(reason);
                    data.writeString(errMsg);
                    // Presence flag: 1 followed by the parcelled extra, or 0 alone for null,
                    // matching the check in onTransact.
                    if ((extra != null)) {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A true result ends the call; a false one is passed to the default
                    // implementation when one is set, else dropped.
                    boolean _status = mRemote.transact(TRANSACTION_onRemoteDeviceOnOffline, data, _reply, FLAG_ONEWAY);
                    if (_status || IOnlineListener.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    // The local default receives the caller's own objects, including the same
                    // HandoffMsg instance, not values read back from the Parcel.
                    IOnlineListener.Stub.getDefaultImpl().onRemoteDeviceOnOffline(deviceId, reason, errMsg, extra);
                } finally {
                    // Recycled on every exit path, including the early return and exceptions from
                    // transact.
                    data.recycle();
                }
            }

            @Override
            public void onRemoteAppOnOffline(String deviceId, String appPkg, int reason, String errMsg, HandoffMsg extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    data.writeInterfaceToken(IOnlineListener.Stub.DESCRIPTOR);
                    data.writeString(deviceId);
                    // Two strings precede the reason in this call, in the order the app case of
                    // onTransact reads them.
                    data.writeString(appPkg);
                    data.writeInt(reason);
                    data.writeString(errMsg);
                    if ((extra != null)) {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Same fallback to the default implementation on a false transact result.
                    boolean _status = mRemote.transact(TRANSACTION_onRemoteAppOnOffline, data, _reply, FLAG_ONEWAY);
                    if (_status || IOnlineListener.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    IOnlineListener.Stub.getDefaultImpl().onRemoteAppOnOffline(deviceId, appPkg, reason, errMsg, extra);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onRemoteDockOnOffline(String deviceId, int reason, String errMsg, HandoffMsg extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    data.writeInterfaceToken(IOnlineListener.Stub.DESCRIPTOR);
                    // The first string argument is written alone before the reason, so this call
                    // has the device case's layout under its own code 3.
                    data.writeString(deviceId);
                    data.writeInt(reason);
                    data.writeString(errMsg);
                    if ((extra != null)) {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(TRANSACTION_onRemoteDockOnOffline, data, _reply, FLAG_ONEWAY);
                    if (_status || IOnlineListener.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    IOnlineListener.Stub.getDefaultImpl().onRemoteDockOnOffline(deviceId, reason, errMsg, extra);
                } finally {
                    // Recycled in finally so the pooled Parcel returns on every path.
                    data.recycle();
                }
            }

            @Override
            public void onLocalOffline(int reason, String errMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    // Only reason and message are written after the token, the two values the
                    // local-offline case reads.
                    data.writeInterfaceToken(IOnlineListener.Stub.DESCRIPTOR);
                    data.writeInt(reason);
                    data.writeString(errMsg);
                    boolean _status = mRemote.transact(TRANSACTION_onLocalOffline, data, _reply, FLAG_ONEWAY);
                    if (_status || IOnlineListener.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    // The default implementation gets the call only after a false transact result.
                    IOnlineListener.Stub.getDefaultImpl().onLocalOffline(reason, errMsg);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
