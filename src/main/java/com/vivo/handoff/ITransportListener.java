/*
 * Defines a one-method Binder callback that carries an int code and a string between processes.
 * The Stub receives calls in the implementing process, and the Proxy sends them from a caller that
 * holds only an IBinder. asInterface chooses between them: a local object is used directly, and
 * any other binder is wrapped in a Proxy. The Proxy writes the interface token, the int and the
 * string into a Parcel and transacts code 1, and onTransact checks the token and reads the fields
 * in that same order. The Proxy uses a process-wide fallback implementation, which can be set
 * once, when the transaction is not handled.
 */
package com.vivo.handoff;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransportListener extends IInterface {
    void onTransport(int code, String info) throws RemoteException;

    public static abstract class Stub extends Binder implements ITransportListener {
        private static final String DESCRIPTOR = "com.vivo.handoff.ITransportListener";
        /**
         * Shared by the Proxy and onTransact; both sides must also agree on the int-then-string
         * order of the payload.
         */
        static final int TRANSACTION_onTransport = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITransportListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A Stub in the same process is returned as is, so calls skip parceling; the
                // instanceof check keeps a different interface under this descriptor from being
                // cast.
                return (iin != null && iin instanceof ITransportListener) ? (ITransportListener) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onTransport:
                    // Throws if the caller's token does not match DESCRIPTOR, before any field is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    this.onTransport(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITransportListener {
            public static ITransportListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onTransport(int code, String info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(info);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onTransport, _data, _reply, 0);
                    // A false result means the remote did not handle the code; the default
                    // implementation, if one was set, then takes the call, and the reply is not
                    // read.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onTransport(code, info);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        public static ITransportListener getDefaultImpl() {
            return ITransportListener.Stub.Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(ITransportListener impl) {
            // The fallback can be set only once per process; a null argument leaves it unset and
            // returns false.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
    }

    static class Default implements ITransportListener {
        public void onTransport(int code, String info) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
