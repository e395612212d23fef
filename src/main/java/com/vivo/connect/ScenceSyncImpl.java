/*
 * Forwards scene sync requests to a service in another package over AIDL. The class binds lazily
 * and holds the Context only weakly. Each entry point (onSync, onSceneResult, sync) first calls
 * tryBindService, which starts a bind if needed and ensures a HandlerThread exists. It then posts
 * a task to that thread. If the binder proxy is not there yet, the task blocks on a one-count
 * CountDownLatch until onServiceConnected or a failed bind releases it, and then calls the remote
 * method. The proxy, the binding flag and the latch are shared between the caller's thread, the
 * connection callbacks and the worker thread.
 */
package com.vivo.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.obvezo.ISceneSync;
import com.vivo.obvezo.ITagTouchedCallback;
import com.vivo.obvezo.nfc.Scene;
import com.vivo.connect.logger.EasyLog;

import app.connect.SceneSyncCallback;
import app.connect.TouchCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

/**
 * The type Scence sync.
 */
public class ScenceSyncImpl implements SceneSyncCallback{
    protected static final String TAG = "ScenceSyncImpl";
    /**
     * The action and the explicit package/class pair are both put on the bind intent, so it
     * targets exactly that service component.
     */
    private static final String SYNC_SERVICE_ACTION = "com.vivo.obvezo.action.VIVO_SCENE_SYNC_SERVICE";
    private static final String CONN_PACKAGE_NAME = "com.vivo.obvezo";
    private static final String CONN_SERVICE_NAME = "com.vivo.obvezo.nfc.SceneSyncService";
    private boolean isBound;
    /**
     * True from the start of a bind until countDown runs. While true, further callers do not start
     * a second bind and instead wait on the same latch.
     */
    private volatile boolean isBinding;
    /**
     * A new latch with count 1 is created for each bind attempt. Worker tasks await it, and
     * countDown releases it.
     */
    private volatile CountDownLatch mCountDownLatch;
    /**
     * Written by the ServiceConnection callbacks and read on the worker thread. Volatile makes the
     * new proxy, or its clearing, visible there.
     */
    protected volatile ISceneSync mSceneSyncApi;
    /**
     * If the Context has been collected, get() returns null. bindService then throws a
     * NullPointerException, which the catch in bindScenceSyncService handles.
     */
    protected WeakReference<Context> contextWeakReference;
    /**
     * Increments each time a new worker thread is made. The first thread is named
     * ConnSDKWorkThread1, and a replacement after it dies is ConnSDKWorkThread2.
     */
    private int threadSuffix = 1;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    /**
     * Instantiates a new Scence sync impl.
     *
     * @param context the context
     */
    public ScenceSyncImpl(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
    }

    /**
     * Bind scene sync service.
     *
     * @return the boolean
     */
    private boolean bindScenceSyncService() {
        // Returns the bindService result. On any exception the result stays false, and countDown
        // releases waiting tasks so they do not block on the latch.
        EasyLog.i(TAG, "bind ScenceSyncService");
        boolean result = false;
        try {
            String log = "bindService called:" + SYNC_SERVICE_ACTION + "---" + CONN_PACKAGE_NAME + "--" + CONN_SERVICE_NAME + "---1";
            EasyLog.i(TAG, log);
            Intent intent = new Intent(SYNC_SERVICE_ACTION);
            intent.setComponent(new ComponentName(CONN_PACKAGE_NAME, CONN_SERVICE_NAME));
            isBound = contextWeakReference.get().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            result = isBound;
            EasyLog.i(TAG, "bindService called:" + isBound);
            if (isBound) {
                makeWorkThread();
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "bind ScenceSyncService err:" + e);
            countDown();
        }
        return result;
    }

    /**
     * The count check means a second call, such as the one tryBindService makes after a failed
     * bind, leaves the latch unchanged. Clearing isBinding lets the next tryBindService start a
     * fresh bind.
     */
    private void countDown() {
        if (mCountDownLatch != null && mCountDownLatch.getCount() != 0) {
            EasyLog.i(TAG, "countDown:" + mCountDownLatch.getCount());
            mCountDownLatch.countDown();
        }
        isBinding = false;
    }

    /**
     * Scene sync service connection.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            EasyLog.i(TAG, "onServiceConnected, service=" + service);
            try {
                // If wrapping the binder fails, the proxy stays null. countDown still runs, so
                // waiting tasks wake, see null and return without calling the service.
                mSceneSyncApi = ISceneSync.Stub.asInterface(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
            countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            EasyLog.i(TAG, "onServiceDisconnected");
            // Clearing the proxy makes the next tryBindService bind again. The latch is left
            // alone, because it was already released on connect.
            isBound = false;
            mSceneSyncApi = null;
        }
    };

    /**
     * Creates a thread only when there is none or the previous one has stopped. The Handler is
     * tied to that thread's Looper, so posted tasks run one at a time in posting order. It is
     * reached through the synchronized tryBindService.
     */
    private void makeWorkThread() {
        if (mWorkThread == null || !mWorkThread.isAlive()) {
            String threadName = "ConnSDKWorkThread" + (threadSuffix++);
            mWorkThread = new HandlerThread(threadName);
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }
    }

    /**
     * Wait service connected.
     *
     * @param tag         the tag
     * @return the boolean
     * @throws InterruptedException the interrupted exception
     */
    private boolean waitServiceConnected(String tag) throws InterruptedException {
        // Returns false if no bind was ever attempted. Otherwise it blocks with no timeout until
        // the latch reaches zero, and returns true only if a proxy is present afterwards.
        if (mCountDownLatch == null) {
            EasyLog.e(tag, "mCountDownLatch is null");
            return false;
        }

        long count = mCountDownLatch.getCount();
        EasyLog.i(tag, "waitServiceConnected:" + count);
        // A count of 0 means the bind already finished or failed, so there is nothing to wait for.
        if (count != 0) {
            mCountDownLatch.await();
            EasyLog.i(tag, "count down complete");
        }
        if (mSceneSyncApi == null) {
            EasyLog.e(tag, "mConnectApi is null");
            return false;
        }
        return true;
    }

    @Override
    public void onSync(Boolean result) {
        // The bind check must come first, because it also creates mWorkHandler, which the post
        // below needs.
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error");
            return;
        }
        Runnable task = new Runnable() {
            private static final String TAG_LOCAL_BT_ON = ":localBtOn";

            @Override
            public void run() {
                try {
                    if (mSceneSyncApi == null) {
                        // 在工作线程等待服务连接
                        if (!waitServiceConnected(TAG_LOCAL_BT_ON)) {
                            return;
                        }
                    }
                    // Remote failures, including RemoteException, are logged and the request is
                    // dropped.
                    mSceneSyncApi.localBtOn(result);
                } catch (Exception e) {
                    EasyLog.e(TAG, e.toString());
                }
            }
        };
        mWorkHandler.post(task);
    }

    @Override
    public void onSceneResult(String packageName, TouchCallback tagTouched) {
        EasyLog.i(TAG, "setTagTouchedCallBack()");
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error");
            return;
        }
        // Wraps the caller's TouchCallback in an AIDL stub so the remote service can call back
        // across processes. Those calls arrive on a binder thread, not the worker thread.
        final ITagTouchedCallback callBack = new ITagTouchedCallback.Stub() {
            @Override
            public void onTouched() throws RemoteException {
                tagTouched.onTouched();
            }
        };
        Runnable task = new Runnable() {
            private static final String TAG_SET_TAG_TOUCHED_CALLBACK = ":setTagTouchedCallBack";

            @Override
            public void run() {
                try {
                    if (mSceneSyncApi == null) {
                        // 在工作线程等待服务连接
                        if (!waitServiceConnected(TAG_SET_TAG_TOUCHED_CALLBACK)) {
                            return;
                        }
                        mSceneSyncApi.setTagTouchedCallback(packageName, callBack);
                    } else {
                        mSceneSyncApi.setTagTouchedCallback(packageName, callBack);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, e.toString());
                }
            }
        };
        mWorkHandler.post(task);
    }

    @Override
    public void sync(Scene scene) {
        EasyLog.i(TAG, "sync()");
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error");
            return;
        }
        Runnable task = new Runnable() {
            private static final String TAG_SYNC = ":sync";

            @Override
            public void run() {
                try {
                    if (mSceneSyncApi == null) {
                        // 在工作线程等待服务连接
                        if (!waitServiceConnected(TAG_SYNC)) {
                            return;
                        }
                        // Reached only after the wait confirmed a connected proxy.
                        mSceneSyncApi.sync(scene);
                    } else {
                        mSceneSyncApi.sync(scene);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, e.toString());
                }
            }
        };
        mWorkHandler.post(task);
    }

    /**
     * Synchronized so concurrent callers see one isBinding value and share a single latch. The
     * first call with no proxy creates the latch and binds. A call while that bind is pending
     * takes the else branch, returns true, and its task waits on the same latch. A failed bind
     * releases the latch and returns false, and the caller drops its request.
     */
    protected synchronized boolean tryBindService() {
        EasyLog.i(TAG, "tryBindService");
        EasyLog.i(TAG, "mScenceSyncApi is null:" + (mSceneSyncApi == null));
        boolean bindResult = true;
        if (mSceneSyncApi == null && !isBinding) {
            // 工作线程通过该latch等待服务连接完成
            mCountDownLatch = new CountDownLatch(1);
            isBinding = true;
            bindResult = bindScenceSyncService();
            if (bindResult) {
                makeWorkThread();
            } else {
                countDown();
            }
        } else {
            makeWorkThread();
        }
        return bindResult;
    }
}
