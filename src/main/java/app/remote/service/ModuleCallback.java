/*
 * Declares a Binder callback type with no methods of its own. LinkService passes it across
 * processes as a handle when callbacks are registered and removed. Its stub only answers the
 * interface-descriptor query, and its proxy only wraps a remote binder so that asBinder can return
 * it. A no-op default can fill the same one-time static fallback slot that LinkService uses.
 */
package app.remote.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ModuleCallback extends IInterface {

    /**
     * A receiving side subclasses this; attachInterface lets asInterface in the same process
     * return the object itself.
     */
    abstract class ModuleCallbackStub extends Binder implements ModuleCallback {
        private static final String DESCRIPTOR = "com.vivo.linkservice.service.IModuleCallback";

        public ModuleCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a local ModuleCallback is returned as it is, and any other
         * binder is wrapped in a proxy.
         */
        public static ModuleCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof ModuleCallback)) {
                return (ModuleCallback) iin;
            }
            return new LocalModuleCallbackProxy(iBinder);
        }

        /**
         * Throws once a default is already stored, even for null; otherwise it stores a non-null
         * argument and returns true, or returns false for null.
         */
        public static boolean setDefaultImpl(ModuleCallback iModuleCallback) {
            if (LocalModuleCallbackProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iModuleCallback != null) {
                LocalModuleCallbackProxy.sDefaultImpl = iModuleCallback;
                return true;
            } else {
                return false;
            }
        }

        public static ModuleCallback getDefaultImpl() {
            return LocalModuleCallbackProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // No call codes are defined, so every code except the descriptor query goes to
            // Binder's own handling.
            if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            // interface transaction: answer with the descriptor
            reply.writeString(DESCRIPTOR);
            return true;
        }

        private static class LocalModuleCallbackProxy implements ModuleCallback {
            public static ModuleCallback sDefaultImpl;
            private IBinder remote;

            LocalModuleCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    class ModuleCallbackDefaultImpl implements ModuleCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
