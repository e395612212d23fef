/*
 * Defines a Binder interface for a single one-way call, onComplete, that carries an optional
 * Bundle between processes. The Proxy on the calling side writes the interface token, a 1 or 0
 * presence flag and then the Bundle, and Stub.onTransact on the receiving side reads them back in
 * the same order. asInterface picks between the local object and a Proxy. A process-wide default
 * implementation, set once through Stub.setDefaultImpl, receives the call when transact reports
 * failure.
 */
package com.vivo.aiengine.find.device.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MessageCallback extends IInterface {

    void onComplete(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements MessageCallback {
        /**
         * Both sides must use this exact string: the Proxy writes it as the interface token and
         * enforceInterface on the receiving side checks it.
         */
        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.MessageCallback";

        static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder from the same process returns the local object
         * directly, so no marshalling happens; any other binder is wrapped in a Proxy.
         */
        public static MessageCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn != null && (iIn instanceof MessageCallback)) {
                return (MessageCallback) iIn;
            }
            return new Proxy(obj);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onComplete) {
                data.enforceInterface(DESCRIPTOR);
                // The leading int mirrors the Proxy's flag: nonzero means a Bundle follows, and 0
                // delivers null, so the read order must match the write order.
                onComplete(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                return true;
            } else {
                // Answers the standard descriptor query so a caller can learn which interface this
                // binder implements.
                if (code == IBinder.INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
        }

        public static MessageCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * May succeed only once: a call after a default is set throws, and a null argument returns
         * false and leaves the default unset.
         */
        public static boolean setDefaultImpl(MessageCallback messageCallBack) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (messageCallBack != null) {
                Proxy.sDefaultImpl = messageCallBack;
                return true;
            }
            return false;
        }

        private static class Proxy implements MessageCallback {
            private IBinder mRemote;
            public static MessageCallback sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onComplete(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY means the caller does not wait and gets no reply parcel; a false
                    // return hands the same Bundle to the default implementation, if one is set.
                    boolean isSuccess = this.mRemote.transact(Stub.TRANSACTION_onComplete, data, null, FLAG_ONEWAY);
                    if (!isSuccess && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onComplete(bundle);
                    }
                } finally {
                    // Runs in finally, so the pooled parcel is returned even when writeToParcel or
                    // transact throws.
                    data.recycle();
                }
            }
        }
    }


    /**
     * A no-op implementation whose asBinder returns null, so it has no Binder to send across
     * processes.
     */
    class Default implements MessageCallback {
        @Override
        public void onComplete(Bundle bundle) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
