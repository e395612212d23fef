/*
 * Declares a Binder callback interface for process events, each identified by pid, uid, package
 * name and process name, with Stub and Proxy classes that carry those calls between processes.
 * Stub.asInterface gives a caller either the local Stub object itself or a Proxy wrapped around a
 * remote binder. Each Proxy method writes the interface token and its arguments into a Parcel and
 * sends a one-way transaction, so it neither waits for a reply nor reads one. On the receiving
 * side, Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * subclass's implementation. When transact reports a call as unhandled, the Proxy passes it to the
 * default implementation registered through setDefaultImpl, if one was registered.
 */
package android.app;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVivoProcessObserver extends IInterface {
    /**
     * Written first into every outgoing parcel and checked by enforceInterface before any argument
     * is read. attachInterface and queryLocalInterface also use it as the lookup key, so sender
     * and receiver must use this exact string.
     */
    String DESCRIPTOR = "android.app.IVivoProcessObserver";
    /**
     * The four type values are distinct single bits (1, 2, 4, 8), so several can be combined into
     * one mask with bitwise OR.
     */
    int TYPE_ACTIVITY = 1;
    int TYPE_CREATED = 8;
    int TYPE_DIE = 4;
    int TYPE_SERVICE = 2;

    abstract class Stub extends Binder implements IVivoProcessObserver {
        /**
         * These codes must match between Proxy and onTransact. onProcessDied uses 3 and
         * onProcessCreated uses 4, which is the reverse of the order in which the interface
         * declares those methods.
         */
        static final int TRANSACTION_onForegroundActivitiesChanged = 1;
        static final int TRANSACTION_onForegroundServicesChanged = 2;
        static final int TRANSACTION_onProcessCreated = 4;
        static final int TRANSACTION_onProcessDied = 3;

        /**
         * A null binder yields null. A binder attached in this process with DESCRIPTOR returns the
         * Stub itself, so calls run directly without parceling. Any other binder, or one whose
         * local interface is of another type, is wrapped in a new Proxy.
         */
        public static IVivoProcessObserver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IVivoProcessObserver)) {
                return new Proxy(binder);
            }
            return (IVivoProcessObserver) localInterface;
        }

        private static class Proxy implements IVivoProcessObserver {
            /**
             * Shared fallback used when transact reports that the call was not handled. It is set
             * at most once, through setDefaultImpl.
             */
            public static IVivoProcessObserver sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IVivoProcessObserver.DESCRIPTOR;
            }

            /**
             * The boolean is sent as int 1 or 0. The nullable ComponentName is preceded by a
             * presence flag: 1 followed by the component's own parcel data, or 0 alone, which
             * onTransact turns back into null.
             */
            public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities, String packageName, String processName, ComponentName componentName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVivoProcessObserver.DESCRIPTOR);
                    data.writeInt(pid);
                    data.writeInt(uid);
                    data.writeInt(foregroundActivities ? 1 : 0);
                    data.writeString(packageName);
                    data.writeString(processName);
                    if (componentName != null) {
                        data.writeInt(1);
                        componentName.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply makes this a fire-and-forget call. Only a
                    // false return, meaning the call was not handled, sends the same arguments to
                    // the default implementation.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onForegroundActivitiesChanged, data, null, IBinder.FLAG_ONEWAY)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onForegroundActivitiesChanged(pid, uid, foregroundActivities, packageName, processName, componentName);
                        }
                    }
                } finally {
                    // Recycling in finally returns the pooled Parcel even when writing or transact
                    // throws.
                    data.recycle();
                }
            }

            /**
             * Parameters are written in the order pid, uid, serviceTypes, packageName,
             * processName. onTransact reads them back in exactly that order, so both must change
             * together.
             */
            public void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String packageName, String processName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVivoProcessObserver.DESCRIPTOR);
                    data.writeInt(pid);
                    data.writeInt(uid);
                    data.writeInt(serviceTypes);
                    data.writeString(packageName);
                    data.writeString(processName);
                    if (!this.mRemote.transact(Stub.TRANSACTION_onForegroundServicesChanged, data, null, IBinder.FLAG_ONEWAY)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onForegroundServicesChanged(pid, uid, serviceTypes, packageName, processName);
                        }
                    }
                } finally {
                    data.recycle();
                }
            }

            /**
             * Uses the same four-field layout as onProcessDied; only the transaction code tells
             * the receiver which event occurred.
             */
            public void onProcessCreated(int pid, int uid, String packageName, String processName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVivoProcessObserver.DESCRIPTOR);
                    data.writeInt(pid);
                    data.writeInt(uid);
                    data.writeString(packageName);
                    data.writeString(processName);
                    if (!this.mRemote.transact(Stub.TRANSACTION_onProcessCreated, data, null, IBinder.FLAG_ONEWAY)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onProcessCreated(pid, uid, packageName, processName);
                        }
                    }
                } finally {
                    data.recycle();
                }
            }

            public void onProcessDied(int pid, int uid, String packageName, String processName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVivoProcessObserver.DESCRIPTOR);
                    data.writeInt(pid);
                    data.writeInt(uid);
                    data.writeString(packageName);
                    data.writeString(processName);
                    if (!this.mRemote.transact(Stub.TRANSACTION_onProcessDied, data, null, IBinder.FLAG_ONEWAY)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onProcessDied(pid, uid, packageName, processName);
                        }
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Attaching with DESCRIPTOR lets asInterface in the same process find this object through
         * queryLocalInterface and skip the Proxy.
         */
        public Stub() {
            attachInterface(this, IVivoProcessObserver.DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * INTERFACE_TRANSACTION answers descriptor queries with the token. For the four known
         * codes, the token is enforced first. The nested read calls then consume the parcel left
         * to right, because Java evaluates arguments in that order, which matches the Proxy's
         * write order. Every handled code returns true.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(IVivoProcessObserver.DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onForegroundActivitiesChanged) {
                data.enforceInterface(IVivoProcessObserver.DESCRIPTOR);
                // The presence flag, read last, decides whether a ComponentName is rebuilt from
                // the parcel; a flag of 0 gives null.
                onForegroundActivitiesChanged(data.readInt(), data.readInt(), data.readInt() != 0, data.readString(), data.readString(), data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null);
                return true;
            } else if (code == TRANSACTION_onForegroundServicesChanged) {
                data.enforceInterface(IVivoProcessObserver.DESCRIPTOR);
                onForegroundServicesChanged(data.readInt(), data.readInt(), data.readInt(), data.readString(), data.readString());
                return true;
            } else if (code == TRANSACTION_onProcessDied) {
                data.enforceInterface(IVivoProcessObserver.DESCRIPTOR);
                onProcessDied(data.readInt(), data.readInt(), data.readString(), data.readString());
                return true;
            } else if (code != TRANSACTION_onProcessCreated) {
                return super.onTransact(code, data, reply, flags);
            } else {
                data.enforceInterface(IVivoProcessObserver.DESCRIPTOR);
                onProcessCreated(data.readInt(), data.readInt(), data.readString(), data.readString());
                return true;
            }
        }

        /**
         * The already-set check comes first, so a second call throws even when impl is null. A
         * null impl on the first call stores nothing and returns false.
         */
        public static boolean setDefaultImpl(IVivoProcessObserver impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IVivoProcessObserver getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities, String packageName, String processName, ComponentName componentName) throws RemoteException;

    void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String packageName, String processName) throws RemoteException;

    void onProcessCreated(int pid, int uid, String packageName, String processName) throws RemoteException;

    void onProcessDied(int pid, int uid, String packageName, String processName) throws RemoteException;

    /**
     * No-op implementation: every callback ignores its arguments and asBinder returns null, so no
     * binder backs it.
     */
    public static class DefaultImpl implements IVivoProcessObserver {
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities, String packageName, String processName, ComponentName componentName) throws RemoteException {
        }

        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String packageName, String processName) throws RemoteException {
        }

        public void onProcessCreated(int pid, int uid, String packageName, String processName) throws RemoteException {
        }

        public void onProcessDied(int pid, int uid, String packageName, String processName) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
