/*
 * Defines a cross-process observer contract that reports activity lifecycle events (resume, pause,
 * finish, process death and display change) over Binder, together with the stub and proxy that
 * carry those calls. A caller holding an IBinder passes it to the stub's asInterface. That returns
 * the object itself when it lives in the same process, and otherwise wraps it in a proxy. The
 * proxy flattens each call into a Parcel and sends it as a one-way transaction. On the receiving
 * side, onTransact reads the same fields in the same order and invokes the abstract callbacks a
 * subclass implements. A single process-wide fallback implementation, set once, is shared by every
 * proxy.
 */
package vivo.app;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVivoActivityObserver extends IInterface {

    /**
     * Every callback here ignores its arguments, so a subclass can override only the events it
     * cares about. asBinder returns null, so this object has no binder of its own to hand to
     * another process.
     */
    class DefaultActivityObserver implements IVivoActivityObserver {
        @Override
        public void activityResumed(int userId, int taskId, ComponentName componentName, int displayId) throws RemoteException {
        }

        @Override
        public void activityPaused(int userId, int taskId, ComponentName componentName, int displayId) throws RemoteException {
        }

        @Override
        public void activityFinished(int userId, int taskId, ComponentName componentName, int displayId) throws RemoteException {
        }

        @Override
        public void activityDied(int userId, int pid, String processName) throws RemoteException {
        }

        @Override
        public void activityDisplayChanged(int userId, int taskId, ComponentName componentName, int displayId, boolean isAppNeedRelaunch) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Receiving side: a subclass supplies the five callbacks, and each incoming transaction
     * reaches onTransact, which decodes it into one of those calls.
     */
    abstract class VivoActivityObserverStub extends Binder implements IVivoActivityObserver {
        /**
         * The proxy writes this descriptor as the interface token and onTransact checks it with
         * enforceInterface. The proxy methods, the constructor, asInterface and onTransact repeat
         * the same text as a literal, so a change must be made in every one of those places.
         */
        private static final String DESCRIPTOR =  "vivo.app.IVivoActivityObserver";
        static final int TRANSACTION_activityDied = 4;
        static final int TRANSACTION_activityDisplayChanged = 5;
        static final int TRANSACTION_activityFinished = 3;
        static final int TRANSACTION_activityPaused = 2;
        /**
         * These codes must match the codes used in the proxy's transact calls and in the
         * onTransact cases.
         */
        static final int TRANSACTION_activityResumed = 1;

        /**
         * Sending side: wraps a binder that lives in another process and turns each callback into
         * a Parcel plus a transaction code.
         */
        private static class VivoActivityObserverProxy implements IVivoActivityObserver {
            /**
             * Static, so a single fallback is shared by all proxies in the process. It is written
             * only by setDefaultImpl and stays null until then.
             */
            public static IVivoActivityObserver defaultImpl;
            private IBinder remote;

            VivoActivityObserverProxy(IBinder iBinder) {
                this.remote = iBinder;
            }


            /**
             * Parcel layout: interface token, user, task, then a marker (1 or 0) followed by the
             * component only when the marker is 1, and finally displayId. A null component
             * therefore costs a single int, and the receiver rebuilds it as null.
             */
            public void activityResumed(int user, int task, ComponentName topActivity, int displayId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("vivo.app.IVivoActivityObserver");
                    _data.writeInt(user);
                    _data.writeInt(task);
                    if (topActivity != null) {
                        _data.writeInt(1);
                        topActivity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(displayId);
                    // FLAG_ONEWAY sends no reply parcel, and the caller does not wait for the
                    // observer to run. When transact returns false and a fallback is installed,
                    // the same call is replayed locally on that fallback. Otherwise the method
                    // simply returns.
                    if (this.remote.transact(TRANSACTION_activityResumed, _data, null, IBinder.FLAG_ONEWAY) || VivoActivityObserverStub.getDefaultImpl() == null) {
                        return;
                    }
                    VivoActivityObserverStub.getDefaultImpl().activityResumed(user, task, topActivity, displayId);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact or
                    // the fallback throws.
                    _data.recycle();
                }
            }


            /**
             * Same layout as activityResumed. Only the transaction code tells the receiver that
             * this is a pause.
             */
            public void activityPaused(int user, int task, ComponentName topActivity, int displayId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("vivo.app.IVivoActivityObserver");
                    _data.writeInt(user);
                    _data.writeInt(task);
                    if (topActivity != null) {
                        _data.writeInt(1);
                        topActivity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(displayId);
                    if (this.remote.transact(TRANSACTION_activityPaused, _data, null, IBinder.FLAG_ONEWAY) || VivoActivityObserverStub.getDefaultImpl() == null) {
                        return;
                    }
                    VivoActivityObserverStub.getDefaultImpl().activityPaused(user, task, topActivity, displayId);
                } finally {
                    _data.recycle();
                }
            }


            /**
             * Same layout as activityResumed, sent under the finish code.
             */
            public void activityFinished(int user, int task, ComponentName topActivity, int displayId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("vivo.app.IVivoActivityObserver");
                    _data.writeInt(user);
                    _data.writeInt(task);
                    if (topActivity != null) {
                        _data.writeInt(1);
                        topActivity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(displayId);
                    if (this.remote.transact(TRANSACTION_activityFinished, _data, null, IBinder.FLAG_ONEWAY) || VivoActivityObserverStub.getDefaultImpl() == null) {
                        return;
                    }
                    VivoActivityObserverStub.getDefaultImpl().activityFinished(user, task, topActivity, displayId);
                } finally {
                    _data.recycle();
                }
            }


            /**
             * Layout: token, userId, pid, processName. writeString accepts null, and readString on
             * the receiving side gives null back.
             */
            public void activityDied(int userId, int pid, String processName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("vivo.app.IVivoActivityObserver");
                    _data.writeInt(userId);
                    _data.writeInt(pid);
                    _data.writeString(processName);
                    if (this.remote.transact(TRANSACTION_activityDied, _data, null, IBinder.FLAG_ONEWAY) || VivoActivityObserverStub.getDefaultImpl() == null) {
                        return;
                    }
                    VivoActivityObserverStub.getDefaultImpl().activityDied(userId, pid, processName);
                } finally {
                    _data.recycle();
                }
            }


            /**
             * Same layout as activityResumed plus one trailing int for the relaunch flag.
             */
            public void activityDisplayChanged(int user, int task, ComponentName topActivity, int displayId, boolean isAppNeedRelaunch) throws RemoteException {
                int relaunchFlag = 0;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("vivo.app.IVivoActivityObserver");
                    _data.writeInt(user);
                    _data.writeInt(task);
                    if (topActivity != null) {
                        _data.writeInt(1);
                        topActivity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(displayId);
                    // The boolean travels as an int, and onTransact turns it back with != 0. For
                    // example, true is written as 1 and read as true.
                    _data.writeInt(isAppNeedRelaunch ? 1 : relaunchFlag);
                    if (this.remote.transact(TRANSACTION_activityDisplayChanged, _data, null, IBinder.FLAG_ONEWAY) || VivoActivityObserverStub.getDefaultImpl() == null) {
                        return;
                    }
                    VivoActivityObserverStub.getDefaultImpl().activityDisplayChanged(user, task, topActivity, displayId, isAppNeedRelaunch);
                } finally {
                    _data.recycle();
                }
            }


            /**
             * Returns the wrapped remote binder, so the proxy can be parceled again or passed back
             * through asInterface.
             */
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return VivoActivityObserverStub.DESCRIPTOR;
            }
        }

        /**
         * Returns null until setDefaultImpl has stored a fallback.
         */
        public static IVivoActivityObserver getDefaultImpl() {
            return VivoActivityObserverProxy.defaultImpl;
        }

        /**
         * Registers this object under the descriptor, so queryLocalInterface on this binder in the
         * same process returns it and asInterface can skip the proxy.
         */
        public VivoActivityObserverStub() {
            attachInterface(this, "vivo.app.IVivoActivityObserver");
        }

        /**
         * null gives null. A binder whose local interface implements this contract is returned as
         * is, which makes calls direct Java calls. Any other binder, for example one from another
         * process that answers queryLocalInterface with null, is wrapped in a new proxy.
         */
        public static IVivoActivityObserver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("vivo.app.IVivoActivityObserver");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IVivoActivityObserver)) {
                return new VivoActivityObserverProxy(iBinder);
            }
            return (IVivoActivityObserver) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * The existing fallback is checked first, so a second call throws even when impl is null.
         * A null impl on the first call returns false and leaves the fallback unset.
         */
        public static boolean setDefaultImpl(IVivoActivityObserver impl) {
            if (VivoActivityObserverProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                VivoActivityObserverProxy.defaultImpl = impl;
                return true;
            }
        }

        /**
         * Each case must read fields in exactly the order the matching proxy method wrote them.
         * componentName starts as null, so a 0 marker leaves the callback with a null component.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ComponentName componentName = null;
            switch (code) {
                case TRANSACTION_activityResumed:
                    data.enforceInterface("vivo.app.IVivoActivityObserver");
                    int resumedUser = data.readInt();
                    int resumedTask = data.readInt();
                    if (data.readInt() != 0) {
                        componentName = ComponentName.CREATOR.createFromParcel(data);
                    }
                    // displayId is read only after the optional component, which matches the
                    // proxy's write order.
                    activityResumed(resumedUser, resumedTask, componentName, data.readInt());
                    return true;
                case TRANSACTION_activityPaused:
                    data.enforceInterface("vivo.app.IVivoActivityObserver");
                    int pausedUser = data.readInt();
                    int pausedTask = data.readInt();
                    if (data.readInt() != 0) {
                        componentName = ComponentName.CREATOR.createFromParcel(data);
                    }
                    activityPaused(pausedUser, pausedTask, componentName, data.readInt());
                    return true;
                case TRANSACTION_activityFinished:
                    data.enforceInterface("vivo.app.IVivoActivityObserver");
                    int finishedUser = data.readInt();
                    int finishedTask = data.readInt();
                    if (data.readInt() != 0) {
                        componentName = ComponentName.CREATOR.createFromParcel(data);
                    }
                    activityFinished(finishedUser, finishedTask, componentName, data.readInt());
                    return true;
                case TRANSACTION_activityDied:
                    data.enforceInterface("vivo.app.IVivoActivityObserver");
                    // Java evaluates arguments left to right, so userId, pid and processName are
                    // read in the order they were written.
                    activityDied(data.readInt(), data.readInt(), data.readString());
                    return true;
                case TRANSACTION_activityDisplayChanged:
                    data.enforceInterface("vivo.app.IVivoActivityObserver");
                    int changedUser = data.readInt();
                    int changedTask = data.readInt();
                    if (data.readInt() != 0) {
                        componentName = ComponentName.CREATOR.createFromParcel(data);
                    }
                    // Left-to-right evaluation reads displayId first and then the relaunch flag,
                    // matching the proxy's final two writes.
                    activityDisplayChanged(changedUser, changedTask, componentName, data.readInt(), data.readInt() != 0);
                    return true;
                case INTERFACE_TRANSACTION:
                    // interface transaction: answer with the descriptor
                    reply.writeString("vivo.app.IVivoActivityObserver");
                    return true;
                default:
                    // Codes not handled here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Through the proxy these calls are one-way, so they return nothing and the sender does not
     * wait for the observer to finish.
     */
    void activityDied(int userId, int pid, String processName) throws RemoteException;

    /**
     * isAppNeedRelaunch crosses the process boundary as an int, 1 for true and 0 for false.
     */
    void activityDisplayChanged(int userId, int taskId, ComponentName componentName, int displayId, boolean isAppNeedRelaunch) throws RemoteException;

    void activityFinished(int userId, int taskId, ComponentName componentName, int displayId) throws RemoteException;

    void activityPaused(int userId, int taskId, ComponentName componentName, int displayId) throws RemoteException;

    void activityResumed(int userId, int taskId, ComponentName componentName, int displayId) throws RemoteException;
}
