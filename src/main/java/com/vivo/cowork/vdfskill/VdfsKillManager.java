/*
 * Defines a Binder contract for registering and unregistering a kill listener with a service, each
 * call returning an int status. Stub.asInterface hands back the local object when the binder lives
 * in this process and otherwise wraps it in Proxy. Proxy marshals the interface token and the
 * listener binder under a fixed transaction code, then reads back an exception marker followed by
 * the int. Stub.onTransact reads and writes that same layout in the same order.
 */
package com.vivo.cowork.vdfskill;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.cowork.callback.VdfsKillListener;

public interface VdfsKillManager extends IInterface {
    /**
     * Interface token that Proxy writes and onTransact checks; Stub also registers itself under it
     * for local lookup, so both sides must use the identical string.
     */
    String DESCRIPTOR = "com.vivo.cowork.vdfskill.VdfsKillManager";

    int registerVdfsKillListener(VdfsKillListener listener) throws RemoteException;

    int unregisterVdfsKillListener(VdfsKillListener listener) throws RemoteException;

/**
 * No-op implementation: both calls report 0 without contacting anything, and asBinder returns
 * null, so it has no binder to hand to another process.
 */
public class Default implements VdfsKillManager {
        @Override
        public int registerVdfsKillListener(VdfsKillListener listener) throws RemoteException {
            return 0;
        }

        @Override
        public int unregisterVdfsKillListener(VdfsKillListener listener) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public abstract class Stub extends Binder implements VdfsKillManager {
    static final int TRANSACTION_registerVdfsKillListener = 1;
        static final int TRANSACTION_unregisterVdfsKillListener = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on the same binder
            // returns it, letting asInterface skip the Proxy for in-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static VdfsKillManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
                return (iIn != null && iIn instanceof VdfsKillManager)
                        ? (VdfsKillManager) iIn
                        : new VdfsKillManager.Stub.Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only method codes 1 up to LAST_CALL_TRANSACTION carry an interface token; system
            // codes such as INTERFACE_TRANSACTION arrive without one, so the check is skipped for
            // them.
            if (code > 0 && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                // 接口描述符查询 (INTERFACE_TRANSACTION)
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerVdfsKillListener:
                    // The listener arrives as a raw binder and is wrapped through the listener's
                    // own asInterface before the call; the reply must be the no-exception marker
                    // then the int, in the order Proxy reads them.
                    int _arg0_reg = this.registerVdfsKillListener(VdfsKillListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_arg0_reg);
                    return true;
                case TRANSACTION_unregisterVdfsKillListener:
                    int _arg0_unreg = this.unregisterVdfsKillListener(VdfsKillListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_arg0_unreg);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements VdfsKillManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int registerVdfsKillListener(VdfsKillListener listener) throws RemoteException {
                // Parcels come from a shared pool and go back in the finally block, including when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(listener);
                    // Flags 0 makes this a blocking two-way call, so the reply is filled when
                    // transact returns.
                    this.mRemote.transact(TRANSACTION_registerVdfsKillListener, _data, _reply, 0);
                    // Rethrows any exception the service reported, before the int result is read.
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int unregisterVdfsKillListener(VdfsKillListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(listener);
                    this.mRemote.transact(TRANSACTION_unregisterVdfsKillListener, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
