/*
 * Shows and removes an app's dock card on this device through a remote link service, and answers
 * the device that asked for the card. On pad devices a single background task tries to bind that
 * service at once and then every five seconds, and stops once the connection arrives.
 * sendDockMessage turns an incoming appId and activity id into a package and activity, from the
 * cache first and then from installed packages. It then asks the service to show the card and
 * replies over WLAN or the single-message channel, chosen by the agreement type. When the card is
 * tapped, acceptDockMessage unwraps the body that was stored, starts the activity and sends a
 * success reply addressed with the dockAppId and dockSeq saved earlier. The cancel methods compare
 * against and clear the shared current-card fields.
 */
package com.vivo.handoff.dock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import device.props.SystemProps;
import app.log.LogHelper;
import app.remote.service.LinkService;

import com.vivo.handoff.HandoffApplication;
import com.vivo.handoff.linksocket.ConnectManagerUtil;
import com.vivo.handoff.linksocket.GsonUtil;
import com.vivo.handoff.service.agreement.wlan.WlanHelper;
import com.vivo.handoff.service.aidl.HandoffMsg;
import com.vivo.handoff.setting.core.tools.HandoffAppTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PadDockManagerImpl implements IPadDockManager {
    private static final String TAG = "PadDockManagerImpl";
    /**
     * Written by sendDockMessage only when the card request reached the service and recvMsg was
     * non-null. pullUpActivity reads them to address and tag its success reply. Volatile makes
     * writes from one thread visible to readers on another.
     */
    public volatile String dockAppId;
    public volatile int dockSeq;
    /**
     * 表示是否绑定过badkservice服务
     */
    private volatile boolean mBindDockServiceStatus;
    /**
     * Handle of the periodic bind task. onServiceConnected and unbindService cancel it and set it
     * to null, and each openingTimeBindingService call replaces it.
     */
    private ScheduledFuture mTimeFuture;
    /**
     * Package and activity of the current card target, where an empty string means none.
     * findAppMessage sets them, and failures, pullUpActivity's empty-name path and
     * cancelDockerWidget reset them.
     */
    private String mAppPackage = "";
    private String mAppActivity = "";
    private static final String mServiceClass = "com.vivo.linkservice.service.LinkService";
    private static final String mPackages = "com.vivo.linkservice";
    /**
     * With no initial delay and a five-second period, the first bind attempt runs immediately and
     * later ones run 5, 10, 15 seconds after that until the connection arrives.
     */
    private static final long mInitialDelay = 0;
    private static final long mPeriod = 5;
    private final Context mContext;
    /**
     * One thread, so bind attempts never overlap and never run on the caller's thread.
     */
    private final ScheduledExecutorService mScheduledExecutorService;
    private LinkService miLinkIBinder;
    /**
     * Set to 1 by sendDockMessage before the service is invoked. Until then it stays 0, which a
     * cancel call made before any send would pass.
     */
    private int mDeviceType;
    /**
     * Together with mDockIconDeviceId, identifies which app and sending device own the card now
     * shown. Both are set only after the service call succeeds and are set to null when the card
     * is removed.
     */
    public volatile String mDockIconAppId;

    public volatile String mDockIconDeviceId;

    /**
     * Holder idiom: the instance, and with it the bind timer, is created on the first call, and
     * JVM class initialization guarantees only one instance.
     */
    public static PadDockManagerImpl getInstance() {
        return StaticSingletonHolder.instance;
    }

    private static class StaticSingletonHolder {
        private static final PadDockManagerImpl instance = new PadDockManagerImpl();
    }

    /**
     * Uses the application context so the binding is not tied to any activity. On a pad the bind
     * loop starts here, so merely obtaining the instance begins binding.
     */
    private PadDockManagerImpl() {
        mContext = HandoffApplication.getInstance();
        mScheduledExecutorService = Executors.newScheduledThreadPool(1);
        //如果当前设备为pad则进行badkservice绑定
        if (SystemProps.isPad) {
            openingTimeBindingService();
        }
    }

    /**
     * Resolves ids to mAppPackage and mAppActivity and returns true only when both are found.
     * Negative ids fail at once. A cache hit needs the pair recorded and both cached names
     * non-empty. Otherwise the first package whose app id meta-data equals appId decides the
     * result, and later packages are never tried.
     */
    private boolean findAppMessage(int appId, int activityId) {
        if (appId < 0 || activityId < 0) {
            mAppActivity = "";
            mAppPackage = "";
            return false;
        }
        //在缓存中查询appId 与activity信息
        String appPackageName = DockPackageCacheData.getInstance().getAppPackageName(String
                .valueOf(appId), String.valueOf(activityId));
        String appActivityName = DockPackageCacheData.getInstance().getAppActivityName(String
                .valueOf(appId), String.valueOf(activityId));
        //如果缓存中有这对信息，直接使用缓存中的包名和activity
        if (DockPackageCacheData.getInstance().isAppPackageInfo(String
                .valueOf(appId), String.valueOf(activityId))
                && !TextUtils.isEmpty(appPackageName) && !TextUtils.isEmpty(appActivityName)) {
            mAppPackage = appPackageName;
            mAppActivity = appActivityName;
            LogHelper.debug(TAG, "findAppMessage query was successful " +
                    " mAppPackage:" + mAppPackage + " mAppActivity:" + mAppActivity);
            return true;
        }
        //缓存中没有对应信息
        List<PackageInfo> packages = DockPackageCacheData.getInstance().getPackageInfoList();
        // An empty cached list falls back to a fresh getPackageInfo query.
        if (packages.size() <= 0) {
            packages = DockPackageCacheData.getInstance().getPackageInfo();
        }
        LogHelper.debug(TAG, "=====getActivityInfo ====:packages.size(): " + packages.size());
        for (PackageInfo packageInfo : packages) {
            int item = HandoffAppTools.getMetaDataStringApplication(mContext,
                        packageInfo.packageName,
                        "vivo.handoff.app.id", 0);
            if (item == appId) {
                // Negative ids were rejected above, so this means activityId 0, which picks the
                // package's launcher activity. For example, appId 7 with activityId 0 gives the
                // first package with meta-data 7 and its launcher activity.
                if (activityId <= 0) {
                    mAppPackage = packageInfo.packageName;
                    mAppActivity = getActivityName(mAppPackage);
                    LogHelper.debug(TAG, "=====getActivityInfo ====mAppActivity =: " + mAppActivity);
                    if(!"".equals(mAppActivity)){
                        return true;
                    }else {
                        return false;
                    }
                }
                // A nonzero activity id must exist inside the matching package, otherwise the
                // lookup fails without scanning other packages.
                ActivityInfo activityInfo = HandoffAppTools.getActivityInfo(packageInfo, activityId);
                if (activityInfo == null) {
                    LogHelper.debug(TAG, "activityInfo is null");
                    return false;
                }
                mAppPackage = activityInfo.packageName;
                mAppActivity = activityInfo.name;
                LogHelper.debug(TAG, "=====getActivityInfo ====packgae: " + activityInfo
                        .packageName + "  activity:" + activityInfo.name);
                return true;
            }
        }
        LogHelper.debug(TAG, "==========getActivityInfo ============== end ");
        mAppActivity = "";
        mAppPackage = "";
        return false;
    }

    /**
     * Runs on every timer tick. Once onServiceConnected sets the flag, ticks only log. A bind that
     * returns false is simply tried again on the next tick.
     */
    private void bindService() {
        LogHelper.debug(TAG, " === bindService===mBindDockServiceStatus: " + mBindDockServiceStatus);
        if (!mBindDockServiceStatus) {
            Intent intentService = new Intent();
            intentService.setComponent(new ComponentName(mPackages, mServiceClass));
            boolean bound = mContext.bindService(intentService, mServiceConnection, Context.BIND_AUTO_CREATE);
            LogHelper.debug(TAG, " === bindService===b: " + bound);
        } else {
            LogHelper.debug(TAG, " === bindService=== dockService binding success");
        }

    }

    /**
     * 获取该应用中启动页的ActivityName
     */
    private String getActivityName(String packageName) {
        // 根据包名寻找
        PackageInfo pi = null;
        try {
            // If the package was uninstalled after the list was built, an empty name is returned,
            // which makes findAppMessage fail.
            pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        if (pi == null) {
            return "";
        }
        // Queries MAIN/LAUNCHER activities restricted to this package and takes the first match. A
        // package with no launcher entry yields an empty string.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(resolveIntent, 0);
        Iterator<ResolveInfo> iterator = apps.iterator();
        ResolveInfo ri = iterator.hasNext() ? iterator.next() : null;
        if (ri != null) {
            return ri.activityInfo.name;
        }
        return "";
    }

    /**
     * The card-tap intent carries JSON whose "link_icon_request_body" value is itself a JSON
     * string. This is the same nesting sendDockMessage builds, so "djk" and "adik" come from the
     * inner map and agreement_type from the outer one.
     */
    @Override
    public void acceptDockMessage(Intent intent) {
        String responseBody = intent.getStringExtra("link_icon_request_body");
        String packageName = intent.getStringExtra("link_icon_pending_process_package");
        String activityName = intent.getStringExtra("link_icon_pending_process_class");
        int agreementType = 1;
        LogHelper.debug(TAG, String.format("====acceptDockMessage ===request: %s,%s,%s",
                packageName, activityName, responseBody));
        HashMap<String, String> respon = GsonUtil.acceptDockMessage(responseBody);
        String requestBody = respon.get("link_icon_request_body");
        HashMap<String, String> msgHash = GsonUtil.acceptDockMessage(requestBody);
        String jsonMsg = msgHash.get("djk");
        String dd = msgHash.get("adik");
        String agreementTypeStr = respon.get("agreement_type");
        // A missing or non-numeric agreement_type keeps the default 1, which selects the
        // single-message channel. For example, "3" selects WLAN.
        if (!TextUtils.isEmpty(agreementTypeStr)) {
            try {
                agreementType = Integer.parseInt(agreementTypeStr);
            } catch (Exception e) {
                agreementType = 1;
            }
        }
        LogHelper.debug(TAG, String.format("====acceptDockMessage ===agreementType: %s agreementStr: %s"
                , agreementType, agreementTypeStr));
        pullUpActivity(packageName, activityName, jsonMsg, dd, agreementType);
    }

    /**
     * 拉取业务包下的activity页面
     */
    private void pullUpActivity(String packageName, String activityName, String jsonMsg, String dd,
                                int agreementType) {
        // Empty names reset the card target and skip both the launch and the reply.
        if ("".equals(packageName)  || "".equals(activityName)) {
            LogHelper.debug(TAG, "====pullUpActivity =:  packageName and activityName is null ");
            mAppActivity = "";
            mAppPackage = "";
            return;
        }
        try {
            LogHelper.debug(TAG, String
                    .format("====pullUpActivity:packageName:%s,activityName:%s,jsonMsg:%s,dd:%s," +
                                    "systemApp:%s agreementType:%s", packageName,
                            activityName, jsonMsg, dd, HandoffAppTools.isSystemApp(mContext),agreementType));
            // The activity is started here only when getLauncherMetaData returns less than 1. The
            // success reply below is sent either way.
            if (HandoffAppTools.getLauncherMetaData(mContext) < 1) {
                Intent intent = new Intent();
                // NEW_TASK is needed because the start comes from an application context, not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName(packageName, activityName));
                intent.putExtra("amk", jsonMsg);
                intent.putExtra("dfk", "dfv");
                intent.putExtra("adik", dd);
                mContext.startActivity(intent);
                LogHelper.info(TAG, "====pullUpActivity =:  service pull up the app ");
            }
            // Success reply with code 200 and subVersion 30101. Its type is the dockSeq saved from
            // the request that showed the card, so the other device can match it. If no card was
            // shown since startup, dockSeq is 0 and dockAppId is null.
            HandoffMsg msg = new HandoffMsg();
            HashMap<String, String> map = new HashMap<>();
            map.put("code", "200");
            map.put("reason", "");
            msg.msgStr = GsonUtil.appDockMessage(map);
            msg.type = dockSeq;
            msg.subVersion = 30101;
            String appId = dockAppId;
            // Agreement types 2 and 3 go through WlanHelper, and every other value goes through
            // ConnectManagerUtil. sendDockMessage makes the same choice.
            if (agreementType == 3 || agreementType == 2) {
                WlanHelper.getInstance().sendMsg2Device(205, "", appId, msg, dd);
            } else {
                ConnectManagerUtil.sendSingleMsg(205, "", appId, dd, msg);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    /**
     * Clears cards by invoking action 1001 with mode 1, the same removal mode cancelDockerWidget
     * uses, for a fixed component with device type -1. Without a binder it does nothing.
     */
    @Override
    public void cancelAllDock() {
        LogHelper.debug(TAG, "cancelAllDock--->");
        try {
            if (miLinkIBinder != null) {
                String componentName = "com.vivo.handoffapp1/com.vivo.handoffappdemo1.MobileAppMainActivity";
                String response = miLinkIBinder.invoke(1001, 1,
                        -1, componentName, "");
                LogHelper.debug(TAG, "====cancleDockIcon=== trigger :" + response);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 服务连接
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        // Order matters. The binder is stored before cancelAllDock so the clear can reach the
        // service. If linkToDeath throws because the binder already died, the flag stays false and
        // the timer keeps going, so binding is retried.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogHelper.debug(TAG, "====onServiceConnected=== dock  Binding successfully");
            try {
                miLinkIBinder = LinkService.LinkServiceStub.asInterface(service);
                service.linkToDeath(deathRecipient, 0);
                //去掉所有卡片
                cancelAllDock();
                mBindDockServiceStatus = true;
                if (mTimeFuture != null) {
                    mTimeFuture.cancel(true);
                    mTimeFuture = null;
                    LogHelper.debug(TAG, "====onServiceConnected=== mTimeFuture is close");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        // Only resets the flag. The binding stays registered with Android, which can deliver
        // onServiceConnected again when the service restarts.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogHelper.debug(TAG, "====onServiceDisconnected=== :");
            mBindDockServiceStatus = false;
        }
    };

    /**
     * On service death it unlinks and drops the binder and clears the flag. It then restarts the
     * timer, so bindService binds again because the flag is false.
     */
    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            LogHelper.debug(TAG, "DeathRecipient ==> DockService crash, need rebinding");
            if (miLinkIBinder != null) {
                miLinkIBinder.asBinder().unlinkToDeath(deathRecipient, 0);
                miLinkIBinder = null;
            }
            mBindDockServiceStatus = false;
            openingTimeBindingService();
        }
    };

    /**
     * 定时任务
     */
    private void openingTimeBindingService() {
        LogHelper.debug(TAG, " === openingTimeBindingService=== start");
        // Each call schedules a new task and overwrites mTimeFuture. bindService then runs at 0s,
        // 5s, 10s and so on until onServiceConnected cancels it.
        mTimeFuture = mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                LogHelper.debug(TAG, " === openingTimeBindingService === run ==>>");
                //如果没有绑定dockservice 再去绑定dockservice
                bindService();
            }
        }, mInitialDelay, mPeriod, TimeUnit.SECONDS);
    }

    /**
     * 去掉卡片，并且解绑dockservice
     */

    public void unbindService(){
        // Removes the card first, while miLinkIBinder is still set, because cancelDockerWidget
        // needs it.
        cancelDockerWidget();
        if (mTimeFuture != null) {
            mTimeFuture.cancel(true);
            mTimeFuture = null;
        }
        if (miLinkIBinder != null) {
            miLinkIBinder.asBinder().unlinkToDeath(deathRecipient, 0);
            miLinkIBinder = null;
        }
        mBindDockServiceStatus = false;
        // Android throws IllegalArgumentException if this connection is not currently registered,
        // so this must follow a bindService that registered it.
        mContext.unbindService(mServiceConnection);
    }

    /**
     * When both arguments are non-empty, both must match the current card. When either is empty,
     * the device alone must match, and an empty device never matches. For example, ("A", "") with
     * mDockIconDeviceId "A" removes the card.
     */
    @Override
    public void cancleDockIcon(String unbindDevice, String appId) {
        LogHelper.debug(TAG, " === cancleDockIcon === dd：" + unbindDevice +
                "  appID:" + appId + "  dockIcondd:" + mDockIconDeviceId +
                "  dockIconAppID:" + mDockIconAppId + "  miLinkIBinder:" + miLinkIBinder);
        if ((!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(unbindDevice)) ?
                (unbindDevice.equals(mDockIconDeviceId) && appId.equals(mDockIconAppId)) :
                (!TextUtils.isEmpty(unbindDevice) && unbindDevice.equals(mDockIconDeviceId))) {
                cancelDockerWidget();
        }
    }

    /**
     * Note the argument order is app then device, the reverse of cancleDockIcon. With no card
     * recorded it returns before the comparison.
     */
    @Override
    public synchronized void cancelDockerWidget(String unbindAppId, String unbindDevice) {
        LogHelper.debug(TAG, "cancelDockerWidget is start");
        if (TextUtils.isEmpty(mDockIconAppId) || TextUtils.isEmpty(mDockIconDeviceId)) {
            return;
        }
        if (unbindAppId.equals(mDockIconAppId) && unbindDevice.equals(mDockIconDeviceId)) {
            cancelDockerWidget();
        }

    }

    /**
     * 去掉本设备上当前的卡片
     * 需要卡片消失时调用
     */
    @Override
    public synchronized void cancelDockerWidget() {

        // Removal uses mode 1 with the current component and mDeviceType. The icon ids are cleared
        // only after the call returns, but package and activity are reset afterwards in every
        // case. A second call therefore sends nothing.
        if (miLinkIBinder != null) {
            try {
                LogHelper.debug(TAG, "cancelDockerWidget " + "ServiceConst" +
                        ".DOCK_LOGOUT_ACTION：" + mAppPackage + " mAppActivity:" + mAppActivity);
                // Empty names mean no card is known, so no removal is sent.
                if(!"".equals(mAppPackage) && !"".equals(mAppActivity)){
                    String componentName = mAppPackage + "/" + mAppActivity;
                    String response = miLinkIBinder.invoke(1001, 1,
                            mDeviceType, componentName, "");
                    LogHelper.debug(TAG, "cancelDockerWidget ServiceConst.DOCK_LOGOUT_ACTION========:"
                            + response);
                    mDockIconAppId = null;
                    mDockIconDeviceId = null;
                }
            } catch (Exception e) {
                LogHelper.debug(TAG, "cancelDockerWidget exception", e);
                e.printStackTrace();
            }
        }
        mAppActivity = "";
        mAppPackage = "";
    }


    /**
     * 卡片发起
     */
    @Override
    public synchronized boolean sendDockMessage(String appId, String jsonString, int deviceTypeIndex,
                                                String dd, HandoffMsg recvMsg) {
        // Returns true once a reply was sent after a successful lookup, even when the binder was
        // absent. It returns false when an id is missing, the lookup fails or an exception occurs.
        boolean status = false;
        int agreementType = tryGetAgreementTypeFromDockMsg(recvMsg.msgStr);
        LogHelper.debug(TAG, "startAction ;  agreementType: " + agreementType);
        try {
            mDeviceType = 1;
            LogHelper.debug(TAG, "sendDockMessage start appId: " + appId + "  json:" + jsonString
                    + "  deviceType:" + deviceTypeIndex + " dd:" + dd);
            //获取包名 activity信息
            HashMap<String, String> messageMap = GsonUtil.acceptDockMessage(jsonString);
            String activityStr = messageMap.get("link_icon_pending_process_class");

            if (dd != null && appId != null && activityStr != null) {
                int appid = Integer.parseInt(appId);
                int activityid = Integer.parseInt(activityStr);
                LogHelper.debug(TAG, "sendDockMessage appid: " + appid + "  activityId:" + activityid);
                //查询包名 和 activity
                boolean findStatus = findAppMessage(appid, activityid);
                // The failure reply has subVersion 30103 and carries no msgStr.
                if (!findStatus) {
                    LogHelper.debug(TAG, "sendDockMessage findStatus: " + findStatus);
                    //发送消息告诉卡片不可用
                    HandoffMsg msg = new HandoffMsg();
                    if (recvMsg != null) {
                        msg.type = recvMsg.type;
                    }
                    msg.subVersion = 30103;
                    if (agreementType == 3 || agreementType == 2) {
                        WlanHelper.getInstance().sendMsg2Device(205, "", appId, msg, dd);
                    } else {
                        ConnectManagerUtil.sendSingleMsg(205, "", appId, dd, msg);
                    }
                    return false;
                }
                // Caches the resolved pair, so the next request with the same ids skips the
                // package scan.
                DockPackageCacheData.getInstance().setAppPackageInfo(appId,activityStr,mAppPackage,mAppActivity);
                HashMap<String, String> linkSDK_aURL = new HashMap<>();
                linkSDK_aURL.put("adik", dd);
                // "amk" is copied only when the map has more than its class entry. For example,
                // {class:"2", amk:"x"} gives djk "x", and a map holding only the class gives "".
                if (1 < messageMap.size()) {
                    linkSDK_aURL.put("djk", messageMap.get("amk"));
                }else {
                    linkSDK_aURL.put("djk", "");
                }
                String djk = GsonUtil.appDockMessage(linkSDK_aURL);
                // The inner JSON becomes a string value of the outer body, beside agreement_type.
                // acceptDockMessage unwraps exactly this when the card is tapped.
                HashMap<String, String> body = new HashMap<>();
                body.put("link_icon_request_body", djk);
                body.put("agreement_type", String.valueOf(agreementType));
                String request = GsonUtil.appDockMessage(body);
                if (miLinkIBinder != null) {
                    LogHelper.debug(TAG, "send data to dock" + " mAppPackage:" + mAppPackage + " mAppActivity:"
                            + mAppActivity + "  request:" + request);
                    String componentName = mAppPackage + "/" + mAppActivity;
                    // The service's response is forwarded as msgStr with subVersion 30100. The
                    // sequence and app id are stored so that pullUpActivity can reply later.
                    String response = miLinkIBinder.invoke(1001, 0,
                            mDeviceType, componentName, request);
                    HandoffMsg msg = new HandoffMsg();
                    msg.msgStr = response;
                    if (recvMsg != null) {
                        msg.type = recvMsg.type;
                        dockSeq = recvMsg.type;
                        dockAppId = appId;
                    }
                    msg.subVersion = 30100;
                    if (agreementType == 3 || agreementType == 2) {
                        WlanHelper.getInstance().sendMsg2Device(205, "", appId, msg, dd);
                    } else {
                        ConnectManagerUtil.sendSingleMsg(205, "", appId, dd, msg);
                    }
                    // The icon ids are recorded only on this path, so the cancel methods act only
                    // on cards actually sent to the service.
                    mDockIconAppId = appId;
                    mDockIconDeviceId = dd;
                    status = true;
                }else{
                    // Without a binder the reply carries subVersion 30104. Status is still true,
                    // but the icon ids keep their previous values.
                    HandoffMsg msg = new HandoffMsg();
                    if (recvMsg != null) {
                        msg.type = recvMsg.type;
                    }
                    msg.subVersion = 30104;
                    if (agreementType == 3 || agreementType == 2) {
                        WlanHelper.getInstance().sendMsg2Device(205, "", appId, msg, dd);
                    } else {
                        ConnectManagerUtil.sendSingleMsg(205, "", appId, dd, msg);
                    }
                    status = true;
                }
            } else {
                status = false;
                LogHelper.debug(TAG, "sendDockMessage activityid or appId or activityid is null ");
            }

        } catch (Exception e) {
            // A failure clears the target so a later cancel does not remove a card for a
            // half-resolved app.
            mAppPackage = "";
            mAppActivity = "";
            status = false;
            LogHelper.debug(TAG, "sendDockMessage Exception: " + e.getMessage());
            e.printStackTrace();
        }

        return status;
    }
    /**
     * Defaults to 1. It parses agreement_type from recvMsg's JSON, and empty input or parse errors
     * keep 1. For example, {"agreement_type":"2"} gives 2, which routes replies over WLAN.
     */
    private int tryGetAgreementTypeFromDockMsg(@Nullable String recvMsg){
        int result = 1;
        try {
            if (!TextUtils.isEmpty(recvMsg)) {
                HashMap<String, String> msgMap = GsonUtil.acceptDockMessage(recvMsg);
                if (null != msgMap) {
                    String agreementTypeStr = msgMap.get("agreement_type");
                    if (!TextUtils.isEmpty(agreementTypeStr)) {
                        result = Integer.parseInt(agreementTypeStr);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }
}
