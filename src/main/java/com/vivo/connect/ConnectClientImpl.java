/*
 * Implements the ConnectClient API by binding to a remote connect service and forwarding each
 * request over the IClient AIDL proxy. tryBindService starts a bind only when no proxy exists and
 * none is pending, and creates a one-shot CountDownLatch that onServiceConnected or a failed bind
 * releases. Most requests run in posting order on one work thread. Stream payloads and tunnel
 * bytes run on a separate payload thread, so a long flush does not hold back other requests.
 * Replies arrive on main-thread Handlers and user events on binder threads, so mConnectApi, the
 * latch and isBinding are shared across all of these threads.
 */
package com.vivo.connect;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.obvezo.IAccountLoginCallback;
import com.vivo.obvezo.IAccountsUpdateCallback;
import com.vivo.obvezo.IAdvertiseCallback;
import com.vivo.obvezo.IBindCallback;
import com.vivo.obvezo.IBrDeviceObserver;
import com.vivo.obvezo.IBrDeviceService;
import com.vivo.obvezo.ICheckAuthorizationCallback;
import com.vivo.obvezo.ICheckConnectInfoCallback;
import com.vivo.obvezo.ICheckPrivacyCallback;
import com.vivo.obvezo.ICheckSessionCallback;
import com.vivo.obvezo.IClient;
import com.vivo.obvezo.ICloudConnectService;
import com.vivo.obvezo.ICloudDeviceObserver;
import com.vivo.obvezo.IConnectionCallback;
import com.vivo.obvezo.IDispatchCallback;
import com.vivo.obvezo.IOnConnectionStateChange;
import com.vivo.obvezo.IP2PConflictCallback;
import com.vivo.obvezo.IPairingCallback;
import com.vivo.obvezo.IPayloadCallback;
import com.vivo.obvezo.IScanCallback;
import com.vivo.obvezo.ISecConnCallback;
import com.vivo.obvezo.connectcenter.bean.BrDeviceInfo;
import com.vivo.obvezo.connectcenter.bean.CloudDeviceInfo;
import com.vivo.connect.discovery.AdvertiseOptions;
import com.vivo.connect.discovery.ScanCallback;
import com.vivo.connect.discovery.ScanOptions;
import com.vivo.connect.logger.EasyLog;
import com.vivo.connect.parames.CommonOptions;
import com.vivo.connect.tasks.Task;
import com.vivo.connect.tasks.TaskCompletionSource;
import com.vivo.connect.transfer.DataAmount;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import com.vivo.connect.utils.Preconditions;
import com.vivo.handoff.core.annotation.Internal;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.config.AbsWebView;
import com.vivo.handoff.core.utils.ConnectParser;
import com.vivo.handoff.core.utils.VersionUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Client side of the obvezo service. Every public call binds on demand and returns a task that
 * the service completes through a reply Messenger. The actual remote call is posted to a worker
 * thread, which waits for the bind when the proxy is not yet available. It is registered as the
 * binder's death recipient, so a dying service leads to release and a fresh bind on next use.
 */
class ConnectClientImpl extends ConnectClient implements IBinder.DeathRecipient {
    private static final String TAG = "ConnectClientImpl";
    /**
     * Action and explicit component used to build the bind intent. If no such service is
     * installed, bindService returns false and every task-returning call fails with code 403.
     */
    private static final String CONN_SERVICE_NAME = "com.vivo.obvezo.VivoConnectService";
    private static final String CONN_PACKAGE_NAME = "com.vivo.obvezo";
    private static final String CONN_SERVICE_ACTION = "com.vivo.obvezo.action.VIVO_CONNECT_SERVICE";
    /**
     * Upper bound on rebinds that waitServiceConnected starts after a timed-out wait. Once
     * retryCount reaches it, later timeouts are only logged and no rebind is started.
     */
    private static final int MAX_RETRY_COUNT = 4;
    /**
     * Holds the context weakly so this client does not keep the caller's context alive. Once the
     * context is collected, getContext returns null, and bindConnectService and release then fail
     * inside their own catch blocks.
     */
    private WeakReference<Context> contextWeakReference;
    /**
     * Set on the main thread in onServiceConnected and read on the work, payload and caller
     * threads, hence volatile. Null means not connected. Together with isBinding, it decides in
     * tryBindService whether a new bind starts.
     */
    private volatile IClient mConnectApi;
    /**
     * Sub-service proxies fetched from mConnectApi on first use by the synchronous getters, then
     * cached. Both are cleared whenever the main proxy is dropped, because they belong to that
     * connection.
     */
    private volatile IBrDeviceService mBrDeviceService;
    private volatile ICloudConnectService mCloudConnectService;
    /**
     * Holds the last bindService result. In this class it is read only for logging and by the
     * resets in the disconnect calls. Binding decisions use mConnectApi and isBinding instead.
     */
    private boolean isBound;
    /**
     * The work thread and its handler run almost every remote call in posting order. A call
     * blocked up to 5 s in waitServiceConnected holds back every call queued behind it.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    /**
     * One latch per bind attempt: created with count 1 by tryBindService and counted down by
     * onServiceConnected or by a refused or failed bind. Work-thread runnables block on it while
     * the proxy is missing.
     */
    private volatile CountDownLatch mCountDownLatch;
    /**
     * True from the moment tryBindService starts a bind until countDown runs. While it is set,
     * further calls only make sure the threads exist and do not start a second bind.
     */
    private volatile boolean isBinding;
    /**
     * Rebinds started so far after timed-out waits, compared with MAX_RETRY_COUNT before each new
     * rebind.
     */
    private int retryCount = 0;
    /**
     * Key in a reply's extra bundle under which the string and boolean messengers find the
     * returned value.
     */
    private final static String EXTRA_KEY1 = "extra_1";
    /**
     * Appended to new thread names and incremented on every makeWorkThread call, including calls
     * that create no thread.
     */
    private int threadSuffix = 0;
    /**
     * Called only from onServiceDisconnected. binderDied and release do not notify it.
     */
    private ConnectServiceListener mServiceListener;
    private ExecutorService mSendPayloadExecutor;
    /**
     * Separate looper for sendBytesByTunnel and for payloads other than type 1. Being a single
     * thread, it sends one such payload at a time, and a stream flush blocks it until the flush
     * returns.
     */
    private Handler payloadHandler;
    private HandlerThread payloadThread;
    /**
     * The stream payload currently flushing on payloadThread, or null. stopPayloadFlush reads it
     * from binder and work threads to interrupt that flush.
     */
    private volatile Payload mCurStreamPayload;
    /**
     * Receives the outcome of the bind started in bindConnectService. Android calls both methods
     * on the main thread, so no worker thread can be waiting for them here.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            EasyLog.i(TAG, "onServiceConnected, service=" + service);
            // Once this field is set, runnables that check mConnectApi call the service directly
            // without waiting.
            mConnectApi = IClient.Stub.asInterface(service);
            try {
                // Makes binderDied run when the service process dies. If the binder is already
                // dead, linkToDeath throws; that is only logged and the latch is still released
                // below.
                mConnectApi.asBinder().linkToDeath(ConnectClientImpl.this, 0);
            } catch (Exception e) {
                EasyLog.i(TAG, "onServiceConnected\uff1a" + e.toString());
            }
            // Must come after mConnectApi is assigned, because a worker woken by the latch checks
            // that field right away. It also clears isBinding, which ends the binding phase.
            countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            EasyLog.i(TAG, "onServiceDisconnected");
            // quit drops messages not yet delivered, so remote calls still queued on these threads
            // are never made. The next public call recreates both threads through tryBindService.
            if (mWorkThread != null) {
                mWorkThread.quit();
                mWorkThread = null;
            }
            isBound = false;
            // Unlinks the death recipient so that a later death notice for this binder does not
            // also run release on top of this cleanup.
            if (mConnectApi != null) {
                IBinder binder = mConnectApi.asBinder();
                try {
                    binder.unlinkToDeath(ConnectClientImpl.this, 0);
                } catch (Exception e) {
                    EasyLog.i(TAG, "onServiceDisconnected unlinkToDeath err:" + e.getMessage());
                }
            }
            // With the proxy cleared, and isBinding already false from countDown at connect time,
            // the next tryBindService starts a fresh bind and a new latch.
            mConnectApi = null;
            mCloudConnectService = null;
            mBrDeviceService = null;
            // The listener hears of the loss on the main thread, after the proxies are cleared, so
            // any call it makes starts a new bind.
            if (mServiceListener != null) {
                mServiceListener.onServiceDisconnect();
            }
            if (payloadThread != null) {
                payloadThread.quit();
                payloadThread = null;
            }
        }
    };

    /**
     * Only stores the context and creates an executor; nothing binds until the first call.
     */
    public ConnectClientImpl(Context context) {
        contextWeakReference = new WeakReference<>(context);
        mSendPayloadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * 连接服务
     *
     * @return true：连接中，false：连接不上
     */
    private boolean bindConnectService() {
        EasyLog.i(TAG, "bindConnectService3333");
        try {
            Intent intent;
            EasyLog.i(TAG, "bindService called:" + CONN_SERVICE_ACTION + "---" + CONN_PACKAGE_NAME
                    + "--" + CONN_SERVICE_NAME
                    + "---1");
            // Setting both the action and an explicit component means the intent can resolve to
            // that one service only.
            intent = new Intent(CONN_SERVICE_ACTION);
            ComponentName componentName = new ComponentName(CONN_PACKAGE_NAME, CONN_SERVICE_NAME);
            intent.setComponent(componentName);
            // BIND_AUTO_CREATE starts the service if it is not running. A true result only means
            // the request was accepted; the proxy arrives later in onServiceConnected on the main
            // thread.
            isBound = getContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

            EasyLog.i(TAG, "bindService called:" + isBound);
            return isBound;
        } catch (Exception e) {
            EasyLog.e(TAG, "bindConnectService err:" + e);
            e.printStackTrace();
            // Releases the latch at once when bindService throws, for example on a null context,
            // so a waiting worker does not sit out the whole 5 s timeout.
            countDown();
            return false;
        }
    }

    /**
     * Releases the current latch at most once and always ends the binding phase. Because of the
     * nonzero check, the second call made on a failed bind, once from bindConnectService's catch
     * and again from tryBindService, has no effect on the latch.
     */
    private void countDown() {
        if (mCountDownLatch != null && mCountDownLatch.getCount() != 0L) {
            EasyLog.i(TAG, "countDown:" + mCountDownLatch.getCount());
            mCountDownLatchDown();
        }
        isBinding = false;
    }

    /**
     * Reply channel for checkAppAuthorization and openAuthorization. The Handler runs on the main
     * looper, so the task always completes on the main thread. Status 0 takes the value from
     * firstStartApp in the extra bundle. Any other status fails the task with that status as its
     * code, using the serialized exc or a generic RuntimeException when none was sent.
     */
    private Messenger generateAuthorizationMessenger(TaskCompletionSource<Boolean> task) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
                if (status == 0) {
                    boolean value = msg.getData().getBundle("extra").getBoolean("firstStartApp");
                    EasyLog.i(TAG, "generateAuthorizationMessenger firstStartApp = " + value);
                    task.setValue(value);
                } else {
                    // The error travels as a Serializable in the reply bundle. The task code is
                    // the raw res value; for example, res 7 with no exc yields
                    // RuntimeException("Unknown error.") and code 7.
                    Throwable exception = (Throwable) msg.getData().getSerializable("exc");
                    if (exception == null) {
                        exception = new RuntimeException("Unknown error.");
                    }
                    task.setError((Exception) exception, status);
                }
            }
        });
    }

    /**
     * Reply channel for isAccountLogin. On status 0 a present extra bundle supplies the value
     * under EXTRA_KEY1, which is false when the key is absent, and the task is then marked
     * successful. Without a bundle the task succeeds with no value set. Other statuses fail the
     * task as in generateAuthorizationMessenger.
     */
    private Messenger generateBooleanMessenger(TaskCompletionSource<Boolean> task) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
                EasyLog.d(TAG, "status:" + status);
                if (status == 0) {
                    Bundle bundle = msg.getData().getBundle("extra");
                    if (null != bundle) {
                        task.setValue(bundle.getBoolean(EXTRA_KEY1));
                    }

                    task.setSuccess(true);
                } else {
                    Throwable exception = (Throwable) msg.getData().getSerializable("exc");
                    if (exception == null) {
                        exception = new RuntimeException("Unknown error.");
                    }
                    task.setError((Exception) exception, status);
                }
            }
        });
    }

    /**
     * Reply channel for the advertise-config calls, which hand the caller no task. The handler
     * reads the status and completes nothing.
     */
    private Messenger generateMessenger() {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                msg.getData().getInt("res");
            }
        });
    }

    /**
     * Reply channel for openPrivacy. Status 0 takes the value from privacy_status in the extra
     * bundle; other statuses fail the task with the status as its code.
     */
    private Messenger generatePrivacyMessenger(TaskCompletionSource<Boolean> task) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
                if (status == 0) {
                    boolean value = msg.getData().getBundle("extra").getBoolean("privacy_status");
                    msg.getData().getBundle("extra").getInt("type");
                    EasyLog.i(TAG, "generateDualPrivacyMessenger dualPrivacyStatus = " + value);
                    task.setValue(value);
                } else {
                    Throwable exception = (Throwable) msg.getData().getSerializable("exc");
                    if (exception == null) {
                        exception = new RuntimeException("Unknown error.");
                    }
                    task.setError((Exception) exception, status);
                }
            }
        });
    }

    /**
     * Reply channel for calls that answer with a string. On status 0 the value is EXTRA_KEY1 from
     * the extra bundle, null when the key is absent, followed by success. Example: res 0 with
     * extra_1 set to "abc" yields "abc"; res 5 without exc fails with code 5.
     */
    private Messenger generateStringMessenger(TaskCompletionSource<String> task) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
                EasyLog.d(TAG, "status:" + status);
                if (status == 0) {
                    Bundle bundle = msg.getData().getBundle("extra");
                    if (null != bundle) {
                        task.setValue(bundle.getString(EXTRA_KEY1));
                    }

                    task.setSuccess(true);
                } else {
                    Throwable exception = (Throwable) msg.getData().getSerializable("exc");
                    if (exception == null) {
                        exception = new RuntimeException("Unknown error.");
                    }
                    task.setError((Exception) exception, status);
                }
            }
        });
    }

    /**
     * Reply channel used by most calls. Status 0 marks success with no value; any other status
     * fails the task with that status as its code and the sent or generic exception.
     */
    private Messenger generateVoidMessenger(TaskCompletionSource<Void> task) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
                if (status == 0) {
                    task.setSuccess(true);
                } else {
                    Throwable exception = (Throwable) msg.getData().getSerializable("exc");
                    if (exception == null) {
                        exception = new RuntimeException("Unknown error.");
                    }
                    task.setError((Exception) exception, status);
                }
            }
        });
    }

    /**
     * Unlike the public calls, this is synchronous. Off the main thread it blocks the caller for up
     * to 5 seconds in waitServiceConnected. onServiceConnected is delivered on the main thread, so
     * called from the main thread while a bind is pending it returns null at once and a later call
     * finds the service. The local task only collects a possible 403 and is then discarded. Every
     * failure is reported as null.
     */
    @Internal
    private IBrDeviceService getBrDeviceService() {
        EasyLog.i(TAG, "getCloudConnectService");
        TaskCompletionSource<String> execute = new TaskCompletionSource<>();
        if (!initBindService(execute)) {
            return null;
        }

        try {
            EasyLog.i(TAG, "getCloudConnectService: mConnectApi is null:" + (mConnectApi == null));
            if (mConnectApi != null) {
                // Already connected: a single remote call returns the sub-service and nothing
                // waits.
                return mConnectApi.getBrDeviceService();
            }

            if (!waitServiceConnected("getCloudConnectService")) {
                return null;
            }

            EasyLog.i(TAG, "getCloudConnectService called");
            // The wait returned true only after checking that mConnectApi is non-null, so this
            // dereference follows a successful connect.
            return mConnectApi.getBrDeviceService();
        } catch (Exception e) {
            EasyLog.e(TAG, "getCloudConnectService error:" + e);
        }

        return null;
    }

    /**
     * This follows the same synchronous path as getBrDeviceService: it blocks a caller off the main
     * thread up to 5 seconds while a bind is pending and returns null on bind failure, timeout or
     * any remote exception.
     */
    @Internal
    private ICloudConnectService getCloudConnectService() {
        EasyLog.i(TAG, "getCloudConnectService");
        TaskCompletionSource<String> execute = new TaskCompletionSource<>();
        if (!initBindService(execute)) {
            return null;
        }

        try {
            EasyLog.i(TAG, "getCloudConnectService: mConnectApi is null:" + (mConnectApi == null));
            if (mConnectApi != null) {
                // Fast path: with the proxy present, the cloud sub-service is one remote call away
                // and nothing waits.
                return mConnectApi.getCloudConnectService();
            }

            if (!waitServiceConnected("getCloudConnectService")) {
                return null;
            }

            EasyLog.i(TAG, "getCloudConnectService called");
            // Reached only after waitServiceConnected confirmed the proxy.
            return mConnectApi.getCloudConnectService();
        } catch (Exception e) {
            EasyLog.e(TAG, "getCloudConnectService error:" + e);
        }

        return null;
    }

    /**
     * Gate used by every task-returning call. A refused bind fails the given task with code 403 at
     * once, and the caller returns that failed task without posting anything. A true result does
     * not mean connected, only that a bind is done or under way and both threads exist.
     */
    private synchronized boolean initBindService(TaskCompletionSource<?> task) {
        if (!tryBindService()) {
            EasyLog.e(TAG, "bindService error 403");
            task.setError(new RuntimeException("bindService error"), 403);
            return false;
        }

        return true;
    }

    /**
     * Synchronized so that latch changes from the main thread and the failure paths do not
     * interleave. A countDown on a latch already at zero has no effect.
     */
    private synchronized void mCountDownLatchDown() {
        mCountDownLatch.countDown();
    }

    /**
     * 创建工作线程
     */
    private void makeWorkThread() {
        // A thread that quit, after onServiceDisconnected or release, is replaced by a new one
        // with a handler on its looper. A live thread is kept, so work already queued on it
        // survives repeated calls.
        if (mWorkThread == null || !mWorkThread.isAlive()) {
            String threadName = "ConnSDKWorkThread" + threadSuffix;
            EasyLog.i(TAG, "make work thread:" + threadName);
            mWorkThread = new HandlerThread(threadName);
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }
        // The payload thread follows the same rule on its own, so one thread can be recreated
        // while the other is kept.
        if (payloadThread == null || !payloadThread.isAlive()) {
            String threadName = "payloadThread" + threadSuffix;
            payloadThread = new HandlerThread(threadName);
            payloadThread.start();
            payloadHandler = new Handler(payloadThread.getLooper());
        }
        // Counts every call, even those that create nothing. Example: the first call makes
        // ConnSDKWorkThread0 and payloadThread0; after two more calls find live threads and a
        // release follows, the next call creates ConnSDKWorkThread3 and payloadThread3.
        threadSuffix++;
    }

    /**
     * Interrupts the stream flush on payloadThread when it belongs to this service and device.
     * Reading the field once into a local keeps the checks on one object even if sendPayload
     * resets the field meanwhile. TextUtils.equals treats two nulls as equal. Example: a stream
     * for service A and target D1 stops for (A, D1) and keeps running for (A, D2).
     */
    private synchronized void stopPayloadFlush(String serviceId, String deviceId) {
        EasyLog.i(TAG, "stopPayloadFlush, serviceId=" + serviceId + ", devicId=" + deviceId);
        Payload payload = mCurStreamPayload;
        EasyLog.i(TAG, "payload:" + payload);
        if (payload != null) {
            EasyLog.i(TAG, "payload sd=" + payload.getServiceId() + ", dd=" + payload.getTargetId());
            if (TextUtils.equals(serviceId, payload.getServiceId()) &&
                    TextUtils.equals(deviceId, payload.getTargetId())) {
                payload.asStream().stopFlush();
            }
        }
    }

    /**
     * Starts a bind only when there is no proxy and none is in progress, and gives it a fresh
     * latch with count 1. In every other case it only makes sure both threads are alive and
     * reports true. Example: for two calls made before the service connects, the first binds and
     * creates the latch, the second finds isBinding set and returns true, and both runnables then
     * rely on waitServiceConnected.
     */
    private synchronized boolean tryBindService() {
        EasyLog.i(TAG, "tryBindService");
        EasyLog.i(TAG, "mConnectApi is null:" + (mConnectApi == null) + ", isBinding:" + isBinding);
        if (mConnectApi == null && !isBinding) {
            // The latch must exist before the bind starts, since onServiceConnected may count it
            // down as soon as the main thread is free.
            mCountDownLatch = new CountDownLatch(1);
            isBinding = true;
            boolean hasService = bindConnectService();
            if (hasService) {
                // Threads are made only once a bind was accepted, so a refused bind creates none.
                makeWorkThread();
            } else {
                // A refused bind releases the new latch and clears isBinding, so the next call
                // tries to bind again.
                countDown();
            }

            return hasService;
        } else {
            // Already connected or still binding: a pending bind is not waited for here. The
            // runnable posted next does the waiting on the work thread.
            makeWorkThread();
        }

        return true;
    }

    // Off the main thread, waits up to 5 seconds for the service binding; on timeout the binding is retried a limited number of times.
    private boolean waitServiceConnected(String tag) throws InterruptedException {
        // No bind was ever started, so there is nothing to wait for.
        if (mCountDownLatch == null) {
            EasyLog.e(tag, "mCountDownLatch is null");
            return false;
        }
        // The count taken before the wait tells whether the bind was still pending. At 0 the bind
        // had already ended, either with a proxy or through a failure path.
        long count = mCountDownLatch.getCount();
        EasyLog.i(tag, "waitServiceConnected:" + count);
        // onServiceConnected is delivered on the main thread, so a wait there cannot see it and
        // would only block that thread until the timeout. The call fails at once instead, and the
        // pending bind completes once the main thread is free again.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        // Blocks the calling worker thread for at most 5000 ms. The result is true when the latch
        // reached zero within that time.
        boolean createSuccess = mCountDownLatch.await(5000L, TimeUnit.MILLISECONDS);
        if (!createSuccess) {
            EasyLog.i(tag, "createGroupForClient await time out.");
            // A rebind is tried only when the bind was still pending before the wait, not when it
            // had already ended without a proxy.
            if (count != 0L) {
                if (retryCount < MAX_RETRY_COUNT) {
                    EasyLog.i(tag, "binderDied retryCount:" + retryCount);
                    // isBinding is still set by the stalled bind. Clearing it lets tryBindService
                    // start a new bind with a new latch. This request does not wait for that bind:
                    // mConnectApi is still null below, so it fails, and only later calls can
                    // benefit.
                    isBinding = false;
                    tryBindService();
                    // Example: with retryCount at 0, a timed-out wait rebinds and leaves it at 1.
                    // The fourth such timeout leaves it at 4, and from then on timeouts only log.
                    retryCount += 1;
                } else {
                    EasyLog.i(tag, "exceeded maximum number of retries");
                }

                EasyLog.i(tag, "count down complete");
            }
        } else {
            EasyLog.i(tag, "createGroupForClient await end.");
        }

        // A released latch does not prove success, because failed binds count it down too, so the
        // proxy itself is checked.
        if (mConnectApi == null) {
            EasyLog.e(tag, "mConnectApi is null");
            return false;
        }

        return true;
    }

    /**
     * Shape shared by the task-returning calls below. initBindService gates the call, a reply
     * Messenger completes the returned task, an AIDL stub relays events to the user callback, and
     * a runnable on the work thread calls mConnectApi either directly or after
     * waitServiceConnected. The task is returned before the remote call runs.
     */
    @Override
    public TaskCompletionSource<Void> P2PConflict(@NonNull P2PConflictCallback P2PConflictCallback) {
        EasyLog.i(TAG, "checkConnectInfo " + P2PConflictCallback);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        // AIDL stub methods run on binder threads, not on the main thread. The catch keeps an
        // exception thrown by the user callback inside this process.
        IP2PConflictCallback p2PConflictCallback = new IP2PConflictCallback.Stub() {

            @Override
            public void onResult(boolean result) throws RemoteException {
                if (null != P2PConflictCallback) {
                    try {
                        EasyLog.i(TAG, "call onResult start, result:" + result);
                        P2PConflictCallback.onResult(result);
                        EasyLog.i(TAG, "call onResult end");
                    } catch (Exception e) {
                        EasyLog.i(TAG, "call onResult error:" + e.toString());
                    }
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_P2P_CONFLICT = ":P2PConflict";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run P2PConflict ");
                    // Fast path when the proxy already exists. Otherwise the wait below returns
                    // false on a timeout or a failed bind, and the runnable ends without a remote
                    // call.
                    if (mConnectApi != null) {
                        mConnectApi.P2PConflict(messenger, p2PConflictCallback);
                    } else {
                        EasyLog.i(TAG, "run else P2PConflict");
                        // The tag only labels the log lines written during the wait.
                        if (!waitServiceConnected(TAG_P2P_CONFLICT)) {
                            return;
                        }
                        mConnectApi.P2PConflict(messenger, p2PConflictCallback);
                    }
                } catch (Exception e) {
                    // A RemoteException from a dying service lands here and is only logged.
                    // Rebinding is left to binderDied and the next call.
                    EasyLog.e(TAG, "P2PConflict  error:" + e);
                }
            }
        };

        // mWorkHandler exists here because initBindService succeeded, and tryBindService runs
        // makeWorkThread on every successful path.
        mWorkHandler.post(runnable);
        EasyLog.i(TAG, "P2PConflict  is result");
        return task;
    }

    /**
     * Returns nothing, so a refused bind is only logged and the caller cannot tell it happened.
     */
    @Override
    public void addAdvertiseConfig(@NonNull AbsWebView advertisingConfig) {
        EasyLog.i(TAG, "addAdvertiseConfig:" + advertisingConfig.getConfigInfo());
        boolean bindSuccess = tryBindService();
        if (!bindSuccess) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }

        final Messenger messenger = generateMessenger();
        Runnable runnable = new Runnable() {
            private static final String TAG_ADD_ADVERTISE_CONFIG = ":addAdvertiseConfigRunnable";

            @Override
            public void run() {
                try {
                    // The config is serialized with Gson on the work thread, once, before the
                    // branch, so both paths send the same JSON string.
                    String json = new Gson().toJson(advertisingConfig);
                    if (mConnectApi != null) {
                        mConnectApi.addAdvertisingConfig(messenger, json);
                    } else {
                        if (!waitServiceConnected(TAG_ADD_ADVERTISE_CONFIG)) {
                            return;
                        }
                        mConnectApi.addAdvertisingConfig(messenger, json);
                    }
                }  catch (Exception e) {
                    EasyLog.e(TAG, "addAdvertiseConfig error:" + e);
                }
            }
        };

        mWorkHandler.post(runnable);
    }

    /**
     * Sends a device id and relays the service's answer to bindCallback. The task only reflects
     * whether the request was accepted.
     */
    @Override
    public Task<Void> bind(String deviceId, BindCallback bindCallback) {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        // The result string is parsed with ConnectParser on the binder thread before it reaches
        // the user callback.
        IBindCallback callback = new IBindCallback.Stub() {

            @Override
            public void onBindResult(String result) throws RemoteException {
                if (null != bindCallback) {
                    EasyLog.i(TAG, "onBindResult:" + result);
                    bindCallback.onBindResult(ConnectParser.parseBindResult(result));
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_BIND = ":bind";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.bind(messenger, deviceId, callback);
                    } else {
                        if (!waitServiceConnected(TAG_BIND)) {
                            return;
                        }

                        mConnectApi.bind(messenger, deviceId, callback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "bind  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Runs on a binder thread when the service process dies. Unlinking first prevents a second
     * notice for the same binder. release then unbinds and clears the proxies so the next call
     * binds again. Unlike onServiceDisconnected, this does not tell the service listener.
     */
    @Override
    public void binderDied() {
        EasyLog.i(TAG, "binderDied");
        if (mConnectApi != null) {
            IBinder binder = mConnectApi.asBinder();
            try {
                binder.unlinkToDeath(this, 0);
            } catch (Exception e) {
                EasyLog.i(TAG, "binderDied unlinkToDeath err:" + e.getMessage());
            }
        }

        release();
    }

    /**
     * Cancels a transfer in the service and, for a stream still flushing locally, on this side
     * too.
     */
    @Override
    public Task<Void> cancelTransmit(@NonNull String deviceId, @NonNull String serviceId,
                                     @NonNull long payloadId) {
        EasyLog.i(TAG, "cancel transmit:" + payloadId);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        EasyLog.i(TAG, "cancelTransmit " + payloadId + "--" + serviceId);
        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_CANCEL_TRANSMIT = ":cancelTransmitRunnable";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run ");
                    if (mConnectApi != null) {
                        mConnectApi.cancelTransmit(messenger, deviceId, payloadId, serviceId);
                    } else {
                        EasyLog.i(TAG, "run else");
                        if (!waitServiceConnected(TAG_CANCEL_TRANSMIT)) {
                            return;
                        }
                        mConnectApi.cancelTransmit(messenger, deviceId, payloadId, serviceId);
                    }

                    // After the remote cancel, a flush of the same payload still running on
                    // payloadThread is stopped as well; stopPayloadFlush also requires the same
                    // service and device. Example: with payload 42 flushing for (S, D),
                    // cancelTransmit(D, S, 42) stops it, while cancelTransmit(D, S, 41) leaves it
                    // running.
                    Payload streamPayload = mCurStreamPayload;
                    if (streamPayload != null && streamPayload.getId() == payloadId) {
                        stopPayloadFlush(serviceId, deviceId);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "cancel transmit error:" + e);
                }
            }
        };
        // This runs on the work thread while the flush blocks payloadThread, which is why it can
        // interrupt that flush.
        mWorkHandler.post(runnable);
        EasyLog.i(TAG, "cancelTransmit  finished:" + payloadId);
        return task;
    }

    /**
     * Passes only the reply messenger; success or failure reaches the task through it.
     */
    @Override
    public TaskCompletionSource<Void> cancellConnectionStateChange() {
        EasyLog.i(TAG, "cancellConnectionStateChange ");
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run cancellConnectionStateChange ");
                    if (mConnectApi != null) {
                        mConnectApi.CancellConnectionStateChange(messenger);
                    } else {
                        EasyLog.i(TAG, "run else cancellConnectionStateChange");
                        // Like the other calls, this waits for the bind with the usual time limit
                        // and retry, so the work thread is not blocked indefinitely.
                        if (!waitServiceConnected(":cancellConnectionStateChange")) {
                            return;
                        }
                        mConnectApi.CancellConnectionStateChange(messenger);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "cancellConnectionStateChange  error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        EasyLog.i(TAG, "cancellConnectionStateChange  is result");
        return task;
    }

    /**
     * The Boolean result is the firstStartApp flag read from the reply by
     * generateAuthorizationMessenger.
     */
    @Override
    public Task<Boolean> checkAppAuthorization() {
        EasyLog.i(TAG, "checkAppAuthorization");
        final TaskCompletionSource<Boolean> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateAuthorizationMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_CHECK_AUTHORIZATION = ":checkAppAuthorization";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run checkAppAuthorization ");
                    if (mConnectApi != null) {
                        mConnectApi.checkAppAuthorization(messenger);
                    } else {
                        EasyLog.i(TAG, "run else checkAppAuthorization");
                        if (!waitServiceConnected(TAG_CHECK_AUTHORIZATION)) {
                            return;
                        }
                        mConnectApi.checkAppAuthorization(messenger);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "checkAppAuthorization  error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        EasyLog.i(TAG, "checkAppAuthorization  is result");
        return task;
    }

    /**
     * Completion and the boolean result travel separately: the task through the reply messenger,
     * the boolean only to checkConnectInfoCallback through the stub.
     */
    @Override
    public TaskCompletionSource<Void> checkConnectInfo(@NonNull CheckConnectInfoCallback checkConnectInfoCallback) {
        EasyLog.i(TAG, "checkConnectInfo " + checkConnectInfoCallback);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        ICheckConnectInfoCallback checkAuthorizationCallback = new ICheckConnectInfoCallback.Stub() {

            @Override
            public void onResult(boolean result) throws RemoteException {
                if (null != checkConnectInfoCallback) {
                    try {
                        EasyLog.i(TAG, "call onResult start, result:" + result);
                        checkConnectInfoCallback.onResult(result);
                        EasyLog.i(TAG, "call onResult end");
                    } catch (Exception e) {
                        EasyLog.i(TAG, "call onResult error:" + e.toString());
                    }
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_CHECK_CONNECT_INFO = ":checkConnectInfo";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run checkConnectInfo ");
                    if (mConnectApi != null) {
                        mConnectApi.checkConnectInfo(messenger, checkAuthorizationCallback);
                    } else {
                        EasyLog.i(TAG, "run else checkConnectInfo");
                        if (!waitServiceConnected(TAG_CHECK_CONNECT_INFO)) {
                            return;
                        }
                        mConnectApi.checkConnectInfo(messenger, checkAuthorizationCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "checkConnectInfo  error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        EasyLog.i(TAG, "checkConnectInfo  is result");
        return task;
    }

    /**
     * Asks the service about the session between this app's service and a target. Each answer is
     * parsed and handed to callback; the task only tracks the request.
     */
    @Override
    public Task<Void> checkConnectState(@NonNull String serviceId, @NonNull String targetId,
                                        @NonNull CheckConnectStateCallback callback) {
        EasyLog.i(TAG, "checkConnectState" + " sd=" + serviceId + ", td=" + targetId);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        Runnable runnable = new Runnable() {
            private static final String TAG_CHECK_CONNECT_STATE = ":checkStateRunnable";

            @Override
            public void run() {
                try {
                    // The stub is built inside the runnable on the work thread, but its method
                    // still runs later on a binder thread.
                    ICheckSessionCallback.Stub sessionCheckRequest = new ICheckSessionCallback.Stub() {

                        @Override
                        public void onSessionChecked(String deviceId, String checkResultJson) throws RemoteException {
                            EasyLog.i(TAG, "onSessionChecked dd=" + deviceId + "callback=" + callback + ", checkResult:" + checkResultJson);
                            if (null != callback) {
                                // Parsing happens before the guarded user call, so only the
                                // callback itself sits inside the try.
                                CheckSessionResult checkSessionResult = ConnectParser.parseCheckSessionResult(checkResultJson);
                                try {
                                    EasyLog.i(TAG, "call onConnectStateChecked start");
                                    callback.onConnectStateChecked(deviceId, checkSessionResult);
                                    EasyLog.i(TAG, "call onConnectStateChecked end");
                                } catch (Exception e) {
                                    EasyLog.i(TAG, "call onConnectStateChecked error:" + e.toString());
                                }
                            }
                        }
                    };

                    if (null != mConnectApi) {
                        EasyLog.d(TAG, "mConnectApi is not null, call checkSession directly.");
                        // The remote signature takes the target first and then the service, the
                        // reverse of this method's parameters.
                        mConnectApi.checkSession(messenger, targetId, serviceId, sessionCheckRequest);
                    } else {
                        if (!waitServiceConnected(TAG_CHECK_CONNECT_STATE)) {
                            return;
                        }
                        mConnectApi.checkSession(messenger, targetId, serviceId, sessionCheckRequest);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "checkConnectState error:" + e.toString());
                }
            }
        };
        mWorkHandler.post(runnable);

        return task;
    }

    /**
     * Unlike the other calls, no reply messenger is passed. The task gets its value and success
     * from the stub's onResult on a binder thread, before the user callback runs.
     */
    @Override
    public Task<Boolean> checkPrivacy(int type, CheckPrivacyCallback checkPrivacyCallback) {
        EasyLog.i(TAG, "checkPrivacy");
        final TaskCompletionSource<Boolean> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        ICheckPrivacyCallback iDualPrivacyCallback = new ICheckPrivacyCallback.Stub() {
            @Override
            public void onResult(int type, boolean result) throws RemoteException {
                EasyLog.i(TAG, " checkPrivacy SDK call onResult start, result:" + result);
                task.setValue(result);
                task.setSuccess(true);
                if (null != checkPrivacyCallback) {
                    try {
                        EasyLog.i(TAG, "call onResult start, result:" + result);
                        checkPrivacyCallback.onResult(type, result);
                    } catch (Exception e) {
                        EasyLog.i(TAG, "call onResult error:" + e.toString());
                    }
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_CHECK_PRIVACY = ":checkPrivacy";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run checkDualPrivacy ");
                    if (mConnectApi != null) {
                        mConnectApi.checkPrivacy(type, iDualPrivacyCallback);
                    } else {
                        EasyLog.i(TAG, "run else checkDualPrivacy");
                        if (!waitServiceConnected(TAG_CHECK_PRIVACY)) {
                            return;
                        }
                        mConnectApi.checkPrivacy(type, iDualPrivacyCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "checkDualPrivacy  error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        EasyLog.i(TAG, "checkDualPrivacy  is sdk end");
        return task;
    }

    /**
     * Starts an outgoing connection. Options travel as JSON from ConnectParser, and every event
     * for this connection comes back through connCallback.
     */
    @Override
    public Task<Void> connect(@NonNull String deviceName, @NonNull String deviceId,
                              @NonNull ConnectOptions connectOptions,
                              @NonNull ConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "connect :" + deviceId + ", connectionCallback:" + connectionCallback);
        EasyLog.i(TAG, "connect sdk versionName:1.0");
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        final IConnectionCallback connCallback = new IConnectionCallback.Stub() {

            @Override
            public void onConnectionRequest(String deviceId, String info) throws RemoteException {
                // A connection request from the peer is parsed into ConnectionInfo before the user
                // decides how to answer.
                EasyLog.i(TAG, "onConnectionRequest:" + deviceId + ", connectionCallback=" + connectionCallback);
                if (null != connectionCallback) {
                    try {
                        ConnectionInfo connectionInfo = ConnectParser.parseConnectionInfo(info);
                        EasyLog.i(TAG, "connectionCallback is not null and call onConnectionInitiated    info="
                                + connectionInfo.toString());
                        connectionCallback.onConnectionInitiated(deviceId, connectionInfo);
                        EasyLog.i(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionInitiated error:" + e.toString());
                    }
                }
            }

            @Override
            public void onConnectionResult(String deviceId, String result) throws RemoteException {
                EasyLog.i(TAG, "onConnectionResult:    dd:" + deviceId + "    connectionCallback:" + connectionCallback);
                if (null != connectionCallback) {
                    try {
                        ConnectionResult connResult = ConnectParser.parseConnectionResult(result);
                        EasyLog.i(TAG, "connectionCallback is not null and call onConnectionResult     connectionResult:"
                                + connResult.toString());
                        connectionCallback.onConnectionResult(deviceId, connResult);
                        EasyLog.i(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDisconnect(String deviceId, String serviceId, int dataAmount) throws RemoteException {
                EasyLog.i(TAG, "onDisconnect: dd" + deviceId + ", sd:" + serviceId + ", dataAmount=" + dataAmount);
                if (null != connectionCallback) {
                    // Before the user is told, a stream flush for this service and device is
                    // stopped, so payloadThread does not keep writing for a link that reported a
                    // disconnect.
                    stopPayloadFlush(serviceId, deviceId);
                    try {
                        EasyLog.i(TAG, "call onDisconnected:" + connectionCallback);
                        connectionCallback.onDisconnected(deviceId, dataAmount);
                        EasyLog.i(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onDisconnected error:" + e.toString());
                    }
                }
            }

            @Override
            public void onTransferLayerSwitched(String deviceId, String result) throws RemoteException {
                EasyLog.i(TAG, "onTransferLayerSwitched dd=" + deviceId + ", result=" + result);
                if (null != connectionCallback) {
                    SwitchLayerResult switchLayerResult = ConnectParser.parseSwitchLayerResult(result);
                    try {
                        EasyLog.i(TAG, "call onTransferLayerSwitched start");
                        connectionCallback.onTransferLayerSwitched(deviceId, switchLayerResult);
                        EasyLog.i(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }
            }
        };

        Runnable runnable = new Runnable() {
            private static final String TAG_CONNECT = ":connectRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "ready to call connect1");
                        // The options are serialized on the work thread at call time, so changes
                        // made to connectOptions after connect returns can still be picked up.
                        mConnectApi.connect(messenger, deviceName, deviceId, ConnectParser.toConnectOptionsJson(connectOptions), connCallback);
                    } else {
                        if (!waitServiceConnected(TAG_CONNECT)) {
                            return;
                        }

                        EasyLog.i(TAG, "ready to call connect2");
                        mConnectApi.connect(messenger, deviceName, deviceId, ConnectParser.toConnectOptionsJson(connectOptions), connCallback);
                    }

                    EasyLog.i(TAG, "connect, is connCallback null:" + (connCallback == null));
                } catch (Exception e) {
                    EasyLog.e(TAG, "connect error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Same fire-and-forget pattern as addAdvertiseConfig: no task, and a refused bind is only
     * logged.
     */
    @Override
    public void disableAdvertiseConfigByServiceID(String serviceID) {
        EasyLog.i(TAG, "disableAdvertiseConfigBySD:" + serviceID);
        boolean bindSuccess = tryBindService();
        if (!bindSuccess) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }

        final Messenger messenger = generateMessenger();
        Runnable runnable = new Runnable() {
            private static final String TAG_DISABLE_CONFIG_BY_SERVICE_ID = ":disableAdvertiseConfigByServiceID";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.disableAdvertisingConfigByServiceID(messenger, serviceID);
                    } else {
                        if (!waitServiceConnected(TAG_DISABLE_CONFIG_BY_SERVICE_ID)) {
                            return;
                        }
                        mConnectApi.disableAdvertisingConfigByServiceID(messenger, serviceID);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "disableAdvertiseConfig error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);

    }

    /**
     * Closes the connection for this service and device. The outcome is in the task; local
     * disconnect events come through the connection callbacks.
     */
    @Override
    public Task<Void> disconnect(String serviceId, final String deviceId) {
        EasyLog.i(TAG, "disconnect, dd:" + deviceId + ", sd:" + serviceId);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_DISCONNECT = ":disconnectRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "mConnectApi is not null, call mConnectApi.disconnect()1");
                        mConnectApi.disconnect(messenger, serviceId, deviceId);
                    } else {
                        if (!waitServiceConnected(TAG_DISCONNECT)) {
                            return;
                        }
                        EasyLog.i(TAG, "await end, call mConnectApi.disconnect()");
                        EasyLog.i(TAG, "mConnectApi is not null, call mConnectApi.disconnect()2");
                        mConnectApi.disconnect(messenger, serviceId, deviceId);
                    }
                    EasyLog.i(TAG, "disconnect call end");
                } catch (Exception e) {
                    EasyLog.e(TAG, "disconnect error:" + e);
                } finally {
                    // Runs on every exit, including the early return after a failed wait, so
                    // isBound is false after any disconnect attempt. Nothing here unbinds, so the
                    // binding itself stays.
                    if (isBound) {
                        isBound = false;
                    }
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Same as the id-based disconnect, but ids and other settings travel inside the JSON from
     * toCommonOptionsJson.
     */
    @Override
    public Task<Void> disconnect(CommonOptions commonOptions) {
        // commonOptions is used before binding, so a null argument throws here instead of failing
        // the task.
        EasyLog.i(TAG, "disconnect, commonOptions:" + commonOptions.toString());
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_DISCONNECT1 = ":disconnectRunnable1";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "mConnectApi is not null, call mConnectApi.disconnect()3");
                        mConnectApi.disconnectParames(messenger, ConnectParser.toCommonOptionsJson(commonOptions));
                    } else {
                        if (!waitServiceConnected(TAG_DISCONNECT1)) {
                            return;
                        }
                        EasyLog.i(TAG, "await end, call mConnectApi.disconnect()");

                        EasyLog.i(TAG, "mConnectApi is not null, call mConnectApi.disconnect()4");
                        mConnectApi.disconnectParames(messenger, ConnectParser.toCommonOptionsJson(commonOptions));
                    }

                    EasyLog.i(TAG, "disconnect call end2");
                } catch (Exception e) {
                    EasyLog.e(TAG, "disconnect error:" + e);
                } finally {
                    if (isBound) {
                        isBound = false;
                    }
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * P2P counterpart of disconnect. Like it, it clears isBound in finally whatever the outcome.
     */
    @Override
    public Task<Void> disconnectP2p(String serviceId, String deviceId) {
        EasyLog.i(TAG, "disconnectP2p:" + deviceId + "--" + serviceId);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_DISCONNECT_P2P = ":disconnectP2pRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.disconnectP2P(messenger, serviceId, deviceId);
                    } else {
                        if (!waitServiceConnected(TAG_DISCONNECT_P2P)) {
                            return;
                        }
                        mConnectApi.disconnectP2P(messenger, serviceId, deviceId);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "disconnectP2p error:" + e);
                } finally {
                    if (isBound) {
                        isBound = false;
                    }
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Options-based P2P disconnect; a null commonOptions throws on the logging line before any
     * binding.
     */
    @Override
    public Task<Void> disconnectP2p(CommonOptions commonOptions) {
        EasyLog.i(TAG, "commonOptions:" + commonOptions.toString());
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_DISCONNECT_P2P1 = ":disconnectP2pRunnable1";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.disconnectP2pParames(messenger, ConnectParser.toCommonOptionsJson(commonOptions));
                    } else {
                        if (!waitServiceConnected(TAG_DISCONNECT_P2P1)) {
                            return;
                        }
                        mConnectApi.disconnectP2pParames(messenger, ConnectParser.toCommonOptionsJson(commonOptions));
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "disconnectP2p error:" + e);
                } finally {
                    if (isBound) {
                        isBound = false;
                    }
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Same pattern as disableAdvertiseConfigByServiceID: no task, and the service's reply is not
     * passed on.
     */
    @Override
    public void enableAdvertiseConfigByServiceID(String serviceID) {
        EasyLog.i(TAG, "enableAdvertiseConfigBySD:" + serviceID);
        boolean bindSuccess = tryBindService();
        if (!bindSuccess) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }

        final Messenger messenger = generateMessenger();
        Runnable runnable = new Runnable() {
            private static final String TAG_ENABLE_CONFIG_BY_SERVICE_ID = ":enableAdvertiseConfigByServiceId";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.enableAdvertisingConfigByServiceID(messenger, serviceID);
                    } else {
                        if (!waitServiceConnected(TAG_ENABLE_CONFIG_BY_SERVICE_ID)) {
                            return;
                        }
                        mConnectApi.enableAdvertisingConfigByServiceID(messenger, serviceID);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "enableAdvertiseConfig error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
    }

    /**
     * The config comes back as the EXTRA_KEY1 string of the reply, null when the service omits it.
     */
    @Override
    public Task<String> getAdvertiseConfigByServiceID(@NonNull String serviceID) {
        EasyLog.i(TAG, "getAdvertiseConfigBysd:" + serviceID);
        final TaskCompletionSource<String> task = new TaskCompletionSource<>();
        // The messenger is made before the bind check. This changes nothing, since only the
        // runnable uses it.
        Messenger messenger = generateStringMessenger(task);
        if (!initBindService(task)) {
            return task;
        }

        Runnable runnable = new Runnable() {
            private static final String TAG_GET_ADVERTISE_CONFIG_BY_SERVICE_ID = ":getAdvertiseConfigByServiceID";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.getAdvertisingConfigByServiceID(messenger, serviceID);
                    } else {
                        if (!waitServiceConnected(TAG_GET_ADVERTISE_CONFIG_BY_SERVICE_ID)) {
                            return;
                        }
                        mConnectApi.getAdvertisingConfigByServiceID(messenger, serviceID);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "getAdvertiseConfig error:" + e);
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * jsonData is passed through unchanged. The remote boolean reaches only dispatchCallback,
     * while the task reflects only the reply status.
     */
    @Override
    public Task<Void> dispatchInfo(@NonNull String serviceId, @NonNull String jsonData, @NonNull DispatchCallback dispatchCallback) {
        EasyLog.i(TAG, "dispatchInfo data:" + jsonData + ", dispatchCallback:" + dispatchCallback);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        IDispatchCallback iDispatchCallback = new IDispatchCallback.Stub() {

            @Override
            public void onResult(boolean result) throws RemoteException {
                if (null != dispatchCallback) {
                    try {
                        EasyLog.i(TAG, "dispatchInfo, result:" + result);
                        dispatchCallback.onResult(result);
                        EasyLog.i(TAG, "dispatchInfo end");
                    } catch (Exception e) {
                        EasyLog.i(TAG, "dispatchInfo error:" + e.toString());
                    }
                }
            }
        };

        Runnable runnable = new Runnable() {
            private static final String TAG_DISPATCH_INFO = ":dispatchInfo";

            @Override
            public void run() {
                try {
                    if (null != mConnectApi) {
                        mConnectApi.dispatchInfo(messenger, serviceId, jsonData, iDispatchCallback);
                    } else {
                        if (!waitServiceConnected(TAG_DISPATCH_INFO)) {
                            return;
                        }
                        mConnectApi.dispatchInfo(messenger, serviceId, jsonData, iDispatchCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "setConnectionCallback  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Accepts an incoming connection and registers the payload relay for it; later payload events
     * for the connection come through iPayloadCallback.
     */
    @Override
    public Task<Void> acceptConnection(@NonNull final String serviceId, @NonNull final String deviceId,
                                       @NonNull final PayloadCallback payloadCallback) {
        EasyLog.i(TAG, "acceptConnection:" + deviceId + ", payloadCallback:" + payloadCallback);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        final IPayloadCallback iPayloadCallback = new IPayloadCallback.Stub() {

            // Payload events run on binder threads. Payload info and progress arrive as JSON
            // strings parsed by ConnectParser.
            @Override
            public void onFileReceived(String deviceId, String payloadInfo, ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                if (null != payloadCallback) {
                    EasyLog.i(TAG, "onFileReceived  payloadCallback:" + String.valueOf(payloadCallback) + ", IPayloadCallback:" + this);
                    // AutoCloseInputStream closes the descriptor when the stream is closed, so the
                    // receiving callback owns the stream and should close it.
                    InputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
                    payloadCallback.onFileReceived(deviceId, ConnectParser.parsePayloadInfo(payloadInfo), inputStream);
                }
            }

            @Override
            public void onPayloadReceived(String deviceId, String info) throws RemoteException {
                if (null != payloadCallback) {
                    EasyLog.i(TAG, "onPayloadReceived  payloadCallback:" + String.valueOf(payloadCallback) + ", IPayloadCallback:" + this);
                    payloadCallback.onPayloadReceived(deviceId, ConnectParser.parsePayloadInfo(info));
                }

            }

            @Override
            public void onPayloadTransferUpdate(String deviceId, String update) throws RemoteException {
                if (null != payloadCallback) {
                    EasyLog.i(TAG, "onPayloadTransferUpdate  payloadCallback:" + String.valueOf(payloadCallback) + ", IPayloadCallback:" + this);
                    payloadCallback.onPayloadTransferUpdate(deviceId, ConnectParser.parsePayloadUpdate(update));
                }
            }
        };
        EasyLog.i(TAG, "acceptConnection  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + iPayloadCallback);

        Runnable runnable = new Runnable() {
            private static final String TAG_ACCEPT_CONNECTION = ":acceptConnectionRunnable";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "ready to call acceptConnection1");
                    if (mConnectApi != null) {
                        mConnectApi.acceptConnection(messenger, serviceId, deviceId, iPayloadCallback);
                    } else {
                        if (!waitServiceConnected(TAG_ACCEPT_CONNECTION)) {
                            return;
                        }

                        mConnectApi.acceptConnection(messenger, serviceId, deviceId, iPayloadCallback);
                    }
                    EasyLog.i(TAG, "ready to call acceptConnection2");
                } catch (Exception e) {
                    EasyLog.e(TAG, "accept connection error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Options-based variant with the same payload relay. Device and service travel inside the JSON
     * from toCommonOptionsJson.
     */
    @Override
    public Task<Void> acceptConnection(@NonNull CommonOptions commonOptions, @NonNull final PayloadCallback payloadCallback) {
        EasyLog.i(TAG, "commonOptions:" + commonOptions.toString());
        // getDeviceId is read only for logging; the service receives the whole options JSON.
        EasyLog.i(TAG, "acceptConnection:" + commonOptions.getDeviceId() + ", payloadCallback:" + payloadCallback);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        final IPayloadCallback iPayloadCallback = new IPayloadCallback.Stub() {

            @Override
            public void onFileReceived(String deviceId, String payloadInfo, ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                if (null != payloadCallback) {
                    EasyLog.i(TAG, "onFileReceived  payloadCallback:" + String.valueOf(payloadCallback) + ", IPayloadCallback:" + this);
                    // As in the id-based variant, the file arrives as a descriptor wrapped in a
                    // closing stream that the callback must close.
                    InputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
                    payloadCallback.onFileReceived(deviceId, ConnectParser.parsePayloadInfo(payloadInfo), inputStream);
                }
            }

            @Override
            public void onPayloadReceived(String deviceId, String info) throws RemoteException {
                if (null != payloadCallback) {
                    EasyLog.i(TAG, "onPayloadReceived  payloadCallback:" + String.valueOf(payloadCallback) + ", IPayloadCallback:" + this);
                    payloadCallback.onPayloadReceived(deviceId, ConnectParser.parsePayloadInfo(info));
                }

            }

            @Override
            public void onPayloadTransferUpdate(String deviceId, String update) throws RemoteException {
                if (null != payloadCallback) {
                    EasyLog.i(TAG, "onPayloadTransferUpdate  payloadCallback:" + String.valueOf(payloadCallback) + ", IPayloadCallback:" + this);
                    payloadCallback.onPayloadTransferUpdate(deviceId, ConnectParser.parsePayloadUpdate(update));
                }
            }
        };
        EasyLog.i(TAG, "acceptConnection  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + iPayloadCallback);

        Runnable runnable = new Runnable() {
            private static final String TAG_ACCEPT_CONNECTION1 = ":acceptConnectionRunnable1";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "ready to call acceptConnection1");
                    if (mConnectApi != null) {
                        mConnectApi.acceptConnectionParames(messenger, ConnectParser.toCommonOptionsJson(commonOptions), iPayloadCallback);
                    } else {
                        if (!waitServiceConnected(TAG_ACCEPT_CONNECTION1)) {
                            return;
                        }
                        mConnectApi.acceptConnectionParames(messenger, ConnectParser.toCommonOptionsJson(commonOptions), iPayloadCallback);
                    }
                    EasyLog.i(TAG, "ready to call acceptConnection2");
                } catch (Exception e) {
                    EasyLog.e(TAG, "accept connection error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Declines an incoming connection for this service and device. No callback is involved; only
     * the task reports the outcome.
     */
    @Override
    public Task<Void> rejectConnection(final String serviceId, final String deviceId) {
        EasyLog.i(TAG, "rejectConnection:" + deviceId);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_REJECT_CONNECTION = ":rejectConnectionRunnable";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "ready to call rejectConnection1");
                    if (mConnectApi != null) {
                        mConnectApi.rejectConnection(messenger, serviceId, deviceId);
                    } else {
                        if (!waitServiceConnected(TAG_REJECT_CONNECTION)) {
                            return;
                        }

                        mConnectApi.rejectConnection(messenger, serviceId, deviceId);
                    }
                    EasyLog.i(TAG, "ready to call rejectConnection2");
                } catch (Exception e) {
                    EasyLog.e(TAG, "reject connection error:" + e);
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Options-based rejection. The remote method rejectConnectionParamError receives the JSON from
     * toCommonOptionsJson.
     */
    @Override
    public Task<Void> rejectConnection(final CommonOptions commonOptions) {
        EasyLog.i(TAG, "commonOptions:" + commonOptions.toString());
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_REJECT_CONNECTION1 = ":rejectConnectionRunnable1";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "ready to call rejectConnection1");
                    if (mConnectApi != null) {
                        mConnectApi.rejectConnectionParamError(messenger, ConnectParser.toCommonOptionsJson(commonOptions));
                    } else {
                        if (!waitServiceConnected(TAG_REJECT_CONNECTION1)) {
                            return;
                        }

                        mConnectApi.rejectConnectionParamError(messenger, ConnectParser.toCommonOptionsJson(commonOptions));
                    }
                    EasyLog.i(TAG, "ready to call rejectConnection2");
                } catch (Exception e) {
                    EasyLog.e(TAG, "reject connection error:" + e);
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * No task is returned. A refused bind is only logged, and the service's reply goes to the
     * status-only messenger.
     */
    @Override
    public void removeAdvertiseConfig(@NonNull String serviceID) {
        EasyLog.i(TAG, "removeAdvertiseConfig:" + serviceID);
        boolean bindSuccess = tryBindService();
        if (!bindSuccess) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }

        final Messenger messenger = generateMessenger();
        Runnable runnable = new Runnable() {
            private static final String TAG_REMOVE_ADVERTISE_CONFIG = ":removeAdvertiseConfig";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.removeAdvertisingConfig(messenger, serviceID);
                    } else {
                        if (!waitServiceConnected(TAG_REMOVE_ADVERTISE_CONFIG)) {
                            return;
                        }
                        mConnectApi.removeAdvertisingConfig(messenger, serviceID);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "removeAdvertiseConfig error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);

    }

    /**
     * Replaces any earlier listener. A null value clears it, and onServiceDisconnected then skips
     * the notice.
     */
    @Override
    public void setServiceListener(ConnectServiceListener connectServiceListener) {
        mServiceListener = connectServiceListener;
    }

    /**
     * Registers a connection listener for a service without connecting. Unlike connect and
     * startAdvertising, its onDisconnect does not stop a running stream flush.
     */
    @Override
    public Task<Void> setConnectionCallback(@NonNull final String serviceId,
                                            @NonNull final ConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "setConnectionCallback sd:" + serviceId + ", connectionCallback:" + connectionCallback);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        final IConnectionCallback connCallback = new IConnectionCallback.Stub() {

            @Override
            public void onConnectionRequest(String deviceId, String info) throws RemoteException {
                EasyLog.i(TAG, "onConnectionRequest:" + deviceId + ", info");
                if (null != connectionCallback) {
                    try {
                        EasyLog.i(TAG, "connectionCallback is not null and call onConnectionInitiated:" + connectionCallback);
                        // Parsing runs inside the try here, so a malformed info string is logged
                        // instead of escaping the stub.
                        connectionCallback.onConnectionInitiated(deviceId, ConnectParser.parseConnectionInfo(info));
                        EasyLog.i(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionInitiated error:" + e.toString());
                    }
                }
            }

            @Override
            public void onConnectionResult(String deviceId, String result) throws RemoteException {
                EasyLog.i(TAG, "onConnectionResult:    dd:" + deviceId + "    connectionCallback:" + connectionCallback);
                if (null != connectionCallback) {
                    try {
                        ConnectionResult connResult = ConnectParser.parseConnectionResult(result);
                        EasyLog.i(TAG, "call onConnectionResult        connectionResult:"
                                + connResult.toString());
                        connectionCallback.onConnectionResult(deviceId, connResult);
                        EasyLog.i(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDisconnect(String deviceId, String serviceId, int dataAmount) throws RemoteException {
                EasyLog.i(TAG, "onDisconnect: dd" + deviceId + ", sd:" + serviceId + ", dataAmount=" + dataAmount);
                if (null != connectionCallback) {
                    try {
                        EasyLog.i(TAG, "call onDisconnected:" + connectionCallback);
                        connectionCallback.onDisconnected(deviceId, dataAmount);
                        EasyLog.i(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onDisconnected error:" + e.toString());
                    }
                    EasyLog.i(TAG, "call onDisconnected end");
                }
            }

            @Override
            public void onTransferLayerSwitched(String deviceId, String result) throws RemoteException {
                EasyLog.i(TAG, "onTransferLayerSwitched dd=" + deviceId + ", result=" + result);
                if (null != connectionCallback) {
                    SwitchLayerResult switchLayerResult = ConnectParser.parseSwitchLayerResult(result);
                    try {
                        EasyLog.i(TAG, "call onTransferLayerSwitched start");
                        connectionCallback.onTransferLayerSwitched(deviceId, switchLayerResult);
                        EasyLog.i(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_SET_CONNECTION_CALLBACK1 = ":setConnectionCallback1";

            @Override
            public void run() {
                try {
                    if (null != mConnectApi) {
                        mConnectApi.setConnectionCallback(messenger, serviceId, connCallback);
                    } else {
                        if (!waitServiceConnected(TAG_SET_CONNECTION_CALLBACK1)) {
                            return;
                        }
                        mConnectApi.setConnectionCallback(messenger, serviceId, connCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "setConnectionCallback  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Options-based registration; the service gets the JSON from toConnectOptionsJson together
     * with the same relay as the id-based variant.
     */
    @Override
    public Task<Void> setConnectionCallback(@NonNull final ConnectOptions connectOptions, @NonNull final ConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "setConnectionCallback connectOptions:" + connectOptions + ", connectionCallback:" + connectionCallback);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        IConnectionCallback connCallback = new IConnectionCallback.Stub() {

            @Override
            public void onConnectionRequest(String deviceId, String info) throws RemoteException {
                EasyLog.i(TAG, "onConnectionRequest:" + deviceId + ", info");
                if (null != connectionCallback) {
                    try {
                        EasyLog.i(TAG, "connectionCallback is not null and call onConnectionInitiated:" + connectionCallback);
                        connectionCallback.onConnectionInitiated(deviceId, ConnectParser.parseConnectionInfo(info));
                        EasyLog.i(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionInitiated error:" + e.toString());
                    }
                }
            }

            @Override
            public void onConnectionResult(String deviceId, String result) throws RemoteException {
                EasyLog.i(TAG, "onConnectionResult:    dd:" + deviceId + "    connectionCallback:" + connectionCallback);
                if (null != connectionCallback) {
                    try {
                        ConnectionResult connResult = ConnectParser.parseConnectionResult(result);
                        EasyLog.i(TAG, "call onConnectionResult       connectionResult:"
                                + connResult.toString());
                        connectionCallback.onConnectionResult(deviceId, connResult);
                        EasyLog.i(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDisconnect(String deviceId, String serviceId, int dataAmount) throws RemoteException {
                EasyLog.i(TAG, "onDisconnect: device" + deviceId + ", sd:" + serviceId + ", dataAmount=" + dataAmount);
                if (null != connectionCallback) {
                    try {
                        EasyLog.i(TAG, "call onDisconnected:" + connectionCallback);
                        connectionCallback.onDisconnected(deviceId, dataAmount);
                        EasyLog.i(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onDisconnected error:" + e.toString());
                    }
                    EasyLog.i(TAG, "call onDisconnected end");
                }
            }

            @Override
            public void onTransferLayerSwitched(String deviceId, String result) throws RemoteException {
                EasyLog.i(TAG, "onTransferLayerSwitched dd=" + deviceId + ", result=" + result);
                if (null != connectionCallback) {
                    SwitchLayerResult switchLayerResult = ConnectParser.parseSwitchLayerResult(result);
                    try {
                        EasyLog.i(TAG, "call onTransferLayerSwitched start");
                        connectionCallback.onTransferLayerSwitched(deviceId, switchLayerResult);
                        EasyLog.i(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_SET_CONNECTION_CALLBACK = ":setConnectionCallback";

            @Override
            public void run() {
                try {
                    if (null != mConnectApi) {
                        // Options are serialized again on each path at run time, not when the
                        // method was called.
                        mConnectApi.setConnectionCallbackParames(messenger, ConnectParser.toConnectOptionsJson(connectOptions), connCallback);
                    } else {
                        if (!waitServiceConnected(TAG_SET_CONNECTION_CALLBACK)) {
                            return;
                        }
                        mConnectApi.setConnectionCallbackParames(messenger, ConnectParser.toConnectOptionsJson(connectOptions), connCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "setConnectionCallback  err:" + e.getMessage());
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Registers the payload relay for a whole service rather than for one accepted connection,
     * using the same event mapping as acceptConnection.
     */
    @Override
    public Task<Void> setPayloadCallback(@NonNull final String serviceId,
                                         @NonNull final PayloadCallback payloadCallback) {
        EasyLog.i(TAG, "setPayloadCallback sd:" + serviceId + ", payloadCallback:" + payloadCallback);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        final IPayloadCallback iPayloadCallback = new IPayloadCallback.Stub() {

            @Override
            public void onFileReceived(String deviceId, String payloadInfo, ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                if (null != payloadCallback) {
                    EasyLog.i(TAG, "onFileReceived  payloadCallback:" + String.valueOf(payloadCallback) + ", IPayloadCallback:" + this);
                    // The receiver owns this stream; closing it also closes the descriptor.
                    InputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
                    payloadCallback.onFileReceived(deviceId, ConnectParser.parsePayloadInfo(payloadInfo), inputStream);
                }
            }

            @Override
            public void onPayloadReceived(String deviceId, String info) throws RemoteException {
                if (null != payloadCallback) {
                    EasyLog.i(TAG, "onPayloadReceived  payloadCallback:" + String.valueOf(payloadCallback) + ", IPayloadCallback:" + this);
                    payloadCallback.onPayloadReceived(deviceId, ConnectParser.parsePayloadInfo(info));
                }

            }

            @Override
            public void onPayloadTransferUpdate(String deviceId, String update) throws RemoteException {
                if (null != payloadCallback) {
                    EasyLog.i(TAG, "onPayloadTransferUpdate  payloadCallback:" + String.valueOf(payloadCallback) + ", IPayloadCallback:" + this);
                    payloadCallback.onPayloadTransferUpdate(deviceId, ConnectParser.parsePayloadUpdate(update));
                }
            }
        };

        Runnable runnable = new Runnable() {
            private static final String TAG_SET_CONNECTION_CALLBACK1 = ":payloadCallback";

            @Override
            public void run() {
                try {
                    if (null != mConnectApi) {
                        mConnectApi.setPayloadCallback(messenger, serviceId, iPayloadCallback);
                    } else {
                        if (!waitServiceConnected(TAG_SET_CONNECTION_CALLBACK1)) {
                            return;
                        }

                        mConnectApi.setPayloadCallback(messenger, serviceId, iPayloadCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "setConnectionCallback  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Sends a small byte payload. Every check runs before any binding, so an invalid payload never
     * starts a bind.
     */
    @Override
    public Task<Void> sendBytesByTunnel(@NonNull Payload payload) {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        // Missing target or service id fails with code 402 without binding.
        if (TextUtils.isEmpty(payload.getTargetId()) || TextUtils.isEmpty(payload.getServiceId())) {
            task.setError(new IllegalStateException("device ID and service ID must be passed"), 402);
            return task;
        }

        // Only type 1, the type read through asBytes, is accepted; any other type also fails with
        // code 402.
        if (payload.getType() != 1) {
            task.setError(new IllegalStateException("only byte arrays can be transferred"), 402);
            return task;
        }

        // A byte array outside the range 0 to 5120 checked by Preconditions fails with code 307
        // and the thrown exception. Example: a 6000-byte type-1 payload with both ids set fails
        // with 307.
        try {
            Preconditions.checkArgumentInRange(payload.asBytes().length, 0, 5120,
                    "Bytes length");
        } catch (Exception e) {
            task.setError(e, 307);
            return task;
        }

        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        Runnable runnable = new Runnable() {
            private static final String TAG_SEND_PAYLOAD = ":sendBytesByTunnel";

            @Override
            public void run() {
                try {
                    // The payload is turned into JSON on the payload thread, so the bytes travel
                    // inside that string.
                    String payloadJson = ConnectParser.toPayloadJson(payload);
                    EasyLog.i(TAG, "payload json:" + payloadJson);
                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "ready to sendBytesByTunnel1");
                        mConnectApi.sendBytesByTunnel(messenger, payloadJson);
                    } else {
                        if (!waitServiceConnected(TAG_SEND_PAYLOAD)) {
                            return;
                        }

                        EasyLog.i(TAG, "ready to sendBytesByTunnel2");
                        mConnectApi.sendBytesByTunnel(messenger, payloadJson);
                    }
                    EasyLog.i(TAG, "sendBytesByTunnel end");
                } catch (Exception e) {
                    EasyLog.e(TAG, "sendBytesByTunnel error:" + e);
                }
            }
        };

        // Posted on payloadHandler, so it queues behind any stream flush already running there
        // instead of running on the work thread.
        payloadHandler.post(runnable);
        return task;
    }

    /**
     * Sends any payload type. Byte payloads are size-checked, and streams are flushed locally
     * after the service accepts them.
     */
    @Override
    public Task<Void> sendPayload(@NonNull String deviceId, @NonNull String serviceId, @NonNull Payload payload,
                                  @DataAmount int dataAmount) {
        EasyLog.i(TAG, "sendPayload: " + deviceId + ", sd:" + serviceId + ",payload:" + payload);
        // Missing service and target ids are filled from the arguments. This changes the caller's
        // Payload object, and stopPayloadFlush later matches on these fields.
        if (TextUtils.isEmpty(payload.getServiceId())) {
            payload.setServiceId(serviceId);
        }

        if (TextUtils.isEmpty(payload.getTargetId())) {
            payload.setTargetId(deviceId);
        }

        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        // Binding is requested before the size check below, so an oversized type-1 payload still
        // starts a bind.
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);

        // Type 1 is limited as in sendBytesByTunnel and fails with code 307. Other types are not
        // size-checked here.
        if (payload.getType() == 1) {
            try {
                Preconditions.checkArgumentInRange(payload.asBytes().length, 0, 5120,
                        "Bytes length");
            } catch (Exception e) {
                task.setError(e, 307);
                return task;
            }
        }

        Runnable runnable = new Runnable() {
            private static final String TAG_SEND_PAYLOAD = ":sendPayloadRunnable";

            @Override
            public void run() {
                try {
                    String payloadJson = ConnectParser.toPayloadJson(payload);
                    EasyLog.i(TAG, "payload json:" + payloadJson);
                    ParcelFileDescriptor[] parcelFileDescriptors;
                    if (mConnectApi != null) {
                        // Type 3 hands its descriptors over with the call. They are fetched only
                        // once the proxy is known to exist.
                        if (payload.getType() == 3) {
                            parcelFileDescriptors = payload.asStream().getParcelFileDescriptors();
                        } else {
                            parcelFileDescriptors = null;
                        }

                        EasyLog.i(TAG, "ready to sendPayload1");
                        mConnectApi.sendPayload(messenger, deviceId, serviceId, payloadJson, dataAmount, parcelFileDescriptors);
                    } else {
                        if (!waitServiceConnected(TAG_SEND_PAYLOAD)) {
                            return;
                        }
                        if (payload.getType() == 3) {
                            parcelFileDescriptors = payload.asStream().getParcelFileDescriptors();
                        } else {
                            parcelFileDescriptors = null;
                        }

                        EasyLog.i(TAG, "ready to sendPayload2");
                        mConnectApi.sendPayload(messenger, deviceId, serviceId, payloadJson, dataAmount, parcelFileDescriptors);
                    }
                    EasyLog.i(TAG, "sendPayload end");
                    // After the remote call returns, the stream data is pushed here, which blocks
                    // payloadThread. mCurStreamPayload is set only for this time, so
                    // stopPayloadFlush, called from cancelTransmit or an onDisconnect, can
                    // interrupt the flush.
                    if (payload.getType() == 3) {
                        mCurStreamPayload = payload;
                        payload.asStream().flush();
                        mCurStreamPayload = null;
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "send payload error:" + e);
                }
            }
        };
        // Type 1 joins the ordered control calls on the work thread, and other types go to
        // payloadThread. Example: for a type-3 stream followed by a type-1 message, the message
        // can be sent while the stream is still flushing.
        if (payload.getType() == 1) {
            mWorkHandler.post(runnable);
        } else {
            payloadHandler.post(runnable);
        }

        return task;
    }

    /**
     * No task is returned. A refused bind is only logged, and the reply messenger completes a task
     * that no caller holds.
     */
    @Override
    public void setAccountsUpdateCallback(@NonNull AccountsUpdateCallback accountsUpdateCallback) {
        final boolean bindSuccess = tryBindService();
        if (!bindSuccess) {
            EasyLog.e(TAG, "bindService error 403");
            return;
        }
        final IAccountsUpdateCallback iAccountsUpdateCallback = new IAccountsUpdateCallback.Stub() {

            @Override
            public void onAccountsUpdated(List<String> accounts, boolean isLogin) throws RemoteException {
                EasyLog.i(TAG, "onAccountsUpdated: isLogin:" + isLogin);
                if (accountsUpdateCallback != null) {
                    try {
                        EasyLog.i(TAG, "call onAccountsUpdated start, account:" + accounts + ", isLogin:" + isLogin);
                        accountsUpdateCallback.onAccountsUpdated(accounts, isLogin);
                        EasyLog.i(TAG, "call onAccountsUpdated end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onAccountsUpdated error:" + e.toString());
                    }
                } else {
                    EasyLog.i(TAG, "accountsUpdateCallback is null");
                }
            }
        };
        // A throwaway task is needed only because generateVoidMessenger requires one.
        final Messenger messenger = generateVoidMessenger(new TaskCompletionSource<>());
        Runnable runnable = new Runnable() {
            private static final String TAG_ACCOUNTS_UPDATE = ":accountsUpdateRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.setAccountsUpdateCallback(messenger, iAccountsUpdateCallback);
                    } else {
                        if (!waitServiceConnected(TAG_ACCOUNTS_UPDATE)) {
                            return;
                        }

                        mConnectApi.setAccountsUpdateCallback(messenger, iAccountsUpdateCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "setAccountsUpdateCallback  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
    }

    /**
     * Deprecated. Sends the page id and device id as given, and the task reports only the reply
     * status.
     */
    @Override
    @Deprecated
    public Task<Void> startPageAdvertising(@PageFlag int id, String deviceId) {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_START_PAGE_ADVERTISING = ":startSpecificAdvertising";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.startPageAdvertising(messenger, id, deviceId);
                    } else {
                        if (!waitServiceConnected(TAG_START_PAGE_ADVERTISING)) {
                            return;
                        }

                        mConnectApi.startPageAdvertising(messenger, id, deviceId);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "unBind  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * The Bundle crosses the binder as it is, so everything in it must be parcelable.
     */
    @Override
    public Task<Void> startSpecificAdvertising(@PageFlag int id, String deviceId, Bundle bundle) {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_START_PAGE_ADVERTISING = ":startSpecificAdvertising";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.startSpecificAdvertising(messenger, id, deviceId, bundle);
                    } else {
                        if (!waitServiceConnected(TAG_START_PAGE_ADVERTISING)) {
                            return;
                        }

                        mConnectApi.startSpecificAdvertising(messenger, id, deviceId, bundle);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "unBind  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Deprecated counterpart of startPageAdvertising. It takes no id and passes only the reply
     * messenger.
     */
    @Override
    @Deprecated
    public Task<Void> stopPageAdvertising() {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_STOP_PAGE_ADVERTISING = ":stopPageAdvertising";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.stopPageAdvertising(messenger);
                    } else {
                        if (!waitServiceConnected(TAG_STOP_PAGE_ADVERTISING)) {
                            return;
                        }

                        mConnectApi.stopPageAdvertising(messenger);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "unBind  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Stops the advertising started with the same page id through startSpecificAdvertising.
     */
    @Override
    public Task<Void> stopSpecificAdvertising(@PageFlag int id) {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_STOP_PAGE_ADVERTISING = ":stopPageAdvertising";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.stopSpecificAdvertising(messenger, id);
                    } else {
                        if (!waitServiceConnected(TAG_STOP_PAGE_ADVERTISING)) {
                            return;
                        }

                        mConnectApi.stopSpecificAdvertising(messenger, id);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "unBind  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Asks the service to show a login prompt for serviceID. The login result int reaches only
     * callback, while the task tracks whether the request was accepted.
     */
    @Override
    public Task<Void> showAccountLoginPrompt(@NonNull String serviceID, @NonNull AccountLoginCallback callback) {
        EasyLog.i(TAG, "showAccountLoginPrompt, sd:" + serviceID + ", callback:" + callback);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);

        IAccountLoginCallback loginCallback = new IAccountLoginCallback.Stub() {

            @Override
            public void onAccountLogin(int loginResult) {
                EasyLog.i(TAG, "onAccountLogin, loginResult;" + loginResult);
                EasyLog.i(TAG, "callback:" + callback);
                if (null != callback) {
                    try {
                        EasyLog.i(TAG, "onAccountLogin call start");
                        callback.onAccountLogin(loginResult);
                        EasyLog.i(TAG, "onAccountLogin call end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onAccountLogin error:" + e.toString());
                    }
                }
            }
        };

        Runnable runnable = new Runnable() {
            private static final String TAG_LOGIN_PROMPT = ":loginRunnable";

            @Override
            public void run() {
                try {
                    if (null != mConnectApi) {
                        EasyLog.i(TAG, "mConnectApi is not null");
                        mConnectApi.showAccountLoginPrompt(messenger, serviceID, loginCallback);
                        EasyLog.i(TAG, "showAccountLoginPrompt call end.");
                    } else {
                        if (!waitServiceConnected(TAG_LOGIN_PROMPT)) {
                            return;
                        }
                        EasyLog.i(TAG, "showAccountLoginPrompt await end");
                        mConnectApi.showAccountLoginPrompt(messenger, serviceID, loginCallback);
                        EasyLog.i(TAG, "showAccountLoginPrompt call end.");
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "showAccountLoginPromptr:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Advertises this device under serviceId. Incoming connection events use the same relay as
     * connect, including stopping a stream flush on disconnect.
     */
    @Override
    public Task<Void> startAdvertising(@NonNull String deviceName, @NonNull final String serviceId,
                                       @NonNull AdvertiseOptions advOptions,
                                       @NonNull ConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "startAdvertising, deviceName:" + deviceName + ", connectionCallback:" + connectionCallback + ", sd:" + serviceId);
        EasyLog.i(TAG, "connect sdk versionName:1.0");
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        IConnectionCallback connCallback = new IConnectionCallback.Stub() {

            @Override
            public void onConnectionRequest(String deviceId, String info) throws RemoteException {
                EasyLog.i(TAG, "onConnectionRequest:" + deviceId + ", connectionCallback=" + connectionCallback);
                if (null != connectionCallback) {
                    try {
                        ConnectionInfo connectionInfo = ConnectParser.parseConnectionInfo(info);
                        EasyLog.i(TAG, "connectionCallback is not null and call onConnectionInitiated   info= "
                                + connectionInfo.toString());
                        connectionCallback.onConnectionInitiated(deviceId, connectionInfo);
                        EasyLog.i(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionInitiated error:" + e.toString());
                    }
                }
            }

            @Override
            public void onConnectionResult(String deviceId, String result) throws RemoteException {
                EasyLog.i(TAG, "onConnectionResult:    dd:" + deviceId + "    connectionCallback:" + connectionCallback);
                if (null != connectionCallback) {
                    try {
                        ConnectionResult connResult = ConnectParser.parseConnectionResult(result);
                        EasyLog.i(TAG, "call onConnectionResult   connectionResult:" + connResult.toString());
                        connectionCallback.onConnectionResult(deviceId, connResult);
                        EasyLog.i(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDisconnect(String deviceId, String serviceId, int dataAmount) throws RemoteException {
                EasyLog.i(TAG, "onDisconnect: device" + deviceId + ", serviceId:" + serviceId + ", dataAmount=" + dataAmount);
                if (null != connectionCallback) {
                    // A disconnect reported here stops a matching local stream flush before the
                    // user is told, as in connect.
                    stopPayloadFlush(serviceId, deviceId);
                    try {
                        EasyLog.i(TAG, "call onDisconnected:" + connectionCallback);
                        connectionCallback.onDisconnected(deviceId, dataAmount);
                        EasyLog.i(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onDisconnected error:" + e.toString());
                    }
                }
            }

            @Override
            public void onTransferLayerSwitched(String deviceId, String result) throws RemoteException {
                EasyLog.i(TAG, "onTransferLayerSwitched dd=" + deviceId + ", result=" + result);
                if (null != connectionCallback) {
                    SwitchLayerResult switchLayerResult = ConnectParser.parseSwitchLayerResult(result);
                    try {
                        EasyLog.i(TAG, "call onTransferLayerSwitched start");
                        connectionCallback.onTransferLayerSwitched(deviceId, switchLayerResult);
                        EasyLog.i(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        EasyLog.e(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_START_ADVERTISING = ":startAdvertising";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "ready to call startAdvertising2");
                        // Advertise options are serialized with toAdvertiseOptionsJson on the work
                        // thread at run time.
                        mConnectApi.startAdvertising(messenger, deviceName, serviceId,
                                ConnectParser.toAdvertiseOptionsJson(advOptions), connCallback);
                    } else {
                        if (!waitServiceConnected(TAG_START_ADVERTISING)) {
                            return;
                        }

                        EasyLog.i(TAG, "ready to call startAdvertising1");
                        mConnectApi.startAdvertising(messenger, deviceName, serviceId,
                                ConnectParser.toAdvertiseOptionsJson(advOptions), connCallback);
                    }
                    EasyLog.i(TAG, "call startAdvertising end");
                } catch (Exception e) {
                    EasyLog.e(TAG, "start advertise err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Options are serialized as in startAdvertising. There is no event callback, so the task is
     * the only outcome.
     */
    @Override
    public Task<Void> startIBeaconAdv(String serviceId, AdvertiseOptions option) {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_BEACON_ADV = ":startIBeaconAdv";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.startIBeaconAdv(messenger, serviceId, ConnectParser.toAdvertiseOptionsJson(option));
                    } else {
                        if (!waitServiceConnected(TAG_BEACON_ADV)) {
                            return;
                        }

                        mConnectApi.startIBeaconAdv(messenger, serviceId, ConnectParser.toAdvertiseOptionsJson(option));
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "startIBeaconAdv  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Platform AdvertiseSettings and AdvertiseData are parcelable and cross the binder unchanged.
     * The service answers through IAdvertiseCallback, which is relayed to the platform
     * AdvertiseCallback on a binder thread.
     */
    @Override
    public Task<Void> startOriginalAdvertising(@NonNull final String serviceId, final AdvertiseSettings settings,
                                               final AdvertiseData advertiseData, final AdvertiseData scanResponse, final AdvertiseCallback callback) {
        // Any of the platform objects may be null here; they are passed to the service as they
        // are.
        EasyLog.i(TAG, "startOriginalAdvertising, sd:" + serviceId + ", settings:" + settings + ", advertiseData:" + advertiseData + ", scanResponse:" + scanResponse + ", callback:" + callback);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        IAdvertiseCallback advCallback = new IAdvertiseCallback.Stub() {

            @Override
            public void onStartFailure(int errorCode) {
                EasyLog.i(TAG, "onStartFailure callback:" + callback);
                if (null != callback) {
                    try {
                        callback.onStartFailure(errorCode);
                    } catch (Exception e) {
                        EasyLog.e(TAG, "onStartFailure call error:" + e.toString());
                    }
                }
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                EasyLog.i(TAG, "onStartSuccess callback:" + callback);
                if (null != callback) {
                    try {
                        callback.onStartSuccess(settingsInEffect);
                    } catch (Exception e) {
                        EasyLog.e(TAG, "onStartSuccess call error:" + e.toString());
                    }
                }
            }
        };

        Runnable runnable = new Runnable() {
            private static final String TAG_START_ORIGINAL_ADVERTISING = ":startOriginalAdvertising";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.startOriginalAdvertising(messenger, serviceId, settings, advertiseData,
                                scanResponse, advCallback);
                    } else {
                        if (!waitServiceConnected(TAG_START_ORIGINAL_ADVERTISING)) {
                            return;
                        }

                        mConnectApi.startOriginalAdvertising(messenger, serviceId, settings, advertiseData,
                                scanResponse, advCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "start original advertise err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Starts discovery for serviceId. Found and lost devices are relayed through scanCb, and the
     * task only tracks the request.
     */
    @Override
    public Task<Void> startScan(@NonNull final String serviceId, @NonNull ScanOptions scanOptions,
                                @NonNull ScanCallback scanCallback) {
        EasyLog.i(TAG, "startScan:" + serviceId);
        EasyLog.i(TAG, "connect sdk versionName:1.0");
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        IScanCallback scanCb = new IScanCallback.Stub() {

            @Override
            public void onFound(String deviceId, String result) throws RemoteException {
                EasyLog.i(TAG, "onFound dd = " + deviceId + ", scanCallback:" + scanCallback);
                if (null != scanCallback) {
                    try {
                        // The scan result arrives as JSON and is parsed before it reaches the
                        // user.
                        scanCallback.onFound(deviceId, ConnectParser.parseScanResult(result));
                        EasyLog.i(TAG, "invoke onFound end, dd:" + deviceId);
                    } catch (Exception e) {
                        EasyLog.e(TAG, "onFound call error:" + e.toString());
                    }
                }
            }

            @Override
            public void onLost(String deviceId) throws RemoteException {
                EasyLog.i(TAG, "onLost dd:" + deviceId + ", scanCallback:" + scanCallback);
                if (null != scanCallback) {
                    try {
                        scanCallback.onLost(deviceId);
                        EasyLog.i(TAG, "invoke onLost end, dd:" + deviceId);
                    } catch (Exception e) {
                        EasyLog.e(TAG, "invoke onLost error:" + e.toString());
                    }
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_START_SCAN = ":startScanRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "ready to call startScan1");
                        mConnectApi.startScan(messenger, serviceId, ConnectParser.toScanOptionsJson(scanOptions), scanCb);
                    } else {
                        if (!waitServiceConnected(TAG_START_SCAN)) {
                            return;
                        }

                        EasyLog.i(TAG, "ready to call startScan2");
                        mConnectApi.startScan(messenger, serviceId, ConnectParser.toScanOptionsJson(scanOptions), scanCb);
                    }
                    EasyLog.i(TAG, "call startScan end.");
                } catch (Exception e) {
                    EasyLog.e(TAG, "start scan err:" + e);
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Unbinds and tears down local state; binderDied also uses it. Android does not call
     * onServiceDisconnected after unbindService, so the fields have to be cleared here.
     */
    @Override
    public void release() {
        EasyLog.i(TAG, "release:" + isBound);
        try {
            // unbindService throws when nothing is bound, for example on a second release. The
            // thread quits that follow inside the same try are then skipped, while the proxy
            // fields below are still cleared.
            getContext().unbindService(mServiceConnection);
            isBound = false;
            if (mWorkThread != null) {
                mWorkThread.quit();
                mWorkThread = null;
            }
            if (payloadThread != null) {
                payloadThread.quit();
                payloadThread = null;
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "release error:" + e.getMessage());
        }

        // Cleared outside the try so the next call binds again whatever happened above. isBinding
        // and the latch are left as they are.
        mConnectApi = null;
        mCloudConnectService = null;
        mBrDeviceService = null;
    }

    /**
     * Ends the advertising started by startAdvertising for this serviceId; only the reply status
     * reaches the task.
     */
    @Override
    public Task<Void> stopAdvertising(@NonNull final String serviceId) {
        EasyLog.i(TAG, "stopAdvertising:" + serviceId);
        EasyLog.i(TAG, "connect sdk versionName:1.0");
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_STOP_ADVERTISING = ":stopAdvertiseRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.stopAdvertising(messenger, serviceId);
                    } else {
                        if (!waitServiceConnected(TAG_STOP_ADVERTISING)) {
                            return;
                        }

                        mConnectApi.stopAdvertising(messenger, serviceId);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "stop advertise error:" + e);
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Counterpart of startIBeaconAdv, keyed by serviceId alone.
     */
    @Override
    public Task<Void> stopIBeaconAdv(String serviceId) {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_BEACON_ADV = ":stopIBeaconAdv";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.stopIBeaconAdv(messenger, serviceId);
                    } else {
                        if (!waitServiceConnected(TAG_BEACON_ADV)) {
                            return;
                        }

                        mConnectApi.stopIBeaconAdv(messenger, serviceId);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "startIBeaconAdv  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Counterpart of startOriginalAdvertising, keyed by serviceId. No platform callback is
     * involved in stopping.
     */
    @Override
    public Task<Void> stopOriginalAdvertising(@NonNull final String serviceId) {
        EasyLog.i(TAG, "stopOriginalAdvertising, sd:" + serviceId);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_STOP_ORIGINAL_ADVERTISING = ":stopAdvertiseRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.stopOriginalAdvertising(messenger, serviceId);
                    } else {
                        if (!waitServiceConnected(TAG_STOP_ORIGINAL_ADVERTISING)) {
                            return;
                        }

                        mConnectApi.stopOriginalAdvertising(messenger, serviceId);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "stopOriginalAdvertising err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Ends discovery for serviceId. Found and lost events stop only if the service stops sending
     * them.
     */
    @Override
    public Task<Void> stopScan(@NonNull final String serviceId) {
        EasyLog.i(TAG, "stopScan" + serviceId);
        EasyLog.i(TAG, "connect sdk versionName:1.0");
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_STOP_SCAN = ":stopScanRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        EasyLog.i(TAG, "ready to call stopScan2");
                        mConnectApi.stopScan(messenger, serviceId);
                    } else {
                        if (!waitServiceConnected(TAG_STOP_SCAN)) {
                            return;
                        }

                        EasyLog.i(TAG, "ready to call stopScan1");
                        mConnectApi.stopScan(messenger, serviceId);
                    }
                    EasyLog.i(TAG, "call stopScan end");
                } catch (Exception e) {
                    EasyLog.e(TAG, "stop scan error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Unlike checkPrivacy, the task's value comes from privacy_status in the reply messenger,
     * while the stub only informs the user callback.
     */
    @Override
    public Task<Boolean> openPrivacy(int type, CheckPrivacyCallback checkPrivacyCallback) {
        EasyLog.i(TAG, "openPrivacy sdk start ");
        final TaskCompletionSource<Boolean> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generatePrivacyMessenger(task);
        ICheckPrivacyCallback iDualPrivacyCallback = new ICheckPrivacyCallback.Stub() {
            @Override
            public void onResult(int type, boolean result) throws RemoteException {
                EasyLog.i(TAG, "SDK 确认 call onResult start, result:" + result);
                if (null != checkPrivacyCallback) {
                    try {
                        EasyLog.i(TAG, "call onResult start, result:" + result);
                        checkPrivacyCallback.onResult(type, result);
                        EasyLog.i(TAG, "call onResult end");
                    } catch (Exception e) {
                        EasyLog.i(TAG, "call onResult error:" + e.toString());
                    }
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_OPEN_PRIVACY = ":openPrivacy";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run openPrivacy ");
                    if (mConnectApi != null) {
                        mConnectApi.openPrivacy(type, messenger, iDualPrivacyCallback);
                    } else {
                        EasyLog.i(TAG, "run else openPrivacy");
                        if (!waitServiceConnected(TAG_OPEN_PRIVACY)) {
                            return;
                        }
                        mConnectApi.openPrivacy(type, messenger, iDualPrivacyCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "openPrivacy  error:" + e);
                }
            }
        };

        mWorkHandler.post(runnable);
        EasyLog.i(TAG, "openPrivacy  is sdk end");
        return task;
    }

    /**
     * The reply value is firstStartApp, as in checkAppAuthorization. The stub's boolean goes only
     * to the user callback.
     */
    @Override
    public Task<Boolean> openAuthorization(CheckAuthorizationCallback checkAuthorizationCallback) {
        EasyLog.i(TAG, "openAuthorization");
        final TaskCompletionSource<Boolean> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateAuthorizationMessenger(task);
        ICheckAuthorizationCallback iCheckAuthorizationCallback = new ICheckAuthorizationCallback.Stub() {

            @Override
            public void onResult(boolean result) throws RemoteException {
                if (null != checkAuthorizationCallback) {
                    try {
                        EasyLog.i(TAG, "call onResult start, result:" + result);
                        checkAuthorizationCallback.onResult(result);
                        EasyLog.i(TAG, "call onResult end");
                    } catch (Exception e) {
                        EasyLog.i(TAG, "call onResult error:" + e.toString());
                    }
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_OPEN_AUTHORIZATION = ":openAuthorization";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run openAuthorization mConnectApi " + mConnectApi);
                    if (mConnectApi != null) {
                        mConnectApi.openAuthorization(messenger, iCheckAuthorizationCallback);
                    } else {
                        EasyLog.i(TAG, "run else openAuthorization");
                        if (!waitServiceConnected(TAG_OPEN_AUTHORIZATION)) {
                            return;
                        }
                        mConnectApi.openAuthorization(messenger, iCheckAuthorizationCallback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "openAuthorization  error:" + e);
                }
            }
        };

        mWorkHandler.post(runnable);
        EasyLog.i(TAG, "openAuthorization  is result");
        return task;
    }

    /**
     * Registers a state listener. The state strings from the service are passed to the user
     * unparsed.
     */
    @Override
    public TaskCompletionSource<Void> onConnectionStateChange(@NonNull OnConnectionStateChange onConnectionStateChange) {
        EasyLog.i(TAG, "onConnectionStateChange " + onConnectionStateChange);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        IOnConnectionStateChange iOnConnectionStateChange = new IOnConnectionStateChange.Stub() {

            @Override
            public void onResult(String result) throws RemoteException {
                if (null != onConnectionStateChange) {
                    try {
                        EasyLog.i(TAG, "call onResult start, result:" + result);
                        onConnectionStateChange.onResult(result);
                        EasyLog.i(TAG, "call onResult end");
                    } catch (Exception e) {
                        EasyLog.i(TAG, "call onResult error:" + e.toString());
                    }
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_CONNECTION_STATE_CHANGE = ":onConnectionStateChange";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run checkConnectInfo ");
                    if (mConnectApi != null) {
                        mConnectApi.OnConnectionStateChange(messenger, iOnConnectionStateChange);
                    } else {
                        EasyLog.i(TAG, "run else checkConnectInfo");
                        if (!waitServiceConnected(TAG_CONNECTION_STATE_CHANGE)) {
                            return;
                        }
                        mConnectApi.OnConnectionStateChange(messenger, iOnConnectionStateChange);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "checkConnectInfo  error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        EasyLog.i(TAG, "checkConnectInfo  is result");
        return task;
    }

    /**
     * Synchronous, unlike the task calls. The sub-service proxy is fetched on first use through
     * getCloudConnectService, which may block up to 5 s off the main thread, and is cached until
     * the connection drops. Without a proxy the observer is not registered, and only an error is
     * logged.
     */
    @Override
    public void setCloudDeviceObserver(ICloudDeviceObserver observer) {
        try {
            EasyLog.i(TAG, "setCallbackObserver:" + observer);
            if (mCloudConnectService == null) {
                mCloudConnectService = getCloudConnectService();
            }

            if (mCloudConnectService != null) {
                mCloudConnectService.setCallbackObserver(observer);
            } else {
                EasyLog.e(TAG, "setCloudDeviceObserver: mCloudConnectService is null");
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "setCloudDeviceObserver:" + e);
        }

    }

    /**
     * Returns the remote list as it comes. A null result means the service could not be reached or
     * the call failed, not that the list is empty.
     */
    @Override
    public List<CloudDeviceInfo> getAllBoundDevice() {
        try {
            EasyLog.i(TAG, "getAllBoundDevice");
            if (mCloudConnectService == null) {
                mCloudConnectService = getCloudConnectService();
            }

            if (mCloudConnectService != null) {
                return mCloudConnectService.getAllBoundDevice();
            } else {
                EasyLog.e(TAG, "getAllBoundDevice: mCloudConnectService is null");
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "getAllBoundDevice:" + e);
        }

        return null;
    }

    /**
     * Returns null once the weakly held context has been collected.
     */
    public Context getContext() {
        return contextWeakReference.get();
    }

    /**
     * The id arrives as EXTRA_KEY1 in the reply and is handed to the task by
     * generateStringMessenger.
     */
    @Override
    public Task<String> getDeviceId() {
        EasyLog.i(TAG, "getDeviceId");
        final TaskCompletionSource<String> task = new TaskCompletionSource<>();
        Messenger messenger = generateStringMessenger(task);
        if (!initBindService(task)) {
            return task;
        }

        Runnable runnable = new Runnable() {
            private static final String TAG_GET_DEVICE_ID = ":getDeviceRunnable";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "mConnectApi is null:" + (mConnectApi == null));
                    if (mConnectApi != null) {
                        mConnectApi.getDeviceId(messenger);
                    } else {
                        if (!waitServiceConnected(TAG_GET_DEVICE_ID)) {
                            return;
                        }

                        mConnectApi.getDeviceId(messenger);
                        EasyLog.i(TAG, "getDeviceId called");
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "disconnect error:" + e);
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * The answer is a single string in the reply's EXTRA_KEY1. Any splitting into parts is left to
     * the caller.
     */
    @Override
    public Task<String> getNickNameAvatarUrl() {
        EasyLog.i(TAG, "getNickNameAvatarUrl");
        final TaskCompletionSource<String> task = new TaskCompletionSource<>();
        Messenger messenger = generateStringMessenger(task);
        if (!initBindService(task)) {
            return task;
        }

        Runnable runnable = new Runnable() {
            private static final String TAG_GET_NICK_NAME_AVATAR_URL = ":getNickNameAvatarUrlRunnable";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "mConnectApi is null:" + (mConnectApi == null));
                    if (mConnectApi != null) {
                        mConnectApi.getNickNameAvatarUrl(messenger);
                    } else {
                        if (!waitServiceConnected(TAG_GET_NICK_NAME_AVATAR_URL)) {
                            return;
                        }

                        mConnectApi.getNickNameAvatarUrl(messenger);
                        EasyLog.i(TAG, "getNickNameAvatarUrl called");
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "getNickNameAvatarUrl error:" + e);
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Returns the service's string unchanged through the string messenger.
     */
    @Override
    public Task<String> getNetWorkFrequency() {
        EasyLog.i(TAG, "getNetWorkFrequency");
        final TaskCompletionSource<String> task = new TaskCompletionSource<>();
        Messenger messenger = generateStringMessenger(task);
        if (!initBindService(task)) {
            return task;
        }

        Runnable runnable = new Runnable() {
            private static final String TAG_GET_NETWORK_FREQUENCY = ":getNetWorkFrequency";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "mConnectApi is null:" + (mConnectApi == null));
                    if (mConnectApi != null) {
                        mConnectApi.getNetWorkFrequency(messenger);
                    } else {
                        if (!waitServiceConnected(TAG_GET_NETWORK_FREQUENCY)) {
                            return;
                        }

                        mConnectApi.getNetWorkFrequency(messenger);
                        EasyLog.i(TAG, "getNetWorkFrequency called");
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "disconnect error:" + e);
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * deviceId and packageName are passed through. The version string comes back in EXTRA_KEY1,
     * null when absent.
     */
    @Override
    public Task<String> getRemoteAppVersion(String deviceId, String packageName) {
        EasyLog.i(TAG, "getRemoteAppVersion");
        final TaskCompletionSource<String> task = new TaskCompletionSource<>();
        Messenger messenger = generateStringMessenger(task);
        if (!initBindService(task)) {
            return task;
        }

        Runnable runnable = new Runnable() {
            private static final String TAG_GET_DEVICE_ID = ":getRemoteAppVersionRunnable";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "mConnectApi is null:" + (mConnectApi == null));
                    if (mConnectApi != null) {
                        mConnectApi.getRemoteAppVersion(messenger, deviceId, packageName);
                    } else {
                        if (!waitServiceConnected(TAG_GET_DEVICE_ID)) {
                            return;
                        }

                        mConnectApi.getRemoteAppVersion(messenger, deviceId, packageName);
                        EasyLog.i(TAG, "getRemoteAppVersion called");
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "getRemoteAppVersion error:" + e);
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Local only: it does not bind and passes the context, which may be null once collected, to
     * VersionUtils.
     */
    @Override
    public int getConnectBaseVersion() {
        EasyLog.i(TAG, "getConnectBaseVersion");
        return VersionUtils.getVersion(getContext());
    }

    /**
     * Synchronous, like setCloudDeviceObserver, but through the cached BR sub-service. It returns
     * null on any failure.
     */
    @Override
    public List<BrDeviceInfo> getAllConnectedBrDevice() {
        try {
            EasyLog.i(TAG, "getAllConnectedBrDevice");
            if (mBrDeviceService == null) {
                mBrDeviceService = getBrDeviceService();
            }

            if (mBrDeviceService != null) {
                return mBrDeviceService.getAllConnectedBrDevice();
            } else {
                EasyLog.e(TAG, "getAllConnectedBrDevice: mBrDeviceService is null");
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "getAllConnectedBrDevice:" + e);
        }

        return null;
    }

    /**
     * key and observer are passed to the service together. Nothing is registered when the
     * sub-service cannot be obtained.
     */
    @Override
    public void setBrDeviceObserver(String key, IBrDeviceObserver observer) {
        try {
            EasyLog.i(TAG, "setBrDeviceObserver:" + observer);
            if (mBrDeviceService == null) {
                mBrDeviceService = getBrDeviceService();
            }

            if (mBrDeviceService != null) {
                mBrDeviceService.setCallbackObserver(key, observer);
            } else {
                EasyLog.e(TAG, "setBrDeviceObserver: mBrDeviceService is null");
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "setBrDeviceObserver:" + e);
        }
    }

    /**
     * The flag is passed through unchanged, and the task reports only the reply status.
     */
    @Override
    public TaskCompletionSource<Void> notifyUseBleConnect(@NonNull boolean isBleConnect) {
        EasyLog.i(TAG, "notifyUseBleConnect: " + isBleConnect);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_NOTIFY_USE_BLE_CONNECT = ":notifyUseBleConnect";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run notifyUseBleConnect ");
                    if (mConnectApi != null) {
                        mConnectApi.notifyUseBleConnect(messenger, isBleConnect);
                    } else {
                        EasyLog.i(TAG, "run else notifyUseBleConnect");
                        if (!waitServiceConnected(TAG_NOTIFY_USE_BLE_CONNECT)) {
                            return;
                        }
                        mConnectApi.notifyUseBleConnect(messenger, isBleConnect);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "notifyUseBleConnect  error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        EasyLog.i(TAG, "notifyUseBleConnect  finished");
        return task;
    }

    /**
     * The value comes from generateBooleanMessenger. Example: res 0 with extra_1 true gives true;
     * res 0 with no extra bundle succeeds without a value.
     */
    @Override
    public Task<Boolean> isAccountLogin() {
        EasyLog.i(TAG, "isAccountLogin");
        final TaskCompletionSource<Boolean> task = new TaskCompletionSource<>();
        Messenger messenger = generateBooleanMessenger(task);
        if (!initBindService(task)) {
            return task;
        }

        Runnable runnable = new Runnable() {
            private static final String TAG_IS_LOGIN = ":isLoginRunnable";

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "mConnectApi is null:" + (mConnectApi == null));
                    if (mConnectApi != null) {
                        mConnectApi.isAccountLogin(messenger);
                    } else {
                        if (!waitServiceConnected(TAG_IS_LOGIN)) {
                            return;
                        }
                        EasyLog.i(TAG, "isAccountLogin await end");
                        mConnectApi.isAccountLogin(messenger);
                        EasyLog.i(TAG, "isAccountLogin called");
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "isAccountLogin error:" + e);
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * The frequency string is passed through unchanged, and only the reply status reaches the
     * task.
     */
    @Override
    public Task<Void> pcconnectP2PConnected(@NonNull String frequency) {
        EasyLog.i(TAG, "pcconnectP2PConnected ");
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }
        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "run pcconnectP2PConnected " + frequency);
                    if (mConnectApi != null) {
                        mConnectApi.PcconnectP2PConnected(messenger, frequency);
                    } else {
                        EasyLog.i(TAG, "run else pcconnectP2PConnected");
                        // Like the other calls, this waits for the bind with the usual time limit
                        // and retry, so the work thread is not blocked indefinitely.
                        if (!waitServiceConnected(":pcconnectP2PConnected")) {
                            return;
                        }
                        mConnectApi.PcconnectP2PConnected(messenger, frequency);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "pcconnectP2PConnected  error:" + e);
                }
            }
        };
        mWorkHandler.post(runnable);
        EasyLog.i(TAG, "pcconnectP2PConnected  is result");
        return task;
    }

    /**
     * The info comes back as the EXTRA_KEY1 string of the reply and is handed to the task
     * unparsed.
     */
    @Override
    public Task<String> getConnectedP2pInfo() {
        EasyLog.i(TAG, "getConnectedP2pInfo..");
        final TaskCompletionSource<String> task = new TaskCompletionSource<>();
        Messenger messenger = generateStringMessenger(task);
        if (!initBindService(task)) {
            return task;
        }

        Runnable runnable = new Runnable() {

            private static final String TAG_GET_CONNECTED_P2P_INFO = ":getConnectedP2pInfo";
            @Override
            public void run() {
                try {
                    EasyLog.i(TAG, "getConnectedP2pInfo start");
                    if (mConnectApi != null) {
                        mConnectApi.getConnectedP2pInfo(messenger);
                        EasyLog.i(TAG, "getConnectedP2pInfo end");
                    } else {
                        if (!waitServiceConnected(TAG_GET_CONNECTED_P2P_INFO)) {
                            return;
                        }

                        mConnectApi.getConnectedP2pInfo(messenger);
                        EasyLog.i(TAG, "getConnectedP2pInfo end");
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "getConnectedP2pInfo error:" + e);
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Starts pairing with deviceId. The result string is parsed into the pairing result on a
     * binder thread.
     */
    @Override
    public Task<Void> pairing(String deviceId, PairingCallback pairingCallback) {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        IPairingCallback.Stub callback = new IPairingCallback.Stub() {

            @Override
            public void onPairingResult(String result) throws RemoteException {
                if (null != pairingCallback) {
                    EasyLog.i(TAG, "onPairingResult:" + result);
                    pairingCallback.onPairingResult(ConnectParser.parsePairingResult(result));
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_PAIRING = ":pairing";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.pairing(messenger, deviceId, callback);
                    } else {
                        if (!waitServiceConnected(TAG_PAIRING)) {
                            return;
                        }

                        mConnectApi.pairing(messenger, deviceId, callback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "pairing  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Same relay as pairing, sent through switchPairing for pairingDeviceId.
     */
    @Override
    public Task<Void> switchPairing(String pairingDeviceId, PairingCallback pairingCallback) {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        IPairingCallback.Stub callback = new IPairingCallback.Stub() {

            @Override
            public void onPairingResult(String result) throws RemoteException {
                if (null != pairingCallback) {
                    EasyLog.i(TAG, "switchPairing:" + result);
                    pairingCallback.onPairingResult(ConnectParser.parsePairingResult(result));
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_SWITCH_PAIRING = ":switchPairing";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.switchPairing(messenger, pairingDeviceId, callback);
                    } else {
                        if (!waitServiceConnected(TAG_SWITCH_PAIRING)) {
                            return;
                        }

                        mConnectApi.switchPairing(messenger, pairingDeviceId, callback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "switchPairing  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * The sec-conn result string is parsed with ConnectParser on a binder thread before reaching
     * secConnCallback.
     */
    @Override
    public Task<Void> switchSecConn(String deviceId, SecConnCallback secConnCallback) {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        ISecConnCallback callback = new ISecConnCallback.Stub() {

            @Override
            public void onSecConnResult(String result) throws RemoteException {
                if (null != secConnCallback) {
                    EasyLog.i(TAG, "switchSecConn:" + result);
                    secConnCallback.onSecConnResult(ConnectParser.parseSecConnResult(result));
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_SWITCH_SEC_CONN = ":switchSecConn";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.switchSecConn(messenger, deviceId, callback);
                    } else {
                        if (!waitServiceConnected(TAG_SWITCH_SEC_CONN)) {
                            return;
                        }

                        mConnectApi.switchSecConn(messenger, deviceId, callback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "unBind  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Asks the service to change the transfer layer for this service and target. The outcome
     * arrives in onTransferLayerSwitched of a registered connection callback, and the task only
     * tracks the request.
     */
    @Override
    public Task<Void> switchTransferLayer(@NonNull String serviceId, @NonNull String targetId, int dataAmount) {
        EasyLog.i(TAG, "switchTransferLayer sd=" + serviceId + ", dd=" + targetId + ", dataAmount=" + dataAmount);
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        Runnable runnable = new Runnable() {
            private static final String TAG_SWITCH_TRANSFER_LAYER = ":switchLayerRunnable";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.switchTransferLayer(messenger, serviceId, targetId, dataAmount);
                    } else {
                        if (!waitServiceConnected(TAG_SWITCH_TRANSFER_LAYER)) {
                            return;
                        }
                        EasyLog.i(TAG, "switchTransferLayer await end.");
                        mConnectApi.switchTransferLayer(messenger, serviceId, targetId, dataAmount);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "switchTransferLayer error:" + e.toString());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Mirror of bind using the same IBindCallback relay. Here the result is logged even when
     * bindCallback is null.
     */
    @Override
    public Task<Void> unbind(String deviceId, BindCallback bindCallback) {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        IBindCallback callback = new IBindCallback.Stub() {

            @Override
            public void onBindResult(String result) throws RemoteException {
                EasyLog.i(TAG, "unbind:" + result);
                if (null != bindCallback) {
                    bindCallback.onBindResult(ConnectParser.parseBindResult(result));
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_UNBIND = ":unBind";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.unbind(messenger, deviceId, callback);
                    } else {
                        if (!waitServiceConnected(TAG_UNBIND)) {
                            return;
                        }

                        mConnectApi.unbind(messenger, deviceId, callback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "unBind  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }

    /**
     * Mirror of pairing through the unpairing remote method, with the same result parsing.
     */
    @Override
    public Task<Void> unpairing(String deviceId, PairingCallback pairingCallback) {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if (!initBindService(task)) {
            return task;
        }

        final Messenger messenger = generateVoidMessenger(task);
        IPairingCallback.Stub callback = new IPairingCallback.Stub() {

            @Override
            public void onPairingResult(String result) throws RemoteException {
                if (null != pairingCallback) {
                    EasyLog.i(TAG, "unpairing:" + result);
                    pairingCallback.onPairingResult(ConnectParser.parsePairingResult(result));
                }
            }
        };
        Runnable runnable = new Runnable() {
            private static final String TAG_UNPAIRING = ":unpairing";

            @Override
            public void run() {
                try {
                    if (mConnectApi != null) {
                        mConnectApi.unpairing(messenger, deviceId, callback);
                    } else {
                        if (!waitServiceConnected(TAG_UNPAIRING)) {
                            return;
                        }

                        mConnectApi.unpairing(messenger, deviceId, callback);
                    }
                } catch (Exception e) {
                    EasyLog.e(TAG, "pairing  err:" + e.getMessage());
                }
            }
        };

        mWorkHandler.post(runnable);
        return task;
    }
}
