/*
 * Binds to a remote service in another package and forwards three kinds of request to it over
 * Binder: a Boolean flag, a touch-callback registration for one tag, and a Scene to sync. Each
 * public entry first calls ensureBound. When no interface is cached and no bind is pending,
 * ensureBound creates a one-count latch and calls bindService. The request itself then runs on
 * AsyncTask's default executor, waiting on that latch until onServiceConnected stores the
 * interface or a failed bind releases it. All callers share the latch, the binding flag and the
 * cached interface, so requests made before the connection arrives wait on the same latch.
 */
package app.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import app.device.log.Logger;

import com.vivo.obvezo.ISceneSync;
import com.vivo.obvezo.ITagTouchedCallback;
import com.vivo.obvezo.nfc.Scene;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

public class SceneSyncClient implements SceneSyncCallback {
    private static final String PACKAGE_NAME = "com.vivo.connbase";
    private static final String ACTION_SCENE_SYNC = "com.vivo.obvezo.action.VIVO_SCENE_SYNC_SERVICE";
    private static final String SERVICE_CLASS_NAME = "com.vivo.connbase.nfc.SceneSyncService";

    /**
     * BIND_AUTO_CREATE starts the service if it is not already running, for as long as this
     * binding exists.
     */
    private static final int BIND_FLAGS = Context.BIND_AUTO_CREATE;
    private static final int UNUSED_FLAG = 2;

    protected static final String TAG = "t";
    protected ISceneSync sceneSyncApi;
    /**
     * Held weakly so the client does not keep the Context alive; if it has been collected,
     * bindSceneService throws inside its try block and reports false.
     */
    protected WeakReference<Context> contextRef;

    /* 绑定后的服务连接 */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "onServiceConnected, service=" + service);
            try {
                // 获取完成接口实例完成后释放绑定锁
                sceneSyncApi = ISceneSync.Stub.asInterface(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Counted down even when asInterface threw, so waiting workers wake up; they then find
            // sceneSyncApi null, and their call's exception is only logged.
            releaseLatch();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "onServiceDisconnected");
            // 已经解绑定，修改绑定状态并重置sceneSyncApi
            bound = false;
            sceneSyncApi = null;
        }
    };

    /**
     * Replaced by ensureBound on each new bind attempt; volatile so worker threads see the latch
     * of the current attempt.
     */
    private volatile CountDownLatch connectLatch;
    /**
     * True from the moment ensureBound starts a bind until releaseLatch runs; while it is set,
     * further callers reuse the pending bind instead of calling bindService again.
     */
    private boolean binding;
    private boolean bound;


    public SceneSyncClient(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * 绑定ScenceSyncService服务
     *
     * @return 是否绑定成功
     */
    private boolean bindSceneService() {
        Logger.info(TAG, "bind ScenceSyncService");
        try {
            Logger.info(TAG, "bindService called:" + ACTION_SCENE_SYNC + "---" + PACKAGE_NAME + "--" + SERVICE_CLASS_NAME + "---" + BIND_FLAGS);
            Intent intent = new Intent(ACTION_SCENE_SYNC);
            intent.setComponent(new ComponentName(PACKAGE_NAME, SERVICE_CLASS_NAME));
            // When bindService returns false, no connection callback follows, so the latch must be
            // released here or waiting workers would block forever.
            bound = contextRef.get().bindService(intent, connection, BIND_FLAGS);
            Logger.info(TAG, "bindService called:" + bound);
            if (!bound) {
                releaseLatch();
            }
            return bound;
        } catch (Exception e) {
            Logger.error(TAG, "bind ScenceSyncService err:" + e);
            e.printStackTrace();
            // An exception, such as the one from a collected Context, also releases the latch and
            // clears binding so a later call can retry.
            releaseLatch();
            return false;
        }
    }

    /**
     * 释放绑定时间锁
     */
    private void releaseLatch() {
        // The count check makes repeated releases harmless, and binding is reset even when no
        // latch exists, so the next ensureBound can start over.
        if (connectLatch != null && connectLatch.getCount() != 0) {
            Logger.info(TAG, "countDown:" + connectLatch.getCount());
            connectLatch.countDown();
        }
        binding = false;
    }

    @Override
    public void onSync(final Boolean enabled) {
        if (!ensureBound()) {
            Logger.error(TAG, "bindService error");
            return;
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 还未获取得到sceneService对象实例则需要等待
                    if (sceneSyncApi == null) {
                        Logger.info(TAG, "localBtOn await():" + connectLatch.getCount());
                        // Example: two requests made before the connection both see a count of 1
                        // and block; onServiceConnected counts the latch down to 0 and both
                        // proceed. If the latch was already released, await is skipped.
                        if (connectLatch.getCount() != 0)
                            connectLatch.await();
                        // After a failed bind, sceneSyncApi is still null here and the resulting
                        // exception is handled by the catch below.
                        sceneSyncApi.localBtOn(enabled);
                    } else {
                        sceneSyncApi.localBtOn(enabled);
                    }
                } catch (Exception e) {
                    // RemoteException, interrupts and null-interface failures are all logged and
                    // dropped; the caller gets no result.
                    Logger.error(TAG, e.toString());
                }
            }
        });
    }

    @Override
    public void onSceneResult(String uuid, TouchCallback touchCallback) {
        Logger.info(TAG, "setTagTouchedCallBack()");
        if (!ensureBound()) {
            Logger.error(TAG, "bindService error");
            return;
        }
        final String tagName = uuid;
        // 构造触碰回调对象，触碰对象回调中对接触碰回调实例对象
        final TouchCallback listener = touchCallback;
        // The Stub is a Binder object the service can call back across processes, so onTouched
        // arrives on a Binder thread rather than the main thread.
        ITagTouchedCallback touchedCallback = new ITagTouchedCallback.Stub() {
            // 服务端回调触碰事件
            @Override
            public void onTouched() throws RemoteException {
                listener.onTouched();
            }
        };
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 还未获取得到sceneService对象实例则需要等待
                    if (sceneSyncApi == null) {
                        Logger.info(TAG, "setTagTouchedCallBack await():" + connectLatch.getCount());
                        if (connectLatch.getCount() != 0)
                            connectLatch.await();
                        sceneSyncApi.setTagTouchedCallback(tagName, touchedCallback);
                    } else {
                        sceneSyncApi.setTagTouchedCallback(tagName, touchedCallback);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Synchronized so only one caller creates the latch and starts bindService. It returns true
     * when an interface is cached or a bind is already pending, so true does not mean the service
     * is connected yet.
     */
    protected synchronized boolean ensureBound() {
        Logger.info(TAG, "tryBindService");
        Logger.info(TAG, "mScenceSyncApi is null:" + (sceneSyncApi == null));
        if (sceneSyncApi == null && !binding) {
            connectLatch = new CountDownLatch(1);
            binding = true;
            // Returns false only when bindService fails or throws; in that case the latch is
            // already released and binding is cleared.
            return bindSceneService();
        }
        return true;
    }

    @Override
    public void sync(final Scene scene) {
        Logger.info(TAG, "sync()");
        if (!ensureBound()) {
            Logger.error(TAG, "bindService error");
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 还未获取得到sceneService对象实例则需要等待
                    if (sceneSyncApi == null) {
                        Logger.info(TAG, "sync await():" + connectLatch.getCount());
                        if (connectLatch.getCount() != 0)
                            connectLatch.await();
                        sceneSyncApi.sync(scene);
                    } else {
                        sceneSyncApi.sync(scene);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                }
            }
        });
    }
}
