/*
 * Defines the binder contract for a scene-sync service: a client reports a Bluetooth result,
 * registers a callback object for a package and sends a Scene. The Proxy writes each call into a
 * Parcel and blocks on the transaction. The service subclasses Stub, whose onTransact reads the
 * arguments in the same order and calls the matching method. Besides strings, it carries a boolean
 * as an int, a callback as a binder turned back into an ITagTouchedCallback, and a Scene as a
 * nullable parcelable behind a marker int.
 */
package com.vivo.obvezo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.vivo.obvezo.nfc.Scene;

/**
 * The scene-sync service's binder: the client reports whether local Bluetooth came on,
 * registers a tag-touched callback for a package, and syncs its current scene.
 */
public interface ISceneSync extends IInterface {
    void localBtOn(boolean success) throws RemoteException;

    void setTagTouchedCallback(String packageName, ITagTouchedCallback callback) throws RemoteException;

    void sync(Scene scene) throws RemoteException;

    /**
     * Local-side stub. Proxy and Stub share one descriptor and one transaction code a method,
     * numbered in the order the methods are declared.
     */
    abstract class Stub extends Binder implements ISceneSync {
        /**
         * Shared by the token check and attachInterface's local lookup; the Proxy writes it first
         * in every request.
         */
        private static final String DESCRIPTOR = "com.vivo.obvezo.ISceneSync";
        static final int TRANSACTION_localBtOn = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setTagTouchedCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        /**
         * Codes 1 to 3 follow declaration order from FIRST_CALL_TRANSACTION, which is 1.
         */
        static final int TRANSACTION_sync = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process returns its own object; any other binder gets a Proxy.
         */
        public static ISceneSync asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISceneSync) {
                return (ISceneSync) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_localBtOn: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints; any non-zero value reads as true, and the Proxy
                    // writes only 1 or 0.
                    boolean success = data.readInt() != 0;
                    localBtOn(success);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setTagTouchedCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // The received binder is wrapped by ITagTouchedCallback.Stub.asInterface. It
                    // yields a Proxy if the callback lives in another process, the object itself
                    // if it lives in this one, and null if the client sent none.
                    ITagTouchedCallback callback = ITagTouchedCallback.Stub.asInterface(data.readStrongBinder());
                    setTagTouchedCallback(packageName, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sync: {
                    data.enforceInterface(DESCRIPTOR);
                    // A marker of 0 yields null; otherwise Scene.CREATOR rebuilds the scene from
                    // the bytes that follow, which Scene.writeToParcel must have written in the
                    // same layout.
                    Scene scene = data.readInt() != 0 ? Scene.CREATOR.createFromParcel(data) : null;
                    sync(scene);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISceneSync {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void localBtOn(boolean success) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0.
                    data.writeInt(success ? 1 : 0);
                    remote.transact(TRANSACTION_localBtOn, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTagTouchedCallback(String packageName, ITagTouchedCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_setTagTouchedCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sync(Scene scene) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Marker 1 and then the scene's fields, or 0 alone for null, matching the
                    // readInt check in onTransact.
                    if (scene != null) {
                        data.writeInt(1);
                        scene.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes the call two-way, so it blocks until the service's sync
                    // returns.
                    remote.transact(TRANSACTION_sync, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally, so the parcels return to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
