/*
 * Connects an app to a separate Android connection service by binding to it and forwarding each
 * request to the IClient binder that the service returns. Most public methods first call
 * tryBindService, either directly or through ensureServiceBound. That call starts a single bind
 * and arms a one-count latch, then wraps the request in a Runnable. Runnables go to the work
 * HandlerThread, except non-byte payloads from sendPayload, which go to a separate payload thread.
 * A runnable waits on the latch while connectApi is still null, then makes the binder call. The
 * service answers through a main-thread Messenger that reads a "res" code to complete or fail the
 * returned Task. Event callbacks are binder stubs that convert JSON through DataConverter before
 * calling the caller's listener. serviceConnection sets and clears connectApi, and release unbinds
 * and quits both threads.
 */
package app.connect;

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

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.vivo.connbase.CheckAuthorizationCallback;
import com.vivo.connbase.ConnectInfoCallback;
import com.vivo.connbase.IAccountLoginCallback;
import com.vivo.connbase.IAccountsUpdateCallback;
import com.vivo.connbase.ICheckSessionCallback;
import com.vivo.obvezo.IClient;
import com.vivo.obvezo.IConnectionCallback;
import com.vivo.obvezo.IPayloadCallback;
import com.vivo.obvezo.IScanCallback;
import com.vivo.connbase.IAdvertiseCallback;

import app.device.advertise.AdvertiseRequest;
import app.device.log.Logger;
import app.device.model.AdvertiseOptions;
import app.device.model.ScanListener;
import app.device.model.ScanOptions;
import app.scene.options.CommonOptions;
import com.vivo.connect.transfer.Masked;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import app.scene.task.Task;
import app.scene.task.TaskImpl;
import app.connect.util.ConnectVersions;
import app.connect.util.DataConverter;
import androidx.core.util.Preconditions;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance holds one bind to the remote service. Every request method and serviceConnection
 * share the binder proxy, the bind flags, the latch and the two threads, so a change to any of
 * these fields affects all requests.
 */
class ConnectClientImpl extends ConnectionClient {

    private static final String TAG = "ConnectClientImpl";
    /**
     * Held weakly so this client does not keep the Context alive. When it has been collected, get
     * returns null, and the bind or unbind that follows throws inside the try blocks of
     * bindConnectService and release, where the exception is caught.
     */
    private WeakReference<Context> contextRef;
    /**
     * Runs almost every request Runnable in posting order, so requests reach the service in the
     * order they were posted. startWorkThreads rebuilds it when it is null or no longer alive.
     */
    private HandlerThread workThread;
    /**
     * Separate thread for sendPayload with types other than 1. A stream flush can block here for a
     * long time without holding up requests queued on workThread.
     */
    private HandlerThread payloadThread;
    private Handler payloadHandler;
    /**
     * Bound to workThread's looper when the thread is created. It is replaced together with the
     * thread, so callers must post through the field and must not keep an old handler.
     */
    private Handler workHandler;
    /**
     * Mirrors the last result of context.bindService. It is cleared by onServiceDisconnected, by
     * release, and in the finally blocks of the disconnect methods and setCommonOptions.
     */
    private boolean binding;
    /**
     * True from the moment tryBindService starts a bind until releaseConnectLatch runs. While it
     * is true, further tryBindService calls do not bind again and share the existing latch
     * instead.
     */
    private boolean connecting;
    /**
     * Binder proxy for the service. It stays null until onServiceConnected, and becomes null again
     * after onServiceDisconnected or release. Every request runnable reads it to decide between
     * calling at once and waiting on connectedLatch.
     */
    private IClient connectApi;
    /**
     * Package and class of the explicit component, used together with the action below to build
     * the bind intent.
     */
    private static final String CONNECT_PACKAGE = "com.vivo.connbase";
    private static final String CONNECT_SERVICE_CLASS = "com.vivo.connbase.VivoConnectService";
    private static final String ACTION_CONNECT_SERVICE = "com.vivo.obvezo.action.VIVO_CONNECT_SERVICE";
    /**
     * Key inside the reply's "extra" bundle that holds the value for the status messenger (a
     * boolean) and the string messenger (a String).
     */
    private static final String EXTRA_KEY_FLAG = "extra_1";
    /**
     * A new latch with count 1 is created for each bind attempt. Worker threads block on it until
     * the service connects, the bind fails, or release runs. It is volatile because tryBindService
     * replaces it while work threads may be reading it.
     */
    private volatile CountDownLatch connectedLatch;
    /**
     * The stream payload the payload thread is flushing right now, or null. It is written on the
     * payload thread and read from binder and work threads by stopPayloadFlush, hence volatile.
     */
    private volatile Payload currentPayload;
    private ExecutorService executor;
    /**
     * Notified from onServiceDisconnected. It is set through
     * createAuthorizationMessenger(ServiceDisconnectListener), and a later call replaces the
     * earlier listener.
     */
    private ServiceDisconnectListener disconnectListener;

    /**
     * Threads start at once so that workHandler and payloadHandler are non-null before the first
     * post. The service itself is not bound until the first request method runs.
     */
    public ConnectClientImpl(Context context) {
        contextRef = new WeakReference<>(context);
        startWorkThreads();
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Builds the reply channel for the authorization calls. A "res" of 0 completes the task with
     * the "firstStartApp" flag from the "extra" bundle. Any other code fails the task with that
     * code and the exception from "exc".
     */
    private Messenger createAuthorizationMessenger(final TaskImpl<Boolean> task) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Bundle.getInt returns 0 for a missing key, so a reply that carries no "res" at
                // all is handled as success.
                int result = msg.getData().getInt("res");
                Bundle data = msg.getData();
                if (result == 0) {
                    Bundle extra = data.getBundle("extra");
                    // A missing "firstStartApp" entry reads as false. For example, extra holding
                    // firstStartApp=true gives a task result of TRUE.
                    boolean firstStartApp = extra.getBoolean("firstStartApp");
                    Logger.info(TAG, "generateAuthorizationMessenger firstStartApp = " + firstStartApp);
                    task.setResult(Boolean.valueOf(firstStartApp));
                } else {
                    // The service reports failures as a Serializable under "exc". When none is
                    // sent, a generic RuntimeException is used instead, so setError always gets an
                    // exception.
                    Serializable exc = data.getSerializable("exc");
                    if (exc == null) {
                        exc = new RuntimeException("Unknown error.");
                    }

                    // The cast requires the serialized value to be an Exception subclass. The
                    // "res" value becomes the task's error code, for example res=5 fails the task
                    // with code 5.
                    task.setError((Exception) exc, result);
                }
            }
        });
    }

    /**
     * Reply channel for boolean queries such as isAccountLogin. On success it reads the boolean
     * stored under EXTRA_KEY_FLAG in "extra". Failures are handled as in
     * createAuthorizationMessenger.
     */
    private Messenger createStatusMessenger(final TaskImpl<Boolean> task) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int result = msg.getData().getInt("res");
                Logger.debug(TAG, "status:"+result);

                Bundle data = msg.getData();
                if (result == 0) {
                    Bundle extra = data.getBundle("extra");
                    // A result is set only when the "extra" bundle is present. Without it the task
                    // still completes on the next line, but no result value was ever set.
                    if(null!= extra) task.setResult(Boolean.valueOf(extra.getBoolean(ConnectClientImpl.EXTRA_KEY_FLAG)));
                    // Marks the task complete even when no result was set above, so callers
                    // waiting for completion are released in both cases.
                    task.setComplete(true);
                } else {
                    Serializable exc = data.getSerializable("exc");
                    if (exc == null) {
                        exc = new RuntimeException("Unknown error.");
                    }

                    task.setError((Exception) exc, result);
                }
            }
        });
    }

    /**
     * Reply channel for string queries such as getDeviceId and getAdvertiseConfig. It reads a
     * String under EXTRA_KEY_FLAG from "extra", and a missing key there yields a null result.
     */
    private Messenger createStringMessenger(final TaskImpl<String> task) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int result = msg.getData().getInt("res");
                Logger.debug(TAG, "status:"+result);

                Bundle data = msg.getData();
                if (result == 0) {
                    Bundle extra = data.getBundle("extra");
                    if(null!= extra) task.setResult(extra.getString(ConnectClientImpl.EXTRA_KEY_FLAG));
                    task.setComplete(true);
                } else {
                    Serializable exc = data.getSerializable("exc");
                    if (exc == null) {
                        exc = new RuntimeException("Unknown error.");
                    }

                    task.setError((Exception) exc, result);
                }
            }
        });
    }

    /**
     * Reply channel for requests without a value. A "res" of 0 only marks the task complete, and
     * any other code fails it with the reported or generic exception.
     */
    private Messenger createVoidMessenger(final TaskImpl<Void> task) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int result = msg.getData().getInt("res");
                if (result == 0) {
                    task.setComplete(true);
                } else {
                    Serializable exc = msg.getData().getSerializable("exc");
                    if (exc == null) {
                        exc = new RuntimeException("Unknown error.");
                    }
                    task.setError((Exception) exc, result);
                }
            }
        });
    }

    /**
     * Stops the flush of the current stream payload when it belongs to the given service and
     * device. It is called on cancel and on disconnect events, and is synchronized so concurrent
     * stops run one at a time.
     */
    private synchronized void stopPayloadFlush(String serviceId, String deviceId) {
        Logger.info(TAG, "stopPayloadFlush, serviceId=" + serviceId + ", devicId=" + deviceId);
        // Copied into a local variable first because the payload thread may set currentPayload to
        // null between the check and the use.
        Payload pl = currentPayload;
        Logger.info(TAG, "payload:" + pl);
        if (null != pl){
            Logger.info(TAG, "payload sd="+ pl.getServiceId()+", dd="+pl.getTargetId());
            // Both ids must match. TextUtils.equals treats two nulls as equal. For example, a
            // payload for service "a" and target "d1" is not stopped by a disconnect for ("a",
            // "d2").
            if (TextUtils.equals(serviceId, pl.getServiceId()) && TextUtils.equals(deviceId, pl.getTargetId())){
                // stopFlush is called on the stream while the payload thread is still inside flush
                // on the same stream, which lets flush end early.
                pl.asStream().stopFlush();
            }
        }

    }

    /**
     * Shared guard for methods that return a Task. When tryBindService reports failure, the task
     * is failed with code 403 here and false is returned, so the caller returns the failed task
     * without posting any work.
     */
    private synchronized boolean ensureServiceBound(TaskImpl<?> task) {
        boolean isServiceBound = true;
        if (!tryBindService()) {
            Logger.error(TAG, "bindService error 403");
            task.setError(new RuntimeException("bindService error"), 403);
            isServiceBound = false;
        }
        return isServiceBound;
    }

    /**
     * Does not bind the service. It reads the version from ConnectVersions with the current
     * context, which may be null once that context has been collected.
     */
    @Override
    public int getBaseVersion() {
        Logger.info(TAG, "getConnectBaseVersion");
        return ConnectVersions.getBaseVersion(getContext());
    }

    /**
     * Sends the explicit bind request. A true return only means the system accepted the request;
     * connectApi is set later in onServiceConnected on the main thread. An exception, such as a
     * null context or a SecurityException, opens the latch and returns false.
     */
    private boolean bindConnectService(){
        Logger.info(TAG,"bindConnectService3333");
        boolean bindService = false;
        try {
            Logger.info(TAG,"bindService called:"+ "com.vivo.obvezo.action.VIVO_CONNECT_SERVICE---"+CONNECT_PACKAGE+
                    "--"+CONNECT_SERVICE_CLASS+"---"+1);
            Intent bindIntent = new Intent(ACTION_CONNECT_SERVICE);
            // Setting the component pins the bind to one package and class, so the bind does not
            // depend on the action alone.
            bindIntent.setComponent(new ComponentName(CONNECT_PACKAGE, CONNECT_SERVICE_CLASS));
            Context context = contextRef.get();
            // BIND_AUTO_CREATE starts the service if it is not running. serviceConnection receives
            // the connect and disconnect events for this bind.
            bindService = context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            binding = bindService;
            Logger.info(TAG, "bindService called:" + bindService);
        }catch (Exception e){
            Logger.error(TAG,"bindConnectService err:"+e);
            e.printStackTrace();
            // Opens the latch and clears connecting, so runnables already waiting are released and
            // the next tryBindService can try again. When tryBindService then calls
            // releaseConnectLatch a second time, the count is already zero and nothing changes.
            releaseConnectLatch();
        }
        return bindService;
    }

    /**
     * 释放等待服务绑定的线程，并清除绑定中标记
     */
    private void releaseConnectLatch(){
        // Counts down only when a latch exists and is still closed, so repeated calls from a bind
        // failure, a connect and release do nothing extra. connecting is cleared in every case.
        if (null != connectedLatch && connectedLatch.getCount() != 0){
            Logger.info(TAG,"countDown:"+connectedLatch.getCount());
            countDownConnectLatch();
        }
        connecting = false;
    }

    /**
     * Reply channel for fire-and-forget methods that return no Task. The service's answer is read
     * and discarded, so failures there reach the caller only through logs on the service side.
     */
    private Messenger createEmptyMessenger() {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                msg.getData().getInt("res");
            }
        });
    }

    /**
     * Synchronized on this object, the same lock used by tryBindService when it replaces the
     * latch. This keeps a countdown from overlapping with the latch being swapped.
     */
    private synchronized void countDownConnectLatch(){
        connectedLatch.countDown();
    }

    /**
     * Added to both thread names and incremented each time a new pair is created. The first pair
     * is "ConnSDKWorkThread0" and "payloadThread0", and the pair rebuilt after a quit ends in 1.
     */
    private int threadIndex = 0;

    /**
     * Called from the constructor and from every tryBindService. Threads quit by
     * onServiceDisconnected or release are therefore rebuilt before the next request posts to
     * them.
     */
    private void startWorkThreads() {
        // Only workThread is checked. payloadThread is rebuilt together with it, so the two
        // threads are always created and replaced as a pair.
        if (null == workThread || !workThread.isAlive()) {
            String threadName = "ConnSDKWorkThread" + threadIndex;
            Logger.info(TAG, "make work thread:" + threadName);
            // HandlerThread.getLooper blocks until the new thread has prepared its looper, so each
            // handler is usable as soon as this method returns.
            workThread = new HandlerThread(threadName);
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
            String payloadThreadName = "payloadThread"+threadIndex;
            payloadThread = new HandlerThread(payloadThreadName);
            payloadThread.start();
            payloadHandler = new Handler(payloadThread.getLooper());
            threadIndex++;
        }
    }

    /**
     * The system calls both methods on the main thread, so they run alongside work threads that
     * may be blocked in connectedLatch.await.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "onServiceConnected, service="+service);
            // asInterface wraps the binder in an IClient proxy. connectApi must be assigned before
            // the latch opens, because waiting runnables read it right after await returns.
            connectApi = IClient.Stub.asInterface(service);
            // Wakes every runnable waiting for the connection and clears connecting, so from now
            // on tryBindService only checks the threads.
            releaseConnectLatch();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "onServiceDisconnected");
            // Quitting the loopers drops runnables that have not started yet. The next request
            // rebuilds the threads through tryBindService.
            if (workThread != null) {
                workThread.quit();
            }
            binding = false;
            // With connectApi null and connecting already false, the next tryBindService starts a
            // new bind with a fresh latch.
            connectApi = null;
            // The listener is called after connectApi is cleared, so a request it makes starts a
            // new bind.
            if (disconnectListener != null) disconnectListener.onServiceDisconnect();
            if (payloadThread != null){
                payloadThread.quit();
            }
        }
    };

    /**
     * Synchronized so two callers cannot both create a latch and bind. When there is no binder and
     * no bind in flight, it arms a new latch, binds, and reports the bind result. Otherwise it
     * only makes sure the threads exist and returns true.
     */
    private synchronized boolean tryBindService(){
        Logger.info(TAG,"tryBindService");
        Logger.info(TAG,"mConnectApi is null:"+(connectApi == null)+", isBinding:"+connecting);
        // For example, two calls made before the service connects: the first creates the latch and
        // binds, the second sees connecting set and returns true, and both posted runnables wait
        // on the same latch.
        if (null == connectApi && !connecting){
            // The latch is created before connecting is set and before the bind starts, so a
            // runnable posted after this call always finds a latch to wait on.
            connectedLatch = new CountDownLatch(1);
            connecting = true;
            boolean bindCode = bindConnectService();
            // Threads are rebuilt only after a successful bind. A failed bind opens the latch and
            // returns false, and the caller then reports error 403 or only logs.
            if (bindCode){
                startWorkThreads();
            }else{
                releaseConnectLatch();
            }
            return bindCode;
        }else{
            // Reached when connected or while a bind is in flight. Threads quit by
            // onServiceDisconnected or release are rebuilt here before the caller posts.
            startWorkThreads();
            return true;
        }
    }

    /**
     * 检测app是否有授权
     */
    @Override
    public Task<Boolean> checkAppAuthorization() {
        Logger.info(TAG, "checkAppAuthorization");
        // The returned task completes later from the authorization messenger on the main thread.
        // The binder call runs on workThread, so the caller never blocks on the latch.
        TaskImpl<Boolean> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }

        // Created on the calling thread and passed to the service, which replies through it from
        // its own process.
        Messenger replyMessenger = createAuthorizationMessenger(task);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info(TAG, "run checkAppAuthorization ");
                    // The same two-way pattern appears in every request runnable: call at once
                    // when connected, otherwise wait on the latch while its count is non-zero and
                    // then make the call.
                    if (connectApi != null){
                        connectApi.checkAppAuthorization(replyMessenger);
                    }else{
                        Logger.info(TAG, "run else checkAppAuthorization");
                        if(connectedLatch.getCount()!=0){
                            connectedLatch.await();
                        }
                        // If a failed bind opened the latch, connectApi is still null at this
                        // point. The exception that follows goes to the catch below, which fails
                        // the task with 403.
                        connectApi.checkAppAuthorization(replyMessenger);

                    }

                } catch (Exception e) {
                    Logger.error(TAG, "checkAppAuthorization  error:" + e);
                    // Any exception from the wait or the binder call fails the task with code 403.
                    // A failure the service reports itself arrives through the messenger with its
                    // own code.
                    task.setError(e, 403);
                }
            }
        };
        // post returns right away, so the task is handed back before the service has been reached.
        workHandler.post(runnable);

        Logger.info(TAG, "checkAppAuthorization  is result");
        return task;
    }

    /**
     * 启动应用授权接口
     * @param connectResultCallback 授权结果回调
     */
    @Override
    public Task<Boolean> openAuthorization(final ConnectResultCallback connectResultCallback) {
        Logger.info(TAG, "openAuthorization");
        // Two channels are used. The messenger completes the task with the "firstStartApp" flag,
        // and the CheckAuthorizationCallback stub later delivers whether authorization was
        // granted.
        TaskImpl<Boolean> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }
        Messenger replyMessenger = createAuthorizationMessenger(task);
        // The stub is called by the service, on a binder thread when the service runs in another
        // process. Exceptions from the caller's callback are caught and logged so they do not
        // reach the binder.
        CheckAuthorizationCallback callback = new CheckAuthorizationCallback.CheckAuthorizationCallbackStub() {

            @Override
            public void onResult(boolean authorizationGranted) throws RemoteException {
                if (null != connectResultCallback){
                    try {
                        Logger.info(TAG, "call onResult start, result:"+authorizationGranted);
                        // The granted flag is passed through unchanged. A null
                        // connectResultCallback simply skips the call.
                        connectResultCallback.onResult(authorizationGranted);
                        Logger.info(TAG, "call onResult end");
                    }catch (Exception e){
                        Logger.info(TAG, "call onResult error:"+e.toString());
                    }
                }
            }
        };

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    Logger.info(TAG, "run openAuthorization ");
                    if (connectApi != null){
                        connectApi.openAuthorization(replyMessenger, callback);
                    }else{
                        Logger.info(TAG, "run else openAuthorization");
                        if(connectedLatch.getCount()!=0){
                            connectedLatch.await();
                        }
                        connectApi.openAuthorization(replyMessenger, callback);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "openAuthorization  error:" + e);
                    task.setError(e, 403);
                }
            }
        };

        workHandler.post(runnable);

        Logger.info(TAG, "openAuthorization  is result");
        return task;
    }

    /**
     * 开始标准广播
     * @param serviceId 服务标识
     * @param advertiseSettings 广播参数
     * @param advertiseData 广播包
     * @param scanResponse 扫描广播包
     * @param advertiseCallback 结果回调
     */
    @Override
    public Task<Void> startOriginalAdvertising(@NonNull final String serviceId, final AdvertiseSettings advertiseSettings, final AdvertiseData advertiseData, final AdvertiseData scanResponse, final AdvertiseCallback advertiseCallback) {
        Logger.info(TAG, "startOriginalAdvertising, sd:" + serviceId + ", settings:" + advertiseSettings
                + ", advertiseData:" + advertiseData + ", scanResponse:" + scanResponse + ", callback:" + advertiseCallback);
        // The task tracks only whether the service accepted the request. Whether advertising
        // actually started arrives separately through the IAdvertiseCallback below.
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }
        Messenger replyMessenger = createVoidMessenger(task);
        // Adapts the service's result to the platform AdvertiseCallback. onFailure passes the
        // error code through, and onSuccess calls onStartSuccess.
        IAdvertiseCallback callback = new IAdvertiseCallback.AdvertiseCallbackStub() {
            @Override
            public void onFailure(int errorCode) {
                // Runs each time the service reports a start failure. Exceptions thrown by the
                // caller's callback are logged and not rethrown.
                Logger.info(TAG, "onStartFailure callback:"+advertiseCallback);
                if (null != advertiseCallback){
                    try {
                        advertiseCallback.onStartFailure(errorCode);
                    }catch (Exception e){
                        Logger.error(TAG, "onStartFailure call error:"+e.toString());
                    }
                }
            }

            @Override
            public void onSuccess(AdvertiseSettings settingsInEffect) {
                Logger.info(TAG, "onStartSuccess callback:"+advertiseCallback);
                if (null != advertiseCallback){
                    try {
                        // 回调的是请求时传入的广播参数
                        advertiseCallback.onStartSuccess(advertiseSettings);
                    }catch (Exception e){
                        Logger.error(TAG, "onStartSuccess call error:"+e.toString());
                    }
                }
            }
        };
        // The settings and both AdvertiseData objects are passed to the binder call as given, with
        // no JSON conversion, unlike the options-based methods.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                        connectApi.startOriginalAdvertising(replyMessenger, serviceId, advertiseSettings, advertiseData, scanResponse, callback);
                    }else{
                        Logger.info(TAG, "startOriginalAdvertising await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.startOriginalAdvertising(replyMessenger, serviceId, advertiseSettings, advertiseData, scanResponse, callback);
                    }

                } catch (Exception e) {
                    Logger.error(TAG, "start original advertise err:" + e.getMessage());
                    task.setError(e, 403);
                }
            }
        };

        workHandler.post(runnable);

        return task;

    }

    /**
     * 显示账号登录提示
     * @param serviceId 服务标识
     * @param accountLoginListener 提示结果回调
     */
    @Override
    public Task<Void> showAccountLoginPrompt(@NonNull final String serviceId, @NonNull final AccountLoginListener accountLoginListener) {
        Logger.info(TAG, "showAccountLoginPrompt, sd:" + serviceId + ", callback:" + accountLoginListener);
        // The messenger completes the task when the prompt request is accepted. The user's answer
        // comes later through IAccountLoginCallback.
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }
        Messenger replyMessenger = createVoidMessenger(task);
        IAccountLoginCallback callback = new IAccountLoginCallback.Stub() {

            @Override
            public void onAccountLogin(int loginResult) {
                Logger.info(TAG, "onAccountLogin, loginResult;"+loginResult);
                Logger.info(TAG, "callback:"+accountLoginListener);
                if (null != accountLoginListener){
                    try {
                        Logger.info(TAG, "onAccountLogin call start");
                        // loginResult is passed through as the int the service sent, and its
                        // values are defined by the service.
                        accountLoginListener.onAccountLogin(loginResult);
                        Logger.info(TAG, "onAccountLogin call end");
                    }catch (Exception e){
                        Logger.error(TAG, "call onAccountLogin error:" + e.toString());
                    }
                }
            }
        };
        // serviceId is the only request argument. The callback stub is created before posting, so
        // it exists before the service can call it.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                        Logger.info(TAG, "mConnectApi is not null");
                        connectApi.showAccountLoginPrompt(replyMessenger, serviceId, callback);
                    }else{
                        Logger.info(TAG, "showAccountLoginPrompt await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                            Logger.info(TAG, "showAccountLoginPrompt await end");
                        }
                        connectApi.showAccountLoginPrompt(replyMessenger, serviceId, callback);
                    }
                    Logger.info(TAG, "showAccountLoginPrompt call end.");

                } catch (Exception e) {
                    Logger.error(TAG, "showAccountLoginPromptr:" + e);
                    task.setError(e, 403);
                }
            }
        };
        workHandler.post(runnable);
        return task;

    }

    /**
     * 开始扫描
     * @param serviceId 服务标识
     * @param scanOptions 扫描参数
     * @param scanListener 扫描回调
     */
    @Override
    public Task<Void> startScan(@NonNull final String serviceId, @NonNull final ScanOptions scanOptions, @NonNull final ScanListener scanListener) {
        Logger.info(TAG, "startScan:"+serviceId);
        // The task covers only the start request. Discovered and lost devices are reported through
        // the IScanCallback stub for as long as the service keeps calling it.
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }

        Messenger replyMessenger = createVoidMessenger(task);
        IScanCallback callback = new IScanCallback.Stub() {

            @Override
            public void onFound(String deviceId, String info) throws RemoteException {
                Logger.info(TAG, "onFound dd = " + deviceId+",info = "+info+", scanCallback:" + scanListener);
                if (null != scanListener){
                    try{
                        // Each found event carries its endpoint data as JSON. A parse failure
                        // lands in this catch together with listener exceptions, so a malformed
                        // event is logged and dropped without ending the scan.
                        scanListener.onFound(deviceId, DataConverter.fromJsonEndpointInfo(info));
                        Logger.info(TAG, "invoke onFound end, dd:"+deviceId +", info:"+info);
                    }catch (Exception e){
                        Logger.error(TAG, "onFound call error:" + e.toString());
                    }
                }
            }

            @Override
            public void onLost(String deviceId) throws RemoteException {
                Logger.info(TAG, "onLost dd:" + deviceId + ", scanCallback:" + scanListener);
                if (null != scanListener){
                    try {
                        // Only the device id is passed for lost devices, with no conversion.
                        scanListener.onLost(deviceId);
                        Logger.info(TAG, "invoke onLost end, dd:"+deviceId);
                    }catch (Exception e){
                        Logger.error(TAG, "invoke onLost error:" + e.toString());
                    }
                }
            }
        };
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                        // ScanOptions is serialized to JSON inside the runnable, on workThread,
                        // and not on the caller's thread.
                        connectApi.startScan(replyMessenger, serviceId, DataConverter.toJson(scanOptions), callback);
                    }else{
                        Logger.info(TAG, "startScan await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.startScan(replyMessenger, serviceId, DataConverter.toJson(scanOptions), callback);
                    }

                } catch (Exception e) {
                    Logger.error(TAG, "start scan err:" + e);
                    task.setError(e, 403);
                }
            }
        };
        workHandler.post(runnable);
        return task;

    }

    /**
     * 连接切换
     * @param serviceId 服务标识
     * @param deviceId 设备标识
     * @param dataAmount 包大小
     */
    @Override
    public Task<Void> switchTransferLayer(@NonNull final String serviceId, @NonNull final String deviceId, final int dataAmount){
        Logger.info(TAG, "switchTransferLayer sd="+serviceId+", dd="+deviceId+", dataAmount="+dataAmount);
        // dataAmount is passed to the service unchanged. The task completes or fails from the
        // service's reply to the request.
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }
        Messenger replyMessenger = createVoidMessenger(task);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                        // The service's switchTransferLayer takes serviceId before deviceId, the
                        // same order as the public method.
                        connectApi.switchTransferLayer(replyMessenger, serviceId, deviceId, dataAmount);
                    }else{
                        Logger.info(TAG, "switchTransferLayer await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                            Logger.info(TAG, "switchTransferLayer await end.");
                        }
                        connectApi.switchTransferLayer(replyMessenger, serviceId, deviceId, dataAmount);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "switchTransferLayer error:" + e.toString());
                    task.setError(e, 403);
                }
            }
        };

        workHandler.post(runnable);
        return task;
    }

    /**
     * 取消传输
     * @param serviceId 服务标识
     * @param deviceId 设备标识
     * @param payloadId 数据标识
     */
    @Override
    public Task<Void> cancelTransmit(@NonNull final String serviceId,  @NonNull final String deviceId, @NonNull final long payloadId) {
        Logger.info(TAG, "cancel transmit:" + payloadId);
        // Cancels on the service side first, then stops any local stream flush for that payload.
        // Both steps run on workThread.
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }
        Logger.info(TAG, "cancelTransmit " + payloadId + "--" + deviceId);

        Messenger replyMessenger = createVoidMessenger(task);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info(TAG, "run ");
                    if (connectApi != null){
                        // The service method takes payloadId before deviceId, which differs from
                        // this method's parameter order.
                        connectApi.cancelTransmit(replyMessenger, serviceId, payloadId, deviceId);
                    }else{
                        Logger.info(TAG, "run else");
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.cancelTransmit(replyMessenger, serviceId, payloadId, deviceId);

                    }
                    // Read into a local variable because the payload thread may clear
                    // currentPayload at any time.
                    Payload pl = currentPayload;
                    // The local flush is stopped only when the ids match here and stopPayloadFlush
                    // also matches the service and device. For example, payloadId 7 cancels a
                    // flush only while payload 7 for that pair is being flushed.
                    if (null != pl && pl.getId() == payloadId){
                        stopPayloadFlush(serviceId, deviceId);
                    }

                } catch (Exception e) {
                    Logger.error(TAG, "cancel transmit error:" + e);
                    // The service may already have completed the task through the messenger before
                    // a later local step threw, so the error is set only on a task that is not yet
                    // complete.
                    if (!task.isComplete()) task.setError(e, 403);
                }

            }
        };

        workHandler.post(runnable);
        Logger.info(TAG, "cancelTransmit " + " finished:" + payloadId);

        return task;
    }

    /**
     * 发送数据接口。
     *
     * @param deviceId 设备id
     * @param serviceId 服务id
     * @param payload 待发送数据
     * @param transmitFlag 传输方式
     */
    @Override
    public Task<Void> sendPayload(@NonNull final String deviceId, @NonNull final String serviceId, @NonNull final Payload payload, @Masked final int transmitFlag) {
        // Fills in ids missing from the payload before anything else, so that stopPayloadFlush can
        // later match a stream payload against cancel and disconnect events.
        Logger.info(TAG, "sendPayload: " + deviceId + ", sd:" + serviceId);
        // Ids already set on the payload win over the method arguments. Only an empty or null id
        // is replaced.
        if(TextUtils.isEmpty(payload.getServiceId())) payload.setServiceId(serviceId);
        if(TextUtils.isEmpty(payload.getTargetId())) payload.setTargetId(deviceId);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }
        final Messenger replyMessenger = createVoidMessenger(task);
        // Type 1 payloads carry bytes and must be 0 to 5120 bytes long, inclusive. This check runs
        // after the bind has already been started.
        if (payload.getType() == 1){
            try {
                // checkArgumentInRange throws IllegalArgumentException outside the bounds. For
                // example, 5120 bytes pass, while 5121 bytes fail the task with code 307 and
                // nothing is posted.
                Preconditions.checkArgumentInRange(payload.asBytes().length, 0, 5120, "Bytes length");
            }catch (Exception e){
                task.setError(e, 307);
                return task;
            }

        }
        Handler handler;
        // Byte payloads stay on workThread in order with other requests. All other types go to
        // payloadThread, where a blocking stream flush holds up only other payloads.
        if (payload.getType() == 1) handler = workHandler;
        else handler = payloadHandler;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // JSON conversion runs on the chosen thread, so a large payload is not
                    // serialized on the caller's thread.
                    String jsonPayload = DataConverter.toJson(payload);
                    Logger.info(TAG, "payload json:"+jsonPayload);
                    if (connectApi != null) {
                        // Only type 3 passes the stream's file descriptors to the service. Other
                        // types send null along with the JSON.
                        ParcelFileDescriptor[] descriptors = (payload.getType() == 3)?payload.asStream().getParcelFileDescriptors():null;
                        connectApi.sendPayload(replyMessenger, deviceId, serviceId, jsonPayload, transmitFlag, descriptors);
                    } else {
                        Logger.info(TAG, "send payload await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0) {
                            connectedLatch.await();
                        }
                        ParcelFileDescriptor[] descriptors = (payload.getType() == 3)?payload.asStream().getParcelFileDescriptors():null;
                        connectApi.sendPayload(replyMessenger, deviceId, serviceId, jsonPayload, transmitFlag, descriptors);
                    }
                    // For type 3, the data is pushed through the stream after the service call
                    // returns. flush runs synchronously on the payload thread.
                    if (payload.getType() == 3){
                        // Published for the duration of the flush so that cancelTransmit and
                        // onDisconnect, running on other threads, can stop it. There is a single
                        // slot because payloadThread runs one flush at a time.
                        currentPayload = payload;
                        payload.asStream().flush();
                        currentPayload = null;
                    }

                } catch (Exception e) {
                    Logger.error(TAG, "send payload error:" + e);
                    // The task may already have been completed by the service's reply before the
                    // flush failed, so only a task that is not yet complete is failed with 403.
                    if (!task.isComplete()) task.setError(e, 403);
                }
            }
        };

        // The runnable goes to whichever handler was chosen above, and the task is returned before
        // it runs.
        handler.post(runnable);

        return task;

    }

    /**
     * 接收连接
     * @param serviceId 服务标识
     * @param endpointId 设备标识
     * @param payloadCallback 数据回调
     */
    @Override
    public Task<Void> acceptPayloadConnection(@NonNull final String serviceId, @NonNull final String endpointId, @NonNull final PayloadCallback payloadCallback) {
        Logger.info(TAG, "acceptConnection:" + endpointId + ", payloadCallback:" + payloadCallback);
        // The task completes when the service accepts the request. Incoming data is delivered
        // afterwards through the IPayloadCallback stub for as long as the connection lasts.
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }

        final Messenger replyMessenger = createVoidMessenger(task);
        // Forwards three events to payloadCallback after converting JSON. Unlike the other stubs
        // in this class, exceptions from the conversion or from payloadCallback are not caught
        // here and propagate out of the stub method.
        IPayloadCallback callback = new IPayloadCallback.Stub() {
            @Override
            public void onPayloadReceived(String deviceId, String payload) throws RemoteException {
                if (null != payloadCallback) {
                    Logger.info(TAG, "onPayloadReceived  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    // The payload arrives as JSON and is rebuilt by DataConverter before the
                    // caller sees it.
                    payloadCallback.onPayloadReceived(deviceId, DataConverter.fromJsonPayload(payload));
                }
            }

            @Override
            public void onPayloadTransferUpdate(String deviceId, String json) throws RemoteException {
                if (null != payloadCallback) {
                    Logger.info(TAG, "onPayloadTransferUpdate  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    payloadCallback.onPayloadTransferUpdate(deviceId, DataConverter.fromJsonTransferUpdate(json));
                }
            }

            @Override
            public void onFileReceived(String deviceId, String payload, ParcelFileDescriptor fileDescriptor) throws RemoteException {
                if (null != payloadCallback) {
                    Logger.info(TAG, "onFileReceived  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    // AutoCloseInputStream closes the descriptor when the stream is closed. From
                    // here on, closing the descriptor is the job of whoever receives the stream in
                    // onFileReceived.
                    ParcelFileDescriptor.AutoCloseInputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor);
                    payloadCallback.onFileReceived(deviceId, DataConverter.fromJsonPayload(payload), inputStream);
                }
            }
        };
        Logger.info(TAG, "acceptConnection  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + callback);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                        // endpointId is sent as given. The same callback stub object stays
                        // registered with the service for later events.
                        connectApi.acceptConnection(replyMessenger, serviceId, endpointId, callback);
                    }else{
                        Logger.info(TAG, "accept connection await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.acceptConnection(replyMessenger, serviceId, endpointId, callback);
                    }

                } catch (Exception e) {
                    Logger.error(TAG, "accept connection error:" + e);
                    task.setError(e, 403);
                }
            }
        };
        workHandler.post(runnable);
        return task;

    }

    /**
     * 接收连接
     * @param commonOptions 连接参数
     * @param payloadCallback 数据回调
     */
    @Override
    public Task<Void> acceptConnectionWithOptions(@NonNull final CommonOptions commonOptions, @NonNull final PayloadCallback payloadCallback) {
        Logger.info(TAG, "commonOptions:" + commonOptions.toString());
        Logger.info(TAG, "acceptConnection:" + commonOptions.getDeviceId() + ", payloadCallback:" + payloadCallback);
        // Same callback wiring as acceptPayloadConnection, but service, device and other settings
        // travel together as one CommonOptions JSON string.
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }

        final Messenger replyMessenger = createVoidMessenger(task);
        // Same three events as in acceptPayloadConnection, declared in a different order.
        // Behaviour is the same.
        IPayloadCallback callback = new IPayloadCallback.Stub() {
            @Override
            public void onFileReceived(String deviceId, String payload, ParcelFileDescriptor fileDescriptor) throws RemoteException {
                if (null != payloadCallback) {
                    Logger.info(TAG, "onFileReceived  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    ParcelFileDescriptor.AutoCloseInputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor);
                    payloadCallback.onFileReceived(deviceId, DataConverter.fromJsonPayload(payload), inputStream);
                }
            }

            @Override
            public void onPayloadReceived(String deviceId, String payload) throws RemoteException {
                if (null != payloadCallback) {
                    Logger.info(TAG, "onPayloadReceived  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    payloadCallback.onPayloadReceived(deviceId, DataConverter.fromJsonPayload(payload));
                }
            }

            @Override
            public void onPayloadTransferUpdate(String deviceId, String json) throws RemoteException {
                if (null != payloadCallback) {
                    Logger.info(TAG, "onPayloadTransferUpdate  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    payloadCallback.onPayloadTransferUpdate(deviceId, DataConverter.fromJsonTransferUpdate(json));
                }
            }
        };
        Logger.info(TAG, "acceptConnection  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + callback);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                        // The options are converted to JSON inside the runnable, so their state at
                        // run time is what gets sent.
                        connectApi.acceptConnectionParames(replyMessenger, DataConverter.toJson(commonOptions), callback);
                    }else{
                        Logger.info(TAG, "accept connection await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.acceptConnectionParames(replyMessenger, DataConverter.toJson(commonOptions), callback);
                    }

                } catch (Exception e) {
                    Logger.error(TAG, "accept connection error:" + e);
                    task.setError(e, 403);
                }
            }
        };
        workHandler.post(runnable);
        return task;

    }

    /**
     * 通道状态检测
     * @param serviceId 服务标识
     * @param deviceId 设备标识
     * @param checkCallback 检测结果回调
     */
    @Override
    public Task<Void> checkConnectState(@NonNull final String serviceId, @NonNull final String deviceId, @NonNull final CheckSessionCallback checkCallback) {
        Logger.info(TAG, "checkConnectState sd="+serviceId+", td="+deviceId);
        // The task reports only whether the service accepted the check. The session state itself
        // arrives through ICheckSessionCallback.
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }

        final Messenger replyMessenger = createVoidMessenger(task);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try{
                    // The stub is built inside the runnable, on workThread. Its deviceId parameter
                    // shadows the method's deviceId and holds the id the service reports.
                    ICheckSessionCallback.Stub checkSessionCallback = new ICheckSessionCallback.Stub(){

                        @Override
                        public void onSessionChecked(String deviceId, String checkResult) throws RemoteException {
                            Logger.info(TAG, "onSessionChecked deviceId="+deviceId+"callback="+checkCallback+", checkResult:"+checkResult);
                            if (null != checkCallback){
                                // The JSON is parsed before the try, so a parse exception is not
                                // caught by the inner catch and leaves the stub method.
                                CheckSessionResult result = DataConverter.fromJsonCheckSessionResult(checkResult);
                                try {
                                    Logger.info(TAG, "call onConnectStateChecked start");
                                    checkCallback.onSessionChecked(deviceId, result);
                                    Logger.info(TAG, "call onConnectStateChecked end");
                                }catch (Exception e){
                                    Logger.info(TAG, "call onConnectStateChecked error:"+e.toString());
                                }
                            }
                        }
                    };
                    if (connectApi != null) {
                        Logger.debug(TAG, "mConnectApi is not null, call checkSession directly.");
                        // The service's checkSession takes deviceId before serviceId, the reverse
                        // of this method's parameters.
                        connectApi.checkSession(replyMessenger, deviceId, serviceId, checkSessionCallback);
                    }else{
                        Logger.info(TAG, "checkConnectState await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.checkSession(replyMessenger, deviceId, serviceId, checkSessionCallback);
                    }
                }catch (Exception e){
                    Logger.error(TAG, "checkConnectState error:" + e.toString());
                    task.setError(e, 403);
                }
            }
        };

        workHandler.post(runnable);
        return task;
    }

    /**
     * 建立连接
     * @param serviceId 服务标识
     * @param endpointId 设备标识
     * @param connectOptions 连接参数
     * @param lifecycleCallback 连接回调
     */
    @Override
    public Task<Void> connect(@NonNull final String serviceId, @NonNull final String endpointId, @NonNull final ConnectOptions connectOptions, @NonNull final ConnectionLifecycleCallback lifecycleCallback) {
        Logger.info(TAG, "connect :" + endpointId + ", connectionCallback:" + lifecycleCallback);
        // Starts a connection. The task covers acceptance of the request, while the handshake,
        // result, disconnect and transfer-layer events flow through the IConnectionCallback stub.
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }
        final Messenger replyMessenger = createVoidMessenger(task);
        // Each event's JSON is converted before the caller's lifecycle callback runs. Exceptions
        // thrown by the callback are logged and swallowed.
        IConnectionCallback connCallback = new IConnectionCallback.Stub() {
            @Override
            public void onConnectionRequest(String endpointId, String connectionInfo) throws RemoteException {
                Logger.info(TAG, "onConnectionRequest:" + endpointId + ", info=" + connectionInfo);
                if (null != lifecycleCallback) {
                    try {
                        Logger.info(TAG, "connectionCallback is not null and call onConnectionInitiated");
                        // The service's onConnectionRequest is mapped to onConnectionInitiated,
                        // which carries the converted connection info.
                        lifecycleCallback.onConnectionInitiated(endpointId, DataConverter.fromJsonConnectionInfo(connectionInfo));
                        Logger.info(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onConnectionInitiated error:" + e.toString());
                    }
                }

            }

            @Override
            public void onConnectionResult(String endpointId, String resultInfo) throws RemoteException {
                Logger.info(TAG, "onConnectionResult:" + resultInfo);
                if (null != lifecycleCallback) {
                    try {
                        Logger.info(TAG, "connectionCallback is not null and call onConnectionResult:" + lifecycleCallback);
                        lifecycleCallback.onConnectionResult(endpointId, DataConverter.fromJsonConnectResult(resultInfo));
                        Logger.info(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            // The third argument arrives as transferLayerOption and is passed as the second
            // argument of onDisconnected.
            @Override
            public void onDisconnect(String deviceId, String serviceId, int transferLayerOption) throws RemoteException {
                Logger.info(TAG, "onDisconnect: dd" + deviceId + ", sd:" + serviceId + ", dataAmount=" + transferLayerOption);
                if (null != lifecycleCallback) {
                    // Any stream flush for the same service and device is stopped before the
                    // caller is notified. This happens only when a lifecycle callback is present.
                    stopPayloadFlush(serviceId, deviceId);
                    try {
                        Logger.info(TAG, "call onDisconnected:" + lifecycleCallback);
                        lifecycleCallback.onDisconnected(deviceId, transferLayerOption);
                        Logger.info(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onDisconnected error:" + e.toString());
                    }
                }
            }

            @Override
            public void onTransferLayerSwitched(String deviceId, String transferLayerResult) throws RemoteException {
                Logger.info(TAG, "onTransferLayerSwitched dd="+deviceId+", result="+transferLayerResult);
                if (null != lifecycleCallback) {
                    // Converted outside the try, so only exceptions from the caller's callback are
                    // caught below.
                    TransferInfo result = DataConverter.fromJsonTransferInfo(transferLayerResult);
                    try {
                        Logger.info(TAG, "call onTransferLayerSwitched start");
                        lifecycleCallback.onTransferLayerSwitched(deviceId, result);
                        Logger.info(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }
            }
        };
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                        // ConnectOptions is serialized to JSON on workThread, and connCallback
                        // stays registered with the service for later events.
                        connectApi.connect(replyMessenger, serviceId, endpointId, DataConverter.toJson(connectOptions), connCallback);
                    }else{
                        Logger.info(TAG, "connect await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.connect(replyMessenger, serviceId, endpointId, DataConverter.toJson(connectOptions), connCallback);
                    }

                    Logger.info(TAG, "connect, is connCallback null:" + (connCallback == null));
                } catch (Exception e) {
                    Logger.error(TAG, "connect error:" + e);
                    task.setError(e, 403);
                }
            }
        };

        workHandler.post(runnable);

        return task;

    }

    /**
     * 开始传统广播
     * @param deviceName  手机名字
     * @param serviceId  服务标识
     * @param advertiseOptions 广播参数
     * @param lifecycleCallback 连接结果
     */
    @Override
    public Task<Void> startAdvertising(@NonNull final String deviceName, @NonNull final String serviceId,  @NonNull final AdvertiseOptions advertiseOptions, @NonNull final ConnectionLifecycleCallback lifecycleCallback) {
        Logger.info(TAG, "startAdvertising, deviceName:" + deviceName + ", connectionCallback:" + lifecycleCallback+", sd:"+serviceId);
        // Same event wiring as connect, but the service is asked to advertise under deviceName, so
        // the connection events come from devices that find this one.
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }
        final Messenger replyMessenger = createVoidMessenger(task);
        // Behaves like the stub in connect, including stopping a matching stream flush on
        // disconnect.
        IConnectionCallback connCallback = new IConnectionCallback.Stub() {
            @Override
            public void onConnectionRequest(String endpointId, String connectionInfo) throws RemoteException {
                Logger.info(TAG, "onConnectionRequest:" + endpointId + ", info=" + connectionInfo);
                if (null != lifecycleCallback) {
                    try {
                        Logger.info(TAG, "connectionCallback is not null and call onConnectionInitiated");
                        lifecycleCallback.onConnectionInitiated(endpointId, DataConverter.fromJsonConnectionInfo(connectionInfo));
                        Logger.info(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onConnectionInitiated error:" + e.toString());
                    }
                }

            }

            @Override
            public void onConnectionResult(String endpointId, String resultInfo) throws RemoteException {
                Logger.info(TAG, "onConnectionResult:" + resultInfo);
                if (null != lifecycleCallback) {
                    try {
                        Logger.info(TAG, "call onConnectionResult:" + lifecycleCallback);
                        lifecycleCallback.onConnectionResult(endpointId, DataConverter.fromJsonConnectResult(resultInfo));
                        Logger.info(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDisconnect(String deviceId, String serviceId, int transferLayerOption) throws RemoteException {
                Logger.info(TAG, "onDisconnect: device" + deviceId + ", serviceId:" + serviceId + ", dataAmount=" + transferLayerOption);
                if (null != lifecycleCallback) {
                    stopPayloadFlush(serviceId, deviceId);
                    try {
                        Logger.info(TAG, "call onDisconnected:" + lifecycleCallback);
                        lifecycleCallback.onDisconnected(deviceId, transferLayerOption);
                        Logger.info(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onDisconnected error:" + e.toString());
                    }

                }

            }

            @Override
            public void onTransferLayerSwitched(String deviceId, String transferLayerResult) throws RemoteException {
                Logger.info(TAG, "onTransferLayerSwitched deviceId="+deviceId+", result="+transferLayerResult);
                if (null != lifecycleCallback) {
                    TransferInfo result = DataConverter.fromJsonTransferInfo(transferLayerResult);
                    try {
                        Logger.info(TAG, "call onTransferLayerSwitched start");
                        lifecycleCallback.onTransferLayerSwitched(deviceId, result);
                        Logger.info(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }
            }
        };
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                        // AdvertiseOptions is sent as JSON together with deviceName and serviceId.
                        connectApi.startAdvertising(replyMessenger, deviceName, serviceId, DataConverter.toJson(advertiseOptions), connCallback);
                    }else{
                        Logger.info(TAG, "startAdvertising await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.startAdvertising(replyMessenger, deviceName, serviceId, DataConverter.toJson(advertiseOptions), connCallback);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "start advertise err:" + e.getMessage());
                    task.setError(e, 403);
                }
            }
        };

        workHandler.post(runnable);

        return task;

    }


    /**
     * 检测连接信息
     *
     * @param callback 检测结果回调
     */
    @Override
    public TaskImpl<Void> checkConnectInfo(@NonNull final ConnectBoolCallback callback) {
        Logger.info(TAG, "checkConnectInfo " + callback);
        // Returns the concrete TaskImpl. The messenger completes it on acceptance, and the support
        // flag arrives separately through ConnectInfoCallback.
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }

        final Messenger replyMessenger = createVoidMessenger(task);
        // The boolean from the service is passed to the caller's callback unchanged. Callback
        // exceptions are logged and not rethrown.
        ConnectInfoCallback callback1 = new ConnectInfoCallback.ConnectInfoCallbackStub() {
            @Override
            public void onResult(boolean isSuppot) throws RemoteException {
                if (null != callback) {
                    try {
                        Logger.info(TAG, "call onResult start, result:" + isSuppot);
                        callback.onResult(isSuppot);
                        Logger.info(TAG, "call onResult end");
                    } catch (Exception e) {
                        Logger.info(TAG, "call onResult error:" + e.toString());
                    }
                }
            }
        };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info(TAG, "run checkConnectInfo ");
                    if (connectApi != null){
                        connectApi.checkConnectInfo(replyMessenger, callback1);
                    }else{
                        Logger.info(TAG, "run else checkConnectInfo");
                        if(connectedLatch.getCount()!=0){
                            connectedLatch.await();
                        }
                        connectApi.checkConnectInfo(replyMessenger, callback1);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "checkConnectInfo  error:" + e);
                    task.setError(e, 403);
                }
            }
        };

        workHandler.post(runnable);

        Logger.info(TAG, "checkConnectInfo  is result");
        return task;

    }


    /**
     * 通知是否使用BLE发起连接
     * @param useBleConnect 是否使用BLE
     */
    @Override
    public TaskImpl<Void> notifyUseBleConnect(@NonNull final boolean useBleConnect) {
        Logger.info(TAG, "notifyUseBleConnect: " + useBleConnect);

        // The flag is passed to the service as is, and the task reports only whether the service
        // accepted it.
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }

        final Messenger replyMessenger = createVoidMessenger(task);


        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info(TAG, "run notifyUseBleConnect ");
                    if (connectApi != null){
                        connectApi.notifyUseBleConnect(replyMessenger, useBleConnect);
                    }else{
                        Logger.info(TAG, "run else notifyUseBleConnect");
                        if(connectedLatch.getCount()!=0){
                            connectedLatch.await();
                        }
                        connectApi.notifyUseBleConnect(replyMessenger, useBleConnect);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "notifyUseBleConnect  error:" + e);
                    task.setError(e, 403);
                }
            }
        };

        workHandler.post(runnable);

        Logger.info(TAG, "notifyUseBleConnect  finished");
        return task;

    }


    @Override
    public void setCommonOptions(final CommonOptions commonOptions) {
        // Returns nothing. A failed bind is only logged, and the service's reply is discarded
        // through the empty messenger.
        Logger.info(TAG, "disconnect, commonOptions:" + commonOptions.toString());
        if (!tryBindService()) {
            Logger.error(TAG, "bindService error 403");
            return;
        }

        final Messenger replyMessenger = createEmptyMessenger();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != connectApi) {
                        Logger.info(TAG, "mConnectApi is not null, call mConnectApi.disconnect()");
                        // The options reach the service through its disconnectParames call as one
                        // JSON string.
                        connectApi.disconnectParames(replyMessenger, DataConverter.toJson(commonOptions));
                    } else {
                        Logger.info(TAG, "disconnect await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0) {
                            connectedLatch.await();
                            Logger.info(TAG, "await end, call mConnectApi.disconnect()");
                        }
                        connectApi.disconnectParames(replyMessenger, DataConverter.toJson(commonOptions));

                    }

                    Logger.info(TAG, "disconnect");
                } catch (Exception e) {
                    Logger.error(TAG, "disconnect error:" + e);
                } finally {
                    // binding is cleared after the call whether it succeeded or threw, in this
                    // method and in the other disconnect methods.
                    if (binding) {
                        binding = false;
                    }
                }
            }
        };

        workHandler.post(runnable);
    }

    @Override
    public void createAuthorizationMessenger(ServiceDisconnectListener listener) {
        // Stores the listener that onServiceDisconnected notifies. Passing null stops the
        // notification, and the call does not bind the service.
        disconnectListener = listener;
    }


    /**
     * 添加发布配置数据
     * @param advertiseRequest 发布配置
     */
    @Override
    public void addAdvertiseConfig(@NonNull final AdvertiseRequest advertiseRequest){
        // Fire-and-forget: a failed bind is only logged, and service errors are dropped by the
        // empty messenger.
        Logger.info(TAG, "addAdvertiseConfig:"+advertiseRequest.getServiceId());
        if (!tryBindService()) {
            Logger.error(TAG, "bindService error 403");
            return;
        }
        final Messenger replyMessenger = createEmptyMessenger();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The request is serialized with a new Gson instance, not with DataConverter,
                    // so the JSON follows Gson's default field mapping for AdvertiseRequest.
                    String requestStr = new Gson().toJson(advertiseRequest);
                    if (connectApi != null){
                        connectApi.addAdvertisingConfig(replyMessenger, requestStr);
                    }else{
                        Logger.info(TAG, "addAdvertiseConfig await():"+connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.addAdvertisingConfig(replyMessenger, requestStr);
                    }
                }catch (Exception e){
                    Logger.error(TAG, "addAdvertiseConfig error:"+e);
                }
            }
        };
        workHandler.post(runnable);
    }

    /**
     * 禁用广播配置
     * @param serviceId 服务标识
     */
    @Override
    public void disableAdvertiseConfig(final String serviceId) {
        // Fire-and-forget counterpart of enableAdvertiseConfig. Only serviceId is sent, and errors
        // are only logged.
        Logger.info(TAG, "disableAdvertiseConfigBySD:"+serviceId);
        if (!tryBindService()) {
            Logger.error(TAG, "bindService error 403");
            return;
        }
        final Messenger replyMessenger = createEmptyMessenger();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                        connectApi.disableAdvertisingConfigByServiceID(replyMessenger, serviceId);
                    }else{
                        Logger.info(TAG, "disableAdvertiseConfig await():"+connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.disableAdvertisingConfigByServiceID(replyMessenger, serviceId);
                    }
                }catch (Exception e){
                    Logger.error(TAG, "disableAdvertiseConfig error:"+e);
                }
            }
        };
        workHandler.post(runnable);
    }

    /**
     * 设置连接回调
     * @param serviceId 服务标识
     * @param lifecycleCallback 连接回调
     */
    @Override
    public void setConnectionCallbackForService(@NonNull  final String serviceId, @NonNull final ConnectionLifecycleCallback lifecycleCallback) {
        // Registers a long-lived connection callback for a service without returning a Task. Bind
        // failures and exceptions are only logged.
        Logger.info(TAG, "setConnectionCallback sd:" + serviceId + ", connectionCallback:" + lifecycleCallback);
        if (!tryBindService()) {
            Logger.error(TAG, "bindService error 403");
            return;
        }
        // The TaskImpl is not kept anywhere, so the service's reply is handled but nobody can
        // observe it.
        final Messenger replyMessenger = createVoidMessenger(new TaskImpl<Void>());
        // Unlike the stubs in connect and startAdvertising, this onDisconnect does not stop a
        // matching stream flush before notifying.
        IConnectionCallback callback1 = new IConnectionCallback.Stub() {
            @Override
            public void onConnectionRequest(String endpointId, String connectionInfo) throws RemoteException {
                Logger.info(TAG, "onConnectionRequest:" + endpointId + ", info");
                if (null != lifecycleCallback) {
                    try {
                        Logger.info(TAG, "connectionCallback is not null and call onConnectionInitiated:" + lifecycleCallback);
                        lifecycleCallback.onConnectionInitiated(endpointId,  DataConverter.fromJsonConnectionInfo(connectionInfo));
                        Logger.info(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onConnectionInitiated error:" + e.toString());
                    }
                }

            }

            @Override
            public void onConnectionResult(String endpointId, String resultInfo) throws RemoteException {
                Logger.info(TAG, "onConnectionResult:" + resultInfo);
                if (null != lifecycleCallback) {
                    try {
                        Logger.info(TAG, "call onConnectionResult:" + lifecycleCallback);
                        lifecycleCallback.onConnectionResult(endpointId, DataConverter.fromJsonConnectResult(resultInfo));
                        Logger.info(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDisconnect(String deviceId, String serviceId, int dataAmount) throws RemoteException {
                Logger.info(TAG, "onDisconnect: dd" + deviceId + ", sd:" + serviceId + ", dataAmount=" + dataAmount);
                // The value the service passes as dataAmount becomes the second argument of
                // onDisconnected.
                if (null != lifecycleCallback) {
                    try {
                        Logger.info(TAG, "call onDisconnected:" + lifecycleCallback);
                        lifecycleCallback.onDisconnected(deviceId, dataAmount);
                        Logger.info(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onDisconnected error:" + e.toString());
                    }
                    Logger.info(TAG, "call onDisconnected end");

                }
            }

            @Override
            public void onTransferLayerSwitched(String deviceId, String transferLayerResult) throws RemoteException {
                Logger.info(TAG, "onTransferLayerSwitched dd="+deviceId+", result="+transferLayerResult);
                if (null != lifecycleCallback) {
                    TransferInfo result = DataConverter.fromJsonTransferInfo(transferLayerResult);
                    try {
                        Logger.info(TAG, "call onTransferLayerSwitched start");
                        lifecycleCallback.onTransferLayerSwitched(deviceId, result);
                        Logger.info(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }
            }
        };
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                            // serviceId selects which service the callback is registered for.
                            connectApi.setConnectionCallback(replyMessenger, serviceId, callback1);
                    }else{
                        Logger.info(TAG, "setConnectionCallback await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.setConnectionCallback(replyMessenger, serviceId, callback1);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "setConnectionCallback  err:" + e.getMessage());
                }
            }
        };

        workHandler.post(runnable);
    }

    @Override
    public void setConnectionCallback(@NonNull final ConnectOptions connectOptions, @NonNull final ConnectionLifecycleCallback lifecycleCallback) {
        // Like setConnectionCallbackForService, but identifies the registration by ConnectOptions
        // sent as JSON instead of by serviceId.
        Logger.info(TAG, "setConnectionCallback connectOptions:" + connectOptions + ", connectionCallback:" + lifecycleCallback);
        if (!tryBindService()) {
            Logger.error(TAG, "bindService error 403");
            return;
        }
        // Same four events as the per-service variant, and it likewise does not stop stream
        // flushes on disconnect.
        IConnectionCallback callback1 = new IConnectionCallback.Stub() {
            @Override
            public void onConnectionRequest(String endpointId, String connectionInfo) throws RemoteException {
                Logger.info(TAG, "onConnectionRequest:" + endpointId + ", info");
                if (null != lifecycleCallback) {
                    try {
                        Logger.info(TAG, "connectionCallback is not null and call onConnectionInitiated:" + lifecycleCallback);
                        lifecycleCallback.onConnectionInitiated(endpointId, DataConverter.fromJsonConnectionInfo(connectionInfo));
                        Logger.info(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onConnectionInitiated error:" + e.toString());
                    }
                }

            }

            @Override
            public void onConnectionResult(String endpointId, String resultInfo) throws RemoteException {
                Logger.info(TAG, "onConnectionResult:" + resultInfo);
                if (null != lifecycleCallback) {
                    try {
                        Logger.info(TAG, "call onConnectionResult:" + lifecycleCallback);
                        lifecycleCallback.onConnectionResult(endpointId, DataConverter.fromJsonConnectResult(resultInfo));
                        Logger.info(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDisconnect(String deviceId, String serviceId, int dataAmount) throws RemoteException {
                Logger.info(TAG, "onDisconnect: device" + deviceId + ", sd:" + serviceId + ", dataAmount=" + dataAmount);
                if (null != lifecycleCallback) {
                    try {
                        Logger.info(TAG, "call onDisconnected:" + lifecycleCallback);
                        lifecycleCallback.onDisconnected(deviceId, dataAmount);
                        Logger.info(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onDisconnected error:" + e.toString());
                    }
                    Logger.info(TAG, "call onDisconnected end");
                }
            }

            @Override
            public void onTransferLayerSwitched(String deviceId, String transferLayerResult) throws RemoteException {
                Logger.info(TAG, "onTransferLayerSwitched dd="+deviceId+", result="+transferLayerResult);
                if (null != lifecycleCallback) {
                    TransferInfo result = DataConverter.fromJsonTransferInfo(transferLayerResult);
                    try {
                        Logger.info(TAG, "call onTransferLayerSwitched start");
                        lifecycleCallback.onTransferLayerSwitched(deviceId, result);
                        Logger.info(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        Logger.error(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }
            }
        };
        // The reply goes to a TaskImpl that nothing keeps, so the outcome is visible only in the
        // logs.
        final Messenger replyMessenger = createVoidMessenger(new TaskImpl<Void>());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                        connectApi.setConnectionCallbackParames(replyMessenger, DataConverter.toJson(connectOptions), callback1);
                    }else{
                        Logger.info(TAG, "setConnectionCallback await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.setConnectionCallbackParames(replyMessenger, DataConverter.toJson(connectOptions), callback1);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "setConnectionCallback  err:" + e.getMessage());
                }
            }
        };

        workHandler.post(runnable);
    }

    /**
     * 断开连接服务
     * @param serviceId 服务标识
     * @param deviceId 设备标识
     */
    @Override
    public void disconnectDevice(final String serviceId, final String deviceId){
        // Fire-and-forget disconnect for one device under one service. The bind is still started
        // or reused first so that the call can reach the service.
        Logger.info(TAG, "disconnect, dd:" + deviceId+", sd:"+serviceId);
        if (!tryBindService()) {
            Logger.error(TAG, "bindService error 403");
            return;
        }

        final Messenger replyMessenger = createEmptyMessenger();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null) {
                        Logger.info(TAG, "mConnectApi is not null, call mConnectApi.disconnect()");
                        // The service's disconnect takes serviceId then deviceId, matching this
                        // method's parameters.
                        connectApi.disconnect(replyMessenger, serviceId, deviceId);
                    } else {
                        Logger.info(TAG, "disconnect await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0) {
                            connectedLatch.await();
                            Logger.info(TAG, "await end, call mConnectApi.disconnect()");
                        }
                        connectApi.disconnect(replyMessenger, serviceId, deviceId);
                    }
                    Logger.info(TAG, "disconnect");
                } catch (Exception e) {
                    Logger.error(TAG, "disconnect error:" + e);
                } finally {
                    if (binding) {
                        binding = false;
                    }
                }
            }
        };

        workHandler.post(runnable);
    }

    /**
     * 断开p2p连接
     * @param commonOptions 连接参数
     */
    @Override
    public Task<Void> disconnectP2pWithOptions(final CommonOptions commonOptions) {
        Logger.info(TAG, "commonOptions:" + commonOptions.toString());
        // Task-based p2p disconnect using options JSON. Like the other disconnect methods, it
        // clears binding in its finally block.
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }

        final Messenger replyMessenger = createVoidMessenger(task);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null) {
                        // The options are serialized on workThread right before the call.
                        connectApi.disconnectP2pParames(replyMessenger, DataConverter.toJson(commonOptions));
                    } else {
                        Logger.info(TAG, "disconnectP2p await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0) {
                            connectedLatch.await();
                        }
                        connectApi.disconnectP2pParames(replyMessenger, DataConverter.toJson(commonOptions));
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "disconnectP2p error:" + e);
                    task.setError(e, 403);
                } finally {
                    if (binding) {
                        binding = false;
                    }
                }
            }
        };

        workHandler.post(runnable);
        return task;
    }

    /**
     * 断开p2p连接
     * @param serviceId 服务标识
     * @param deviceId 设备标识
     */
    @Override
    public  Task<Void> disconnectP2p(final String serviceId, final String deviceId){
        // Same as disconnectP2pWithOptions, but identified by serviceId and deviceId, which are
        // passed in that order.
        Logger.info(TAG, "disconnectP2p:"+deviceId+"--"+serviceId);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }

        final Messenger replyMessenger = createVoidMessenger(task);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null) {
                        connectApi.disconnectP2P(replyMessenger, serviceId, deviceId);
                    } else {
                        Logger.info(TAG, "disconnectP2p await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0) {
                            connectedLatch.await();
                        }
                        connectApi.disconnectP2P(replyMessenger, serviceId, deviceId);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "disconnectP2p error:" + e);
                    task.setError(e, 403);
                } finally {
                    if (binding) {
                        binding = false;
                    }
                }
            }
        };

        workHandler.post(runnable);
        return task;
    }

    /**
     * 启用广播配置
     * @param serviceId 服务标识
     */
    @Override
    public void enableAdvertiseConfig(final String serviceId) {
        // Fire-and-forget counterpart of disableAdvertiseConfig. A failed bind is only logged.
        Logger.info(TAG, "enableAdvertiseConfigBySD:"+serviceId);
        if (!tryBindService()) {
            Logger.error(TAG, "bindService error 403");
            return;
        }
        final Messenger replyMessenger = createEmptyMessenger();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                        connectApi.enableAdvertisingConfigByServiceID(replyMessenger, serviceId);
                    }else{
                        Logger.info(TAG, "enableAdvertiseConfig await():"+connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.enableAdvertisingConfigByServiceID(replyMessenger, serviceId);
                    }
                }catch (Exception e){
                    Logger.error(TAG, "enableAdvertiseConfig error:"+e);
                }
            }
        };
        workHandler.post(runnable);
    }

    /**
     * 获取手机在连接中的ID
     */
    @Override
    public Task<String> getDeviceId() {
        // The id comes back as a String under EXTRA_KEY_FLAG in the reply's "extra" bundle.
        Logger.info(TAG, "getDeviceId");
        TaskImpl<String> task = new TaskImpl<>();
        // Built before the bind check. When binding fails, the task is failed with 403 and this
        // messenger is never passed to the service.
        final Messenger replyMessenger = createStringMessenger(task);

        if (!ensureServiceBound(task)) {
            return task;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info(TAG, "mConnectApi is null:" + (null == connectApi));
                    if (connectApi != null) {
                        // The service answers through replyMessenger, so this call only starts the
                        // query and the result arrives on the main thread.
                        connectApi.getDeviceId(replyMessenger);
                    } else {
                        Logger.info(TAG, "getDeviceId await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0) {
                            connectedLatch.await();
                            Logger.info(TAG, "countdownLatch await end and call getDeviceId");
                        }
                        connectApi.getDeviceId(replyMessenger);
                        Logger.info(TAG, "getDeviceId called");
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "disconnect error:" + e);
                    task.setError(e, 403);
                }
            }
        };

        workHandler.post(runnable);

        return task;
    }

    /**
     * 通知拒绝连接
     * @param commonOptions 连接参数
     */
    @Override
    public Task<Void> rejectConnectionWithOptions(final CommonOptions commonOptions) {
        // Rejects an incoming connection described by CommonOptions JSON. The task reports whether
        // the service accepted the rejection.
        Logger.info(TAG, "commonOptions:" + commonOptions.toString());
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }

        final Messenger replyMessenger = createVoidMessenger(task);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null) {
                        connectApi.rejectConnectionParamError(replyMessenger, DataConverter.toJson(commonOptions));
                    } else {
                        Logger.info(TAG, "reject connection await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0) {
                            connectedLatch.await();
                        }
                        connectApi.rejectConnectionParamError(replyMessenger, DataConverter.toJson(commonOptions));
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "reject connection error:" + e);
                    task.setError(e, 403);
                }
            }
        };

        workHandler.post(runnable);

        return task;
    }

    /**
     * 获取广播参数
     * @param serviceId 服务标识
     */
    @Override
    public Task<String> getAdvertiseConfig(@NonNull final String serviceId){
        // The config comes back as a String under EXTRA_KEY_FLAG, in whatever format the service
        // stores it.
        Logger.info(TAG, "getAdvertiseConfigBysd:"+serviceId);
        TaskImpl<String> task = new TaskImpl<>();
        // Created before the bind check, so it is unused when the bind fails.
        final Messenger replyMessenger = createStringMessenger(task);

        if (!ensureServiceBound(task)) {
            return task;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                        connectApi.getAdvertisingConfigByServiceID(replyMessenger, serviceId);
                    }else{
                        Logger.info(TAG, "getAdvertiseConfig await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0) {
                            connectedLatch.await();
                        }
                        connectApi.getAdvertisingConfigByServiceID(replyMessenger, serviceId);
                    }
                }catch (Exception e){
                    Logger.error(TAG, "getAdvertiseConfig error:"+e);
                    task.setError(e, 403);
                }
            }
        };
        workHandler.post(runnable);
        return task;
    }

    /**
     * 拒绝连接
     * @param serviceId 服务标识
     * @param endpointId 设备标识
     */
    @Override
    public Task<Void> rejectConnection(final String serviceId, final String endpointId) {
        // Rejects the connection from endpointId under serviceId. Errors before the call fail the
        // task with 403.
        Logger.info(TAG, "rejectConnection:" + endpointId);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }

        final Messenger replyMessenger = createVoidMessenger(task);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null) {
                        connectApi.rejectConnection(replyMessenger, serviceId, endpointId);
                    } else {
                        Logger.info(TAG, "reject connection await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0) {
                            connectedLatch.await();
                        }
                        connectApi.rejectConnection(replyMessenger, serviceId, endpointId);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "reject connection error:" + e);
                    task.setError(e, 403);
                }
            }
        };

        workHandler.post(runnable);
        return task;
    }

    /**
     * 查询是否登录
     */
    @Override
    public Task<Boolean> isAccountLogin(){
        // The login state comes back as a boolean through the status messenger.
        Logger.info(TAG, "isAccountLogin");
        TaskImpl<Boolean> task = new TaskImpl<>();
        // When the reply has no "extra" bundle, the task completes without a value set.
        final Messenger replyMessenger = createStatusMessenger(task);

        if (!ensureServiceBound(task)) {
            return task;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info(TAG, "mConnectApi is null:" + (null == connectApi));
                    if (connectApi != null) {
                        connectApi.isAccountLogin(replyMessenger);
                    } else {
                        Logger.info(TAG, "getDeviceId await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0) {
                            connectedLatch.await();
                            Logger.info(TAG, "countdownLatch await end and call getDeviceId");
                        }
                        connectApi.isAccountLogin(replyMessenger);
                        Logger.info(TAG, "isAccountLogin called");
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "isAccountLogin error:" + e);
                    task.setError(e, 403);
                }
            }
        };

        workHandler.post(runnable);

        return task;
    }

    /**
     * Registers an account-change listener that the service calls for later changes. It returns
     * nothing, and failures are only logged.
     */
    @Override
    public void setAccountsUpdateCallback(@NonNull final AccountsUpdatedListener listener) {
        if (!tryBindService()) {
            Logger.error(TAG, "bindService error 403");
            return;
        }
        // The account list and login flag are passed through unchanged. Listener exceptions are
        // logged so they do not propagate out of the stub.
        IAccountsUpdateCallback callback = new IAccountsUpdateCallback.Stub() {

            @Override
            public void onAccountsUpdated(List<String> accounts, boolean isLogin) throws RemoteException {
                Logger.info(TAG, "onAccountsUpdated: isLogin:" + isLogin);

                if (null != listener) {
                    try {
                        Logger.info(TAG, "call onAccountsUpdated start, account:"+accounts+", isLogin:"+isLogin);
                        listener.onAccountsUpdated(accounts, isLogin);
                        Logger.info(TAG, "call onAccountsUpdated end");
                    }catch (Exception e){
                        Logger.error(TAG, "call onAccountsUpdated error:" + e.toString());
                    }
                }else{
                    Logger.info(TAG, "accountsUpdateCallback is null");
                }
            }
        };

        // The reply goes to a TaskImpl that nothing keeps.
        final Messenger replyMessenger = createVoidMessenger(new TaskImpl<Void>());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                        connectApi.setAccountsUpdateCallback(replyMessenger, callback);
                    }else{
                        Logger.info(TAG, "setAccountsUpdateCallback await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.setAccountsUpdateCallback(replyMessenger, callback);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "setAccountsUpdateCallback  err:" + e.getMessage());
                }
            }
        };
        workHandler.post(runnable);

    }


    /**
     * 移除广播参数
     * @param serviceId 服务标识
     */
    @Override
    public void removeAdvertiseConfig(@NonNull final String serviceId){
        // Fire-and-forget removal of the config stored for serviceId. Errors are only logged.
        Logger.info(TAG, "removeAdvertiseConfig:"+serviceId);
        if (!tryBindService()) {
            Logger.error(TAG, "bindService error 403");
            return;
        }
        final Messenger replyMessenger = createEmptyMessenger();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                        connectApi.removeAdvertisingConfig(replyMessenger, serviceId);
                    }else{
                        Logger.info(TAG, "removeAdvertiseConfig await():"+connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.removeAdvertisingConfig(replyMessenger, serviceId);
                    }
                }catch (Exception e){
                    Logger.error(TAG, "removeAdvertiseConfig error:"+e);
                }
            }
        };
        workHandler.post(runnable);
    }

    /**
     * 释放当前通道相关资源
     */
    @Override
    public void release() {
        // Tears down the bind and both threads, then clears the binder and releases waiters. The
        // steps after the try run even when unbind fails.
        Logger.info(TAG, "release:"+binding);
        try {
            // unbindService does not trigger onServiceDisconnected, so this method must clear
            // connectApi and notify waiters itself. When unbind throws, for example because the
            // connection was not bound, the rest of the try is skipped.
            contextRef.get().unbindService(serviceConnection);
            binding = false;
            if (null != workThread) {
                workThread.quit();
                // A quit thread may still run its current runnable; dropping it makes the next
                // call build new threads instead of posting to the quitting looper.
                workThread = null;
            }
            // payloadThread is quit but not set to null. startWorkThreads checks only workThread,
            // which is null after the step above, so both threads are rebuilt together anyway.
            if (null != payloadThread){
                payloadThread.quit();
            }
        }catch (Exception e){
            Logger.error(TAG, "release error:"+e.getMessage());
        }

        // The binder is cleared before the latch opens, so a runnable waiting on it wakes, finds
        // connectApi null, and fails its task with 403 through its catch block.
        connectApi = null;
        // Also clears connecting, so the next request starts a new bind with a new latch.
        releaseConnectLatch();
    }

    /**
     * 停止广播
     * @param serviceId 服务标识
     */
    @Override
    public void stopAdvertising(@NonNull final String serviceId) {
        // Fire-and-forget stop for the advertising started by startAdvertising under serviceId.
        // Errors are only logged.
        Logger.info(TAG, "stopAdvertising:" + serviceId);

        if (!tryBindService()) {
            Logger.error(TAG, "bindService error 403");
            return;
        }

        final Messenger replyMessenger = createEmptyMessenger();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null) {
                        connectApi.stopAdvertising(replyMessenger, serviceId);
                    } else {
                        Logger.info(TAG, "stopAdvertising await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0) {
                            connectedLatch.await();
                        }
                        connectApi.stopAdvertising(replyMessenger, serviceId);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "stop advertise error:" + e);
                }
            }
        };

        workHandler.post(runnable);

    }

    /**
     * May return null once the weakly held context has been collected.
     */
    public Context getContext() {
        return contextRef.get();
    }


    /**
     * 停止标准广播
     * @param serviceId 服务标识
     */
    @Override
    public Task<Void> stopOriginalAdvertising(@NonNull final String serviceId) {
        // Task-based stop for the advertising started by startOriginalAdvertising. The task fails
        // with 403 when the service cannot be reached.
        Logger.info(TAG, "stopOriginalAdvertising, sd:" + serviceId);
        TaskImpl<Void> task = new TaskImpl<>();
        if (!ensureServiceBound(task)) {
            return task;
        }
        final Messenger replyMessenger = createVoidMessenger(task);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null){
                        connectApi.stopOriginalAdvertising(replyMessenger, serviceId);
                    }else{
                        Logger.info(TAG, "stopOriginalAdvertising await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0){
                            connectedLatch.await();
                        }
                        connectApi.stopOriginalAdvertising(replyMessenger, serviceId);
                    }

                } catch (Exception e) {
                    Logger.error(TAG, "stopOriginalAdvertising err:" + e.getMessage());
                    task.setError(e, 403);
                }
            }
        };

        workHandler.post(runnable);

        return task;
    }

    /**
     * 停止扫描
     * @param serviceId 服务标识
     */
    @Override
    public void stopScan(@NonNull final String serviceId) {
        // Fire-and-forget stop for the scan started under serviceId. The scan callback stub stays
        // with the service until the service drops it.
        Logger.info(TAG, "stopScan"+serviceId);

        if (!tryBindService()) {
            Logger.error(TAG, "bindService error 403");
            return;
        }

        final Messenger replyMessenger = createEmptyMessenger();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null) {
                        // Only serviceId is sent, so every scan registered under that service id
                        // is the one being stopped.
                        connectApi.stopScan(replyMessenger, serviceId);
                    } else {
                        Logger.info(TAG, "stopScan await():" + connectedLatch.getCount());
                        if (connectedLatch.getCount() != 0) {
                            connectedLatch.await();
                        }
                        connectApi.stopScan(replyMessenger, serviceId);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "stop advertise error:" + e);
                }
            }
        };

        workHandler.post(runnable);

    }


}
