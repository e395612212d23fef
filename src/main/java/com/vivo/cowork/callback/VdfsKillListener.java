/*
 * Carries kill notices from the VDFS side to a listener across a binder boundary. Stub.asInterface
 * hands back either the local Stub, when the listener is in the same process, or a Proxy over the
 * remote binder. The Proxy writes the descriptor token and the arguments into a Parcel. transact
 * delivers them to the listener's onTransact, which checks the token, runs onVdfsKill or
 * onVdfsKillImmediately and writes a no-exception header plus any int answer. Both sides must
 * agree on the descriptor and the two transaction codes.
 */
package com.vivo.cowork.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that the VDFS service calls before it kills itself: onVdfsKill returns the
 * listener's answer, onVdfsKillImmediately tells of a kill that is not waited on.
 */
public interface VdfsKillListener extends IInterface {
    String DESCRIPTOR = "com.vivo.cowork.callback.VdfsKillListener";

    int onVdfsKill(int reason) throws RemoteException;

    void onVdfsKillImmediately() throws RemoteException;

    abstract class Stub extends Binder implements VdfsKillListener {
        static final int TRANSACTION_onVdfsKill = 1;
        static final int TRANSACTION_onVdfsKillImmediately = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static VdfsKillListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local interface exists only when the binder was created in this process. In that
            // case calls run directly on it; otherwise a new Proxy wraps the remote binder. A null
            // binder gives null, so callers must check before use.
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            return (iIn instanceof VdfsKillListener) ? (VdfsKillListener) iIn : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onVdfsKill:
                    data.enforceInterface(DESCRIPTOR);
                    // The reason is the single int the Proxy wrote after the token. The listener's
                    // answer is written after the no-exception header, which is the same order in
                    // which the Proxy reads them back.
                    int result = this.onVdfsKill(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_onVdfsKillImmediately:
                    data.enforceInterface(DESCRIPTOR);
                    this.onVdfsKillImmediately();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements VdfsKillListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int onVdfsKill(int reason) throws RemoteException {
                // Both Parcels come from the framework pool and go back in finally, even when
                // transact or readException throws, so neither may be touched after the method
                // returns.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(reason);
                    this.mRemote.transact(TRANSACTION_onVdfsKill, _data, _reply, 0);
                    // Rethrows an exception that the listener's side recorded in the reply before
                    // the int is read, so a failed remote call surfaces as an exception instead of
                    // a read of a missing result.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onVdfsKillImmediately() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_onVdfsKillImmediately, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
