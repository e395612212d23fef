/*
 * Binder interface with no calls of its own. Stub is the local side and Proxy wraps a remote
 * binder, so the two sides only answer the descriptor query.
 */
package com.vivo.aiengine.find.device.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Handed to each connected client by FindDeviceNotifier; it has no calls yet.
 */
public interface IClientRequest extends IInterface {
    abstract class Stub extends Binder implements IClientRequest {
        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.IClientRequest";


        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder lives in this process,
         * and otherwise a Proxy around it.
         */
        public static IClientRequest asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IClientRequest) {
                return (IClientRequest) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the platform's descriptor query. Every other code goes to Binder's default
            // handling, as no calls are defined.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IClientRequest {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The proxy hands out the remote binder, so passing it on refers to the same
                // remote object.
                return remote;
            }
        }
    }
}
