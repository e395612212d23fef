package com.vivo.linkservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Both sides must agree on the transaction codes: register is 1, unregister is 2 and trigger is 3.
 * Arguments are written and read in declaration order.
 */
public interface ILink extends IInterface {
    public static final String DESCRIPTOR = "com.vivo.linkservice.service.ILink";

    void register(int i, IModuleCallback iModuleCallback) throws RemoteException;

    String trigger(int i, int i2, int i3, String str, String str2) throws RemoteException;

    void unregister(int i, IModuleCallback iModuleCallback) throws RemoteException;

    public static abstract class Stub extends Binder implements ILink {
        static final int TRANSACTION_register = 1;
        static final int TRANSACTION_trigger = 3;
        static final int TRANSACTION_unregister = 2;

        public Stub() {
            attachInterface(this, ILink.DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, the local object is returned directly with no
         * parceling. Otherwise the binder is wrapped in a Proxy. A null binder gives null.
         */
        public static ILink asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(ILink.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ILink)) {
                return new Proxy(iBinder);
            }
            return (ILink) queryLocalInterface;
        }

        public static ILink getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        /**
         * The fallback can be set only once. Any call after that throws, even with null. A null
         * argument on the first call returns false and leaves the fallback unset.
         */
        public static boolean setDefaultImpl(ILink iLink) {
            if (Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iLink == null) {
                return false;
            } else {
                Proxy.defaultImpl = iLink;
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // register and unregister arrive one-way, so no reply is written for them.
            if (i == 1) {
                parcel.enforceInterface(ILink.DESCRIPTOR);
                register(parcel.readInt(), IModuleCallback.Stub.asInterface(parcel.readStrongBinder()));
                return true;
            } else if (i == 2) {
                parcel.enforceInterface(ILink.DESCRIPTOR);
                unregister(parcel.readInt(), IModuleCallback.Stub.asInterface(parcel.readStrongBinder()));
                return true;
            } else if (i == 3) {
                parcel.enforceInterface(ILink.DESCRIPTOR);
                // Reads must follow the Proxy's write order: three ints, then two strings.
                String trigger = trigger(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readString());
                // The Proxy calls readException before readString, so the no-exception header must
                // be written first.
                parcel2.writeNoException();
                parcel2.writeString(trigger);
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString(ILink.DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements ILink {
            public static ILink defaultImpl;
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return ILink.DESCRIPTOR;
            }

            @Override
            public void register(int i, IModuleCallback iModuleCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(ILink.DESCRIPTOR);
                    obtain.writeInt(i);
                    obtain.writeStrongBinder(iModuleCallback != null ? iModuleCallback.asBinder() : null);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so the call returns without waiting and any
                    // remote exception is not reported back. The default implementation runs only
                    // when transact returns false.
                    if (!this.remote.transact(1, obtain, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().register(i, iModuleCallback);
                    }
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public void unregister(int i, IModuleCallback iModuleCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(ILink.DESCRIPTOR);
                    obtain.writeInt(i);
                    obtain.writeStrongBinder(iModuleCallback != null ? iModuleCallback.asBinder() : null);
                    if (!this.remote.transact(2, obtain, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregister(i, iModuleCallback);
                    }
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public String trigger(int i, int i2, int i3, String str, String str2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(ILink.DESCRIPTOR);
                    obtain.writeInt(i);
                    obtain.writeInt(i2);
                    obtain.writeInt(i3);
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    // Flag 0 makes trigger synchronous, so its string result comes back in
                    // obtain2.
                    if (!this.remote.transact(3, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().trigger(i, i2, i3, str, str2);
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: register and unregister do nothing, trigger returns null and asBinder
     * returns null.
     */
    class EmptyImpl implements ILink {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void register(int i, IModuleCallback iModuleCallback) throws RemoteException {
        }

        @Override
        public void unregister(int i, IModuleCallback iModuleCallback) throws RemoteException {
        }

        @Override
        public String trigger(int i, int i2, int i3, String str, String str2) throws RemoteException {
            return null;
        }
    }
}
