package com.vivo.obvezo.connectcenter;

import android.content.Context;
import android.os.RemoteException;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;

/**
 * Runnable that binds to the connect-center service through the shared ConnectCenterConnection
 * and, once a client is available, hands it with the stored callback to the subclass's
 * callConnectCenterMethod. Subclasses supply both that call and callError, which run() invokes
 * when bind returns false, when no client comes back, or when the call throws. A null context
 * makes run() do nothing at all. release() only clears this task's reference to the connection,
 * and finalize calls it as well.
 */
abstract class NoSysConnectCenterTask<ICallback> implements Runnable {
    private static final String TAG = "_V_NoSys_ConnCenterTask";
    private ConnectCenterConnection mConnection;
    private ICallback mCallback;
    protected final Context mContext;

    public NoSysConnectCenterTask(Context context) {
        this.mCallback = null;
        this.mContext = context;
    }

    public NoSysConnectCenterTask(Context context, ICallback callback) {
        this.mCallback = callback;
        this.mContext = context;
    }

    public abstract void callConnectCenterMethod(IConnCenterClient iConnCenterClient, ICallback icallback) throws RemoteException;

    public abstract void callError() throws RemoteException;

    @Override // java.lang.Object
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    public void release() {
        if (this.mConnection != null) {
            this.mConnection = null;
        }
    }

    public void run() {
        Context context = this.mContext;
        if (context != null) {
            // The connection is fetched once per task and reused on later runs until release
            // clears it.
            if (this.mConnection == null) {
                this.mConnection = ConnectCenterConnection.getInstance(context);
            }
            boolean bret = this.mConnection.bind(false);
            try {
                if (!bret) {
                    LogUtil.e(TAG, "[NoSysConnectCenterTask] Cannot get IClient");
                    callError();
                    return;
                }
                IConnCenterClient client = this.mConnection.getConnectCenterService();
                if (client == null) {
                    LogUtil.e(TAG, "Cannot get IConnCenterClient");
                    callError();
                    return;
                }
                try {
                    callConnectCenterMethod(client, this.mCallback);
                } catch (Exception e) {
                    LogUtil.e(TAG, "callConnectCenterMethod : " + e);
                    callError();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "callConnectCenterMethod : " + e);
            }
        }
    }
}
