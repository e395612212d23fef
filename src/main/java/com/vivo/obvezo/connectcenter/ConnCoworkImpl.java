/*
 * Connects app code to the connect center's cowork service and carries its events back the other
 * way. Each public method gets an IConnCoworkService from the IClient handed to a
 * ConnectCenterTask and forwards its arguments to it. Query methods run the task on the calling
 * thread and return what it stored in a captured holder. Command methods hand the task to
 * mExecutorService and report through the caller's callback. Events arriving from FoundDeviceApi
 * with cmd "cowork" go to the registered IConnCoworkObserver. If obvezo dies or registration
 * fails, a single retry thread, gated by a static counter, registers that observer again.
 */
package com.vivo.obvezo.connectcenter;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import com.vivo.aiengine.find.device.sdk.MessageCallback;
import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;
import com.vivo.obvezo.IClient;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.obvezo.connectcenter.bean.ConnectCenterVersion;
import com.vivo.obvezo.connectcenter.bean.DeviceInfo;
import com.vivo.obvezo.connectcenter.bean.DeviceSwitch;
import com.vivo.obvezo.connectcenter.bean.DynamicName;
import com.vivo.obvezo.connectcenter.bean.SwitchInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every service call is wrapped in a ConnectCenterTask. Its callConnectCenterMethod receives the
 * IClient and the content value given to the task's constructor, and its callError holds each
 * method's failure handling. A task started with run() blocks the caller until it returns. A task
 * given to mExecutorService.submit does not, and the returned Future is ignored.
 */
public class ConnCoworkImpl extends ConnCoworkApi {

    private static final String TAG = "ConnCoworkImpl";
    private final Context mContext;
    /**
     * Set by setCallbackObserver and read by handleCoworkCallback and by each retry attempt. It
     * stays null until a non-null observer is registered, so events that arrive before then get a
     * failure reply.
     */
    private IConnCoworkObserver mCoworkObserver;
    DeviceInfo devInfo;

    public ConnCoworkImpl(Context context) {
        super(context);
        // The application context lives as long as the process. This object, its queued tasks and
        // the retry thread can outlive the component that created it.
        this.mContext  = context.getApplicationContext();
        // The FoundDeviceApi listener is attached in the constructor, so cowork events can arrive
        // before setCallbackObserver has run.
        setConnetCenterEvent();
    }


    /**
     * cowork 物联网相关设备状态回调
     */
    private void handleCoworkCallback(Bundle bundle, String cmd2) throws RemoteException {
        // With no bundle or an empty cmd2 the method returns before reading the MessageCallback,
        // so the sender gets no reply at all.
        if (bundle == null || TextUtils.isEmpty(cmd2)) {
            return;
        }
        // The reply starts out as a success. Only the missing-observer path and the default branch
        // change it to a failure with a "reason" string.
        Bundle out = new Bundle();
        out.putBoolean("success", true);
        MessageCallback rc = null;
        try {
            // The reply binder is optional. When the bundle has no "MessageCallback" entry, the
            // standard AIDL asInterface returns null for a null binder, so rc stays null and no
            // reply is sent. Any exception here is only logged.
            rc = MessageCallback.Stub.asInterface(bundle.getBinder("MessageCallback"));
        } catch (Exception e) {
            LogUtil.e(TAG, "callback from obvezo is null");
        }

        // Events that come before any observer is registered are not queued. The sender gets
        // success=false with the reason, and the event is dropped.
        if (mCoworkObserver == null) {
            LogUtil.e(TAG, "mCoworkObserver is null, handleCoworkCallback fail");
            out.putBoolean("success", false);
            out.putString("reason", "mCoworkObserver is null, handleCoworkCallback fail");
            if (rc != null) {
                rc.onComplete(out);
            }
            return;
        }

        // cmd2 chooses which observer method runs, and each case reads its own keys from the
        // bundle. A missing string key arrives as null, and a missing int key such as "state" or
        // "resId" arrives as 0.
        switch (cmd2) {
            case "onDevicePropertyChange":
                String deviceId = bundle.getString("deviceId");
                String json = bundle.getString("json");
                mCoworkObserver.onDevicePropertyChange(deviceId, json);
                break;
            case "onAuthorizationChange":
                String packageName = bundle.getString("packageName");
                // 授权状态码
                int state = bundle.getInt("state");
                mCoworkObserver.onAuthorizationChange(packageName, state);
                break;
            case "onBoundDeviceChanged":
                // Parcelable extras are read with the single-argument getParcelable. The bundle
                // must be able to unparcel BoundDeviceInfo, DeviceInfo, DeviceSwitch and
                // SwitchInfo.
                BoundDeviceInfo boundDevice = bundle.getParcelable("BoundDeviceInfo");
                mCoworkObserver.onBoundDeviceChanged(boundDevice);
                break;
            case "onDeviceStateChanged":
                DeviceInfo deviceInfo = bundle.getParcelable("DeviceInfo");
                LogUtil.d(TAG, "deviceInfo:" + deviceInfo);
                mCoworkObserver.onDeviceStateChanged(deviceInfo);
                break;
            case "onSupportServiceChanged":
                String deviceIdS = bundle.getString("deviceId");
                String serviceId = bundle.getString("serviceId");
                int mcState = bundle.getInt("state");
                mCoworkObserver.onSupportServiceChanged(deviceIdS, serviceId, mcState);
                break;
            case "onServiceResIdChange":
                String srId = bundle.getString("serviceId");
                int resId = bundle.getInt("resId");
                mCoworkObserver.onServiceResIdChange(srId, resId);
                break;
            case "onDeviceSwitchChange":
                String deviceIds = bundle.getString("deviceId");
                DeviceSwitch deviceSwitch = bundle.getParcelable("deviceSwitch");
                mCoworkObserver.onDeviceSwitchChange(deviceIds, deviceSwitch);
                break;
            case "onServiceSwitchStateChanged":
                ArrayList<SwitchInfo> switchInfos = bundle.getParcelableArrayList("switchInfos");
                mCoworkObserver.onServiceSwitchStateChanged(switchInfos);
                break;
            case "onDeviceOrderChange":
                ArrayList<String> deviceIdsO = bundle.getStringArrayList("deviceIds");
                mCoworkObserver.onDeviceOrderChange(deviceIdsO);
                break;

            // An unknown cmd2 is reported as a failure. For example, an event with no "cmd2" key
            // arrives as the default "null" from onConnectCenterEvent, which is not empty, so it
            // ends here with reason "without handle".
            default:
                out.putBoolean("success", false);
                out.putString("reason", "without handle");
                break;
        }

        // The reply is sent once, after the observer returns. If the observer throws, control
        // leaves before this point, so the sender gets no reply and the exception is logged by
        // onConnectCenterEvent.
        if (rc != null) {
            rc.onComplete(out);
        }
        LogUtil.i(TAG, cmd2 + " done");
    }


    /**
     * Watches the obvezo binder. When its process dies, the recipient removes itself and starts
     * retrySetCallbackObserver so the observer is registered again. It is called after each
     * successful registration, and each call adds one recipient.
     */
    private void obtainBindDied(final IBinder binder) {
        try {
            if (binder != null) {
                LogUtil.d(TAG, "obvezo process died, obtainBindDied");
                // Flags are 0. Each call links a new recipient object, so calls made for the same
                // binder stack up until each one unlinks itself.
                binder.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        LogUtil.e(TAG, "callError: obvezo process died， binderDied do something. ");
                        try {
                            // The recipient unlinks itself before retrying. If unlinking throws,
                            // the error is only logged and the retry still starts.
                            binder.unlinkToDeath(this, 0);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "obtainBindDied binderDied, e = " + e.getMessage());
                        }
                          //检测到connbase死亡，重新try setCallbackOberver;
                          retrySetCallbackObserver();
                    }
                }, 0);
            } else {
                LogUtil.e(TAG, "callError: IConnCoworkObserver binder is null ");
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Static and therefore shared by every instance in the process. 0 means no retry is running. A
     * positive value is the number of attempts still allowed, and setting it to 0 makes the retry
     * loop stop at its next check.
     */
    private static final AtomicInteger retry = new AtomicInteger(0);

    /**
     * Lowers the counter by one without going below zero and returns the new value. With the
     * counter at 3 it stores 2 and returns 2. With the counter at 0, for example after a
     * successful task set it, nothing changes and it returns 0.
     */
    private static int decrementRetry() {
        int v;
        do {
            v = retry.get();
        } while (v > 0 && !retry.compareAndSet(v, v - 1));
        return v > 0 ? v - 1 : 0;
    }
    /**
     * Registers mCoworkObserver again after obvezo failed or died. A new thread starts only when
     * no retry is running; otherwise the call just logs.
     */
    private void retrySetCallbackObserver() {
        // 检测到connbase死亡，重新try setCallbackOberver;
        if (retry.compareAndSet(0, 5)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits 5 s (5 * 1000 ms) so obvezo has time to come back before the
                        // first attempt.
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException nullPointerExcep) {
                        // An interrupt during the first wait sets the counter to 0. The while loop
                        // then makes no attempt, and a later call to this method can start a new
                        // thread.
                        retry.set(0);
                    }
                    LogUtil.e(TAG, "retrySetCallbackObserver IConnCoworkObserver.");
                    // Each pass runs one registration task and decrements the counter. Starting
                    // from 5 that gives at most 5 attempts, logged as 4, 3, 2, 1, 0. The loop
                    // waits for each task and 5 s between attempts. A task that reaches the service sets the
                    // counter to 0, which stops further passes.
                    while (retry.get() > 0) {
                        // Each attempt reads mCoworkObserver when it runs. If setCallbackObserver
                        // stored a newer observer during the wait, that newer one is the one
                        // registered.
                        new ConnectCenterTask<String>(mContext) {
                            @Override
                            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                                connCoworkService.setCallbackObserver(mCoworkObserver);
                                // After registering, the binder of the current connection is
                                // watched again, so a later death of obvezo starts a new retry.
                                obtainBindDied(connClient.asBinder());
                                // The counter is cleared only when both calls above return
                                // normally. If either one throws, the loop keeps its remaining
                                // attempts.
                                retry.set(0);
                            }

                            @Override
                            public void callError() throws RemoteException {
                                // callError only logs. The counter is lowered just after run()
                                // returns, so a failed attempt costs one of the five.
                                LogUtil.e(TAG, "callError: IConnCoworkObserver ");
                            }
                        }.run();
                        // After a successful attempt the counter is already 0, so decrementRetry
                        // leaves it at 0, logs 0 and the loop ends.
                        LogUtil.e(TAG, "callError: IConnCoworkObserver  retry : " + decrementRetry());
                        // There is no wait after the last attempt or after a success, so the
                        // thread exits at once.
                        if (retry.get() > 0) {
                            try {
                                Thread.sleep(5 * 1000);
                            } catch (InterruptedException e) {
                                retry.set(0);
                            }
                        }
                    }
                }
            });
            // The counter already holds 5 from compareAndSet. This sets it again before start(),
            // and the new thread only reads it after sleeping.
            retry.set(5);
            thread.start();
        } else {
            // A retry thread is already running. It picks up the current mCoworkObserver on its
            // next attempt, so nothing more is needed here.
            LogUtil.e(TAG, "retrySetCallbackObserver trying.");
        }

    }

    private void setConnetCenterEvent() {
        // If FoundDeviceApi.create returns null, no listener is attached and this object never
        // receives cowork events.
        FoundDeviceApi findDevicSDK = FoundDeviceApi.create(mContext);
        if (findDevicSDK != null) {
            findDevicSDK.setResultListener(new FoundDeviceApi.ScanResultListener() {
                @Override
                public void onConnectCenterEvent(Bundle bundle) {
                    super.onConnectCenterEvent(bundle);
                    if (bundle == null) {
                        return;
                    }
                    try {
                        // Missing keys fall back to the text "null". A missing cmd2 therefore
                        // reaches the default branch of handleCoworkCallback instead of its
                        // empty-string guard.
                        String cmd = bundle.getString("cmd", "null");
                        String cmd2 = bundle.getString("cmd2", "null");
                        LogUtil.i(TAG, "onConnectCenterEvent "
                                        + " start, cmd = " + cmd + ", cmd2 =" + cmd2);
                        // Only events whose cmd is "cowork" are handled. Any other cmd is logged
                        // above and ignored.
                        if (TextUtils.equals(cmd, "cowork")) {
                            handleCoworkCallback(bundle, cmd2);
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "onDeviceStateChanged error", e);
                    }
                }

            });
        }
    }

    @Override
    public IBinder asBinder() {
        // Always returns null. No local binder stands behind this object.
        return null;
    }

    @Override
    public void bundleTransmit(final String tag, final Bundle bundle, final IBundleMessageCallback cb) throws RemoteException {
        // Runs on mExecutorService. The bundle and cb are handed to the service as given, and on
        // failure callError only logs, so cb hears nothing from this side.
        mExecutorService.submit(new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                LogUtil.d(TAG, "bundleTransmit callConnectCenterMethod " + tag);
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                connCoworkService.bundleTransmit(tag, bundle, cb);
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: bundleTransmit ");
            }
        });
    }

    /**
     * 查询服务和设备绑定状态并绑定
     *
     * @param deviceId 设备唯一标识
     * @param callback 结果回调
     */
    @Override
    public void checkAndBindDevice(final String deviceId, final ICallbackResult callback) {
        // The task passes the captured callback to the service rather than its content argument,
        // which is the same object given to the constructor. On failure the callback gets code -1
        // with a fixed message.
        mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext, callback) {
            @Override
            public void callConnectCenterMethod(IClient connClient, ICallbackResult content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                connCoworkService.checkAndBindDevice(deviceId, callback);
            }

            @Override
            public void callError() throws RemoteException {
                if (callback != null) {
                    callback.onCallbackResult(-1, "绑定服务失败");
                }
            }
        });
    }

    /**
     * 获取所有已绑定的设备信息
     *
     * @return 已绑定设备<code>BoundDeviceInfo</code>列表
     */
    @Override
    public List<BoundDeviceInfo> getAllBoundDevice() {
        // The anonymous task cannot assign a local variable, so results go into a final list it
        // fills. The caller gets an empty list both when the service returns null and when the
        // call fails.
        final List<BoundDeviceInfo> devInfos = new ArrayList<>();
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                List<BoundDeviceInfo> boundDeviceInfos = connCoworkService.getAllBoundDevice();
                if (boundDeviceInfos != null) {
                    devInfos.addAll(boundDeviceInfos);
                }
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: getAllBoundDevice");
            }
        }.run();
        return devInfos;
    }

    @Override
    public String getAllBoundDeviceInfoV2() throws RemoteException {
        // The StringBuilder serves as the result holder. The method returns "" when the service
        // returns null or empty JSON, or when the call fails.
        final StringBuilder sb = new StringBuilder();
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                String json = connCoworkService.getAllBoundDeviceInfoV2();
                LogUtil.i(TAG, "[getAllBoundDeviceV2] json: " + json);
                if (!TextUtils.isEmpty(json)) {
                    sb.append(json);
                }
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: getAllBoundDevice");
            }
        }.run();
        return sb.toString();
    }

    @Override
    public List<BoundDeviceInfo> getAllBoundDeviceV2() {
        // Builds the V2 list from the JSON string. It returns null when the remote call throws or
        // the JSON is empty, and otherwise returns whatever GsonUtils.fromBoundDeviceJson
        // produces.
        String json = null;
        try {
            json = getAllBoundDeviceInfoV2();
        } catch (RemoteException e) {
            LogUtil.e(TAG, "[getAllBoundDeviceInfoV2] remote err");
            return null;
        }
        List<BoundDeviceInfo> res = null;
        if (!TextUtils.isEmpty(json)) {
            res = GsonUtils.fromBoundDeviceJson(json);
        }
        return res;
    }

    /**
     * 获取所有设备的状态信息
     *
     * @return 设备状态<code>DeviceInfo</code>列表
     */
    @Override
    public List<DeviceInfo> getAllDeviceState() {
        // CCParameters.sConnMetaData is only logged here for diagnosis. It does not affect the
        // query.
        LogUtil.i(TAG, "getAllDeviceState,sConnMetaData" + CCParameters.sConnMetaData);
        final List<DeviceInfo> deviceInfos = new ArrayList<>();
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                List<DeviceInfo> deviceInfos1 = connCoworkService.getAllDeviceState();
                if (deviceInfos1 != null) {
                    deviceInfos.addAll(deviceInfos1);
                }

            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: getAllDeviceState");
            }
        }.run();

        return deviceInfos;
    }

    /**
     * 分发指令
     *
     * @param cmdInfo  json字符串指令
     * @param callback 回调任务执行状态
     */
    @Override
    public void serviceDispatch(String cmdInfo, IServiceCallback callback) {
        // The task's content is the callback passed to its constructor, and that is what reaches
        // the service. If the call fails, the callback gets -1 with a fixed message and the
        // failure is logged.
        mExecutorService.submit(new ConnectCenterTask<IServiceCallback>(mContext, callback) {
            @Override
            public void callConnectCenterMethod(IClient connClient, IServiceCallback content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                connCoworkService.serviceDispatch(cmdInfo, content);
            }

            @Override
            public void callError() throws RemoteException {
                if (callback != null) {
                    callback.onResult(-1, "绑定服务失败");
                }
                LogUtil.e(TAG, "callError: serviceDispatch");
            }
        });
    }

    /**
     * 查询设备属性信息
     *
     * @param deviceId 设备码
     */
    @Override
    public String onGetPropertyInfo(final String deviceId) throws RemoteException {
        // The one-element array holds the result written inside the task. It stays null if the
        // call fails.
        final String[] split = new String[1];
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                split[0] = connCoworkService.onGetPropertyInfo(deviceId);
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: onGetPropertyInfo");
            }
        }.run();

        return split[0];
    }

    @Override
    public void parseServiceFinish(final String deviceId, final List<String> serviceIds) throws RemoteException {
        // Fire-and-forget on mExecutorService. Failure is only logged at debug level, and the
        // caller is not told.
        mExecutorService.submit(new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                connCoworkService.parseServiceFinish(deviceId, serviceIds);
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.d(TAG, "call method error");
            }
        });
    }

    @Override
    public boolean hasCallbackObserver(final String appId) throws RemoteException {
        // The array starts as false, so a failed call reports that no observer is registered for
        // appId.
        final boolean[] result = new boolean[1];
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                boolean b = connCoworkService.hasCallbackObserver(appId);
                result[0] = b;
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: onGetPropertyInfo");
            }
        }.run();

        return result[0];
    }

    /**
     * 注册cowork回调观察者
     *
     * @param callback 观察者
     */
    @Override
    public void setCallbackObserver(final IConnCoworkObserver callback) {
        // A null observer is ignored. The previously stored observer stays in place and no
        // registration is attempted.
        LogUtil.i(TAG, "cowork setCallbackObserver, observer = " + callback);
        if (callback == null) {
            return;
        }
        // The observer is stored before the remote registration. Incoming events and later retries
        // then use it even if the registration fails.
        mCoworkObserver = callback;
        ConnectCenterConnection instance = ConnectCenterConnection.getInstance(mContext);
        // The same observer is also handed to the ConnectCenterConnection singleton.
        instance.setObserver(callback);
        mExecutorService.submit(new ConnectCenterTask<IConnCoworkObserver>(mContext, callback) {
            @Override
            public void callConnectCenterMethod(IClient connClient, IConnCoworkObserver content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                connCoworkService.setCallbackObserver(content);
                // Once registered, obvezo is watched so its death triggers re-registration.
                obtainBindDied(connClient.asBinder());
            }

            @Override
            public void callError() throws RemoteException {
                // A failed registration starts the shared retry thread. If a retry is already
                // running, this call only logs.
                LogUtil.e(TAG, "callError: IConnCoworkObserver");
                // 检测到connbase死亡，重新try setCallbackOberver;
                retrySetCallbackObserver();
            }
        });
    }

    /**
     * 查询服务开关
     *
     * @param deviceId  设备唯一标识
     * @param serviceId 服务唯一标识
     */
    @Override
    public SwitchInfo getSingleServiceSwitchState(final String deviceId, final String serviceId) {
        // Stays null if the call fails or the service returns null for this device and service.
        final SwitchInfo[] selfs = new SwitchInfo[1];
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                selfs[0] = connCoworkService.getSingleServiceSwitchState(deviceId, serviceId);
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: getSingleServiceSwitchState");
            }
        }.run();
        return selfs[0];
    }

    @Override
    public List<SwitchInfo> getAllServiceSwitchState() {
        // An empty list means either no switches were returned or the call failed. The two cases
        // are not told apart here.
        final List<SwitchInfo> switchInfoList = new ArrayList<>();
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                List<SwitchInfo> switchInfos = connCoworkService.getAllServiceSwitchState();
                if (switchInfos != null) {
                    switchInfoList.addAll(switchInfos);
                }
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.d(TAG, "callError: getAllServiceSwitchState");
            }
        }.run();
        return switchInfoList;
    }

    /**
     * 设置服务开关
     *
     * @param deviceId  设备唯一标识id
     * @param serviceId 服务唯一标识id
     * @param isOpen    开关状态
     * @param callResultCallBack 结果回调
     */
    @Override
    public void setSwitch(final String deviceId, final String serviceId, final boolean isOpen, final ICallbackResult callResultCallBack) throws RemoteException {
        // Runs on mExecutorService. On failure callError only logs, and callResultCallBack gets no
        // result from this side.
        mExecutorService.submit(new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                connCoworkService.setSwitch(deviceId, serviceId, isOpen, callResultCallBack);
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: setSwitch");
            }
        });
    }

    /**
     * 按照设备分类获取设备支持服务列表
     *
     * @param deviceId 设备唯一标识
     */
    @Override
    public List<String> getSupportServiceByDevice(final String deviceId) throws RemoteException {
        final List<String> serviceList = new ArrayList<>();
        // This flag tells a null reply apart from an empty one. A null list from the service makes
        // the method return null. A failed call leaves the flag false and returns an empty list.
        final boolean[] isResultNull = {false};
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                List<String> services = connCoworkService.getSupportServiceByDevice(deviceId);
                if (services==null){
                    isResultNull[0]=true;
                }else {
                    serviceList.addAll(services);
                }
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.d(TAG, "callError: getSupportServiceByDevice");
            }
        }.run();
        if (isResultNull[0]){
            return null;
        }else {
            return serviceList;
        }
    }

    /**
     * 按照设备和服务分类获取设备支持服务的可选项
     *
     * @param deviceId  设备唯一标识id
     * @param serviceId 服务唯一标识id
     */
    @Override
    public List<String> getSupportServiceOptionByDevice(final String deviceId, final String serviceId) throws RemoteException {
        final List<String> option = new ArrayList<>();
        // Same rule as getSupportServiceByDevice. A null reply from the service gives null, while
        // an empty reply or a failed call gives an empty list.
        final boolean[] isResultNull = {false};
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                List<String> serviceOptions = connCoworkService.getSupportServiceOptionByDevice(deviceId, serviceId);
                if (serviceOptions==null){
                    isResultNull[0]=true;
                }else {
                    option.addAll(serviceOptions);
                }
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.d(TAG, "callError: getAllServiceSwitchState");
            }
        }.run();
        if (isResultNull[0]){
            return null;
        }else {
            return option;
        }
    }

    /**
     * 按照设备分类获取服务开关状态
     *
     * @param deviceId 设备唯一标识
     */
    @Override
    public List<SwitchInfo> getServiceSwitchStateByDevice(final String deviceId) {
        // The list is empty when the service returns null or the call fails.
        final List<SwitchInfo> deviceSwitchs = new ArrayList<>();
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                List<SwitchInfo> switchInfos = connCoworkService.getServiceSwitchStateByDevice(deviceId);
                if (switchInfos != null) {
                    deviceSwitchs.addAll(switchInfos);
                }
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: getServiceSwitchStateByDevice");
            }
        }.run();
        return deviceSwitchs;
    }

    /**
     * 获取cc的版本号
     */
    @Override
    public ConnectCenterVersion getCCenterVersions(final String deviceId, final String otherPackageName) throws RemoteException {
        // Returns null when the call fails, since the array slot is never written.
        final ConnectCenterVersion[] ccversion = new ConnectCenterVersion[1];
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                ConnectCenterVersion result = connCoworkService.getCCenterVersions(deviceId, otherPackageName);
                ccversion[0] = result;
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: getCCerterVersions.");
            }
        }.run();
        return ccversion[0];
    }

    /**
     * 获取绑定设备信息
     *
     * @param deviceId 设备唯一标识
     */
    @Override
    public BoundDeviceInfo getBoundDevice(final String deviceId) {
        // Returns null when the call fails or the service finds no bound device for deviceId.
        final BoundDeviceInfo[] res = new BoundDeviceInfo[1];
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                res[0] = connCoworkService.getBoundDevice(deviceId);
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: getBoundDevice");
            }
        }.run();
        return res[0];
    }

    /**
     * 获取云端动态命名
     *
     * @param models List<String>
     */
    @Override
    public List<DynamicName> getDynamicName(final List<String> models) {
        final List<DynamicName> dynamicNameList = new ArrayList<>();
        // The models list is handed to the task as its content and passed on unchanged. An empty
        // result list covers both a null reply and a failure.
        new ConnectCenterTask<List<String>>(mContext, models) {
            @Override
            public void callConnectCenterMethod(IClient connClient, List<String> content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                List<DynamicName> dynamicNames = connCoworkService.getDynamicName(content);
                if (dynamicNames != null) {
                    dynamicNameList.addAll(dynamicNames);
                }
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: getDynamicName");
            }
        }.run();
        return dynamicNameList;
    }

    /**
     * 获取某个设备信息
     *
     * @param deviceId 设备唯一标识
     */
    @Override
    public DeviceInfo getDeviceStateByDeviceId(final String deviceId) {
        // Logs CCParameters.sConnMetaData, as getAllDeviceState does, then queries one device
        // synchronously. The result is null on failure.
        LogUtil.i(TAG, "getDeviceStateByDd,sConnMetaData" + CCParameters.sConnMetaData);
        final DeviceInfo[] deviceInfos = new DeviceInfo[1];
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                deviceInfos[0] = connCoworkService.getDeviceStateByDeviceId(deviceId);
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: getDeviceStateByDd");
            }
        }.run();
        return deviceInfos[0];
    }

    /**
     * 获取指定设备的一些可编辑项状态
     *
     * @return DeviceSwitch bean
     */
    @Override
    public DeviceSwitch getDeviceSwitchByDeviceId(final String deviceId) throws RemoteException {
        // Returns null on failure. The failure log reuses the getAllDeviceState label.
        final DeviceSwitch[] deviceSwitch1 = new DeviceSwitch[1];
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                DeviceSwitch deviceSwitch = connCoworkService.getDeviceSwitchByDeviceId(deviceId);
                deviceSwitch1[0] = deviceSwitch;
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: getAllDeviceState");
            }
        }.run();
        return deviceSwitch1[0];
    }

    /**
     * 扫码后配对
     *
     * @param bindJson   配对信息json
     * @param deviceType 设备类型
     */
    @Override
    public void connectionBind(final String bindJson, final String deviceType,
                               final ICallbackResult callback) throws RemoteException {
        // Pairing failure is reported with code -3, not the -1 the binding methods use.
        mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext, callback) {
            @Override
            public void callConnectCenterMethod(IClient connClient, ICallbackResult result) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                connCoworkService.connectionBind(bindJson, deviceType, result);
            }

            @Override
            public void callError() throws RemoteException {
                if (callback != null) {
                    callback.onCallbackResult(-3, "设备配对失败");
                }
            }
        });
    }

    /**
     * 扫码后解绑
     *
     * @param unbindJson 解绑信息json
     * @param deviceType 设备类型
     */
    @Override
    public void connectionUnbind(final String unbindJson, final String deviceType, final ICallbackResult callback) throws RemoteException {
        // Unbinding reports failure with the same -3 code and message as connectionBind.
        mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext, callback) {
            @Override
            public void callConnectCenterMethod(IClient connClient, ICallbackResult result) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                connCoworkService.connectionUnbind(unbindJson, deviceType, result);
            }

            @Override
            public void callError() throws RemoteException {
                if (callback != null) {
                    callback.onCallbackResult(-3, "设备配对失败");
                }
            }
        });
    }

    /**
     * scan devices by type
     *
     * @param deviceType         Device type.
     * @param params             Scan parameters.
     * @param callResultCallBack Scan result callbacks.
     * @throws RemoteException Exception
     */
    @Override
    public void startScanByType(final String deviceType, final Bundle params, final IVResultCallback callResultCallBack) throws RemoteException {
        mExecutorService.submit(new ConnectCenterTask<IVResultCallback>(mContext, callResultCallBack) {
            @Override
            public void callConnectCenterMethod(IClient connClient, IVResultCallback callback) throws RemoteException {
                // If the client or its cowork service is null, the scan is silently skipped and
                // callResultCallBack gets nothing.
                if (connClient != null) {
                    IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                    if (connCoworkService != null) {
                        connCoworkService.startScanByType(deviceType, params, callback);
                    }
                }
            }

            @Override
            public void callError() throws RemoteException {
                // On failure the caller first gets a null scan result. The same type, params and
                // callback are then handed to the connection singleton's triggerStartScanByType.
                if (callResultCallBack != null) {
                    callResultCallBack.onScanCallback(null);
                }
                ConnectCenterConnection.getInstance(mContext).triggerStartScanByType(deviceType, params, callResultCallBack);

            }
        });

    }

    /**
     * stop scan devices by type
     *
     * @param deviceType Device type.
     * @param params     Scan parameters.
     * @param callback   Result callback.
     * @throws RemoteException Exception
     */
    @Override
    public void stopScanByType(final String deviceType, final Bundle params, final ICallbackResult callback) throws RemoteException {
        // The stop request goes out with the task's content, which is the callback. On failure
        // that callback gets -1.
        mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext, callback) {
            @Override
            public void callConnectCenterMethod(IClient connClient, ICallbackResult content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                connCoworkService.stopScanByType(deviceType, params, content);
            }

            @Override
            public void callError() throws RemoteException {
                if (callback != null) {
                    callback.onCallbackResult(-1, "绑定服务失败");
                }
            }
        });
    }

    /**
     * 解绑设备
     *
     * @param deviceId 设备唯一标识
     * @param callback 结果回调
     */
    @Override
    public void unbindDevice(final String deviceId, final ICallbackResult callback) {
        mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext, callback) {
            @Override
            public void callConnectCenterMethod(IClient connClient, ICallbackResult result) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                // The captured callback is passed directly to the service. On failure the error is
                // logged and the callback gets -1.
                connCoworkService.unbindDevice(deviceId, callback);
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: unbindDevice");
                if (callback != null) {
                    callback.onCallbackResult(-1, "绑定服务失败");
                }
            }
        });
    }

    /**
     * 扫描设备
     *
     * @param callback 扫描结果回调
     */
    @Override
    @Deprecated
    public void startScan(final IVResultCallback callback) {
        // On failure the callback gets onScanCallback(null), the same signal startScanByType
        // sends.
        mExecutorService.submit(new ConnectCenterTask<IVResultCallback>(mContext, callback) {
            @Override
            public void callConnectCenterMethod(IClient connClient, IVResultCallback content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                connCoworkService.startScan(content);
            }

            @Override
            public void callError() throws RemoteException {
                if (callback != null) {
                    callback.onScanCallback(null);
                }
            }
        });
    }

    /**
     * 按设备类型获取云端设备信息
     */
    @Override
    public String getCloudDeviceByType(final String deviceType, final Bundle args) throws RemoteException {
        // Returns "" when the service returns null or empty JSON, or when the call fails. Its
        // failure log reuses the getAllBoundDevice label.
        final StringBuilder sb = new StringBuilder();
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                String json = connCoworkService.getCloudDeviceByType(deviceType, args);
                LogUtil.i(TAG, "[getCloudDeviceByType] json: " + json);
                if (!TextUtils.isEmpty(json)) {
                    sb.append(json);
                }
            }

            @Override
            public void callError() throws RemoteException {
                LogUtil.e(TAG, "callError: getAllBoundDevice");
            }
        }.run();
        return sb.toString();
    }

    @Override
    public String getConCenterDeviceId(final String connDeviceId) throws RemoteException {
        // callError is empty, so a failed lookup returns null with no log.
        final String[] result = new String[1];
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                String res = connCoworkService.getConCenterDeviceId(connDeviceId);
                result[0] = res;
            }

            @Override
            public void callError() throws RemoteException {

            }
        }.run();
        return result[0];
    }

    @Override
    public String getConnDeviceId(final String deviceId) throws RemoteException {
        // Returns null with no log when the call fails, like getConCenterDeviceId.
        final String[] result = new String[1];
        new ConnectCenterTask<String>(mContext) {
            @Override
            public void callConnectCenterMethod(IClient connClient, String content) throws RemoteException {
                IConnCoworkService connCoworkService = connClient.getConnCoworkService();
                String res = connCoworkService.getConnDeviceId(deviceId);
                result[0] = res;
            }

            @Override
            public void callError() throws RemoteException {

            }
        }.run();
        return result[0];
    }
}
