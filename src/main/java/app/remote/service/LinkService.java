/*
 * Defines a Binder interface with three calls, a module-scoped invoke that returns a string plus
 * adding and removing ModuleCallback handles, together with a server stub, a client proxy and a
 * no-op default. asInterface turns an IBinder into a LinkService: the local object in the same
 * process, or otherwise a proxy. The proxy writes the interface token and the arguments into a
 * Parcel and transacts. The stub's onTransact reads them back in the same order and calls the
 * abstract method. Register and unregister are one-way, while invoke waits for a reply.
 */
package app.remote.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LinkService extends IInterface {
    public abstract void registerCallback(int module, ModuleCallback callback) throws RemoteException;

    public abstract String invoke(int module, int action, int deviceType, String component, String request) throws RemoteException;

    public abstract void unregisterCallback(int module, ModuleCallback callback) throws RemoteException;

     /**
      * Server side: subclasses implement the three methods, and attachInterface lets asInterface
      * in the same process return this object instead of a proxy.
      */
     abstract class LinkServiceStub extends Binder implements LinkService {
        private static final String DESCRIPTOR = "com.vivo.linkservice.service.ILink";

        /**
         * These codes are part of the wire contract with the other process, so both sides must use
         * the same numbering.
         */
        static final int TRANSACTION_invoke = 3;

        static final int TRANSACTION_registerCallback = 2;

        static final int TRANSACTION_unregisterCallback = 1;

        public LinkServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder is local and already a
         * LinkService, and otherwise a new proxy that forwards each call across processes.
         */
        public static LinkService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof LinkService)) {
                return (LinkService) iin;
            }
            return new LocalLinkServiceProxy(iBinder);
        }

        /**
         * Once a default is stored, any further call throws, even with null; before that, null
         * returns false and stores nothing. Proxies use the stored value as a fallback when
         * transact returns false.
         */
        public static boolean setDefaultImpl(LinkService impl) {
            if (LocalLinkServiceProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                LocalLinkServiceProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static LinkService getDefaultImpl() {
            return LocalLinkServiceProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Reads must follow the proxy's write order: an int module, then the callback binder.
            // Codes 1 and 2 write no reply, which matches the one-way flag the proxy sends.
            if (code != TRANSACTION_unregisterCallback) {
                if (code == TRANSACTION_registerCallback) {
                    // enforceInterface checks the token written by writeInterfaceToken and rejects
                    // the call on a mismatch before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int module = data.readInt();
                    // A proxy called with a null callback sends a null binder, and asInterface
                    // turns that back into a null callback here.
                    ModuleCallback callback = ModuleCallback.ModuleCallbackStub.asInterface(data.readStrongBinder());
                    registerCallback(module, callback);
                    return true;
                } else if (code == TRANSACTION_invoke) {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so this reads three ints as module,
                    // action and deviceType, then two strings as component and request, which
                    // matches the proxy's writes.
                    String result = invoke(data.readInt(), data.readInt(), data.readInt(), data.readString(), data.readString());
                    // The no-exception marker must precede the result because the proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                } else if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    // interface transaction: answer with the descriptor
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                int module = data.readInt();
                ModuleCallback callback = ModuleCallback.ModuleCallbackStub.asInterface(data.readStrongBinder());
                unregisterCallback(module, callback);
                return true;
            }
        }

        /**
         * Client side: turns each call into one transact on the remote binder and recycles every
         * Parcel it obtains in a finally block, even when transact or readException throws.
         */
        private static class LocalLinkServiceProxy implements LinkService {
            public static LinkService sDefaultImpl;
            private IBinder remote;

            LocalLinkServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String invoke(int module, int action, int deviceType, String component, String request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(module);
                    _data.writeInt(action);
                    _data.writeInt(deviceType);
                    _data.writeString(component);
                    _data.writeString(request);
                    // Flag 0 makes this a blocking call that fills _reply; if transact returns
                    // false and a default is set, the default answers and _reply is never read.
                    if (!this.remote.transact(TRANSACTION_invoke, _data, _reply, 0) && LinkServiceStub.getDefaultImpl() != null) {
                        return LinkServiceStub.getDefaultImpl().invoke(module, action, deviceType, component, request);
                    }
                    // Rethrows an exception that the stub wrote into the reply; on success it
                    // consumes the marker so that readString lands on the result.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(int module, ModuleCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(module);
                    IBinder binder = null;
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    _data.writeStrongBinder(binder);
                    // One-way: no reply parcel is used, and the call returns without waiting for
                    // the server's registerCallback to run.
                    if (!this.remote.transact(TRANSACTION_registerCallback, _data, null, IBinder.FLAG_ONEWAY) && LinkServiceStub.getDefaultImpl() != null) {
                        LinkServiceStub.getDefaultImpl().registerCallback(module, callback);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(int module, ModuleCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(module);
                    IBinder binder = null;
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    _data.writeStrongBinder(binder);
                    if (!this.remote.transact(TRANSACTION_unregisterCallback, _data, null, IBinder.FLAG_ONEWAY) && LinkServiceStub.getDefaultImpl() != null) {
                        LinkServiceStub.getDefaultImpl().unregisterCallback(module, callback);
                    }
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Ignores every call and returns null from invoke and asBinder, so it can serve as the
     * fallback passed to setDefaultImpl.
     */
    class LinkServiceDefaultImpl implements LinkService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String invoke(int module, int action, int deviceType, String component, String request) throws RemoteException {
            return null;
        }

        @Override
        public void registerCallback(int module, ModuleCallback callback) throws RemoteException {
        }

        @Override
        public void unregisterCallback(int module, ModuleCallback callback) throws RemoteException {
        }
    }
}
