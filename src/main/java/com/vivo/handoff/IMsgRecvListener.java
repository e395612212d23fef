/*
 * Defines the Binder callback through which data from a remote device reaches a listener, either
 * as a HandoffMsg with type and version fields or as a raw byte array. Stub checks each incoming
 * transaction's interface token, unpacks the arguments and calls the implementing object;
 * asInterface returns that object in-process or wraps a remote binder in a Proxy that parcels each
 * call and sends it one-way. The message travels behind an int presence flag so a null HandoffMsg
 * arrives as null. A static default implementation, settable once, receives calls whose transact
 * returns false.
 */
package com.vivo.handoff;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.handoff.service.aidl.HandoffMsg;

/**
 * 接收Msg的监听器
 */
public interface IMsgRecvListener extends IInterface {
    /**
     * 接收到远程设备发来的消息
     *
     * @param deviceId 消息来源
     * @param appPkg Dock的包名，如com.vivo.dock
     * @param datas 收到的byte[]
     */
    void onBytesReceive(String deviceId, String appPkg, byte[] datas) throws RemoteException;

    /**
     * 接收到远程设备发来的消息
     *  @param deviceId 消息来源设备
     * @param appPkg Dock的包名，如com.vivo.dock
     * @param msg 消息内容
     */
    void onMsgReceive(String deviceId, String appPkg, int msgType, String appVer, HandoffMsg msg) throws RemoteException;

    /**
     * default implementation ignores all calls
     */
    class Default implements IMsgRecvListener {

        @Override
        public void onMsgReceive(String deviceId,
                                 String appPkg,
                                 int msgType,
                                 String appVer,
                                 HandoffMsg msg) throws RemoteException {

        }

        @Override
        public void onBytesReceive(String deviceId,
                                   String appPkg,
                                   byte[] datas) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IMsgRecvListener {
        private static final String DESCRIPTOR = "com.vivo.handoff.IMsgRecvListener";

        /**
         * Message receive is code 1 and bytes receive code 2; the receiver dispatches on these
         * numbers, so both sides must use the same values.
         */
        static final int TRANSACTION_onMsgReceive = 1;
        static final int TRANSACTION_onBytesReceive = 2;

        public Stub() {
            this.attachInterface(this, IMsgRecvListener.Stub.DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * com.vivo.handoff.IMsgRecvListener interface,
         * generating a proxy if needed.
         */
        public static IMsgRecvListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IMsgRecvListener.Stub.DESCRIPTOR);
            // Found in this process: returned as is, so calls are plain method calls with no
            // parceling.
            if (((iin != null) && (iin instanceof IMsgRecvListener))) {
                return ((IMsgRecvListener) iin);
            }
            return new IMsgRecvListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Interface query: the descriptor is written into reply and nothing is read.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(IMsgRecvListener.Stub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onMsgReceive: {
                    data.enforceInterface(IMsgRecvListener.Stub.DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    // The int read here is the msgType argument; its slot lies between the package
                    // and the version strings.
                    _arg2 = data.readInt();
                    String _arg3;
                    _arg3 = data.readString();
                    HandoffMsg _arg4;
                    // A 0 flag means the sender passed null; any other value means a HandoffMsg
                    // follows and is rebuilt by its CREATOR from the same Parcel.
                    if ((0 != data.readInt())) {
                        _arg4 = HandoffMsg.CREATOR.createFromParcel(data);
                    } else {
                        _arg4 = null;
                    }
                    this.onMsgReceive(_arg0, _arg1, _arg2, _arg3, _arg4);
                    return true;
                }
                case TRANSACTION_onBytesReceive: {
                    data.enforceInterface(IMsgRecvListener.Stub.DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    byte[] _arg2;
                    // Pairs with the Proxy's writeByteArray; a null array sent arrives as null and
                    // an empty one as empty.
                    _arg2 = data.createByteArray();
                    this.onBytesReceive(_arg0, _arg1, _arg2);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * 在Proxy应用层中通过此方法设置默认的实现类
         */
        public static boolean setDefaultImpl(IMsgRecvListener impl) {
            if (IMsgRecvListener.Stub.Proxy.sDefaultImpl != null) {
                // Any second call throws, whatever impl is; a null impl on the first call returns
                // false and leaves the slot empty.
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                IMsgRecvListener.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * 在Stub应用层中Transact远端调用时没有找到对应的实现类，通过此方法获取默认的实现类
         */
        public static IMsgRecvListener getDefaultImpl() {
            return IMsgRecvListener.Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements IMsgRecvListener {
            /**
             * One static slot per interface, shared by all proxies in the process.
             */
            public static IMsgRecvListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return IMsgRecvListener.Stub.DESCRIPTOR;
            }

            @Override
            public void onMsgReceive(String deviceId, String appPkg, int msgId, String appVer, HandoffMsg msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                // No reply Parcel: with FLAG_ONEWAY transact does not wait for the receiver, and
                // nothing is read back.
                Parcel _reply = null;
                try {
                    data.writeInterfaceToken(IMsgRecvListener.Stub.DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(appPkg);
                    // Named msgId here, but it fills the same slot onTransact reads as msgType.
                    data.writeInt(msgId);
                    data.writeString(appVer);
                    // Writes 1 and then the message, or only 0 when msg is null, so the receiver
                    // knows whether a HandoffMsg follows.
                    if ((msg != null)) {
                        data.writeInt(1);
                        msg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(TRANSACTION_onMsgReceive, data, _reply, FLAG_ONEWAY);
                    // Only a false result with a default set sends the same call to the local
                    // default; a true result ends the call.
                    if (_status || IMsgRecvListener.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    IMsgRecvListener.Stub.getDefaultImpl().onMsgReceive(deviceId, appPkg, msgId, appVer, msg);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onBytesReceive(String deviceId, String appPkg, byte[] datas) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    data.writeInterfaceToken(IMsgRecvListener.Stub.DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(appPkg);
                    // Written as a length-prefixed array that createByteArray reads back on the
                    // receiving side.
                    data.writeByteArray(datas);

                    boolean _status = mRemote.transact(TRANSACTION_onBytesReceive, data, _reply, FLAG_ONEWAY);
                    if (_status || IMsgRecvListener.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    IMsgRecvListener.Stub.getDefaultImpl().onBytesReceive(deviceId, appPkg, datas);
                } finally {
                    // Recycled on every path, including the early return.
                    data.recycle();
                }

            }
        }
    }
}
