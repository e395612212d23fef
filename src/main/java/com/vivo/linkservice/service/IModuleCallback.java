/*
 * A Binder interface with no methods of its own. It serves as a callback token that ILink.register
 * and unregister send across processes as a strong binder. Stub answers only the
 * interface-descriptor query and hands every other code to Binder. Proxy only wraps the remote
 * IBinder.
 */
package com.vivo.linkservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IModuleCallback extends IInterface {
    public static final String DESCRIPTOR = "com.vivo.linkservice.service.IModuleCallback";

    public static abstract class Stub extends Binder implements IModuleCallback {
        public Stub() {
            attachInterface(this, IModuleCallback.DESCRIPTOR);
        }

        /**
         * Gives back the local object for an in-process binder, a Proxy for a remote one, and null
         * for null; ILink.Stub uses this to decode the callback argument.
         */
        public static IModuleCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IModuleCallback.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IModuleCallback)) {
                return new Proxy(iBinder);
            }
            return (IModuleCallback) queryLocalInterface;
        }

        public static IModuleCallback getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        /**
         * The fallback can be set only once: a second call throws, and null returns false. Proxy
         * declares no calls that could use it.
         */
        public static boolean setDefaultImpl(IModuleCallback iModuleCallback) {
            if (Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iModuleCallback == null) {
                return false;
            } else {
                Proxy.defaultImpl = iModuleCallback;
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // No codes are defined, so apart from the descriptor query every transaction goes to
            // Binder's default handler.
            if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString(IModuleCallback.DESCRIPTOR);
            return true;
        }

        private static class Proxy implements IModuleCallback {
            public static IModuleCallback defaultImpl;
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return IModuleCallback.DESCRIPTOR;
            }
        }
    }

    /**
     * A no-op implementation whose asBinder returns null; if passed to ILink's Proxy, it is
     * written as a null binder.
     */
    class EmptyImpl implements IModuleCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
