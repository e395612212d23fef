/*
 * Base for one-shot calls into the connect-center service, run as a Runnable. run obtains the
 * shared connection, binds it, fetches the client and passes it, with the stored callback, to the
 * subclass's callConnectCenterMethod. A failed bind, a null client or a RemoteException leads to
 * callError instead.
 */
package com.vivo.obvezo.connectcenter;

import android.content.Context;
import android.os.RemoteException;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;

abstract class ConnectCenterTask<ICallback> implements Runnable {
    private final static String TAG = "_V_ConnCenterTask";
    protected final Context mContext;
    private ConnectCenterConnection mConnection;
    /**
     * Null when the task is built with the context-only constructor; it is passed to
     * callConnectCenterMethod unchanged.
     */
    private ICallback mCallback;

    public ConnectCenterTask(Context context, ICallback callback) {
        mCallback = callback;
        mContext = context;
    }

    public ConnectCenterTask(Context context) {
        mCallback = null;
        mContext = context;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    public abstract void callConnectCenterMethod(IConnCenterClient client, ICallback callback) throws RemoteException;

    public abstract void callError() throws RemoteException;

    /**
     * Drops only this task's reference to the shared connection and does not unbind it; finalize
     * also calls it.
     */
    public void release() {
        if (mConnection != null) {
            mConnection = null;
        }
    }

    @Override
    public void run() {
        if (mContext == null) {
            return;
        }

        // The connection is looked up once and reused if the same task runs again.
        if (mConnection == null) {
            mConnection = ConnectCenterConnection.getInstance(mContext);
        }

        boolean res = mConnection.bind(true);
        try {
            if (!res) {
                LogUtil.e(TAG, "[ConnectCenterTask] Cannot get IClient, mConnection bind failed.");
                callError();
                return;
            }

            IConnCenterClient client = mConnection.getConnectCenterService();
            if (client == null) {
                LogUtil.e(TAG, "[ConnectCenterTask] Cannot get IClient = null.");
                callError();
            } else {
                try {
                    callConnectCenterMethod(client, mCallback);
                } catch (RemoteException e) {
                    LogUtil.e(TAG, "callConnectCenterMethod : " + e);
                    callError();
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "callConnectCenterMethod : " + e);
        }
    }
}
