package com.vivo.nfc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the vendor NFC service's binder interface (reader mode and the JSON command
 * channel). The service is part of the device's NFC stack and is not on this host; this is the
 * interface with the usual binder stub and proxy, so a service object, local or remote, can be
 * reached through it.
 */
public interface IVivoNfcAdapter extends IInterface {
    boolean enableReaderMode() throws RemoteException;

    boolean disableReaderMode() throws RemoteException;

    boolean isReaderModeEnabled() throws RemoteException;

    /** A JSON command ("method", "from", ...) answered with a JSON result. */
    String commNfcInvoke(String json) throws RemoteException;

    abstract class Stub extends Binder implements IVivoNfcAdapter {
        private static final String DESCRIPTOR = "com.vivo.nfc.IVivoNfcAdapter";
        static final int TRANSACTION_enableReaderMode = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_disableReaderMode = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isReaderModeEnabled = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_commNfcInvoke = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVivoNfcAdapter asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVivoNfcAdapter) {
                return (IVivoNfcAdapter) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_enableReaderMode:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(enableReaderMode() ? 1 : 0);
                    return true;
                case TRANSACTION_disableReaderMode:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(disableReaderMode() ? 1 : 0);
                    return true;
                case TRANSACTION_isReaderModeEnabled:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(isReaderModeEnabled() ? 1 : 0);
                    return true;
                case TRANSACTION_commNfcInvoke:
                    data.enforceInterface(DESCRIPTOR);
                    String result = commNfcInvoke(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements IVivoNfcAdapter {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private boolean callBoolean(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean enableReaderMode() throws RemoteException {
                return callBoolean(TRANSACTION_enableReaderMode);
            }

            @Override
            public boolean disableReaderMode() throws RemoteException {
                return callBoolean(TRANSACTION_disableReaderMode);
            }

            @Override
            public boolean isReaderModeEnabled() throws RemoteException {
                return callBoolean(TRANSACTION_isReaderModeEnabled);
            }

            @Override
            public String commNfcInvoke(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    mRemote.transact(TRANSACTION_commNfcInvoke, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
