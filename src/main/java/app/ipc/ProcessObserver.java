/*
 * Defines a Binder IPC callback contract with two no-argument notifications, one for a process
 * starting and one for it stopping. Stub is the receiving side: onTransact checks the interface
 * token, matches the transaction code to a method on this object, and writes an empty success
 * reply. asInterface hands callers the local object when it lives in the same process, and
 * otherwise wraps the remote binder in Proxy. Proxy does the reverse: it writes the token, makes a
 * blocking transact and rethrows any exception the remote side reported. Both sides must agree on
 * DESCRIPTOR and on the two transaction codes.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ProcessObserver extends IInterface {
    void onProcessStarted() throws RemoteException;

    void onProcessStopped() throws RemoteException;

    public abstract static class Stub extends Binder implements ProcessObserver {

        /**
         * The proxy writes this token into every request and the stub checks it, so both peers
         * must be built with the same value or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.vivo.daemonService.easyshare.IProcessObserverService";

        /**
         * These codes are the wire contract: stopped is 1 and started is 2, the reverse of the
         * declaration order above, and renumbering either one breaks peers that still use the old
         * values.
         */
        static final int TRANSACTION_onProcessStopped = 1;
        static final int TRANSACTION_onProcessStarted = 2;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it, so calls within the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is a ProcessObserver is cast
         * and returned directly. Any other binder is wrapped in a new Proxy, so each call goes
         * through transact.
         */
        public static ProcessObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ProcessObserver) {
                return (ProcessObserver) iInterface;
            }
            return new Stub.Proxy(obj);
        }

        /**
         * The fallback can be installed once. If one is already set, this throws even when impl is
         * null. With none set, a null impl returns false and changes nothing.
         */
        public static boolean setDefaultImpl(ProcessObserver impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ProcessObserver getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onProcessStopped: {
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from DESCRIPTOR, so the callback runs only for matching peers.
                    data.enforceInterface(DESCRIPTOR);
                    this.onProcessStopped();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProcessStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onProcessStarted();
                    reply.writeNoException();
                    return true;
                }
                // This answers the standard descriptor query without any token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Any other code goes to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ProcessObserver {

            private IBinder mRemote;
            /**
             * One static fallback is shared by every Proxy and is used only when transact returns
             * false.
             */
            public static ProcessObserver sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void onProcessStopped() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous: this thread blocks until the remote
                    // onTransact returns.
                    boolean _status = mRemote.transact(TRANSACTION_onProcessStopped, _data, _reply, 0);
                    // A false result means the remote side did not handle the code. The fallback
                    // then runs locally and the reply is never read.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onProcessStopped();
                        return;
                    }
                    // This rethrows an exception the remote side wrote into the reply, and returns
                    // normally after writeNoException.
                    _reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onProcessStarted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_onProcessStarted, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onProcessStarted();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * A do-nothing implementation whose asBinder returns null, so it has no binder to send to
     * another process.
     */
    class DefaultImpl implements ProcessObserver {
        @Override
        public void onProcessStopped() throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onProcessStarted() throws RemoteException {}
    }
}
