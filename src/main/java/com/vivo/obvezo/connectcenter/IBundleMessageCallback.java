/*
 * Binder interface that delivers an int code with an optional Bundle across processes. Stub
 * receives onCallback transactions and dispatches them to the local implementation. Proxy writes
 * the same fields into a Parcel and sends them one-way through the remote binder. asInterface
 * returns the local object when the binder lives in the same process and wraps it in a Proxy
 * otherwise. A process-wide default implementation can be installed once and is used when a
 * transaction is not delivered.
 */
package com.vivo.obvezo.connectcenter;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBundleMessageCallback extends IInterface {


    void onCallback(int code, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IBundleMessageCallback {
        private static final String DESCRIPTOR = "com.vivo.obvezo.connectcenter.IBundleMessageCallback";
        /**
         * Transaction code shared by Stub and Proxy; both sides must use the same value.
         */
        static final int TRANSACTION_onCallback = 1;

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface find this object, so same-process
            // callers skip parceling.
            this.attachInterface(this, "com.vivo.obvezo.connectcenter.IBundleMessageCallback");
        }

        public static IBundleMessageCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.vivo.obvezo.connectcenter.IBundleMessageCallback");
                return localInterface != null && localInterface instanceof IBundleMessageCallback ? (IBundleMessageCallback) localInterface : new Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (transactionCode) {
                case TRANSACTION_onCallback:
                    data.enforceInterface("com.vivo.obvezo.connectcenter.IBundleMessageCallback");
                    int code = data.readInt();
                    Bundle bundle;
                    // Proxy writes a presence flag before the bundle: 0 means null, and any other
                    // value means a bundle follows. This read order must match the write order in
                    // Proxy.onCallback.
                    if (0 != data.readInt()) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }

                    // No reply is written, which matches the one-way call made by Proxy.
                    this.onCallback(code, bundle);
                    return true;
                // The reply carries the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.vivo.obvezo.connectcenter.IBundleMessageCallback");
                    return true;
                default:
                    return super.onTransact(transactionCode, data, reply, flags);
            }
        }

        /**
         * The default can be set only once per process. After it is set, any further call throws,
         * even one with null. Before that, a null argument just returns false.
         */
        public static boolean setDefaultImpl(IBundleMessageCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IBundleMessageCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IBundleMessageCallback {
            /**
             * Shared by every Proxy in the process through setDefaultImpl and getDefaultImpl.
             */
            public static IBundleMessageCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.vivo.obvezo.connectcenter.IBundleMessageCallback";
            }

            public void onCallback(int code, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.vivo.obvezo.connectcenter.IBundleMessageCallback");
                    data.writeInt(code);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // FLAG_ONEWAY: there is no reply parcel and the caller does not wait. The
                    // default implementation runs only when transact returns false.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onCallback, data, null, IBinder.FLAG_ONEWAY) && IBundleMessageCallback.Stub.getDefaultImpl() != null) {
                        IBundleMessageCallback.Stub.getDefaultImpl().onCallback(code, bundle);
                        return;
                    }
                } finally {
                    // The parcel is recycled on every path, including when the default
                    // implementation throws.
                    data.recycle();
                }

            }
        }
    }

    /**
     * Does nothing on callback and returns no binder.
     */
    class Default implements IBundleMessageCallback {
        public void onCallback(int code, Bundle bundle) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
