/*
 * Forwards device binding, query and update requests to a remote connect center service, and
 * routes the service's inbound app requests to a registered observer. Asynchronous operations wrap
 * the remote call in a task chosen by whether the app is a system app and hand it to the inherited
 * mExecutorService, with results delivered through an ICallbackResult. Query operations run the
 * same kind of task on the caller's thread and return the captured string. Registering an observer
 * also links a death recipient to the client binder, so losing the service starts a bounded
 * background re-registration loop guarded by the static retry counter. Inbound events arrive
 * through a FoundDeviceApi listener set up in the constructor, are filtered by their "cmd" value,
 * and are answered by filling a Bundle passed to a MessageCallback.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ConnectCenterImpl extends ConnectCenterApi{

    private final String TAG = "ConnectCenterImpl";
    private Context mContext;
    /**
     * The observer last passed to setCallbackObserver; handleAppCallback reads it for every
     * inbound event and the retry loop re-sends it, so replacing it changes both.
     */
    private IConnectCenterObserver mObserver;
    private boolean mIsSystemApp;
    /**
     * Static, so every instance shares one counter and at most one retry thread: 0 means no retry
     * is running, a positive value is the number of attempts left, and a successful
     * re-registration resets it to 0.
     */
    private final static AtomicInteger retry = new AtomicInteger(0);

    public ConnectCenterImpl(Context context) {
        super(context);
        mContext = context;
        // Computed once. Every method below picks ConnectCenterTask, which waits for the binding,
        // for system apps and NoSysConnectCenterTask, which does not, otherwise.
        mIsSystemApp = ConnectCenterUtils.isSystemApp(context);
        // Runs after mContext is assigned because FoundDeviceApi.create needs it; each
        // construction creates and sets its own listener.
        setConnetCenterEvent();
    }

    @Override
    public void checkAndBindDevice(final String bindJson, final ICallbackResult callback) {
        // The task is submitted rather than run, so this returns at once and the outcome reaches
        // the caller only through callback; callError here only logs.
        LogUtil.e(TAG,"checkAndBindDevice");
        if(mIsSystemApp){
            mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext, callback) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, ICallbackResult callback) throws RemoteException {
                    client.getConnectCenterService().checkAndBindDevice(bindJson, callback);
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: checkAndBindDevice ");
                }
            });
        } else {
            mExecutorService.submit(new NoSysConnectCenterTask<ICallbackResult>(mContext, callback) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, ICallbackResult callback) throws RemoteException {
                    client.getConnectCenterService().checkAndBindDevice(bindJson, callback);
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: checkAndBindDevice ");
                }
            });
        }

    }

    @Override
    public String checkDeviceBound(final List<String> deviceIds) throws RemoteException {
        // A one-element array lets the anonymous task, which can only capture effectively final
        // locals, store the remote result for this method to return.
        final String[] boundDeviceState = new String[1];
        if(mIsSystemApp){
            // Invoked with run() rather than submitted, so it executes on the caller's thread and
            // the array is read only after it returns.
            new ConnectCenterTask<String>(mContext) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, String string) throws RemoteException {
                    boundDeviceState[0] = client.getConnectCenterService().checkDeviceBound(deviceIds) ;
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: checkDeviceBound");
                }
            }.run();
        }else {
            new NoSysConnectCenterTask<String>(mContext) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, String string) throws RemoteException {
                    boundDeviceState[0] = client.getConnectCenterService().checkDeviceBound(deviceIds) ;
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: checkDeviceBound");
                }

            }.run();

        }
        // Stays null when the task reaches callError or otherwise never invokes
        // callConnectCenterMethod.
        return boundDeviceState[0];
    }


    @Override
    public String getBoundDeviceByType(final String deviceType) throws RemoteException {
        // Same synchronous one-element-array pattern as checkDeviceBound; null is returned if the
        // remote call never stores a value.
        final String[] boundDevice = new String[1];
        if(mIsSystemApp){
            new ConnectCenterTask<String>(mContext) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, String string) throws RemoteException {
                    boundDevice[0] =client.getConnectCenterService().getBoundDeviceByType(deviceType);
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: getBoundDeviceByType");
                }
            }.run();
        } else {
            new NoSysConnectCenterTask<String>(mContext) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, String string) throws RemoteException {
                    boundDevice[0] =client.getConnectCenterService().getBoundDeviceByType(deviceType);
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: getBoundDeviceByType");
                }
            }.run();
        }
        return boundDevice[0];
    }

    @Override
    public String getBoundDevices(final String deviceType) throws RemoteException {
        // Same synchronous pattern as getBoundDeviceByType, calling getBoundDevices on the service
        // instead.
        final String[] boundDevices = new String[1];
        if(mIsSystemApp){
            new ConnectCenterTask<String>(mContext) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, String string) throws RemoteException {
                    boundDevices[0] =client.getConnectCenterService().getBoundDevices(deviceType);

                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: getBoundDevices");
                }
            }.run();
        } else {
            new NoSysConnectCenterTask<String>(mContext) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, String string) throws RemoteException {
                    boundDevices[0] =client.getConnectCenterService().getBoundDevices(deviceType);

                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: getBoundDevices");
                }
            }.run();
        }
        return boundDevices[0];
    }

    @Override
    public int getIfSupportConnectCenter() throws RemoteException {
        LogUtil.d(TAG,"getIfSupportConnectCenter");
        // Answered from ConnectCenterUtils with no task and no remote call made here, so it
        // returns on the caller's thread without waiting.
        return ConnectCenterUtils.isSupportConnectCenter(mContext);
    }

    @Override
    public void notifyDeviceEvent(final String notifyJson, final ICallbackResult callback) throws RemoteException {
        // Same asynchronous pattern as checkAndBindDevice; the outcome is reported only through
        // callback.
        if(mIsSystemApp){
            mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext, callback) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, ICallbackResult callback) throws RemoteException {
                    client.getConnectCenterService().notifyDeviceEvent(notifyJson, callback);
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: notifyDeviceEvent");
                }
            });
        } else {
            mExecutorService.submit(new NoSysConnectCenterTask<ICallbackResult>(mContext, callback) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, ICallbackResult callback) throws RemoteException {
                    client.getConnectCenterService().notifyDeviceEvent(notifyJson, callback);
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: notifyDeviceEvent");
                }
            });
        }
    }

    @Override
    public void reportBusinessInfo(final String deviceId, final String businessInfoJson, final ICallbackResult callback) {
        if(mIsSystemApp){
            mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext, callback) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, ICallbackResult callback) throws RemoteException {
                    client.getConnectCenterService().reportBusinessInfo(deviceId, businessInfoJson, callback);
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: reportBusinessInfo");
                }
            });
        } else {
            mExecutorService.submit(new NoSysConnectCenterTask<ICallbackResult>(mContext, callback) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, ICallbackResult callback) throws RemoteException {
                    client.getConnectCenterService().reportBusinessInfo(deviceId, businessInfoJson, callback);
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: reportBusinessInfo");
                }
            });
        }
    }

    @Override
    public void setCallbackObserver(final IConnectCenterObserver observer) {
        LogUtil.i(TAG,"app setCallbackObserver, observer = " + observer);
        // A null observer is ignored and leaves any earlier registration and mObserver unchanged.
        if(observer == null){
            return;
        }
        // The reference comparison skips a second remote registration when the same observer
        // object is passed again; a different object is always registered.
        if(mObserver != observer){
            LogUtil.e(TAG,"setCallbackObserver IConnectCenterObserver : " + (mObserver != observer));
            if(mIsSystemApp){
                mExecutorService.submit(new ConnectCenterTask<String>(mContext) {
                    @Override
                    public void callConnectCenterMethod(IConnCenterClient client, String string) throws RemoteException {
                        client.getConnectCenterService().setCallbackObserver(observer);
                        // Linking a death recipient only after setCallbackObserver returned means
                        // a later loss of the service triggers retrySetCallbackObserver.
                        obtainBindDied(client.asBinder());
                    }

                    @Override
                    public void callError() throws RemoteException {
                        LogUtil.e(TAG,"callError: IConnectCenterObserver");
                        // A failed first registration starts the background retry loop, which
                        // re-sends mObserver.
                        retrySetCallbackObserver();
                    }
                });
            } else {
                mExecutorService.submit(new NoSysConnectCenterTask<String>(mContext) {
                    @Override
                    public void callConnectCenterMethod(IConnCenterClient client, String string) throws RemoteException {
                        client.getConnectCenterService().setCallbackObserver(observer);
                        obtainBindDied(client.asBinder());
                    }

                    @Override
                    public void callError() throws RemoteException {
                        LogUtil.e(TAG,"callError: IConnectCenterObserver");
                        retrySetCallbackObserver();
                    }
                });

            }
        }
        // Stored before the submitted task runs, so inbound events and any retry already use the
        // new observer even while its remote registration is pending or has failed.
        mObserver = observer;
    }

    @Override
    public IBinder asBinder() {
        // Returns null, so callers get no binder for this object.
        return null;
    }

    @Override
    public void unbindDevice(final String deviceId, final ICallbackResult callbackResult) {
        if(mIsSystemApp){
            mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext, callbackResult) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, ICallbackResult callbackResult) throws RemoteException {
                    client.getConnectCenterService().unbindDevice(deviceId, callbackResult);
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: unbindDevice ");
                }
            });
        }else {
            mExecutorService.submit(new NoSysConnectCenterTask<ICallbackResult>(mContext, callbackResult) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, ICallbackResult callbackResult) throws RemoteException {
                    client.getConnectCenterService().unbindDevice(deviceId, callbackResult);
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: unbindDevice ");
                }
            });
        }
    }

    @Override
    public void updateDeviceExt(final String deviceId, final Map extMap, final ICallbackResult callback) throws RemoteException {
        if(mIsSystemApp){
            mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext, callback) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, ICallbackResult callback) throws RemoteException {
                    client.getConnectCenterService().updateDeviceExt(deviceId, extMap, callback);
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: notifyDeviceEvent");
                }
            });
        } else {
            mExecutorService.submit(new NoSysConnectCenterTask<ICallbackResult>(mContext, callback) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, ICallbackResult callback) throws RemoteException {
                    client.getConnectCenterService().updateDeviceExt(deviceId, extMap, callback);
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: notifyDeviceEvent");
                }
            });
        }

    }

    @Override
    public void updateDeviceInfo(final String deviceId, final Map deviceMap, final Map extMap, final ICallbackResult callback) throws RemoteException {
        LogUtil.d(TAG,"sdk updateDeviceExt ");
        if(mIsSystemApp){
            mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext, callback) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, ICallbackResult callback) throws RemoteException {
                    client.getConnectCenterService().updateDeviceInfo(deviceId, deviceMap, extMap, callback);
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: notifyDeviceEvent");
                }
            });
        } else {
            mExecutorService.submit(new NoSysConnectCenterTask<ICallbackResult>(mContext, callback) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, ICallbackResult callback) throws RemoteException {
                    client.getConnectCenterService().updateDeviceInfo(deviceId, deviceMap, extMap, callback);
                }

                @Override
                public void callError() throws RemoteException {
                    LogUtil.e(TAG,"callError: notifyDeviceEvent");
                }
            });
        }
    }

    /**
     * Registers a one-shot death recipient on the given binder: when its process dies the
     * recipient unlinks itself and starts retrySetCallbackObserver. A null binder is only logged.
     */
    private void obtainBindDied(IBinder binder){
        try {
            if(binder == null){
                LogUtil.e(TAG, "callError: IConnectCenterObserver binder is null ");
                return;
            }
            LogUtil.d(TAG,"IConnectCenterObserver obtainBindDied");
            // linkToDeath throws RemoteException if the binder is already dead; that case is
            // caught below and only logged, so no retry is started from here.
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    LogUtil.e(TAG, "callError: IConnectCenterObserver binderDied do something. ");
                    try {
                        // Unlinking releases this recipient from the dead binder; a successful
                        // retry links a fresh recipient to the new binder.
                        binder.unlinkToDeath(this,0);
                    } catch (Exception e1) {
                        LogUtil.e("ConnectCenterImpl","obtainBindDied binderDied, e = " + e1.getMessage());
                    }
                    retrySetCallbackObserver();
                }
            },0);
        } catch (RemoteException e) {
            LogUtil.e("ConnectCenterImpl","obtainBindDied: " + e.getMessage());
        }

    }

    private void retrySetCallbackObserver() {
        // compareAndSet(0, 5) lets only a caller that finds the counter at 0 start a thread;
        // concurrent callers, such as a death notification arriving during an active loop, return
        // here.
        if(!retry.compareAndSet(0, 5)){
            LogUtil.e(TAG,"retrySetCallbackObserver IConnectCenterObserver trying.");
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.e(TAG,"retrySetCallbackObserver IConnectCenterObserver.");
                // Trace: starting at 5, each pass sleeps 5 s, submits one registration and
                // decrements, so with no success five attempts run over about 25 s and the loop
                // exits when the count reaches 0.
                while (retry.get() > 0) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // An interrupt zeroes the counter, but this pass still submits one more
                        // attempt before the loop condition is checked again.
                        retry.set(0);
                    }
                    if (mIsSystemApp) {
                        // The task goes to the executor and is not awaited, so this loop keeps
                        // sleeping and counting while it runs.
                        mExecutorService.submit(new ConnectCenterTask<String>(mContext) {
                            @Override
                            public void callConnectCenterMethod(IConnCenterClient client, String string) throws RemoteException {
                                // Reads the current mObserver field, so the latest registered
                                // observer is re-sent, not the one in place when the retry began.
                                client.getConnectCenterService().setCallbackObserver(mObserver);
                                obtainBindDied(client.asBinder());
                                // Zeroing the counter on success ends the loop at its next check
                                // and lets a later failure start a new one.
                                retry.set(0);
                            }

                            @Override
                            public void callError() throws RemoteException {
                                // Only logs; the loop itself provides the next attempt.
                                LogUtil.e(TAG, "callError: IConnectCenterObserver ");
                            }
                        });
                    } else {
                        mExecutorService.submit(new NoSysConnectCenterTask<String>(mContext) {
                            @Override
                            public void callConnectCenterMethod(IConnCenterClient client, String string) throws RemoteException {
                                client.getConnectCenterService().setCallbackObserver(mObserver);
                                obtainBindDied(client.asBinder());
                                retry.set(0);
                            }

                            @Override
                            public void callError() throws RemoteException {
                                LogUtil.e(TAG, "callError: IConnectCenterObserver ");
                            }
                        });
                    }
                    // If a successful task already set the counter to 0, this yields -1, which is
                    // clamped back to 0 so the loop ends and the next compareAndSet(0, 5) can
                    // succeed.
                    int left = retry.decrementAndGet();
                    if (left < 0) {
                        retry.set(0);
                    }
                    LogUtil.e(TAG,"callError: IConnectCenterObserver  retry : " + left);
                }
            }
        });


        retry.set(5);
        thread.start();
    }

    /**
     * 监听connect center的通知,需要处理的放在这里
     */
    private void setConnetCenterEvent() {
        // When create returns null no listener is set, and handleAppCallback, which only this
        // listener calls, is never reached.
        FoundDeviceApi foundDeviceApi = FoundDeviceApi.create(mContext);
        if(foundDeviceApi!=null){
            foundDeviceApi.setResultListener(new FoundDeviceApi.ScanResultListener(){
                @Override
                public void onConnectCenterEvent(Bundle data) {
                    super.onConnectCenterEvent(data);
                    if(data == null){
                        return;
                    }

                    try {
                        // Missing keys default to the text "null", so cmd then fails the "app"
                        // comparison and the event is dropped without a null check.
                        String cmd = data.getString("cmd","null");
                        String cmd2 = data.getString("cmd2","null");
                        LogUtil.i(TAG, "onConnectCenterEvent start, cmd = " + cmd +", cmd2 =" + cmd2);
                        // Only events whose cmd is "app" are dispatched; every other cmd is logged
                        // and ignored.
                        if(TextUtils.equals(cmd,"app")){
                            handleAppCallback(data,cmd2);
                        }
                    } catch (Exception e){
                        // Also catches exceptions thrown by the observer inside handleAppCallback;
                        // in that case the reply is never sent to the MessageCallback.
                        LogUtil.e(TAG,"onDeviceStateChanged error", e);
                    }
                }
            });
        }
    }

    private void handleAppCallback(Bundle bundle, String cmd2) throws RemoteException{
        // TextUtils.isEmpty also rejects a null cmd2, which keeps the string switch below from
        // throwing NullPointerException; such events get no reply.
        if(bundle == null || TextUtils.isEmpty(cmd2)){
            return;
        }
        Bundle returnbundle = new Bundle();
        // The reply starts as successful; branches below set success to false and add a reason
        // when they cannot produce a result.
        returnbundle.putBoolean("success",true);
        MessageCallback cb = null;
        try{
            // When the binder is missing or conversion fails, cb ends up null; the observer is
            // still called below, but its reply is discarded.
            cb = MessageCallback.Stub.asInterface(bundle.getBinder("MessageCallback"));
        } catch (Exception e){
            LogUtil.e(TAG,"callback from obvezo is null");
        }
        // With no observer nothing can answer, so the sender gets success false with a reason and
        // the method returns.
        if(mObserver == null){
            LogUtil.e(TAG, "connect center mObserver is null, handleAppCallback fail");
            returnbundle.putBoolean("success",false);
            returnbundle.putString("reason","connect center mObserver is null, handleAppCallback fail");
            if(cb != null){
                cb.onComplete(returnbundle);
            }
            return;
        }

        // Each case reads its arguments from the incoming bundle, asks mObserver, and stores the
        // answer under the key the sender reads: strings mostly under outString, lists under
        // SupportOptions or SupportServices, ints under outInt.
        switch (cmd2){
            case "onServiceDispatch":
                String json = bundle.getString("json");
                LogUtil.d(TAG,"onServiceDispatch json = " + json);
                // Callback-style cases hand the remote callback to the observer and still reply
                // success as soon as the observer call returns; the observer's own result travels
                // through that callback.
                IServiceCallback callback = IServiceCallback.Stub.asInterface(bundle.getBinder("callback"));
                mObserver.onServiceDispatch(json, callback);
                break;
            case "onGetCommonBleConfigs":
                String configs = mObserver.onGetCommonBleConfigs();
                returnbundle.putString("outString",configs);
                break;
            case "onRequestStartScan":
                IScanResult scanResult = IScanResult.Stub.asInterface(bundle.getBinder("callback"));
                mObserver.onRequestStartScan(scanResult);
                break;
            case "onResquestStopScan":
                ICallbackResult stopScanCallback = ICallbackResult.Stub.asInterface(bundle.getBinder("callback"));
                mObserver.onResquestStopScan(stopScanCallback);
                break;
            case "onGetPropertyInfo":
                String propertyDeviceId = bundle.getString("deviceId");
                String propertyInfo = mObserver.onGetPropertyInfo(propertyDeviceId);
                returnbundle.putString("property",propertyInfo);
                break;
            case "onSupportOptionRequestByDevice":
                String deviceId = bundle.getString("deviceId");
                String serviceId = bundle.getString("serviceId");
                List<String> data = mObserver.onSupportOptionRequestByDevice(deviceId,serviceId);
                // A null or empty list is reported as failure rather than as an empty array; for
                // example, an observer returning an empty list yields success false with the
                // reason text.
                if(data == null || data.size() == 0){
                    returnbundle.putBoolean("success",false);
                    returnbundle.putString("reason","app does not return anything");
                    break;
                }
                // Copied into an ArrayList because Bundle.putStringArrayList accepts only that
                // type.
                ArrayList<String> supportOptions = new ArrayList<>();
                for(String s: data){
                    supportOptions.add(s);
                }
                returnbundle.putStringArrayList("SupportOptions",supportOptions);
                break;
            case "onSupportServiceRequestByDevice":
                String serviceDeviceId = bundle.getString("deviceId");
                List<String> deviceServices = mObserver.onSupportServiceRequestByDevice(serviceDeviceId);
                if(deviceServices == null || deviceServices.size() == 0){
                    returnbundle.putBoolean("success",false);
                    returnbundle.putString("reason","app does not return anything");
                    break;
                }
                ArrayList<String> deviceServiceList = new ArrayList<>();
                for(String s: deviceServices){
                    deviceServiceList.add(s);
                }
                // Shares the SupportServices key with onCheckSupportServiceList; the sender tells
                // the two apart by the cmd2 it sent.
                returnbundle.putStringArrayList("SupportServices",deviceServiceList);
                break;
            case "onGetServiceSwitchState":
                // getStringArrayList yields null when the key is absent, and that null is passed
                // to the observer unchanged.
                ArrayList<String> switchServiceIds = bundle.getStringArrayList("serviceIds");
                String switchState = mObserver.onGetServiceSwitchState(switchServiceIds);
                returnbundle.putString("outString",switchState);
                break;
            case "onGetDeviceConnection":
                String connectionDeviceId = bundle.getString("deviceId");
                String deviceConnection = mObserver.onGetDeviceConnection(connectionDeviceId);
                returnbundle.putString("outString",deviceConnection);
                break;
            case "onCheckServiceIfInUsing":
                String usingDeviceId = bundle.getString("deviceId");
                String usingServiceId = bundle.getString("serviceId");
                int usingResult = mObserver.onCheckServiceIfInUsing(usingDeviceId,usingServiceId);
                returnbundle.putInt("outInt",usingResult);
                break;
            case "onDynamicNameRequest":
                ArrayList<String> nameServiceIds = bundle.getStringArrayList("serviceIds");
                String dynamicNames = mObserver.onDynamicNameRequest(nameServiceIds);
                returnbundle.putString("outString",dynamicNames);
                break;
            case "onCheckSupportServiceList":
                List<String> supportServices = mObserver.onCheckSupportServiceList();
                if(supportServices == null || supportServices.size() == 0){
                    returnbundle.putBoolean("success",false);
                    returnbundle.putString("reason","app does not return anything");
                    break;
                }
                ArrayList<String> supportServiceList = new ArrayList<>();
                for(String s: supportServices){
                    supportServiceList.add(s);
                }
                returnbundle.putStringArrayList("SupportServices",supportServiceList);
                break;
            case "onCheckBoundDeviceExist":
                ArrayList<String> boundDeviceIds = bundle.getStringArrayList("deviceIds");
                String boundDeviceExist = mObserver.onCheckBoundDeviceExist(boundDeviceIds);
                returnbundle.putString("outString",boundDeviceExist);
                break;
            default:
                // Unrecognised commands still get a reply marked failed, so the sender receives a
                // failure rather than no reply.
                returnbundle.putBoolean("success",false);
                returnbundle.putString("reason","without handle");
                break;

        }
        // Sent once here for every case that completes normally, including the failure branches
        // that break early.
        if(cb != null){
            cb.onComplete(returnbundle);
        }
        LogUtil.i(TAG, cmd2 + " done");
    }
}
