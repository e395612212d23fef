/*
 * Defines a Binder interface with three calls and both of its ends. Stub decodes incoming
 * transactions by code and calls the server's implementation; Proxy turns calls into Parcels sent
 * to a remote IBinder. register and unregister are one-way calls with no reply, while trigger
 * waits for a string result. Both sides must use the same transaction codes and the same argument
 * order. When transact returns false, Proxy falls back to a static default implementation if one
 * was set.
 */
package com.vivo.linkservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILink extends IInterface {
    public static final String DESCRIPTOR = "com.vivo.linkservice.service.ILink";

    /**
     * The callback travels as a strong binder, so the server receives a proxy to the caller's
     * IModuleCallback object.
     */
    void register(int id, IModuleCallback iModuleCallback) throws RemoteException;

    String trigger(int i, int i2, int i3, String str, String str2) throws RemoteException;

    void unregister(int id, IModuleCallback iModuleCallback) throws RemoteException;

    public static abstract class Stub extends Binder implements ILink {
        /**
         * The codes are not in declaration order: trigger is 3 and unregister is 2. Client and
         * server must agree on these numbers.
         */
        static final int TRANSACTION_register = 1;
        static final int TRANSACTION_trigger = 3;
        static final int TRANSACTION_unregister = 2;

        public Stub() {
            attachInterface(this, ILink.DESCRIPTOR);
        }

        /**
         * Gives back the local object when the binder lives in this process, a new Proxy for a
         * remote binder, and null for a null binder.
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
         * The fallback can be set only once: any call after a successful one throws, and passing
         * null returns false and leaves it unset.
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
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Arguments are read in exactly the order Proxy.register writes them, first the int
            // and then the binder. No reply is written because the call is one-way.
            if (code == TRANSACTION_register) {
                data.enforceInterface(ILink.DESCRIPTOR);
                register(data.readInt(), IModuleCallback.Stub.asInterface(data.readStrongBinder()));
                return true;
            } else if (code == TRANSACTION_unregister) {
                data.enforceInterface(ILink.DESCRIPTOR);
                unregister(data.readInt(), IModuleCallback.Stub.asInterface(data.readStrongBinder()));
                return true;
            } else if (code == TRANSACTION_trigger) {
                data.enforceInterface(ILink.DESCRIPTOR);
                // Reads three ints and then two strings, matching the write order in
                // Proxy.trigger.
                String result = trigger(data.readInt(), data.readInt(), data.readInt(), data.readString(), data.readString());
                // The no-exception marker must come before the result, because the proxy calls
                // readException before readString.
                reply.writeNoException();
                reply.writeString(result);
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(ILink.DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements ILink {
            /**
             * This field is static, so one fallback implementation is shared by every Proxy
             * instance.
             */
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
            public void register(int id, IModuleCallback iModuleCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILink.DESCRIPTOR);
                    data.writeInt(id);
                    data.writeStrongBinder(iModuleCallback != null ? iModuleCallback.asBinder() : null);
                    // FLAG_ONEWAY returns without waiting for the server, so no reply Parcel is
                    // passed. The default implementation is used only when transact reports
                    // failure.
                    if (!this.remote.transact(Stub.TRANSACTION_register, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().register(id, iModuleCallback);
                    }
                } finally {
                    // Recycling in finally returns the Parcel to the pool even if transact throws.
                    data.recycle();
                }
            }

            @Override
            public void unregister(int id, IModuleCallback iModuleCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILink.DESCRIPTOR);
                    data.writeInt(id);
                    data.writeStrongBinder(iModuleCallback != null ? iModuleCallback.asBinder() : null);
                    if (!this.remote.transact(Stub.TRANSACTION_unregister, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregister(id, iModuleCallback);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public String trigger(int i, int i2, int i3, String str, String str2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILink.DESCRIPTOR);
                    data.writeInt(i);
                    data.writeInt(i2);
                    data.writeInt(i3);
                    data.writeString(str);
                    data.writeString(str2);
                    // Flag 0 makes trigger synchronous, so its string result comes back in
                    // reply.
                    if (!this.remote.transact(Stub.TRANSACTION_trigger, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().trigger(i, i2, i3, str, str2);
                    }
                    // Rethrows any exception the server wrote into the reply; otherwise the result
                    // string follows.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * A no-op implementation: it has no binder, ignores register and unregister, and trigger
     * returns null.
     */
    class EmptyImpl implements ILink {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void register(int id, IModuleCallback iModuleCallback) throws RemoteException {
        }

        @Override
        public void unregister(int id, IModuleCallback iModuleCallback) throws RemoteException {
        }

        @Override
        public String trigger(int i, int i2, int i3, String str, String str2) throws RemoteException {
            return null;
        }
    }
}
