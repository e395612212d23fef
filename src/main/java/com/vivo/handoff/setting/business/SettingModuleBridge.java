/*
 * Receives two broadcasts that switch handoff settings and applies them to the stored base sets on
 * a background executor. register must run before unregister, since it creates the registry helper
 * that both use. Each handler first checks that the base connection permission is granted and then
 * reads its extras. It changes the matching base set's enable flag and pushes it through
 * HandoffController.updateBaseSet, whose outcome is only logged. When the "90001" app set is being
 * enabled on a non-pad device without phone call support, it instead launches
 * RequestPermissionActivity in the connbase package and leaves the stored value unchanged.
 */
package com.vivo.handoff.setting.business;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.vivo.core.SystemProperties;
import com.vivo.easy.logger.L;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.broadcast.BroadcastRegistry;
import com.vivo.handoff.core.capability.DeviceCapability;
import com.vivo.handoff.core.executor.AppContext;
import com.vivo.handoff.core.manager.HandoffController;
import com.vivo.handoff.core.phone.PhoneCallSupport;
import com.vivo.handoff.core.store.HandoffSetStore;
import com.vivo.handoff.setting.core.entity.IHandOffSetManager;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * description： SettingModuleBridge
 */
public class SettingModuleBridge extends BroadcastReceiver {

    private static final String TAG = "SettingModuleBridge";

    /**
     * Created lazily by getInstance and never cleared in this class.
     */
    private static SettingModuleBridge instance;
    /**
     * Assigned only in register; calling unregister first would dereference null.
     */
    private BroadcastRegistry broadcastHelper;
    private Context context;
    private final ExecutorService executor;

    private SettingModuleBridge(@NonNull Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to a
        // shorter-lived one.
        this.context = context.getApplicationContext();
        // Broadcast handling is moved onto this executor so onReceive returns quickly.
        executor = AppContext.getInstance().getExecutor();
    }

    private void logDebug(String format, Object... args) {
        L.d(TAG, format, args);
    }

    // 多设备互联开关广播 start
    /**
     * 更新多设备互联开关的action
     */
    private static final String ACTION_UPDATE_MULTI_DEVICE_ENABLE = "ACTION_UPDATE_MULTI_DEVICE_ENABLE";
    /***
     * 更新多设备互联开关的value
     */
    private static final String EXTRA_KEY_MULTI_DEVICE_ENABLE = "EXTRA_KEY_MULTI_DEVICE_ENABLE";
    // 多设备互联开关广播 end

    // 服务点开关修改/更新广播 start
    /***
     * 服务点开关修改/更新action
     */
    private static final String ACTION_UPDATE_HANDOFF_ENABLE = "ACTION_UPDATE_HANDOFF_ENABLE";
    /**
     * 服务点开关 serviceId
     */
    private static final String EXTRA_UPDATE_HANDOFF_SERVICE_ID = "EXTRA_UPDATE_HANDOFF_SERVICE_ID";
    /**
     * 服务点开关 开启/关闭 值
     */
    private static final String EXTRA_UPDATE_HANDOFF_ENABLE_VALUE = "EXTRA_UPDATE_HANDOFF_ENABLE_VALUE";
    // 服务点开关修改/更新广播 end

    /**
     * 广播入参类型为serviceId时
     *
     * @param serviceId  服务点的serviceId
     * @param enableBool bundle中enable对应的value
     */
    private void updateHandOffEnableByServiceId(Context context, String serviceId, boolean enableBool) {
        if (TextUtils.isEmpty(serviceId)) {
            logDebug("updateHandOffEnableByServiceId failed; serviceId:%s", serviceId);
            return;
        }
        // The lookup uses the stored application context, while the permission check and activity
        // launch use the context passed in from onReceive.
        HandoffBaseSet handoffBaseSet = HandoffSetStore.getInstance(this.context).findByServiceId(serviceId);
        if (handoffBaseSet == null) {
            logDebug("updateHandOffEnableByServiceId failed; serviceId:%s not find update item", serviceId);
            return;
        }
        // Example: enabling the "90001" app set on a phone without call support opens the
        // authorisation page. Disabling it, or doing either on a pad, takes the else branch and
        // updates directly.
        if (!SystemProperties.IS_PAD && needRequestPhonePermission(handoffBaseSet, context) && enableBool) {
            // 非Pad上开启手机接力且需要授权时，先去授权页请求授权
            logDebug("doUpdateHandOffEnableByServiceId serviceId:%s enable:%s", serviceId, enableBool);
            // The base set is not modified here; RequestPermissionActivity writes the user's
            // answer into it later.
            goRequestPhonePermission(context);
        } else {
            handoffBaseSet.setEnable(enableBool);
            logDebug("doUpdateHandOffEnableByServiceId handoff serviceId:%s enable:%s",
                    serviceId, handoffBaseSet.isEnable());

            // 更新handoff基础设置项
            HandoffController.getInstance().updateBaseSet(new IHandOffSetManager.SetCallBack() {
                @Override
                public void onFailed() {
                    logDebug("updateHandOffEnableByServiceId serviceId:%s enable:%s failed", serviceId, enableBool);
                }

                @Override
                public void onSuccess() {
                    logDebug("updateHandOffEnableByServiceId serviceId:%s enable:%s success", serviceId, enableBool);
                }
            }, handoffBaseSet);
        }
    }

    /**
     * 唯一实例
     */
    public static SettingModuleBridge getInstance(Context context) {
        // With no instance yet and a null context this returns null, so callers must pass a
        // context on first use.
        if (instance == null && context != null) {
            synchronized (SettingModuleBridge.class) {
                // Checked again under the lock so two threads racing past the first check create
                // only one instance.
                if (instance == null) {
                    instance = new SettingModuleBridge(context);
                }
            }
        }
        return instance;
    }

    /**
     * 去ConnBase中请求手机接力授权业务页
     *
     * @param context Context
     */
    private void goRequestPhonePermission(Context context) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.connbase",
                    "com.vivo.handoff.setting.business.RequestPermissionActivity"));
            // A new-task flag is needed because the context here may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // A failed launch, such as a missing component, is only logged and the stored setting
            // stays unchanged.
            logDebug("goRequestPhonePermission failed; e:%s", e.getMessage());
        }
    }

    /**
     * 在需要开启手机权限时，来判断是否需要去搭建授权页
     *
     * @param baseSet 待更新的handoff基础项
     * @return {@link Boolean#TRUE whether need request phone permission}
     */
    private boolean needRequestPhonePermission(@NonNull HandoffBaseSet baseSet, Context context) {
        // True only for a HandOffAppSet whose app id is "90001" when PhoneCallSupport reports no
        // support.
        return baseSet instanceof HandOffAppSet
                && TextUtils.equals(((HandOffAppSet) baseSet).getAppId(), "90001")
                && !PhoneCallSupport.isSupported(context);
    }

    private void onMultiDeviceEnableIntent(Intent intent) {
        updateMultiDeviceEnable(intent);
    }

    private void onHandOffEnableIntent(Context context, Intent intent) {
        updateHandOffEnable(context, intent);
    }

    private void updateHandOffEnable(Context context, Intent intent) {
        try {
            // 判断是否已授权
            boolean hasPermission = HandoffController.getInstance().getObveZoPermission().isGranted();
            // Both the service id extra and a granted permission are required; otherwise nothing
            // changes.
            if (intent.hasExtra(EXTRA_UPDATE_HANDOFF_SERVICE_ID) && hasPermission) {
                String serviceId = intent.getStringExtra(EXTRA_UPDATE_HANDOFF_SERVICE_ID);
                // A missing enable value defaults to true here, unlike the multi-device handler,
                // which defaults to false.
                boolean enableBool = intent.getBooleanExtra(EXTRA_UPDATE_HANDOFF_ENABLE_VALUE, true);
                //  修改本地基础配置表中对应项的enable的值
                List<String> serviceIdList = new ArrayList<>();
                serviceIdList.add(serviceId);
                // Example: vdfs_comm_share with enable false on a capable device sets four ids to
                // false: comm, mms, tel and net share.
                if (TextUtils.equals(serviceId,
                        "vdfs_comm_share") && DeviceCapability.getInstance(context).isSupported()) {
                    // 通信共享开关变化时，同步更新短信、通话、网络共享开关
                    serviceIdList.add("vdfs_mms_share");
                    serviceIdList.add("vdfs_tel_share");
                    serviceIdList.add("vdfs_net_share");
                }
                // Each id is looked up and updated on its own, so one missing id is logged and
                // skipped without stopping the rest.
                for (String sid : serviceIdList) {
                    updateHandOffEnableByServiceId(context, sid, enableBool);
                }
            } else {
                logDebug("updateHandOffEnableByServiceId failed; hasPermission:%s not get serviceId", hasPermission);
            }
        } catch (Exception e) {
            logDebug("updateHandOffEnableByServiceId failed; e:%s", e.getMessage());
        }
    }

    /**
     * 修改多设备互联的基础配置项
     *
     * @param intent intent
     */
    @SuppressLint("SecDev_Intent_02_2")
    private void updateMultiDeviceEnable(Intent intent) {
        try {
            // 判断是否已授权
            boolean hasPermission = HandoffController.getInstance().getObveZoPermission().isGranted();
            // A missing enable value here defaults to false.
            if (intent.hasExtra(EXTRA_KEY_MULTI_DEVICE_ENABLE) && hasPermission) {
                boolean enable = intent.getBooleanExtra(EXTRA_KEY_MULTI_DEVICE_ENABLE, false);

                // 修改本地基础配置表中对应项的enable的值
                HandoffBaseSet baseSet = HandoffController.getInstance()
                        .getBaseSetStore().findBaseSet("multi_device_link");
                // If no multi_device_link set is stored, the broadcast is dropped without a log
                // line.
                if (baseSet != null) {
                    baseSet.setEnable(enable);
                    // 更新handoff基础设置项
                    HandoffController.getInstance().updateBaseSet(new IHandOffSetManager.SetCallBack() {
                        @Override
                        public void onFailed() {
                            logDebug("updateMultiDeviceEnable enable:%s failed", enable);
                        }

                        @Override
                        public void onSuccess() {
                            logDebug("updateMultiDeviceEnable enable:%s success", enable);
                        }
                    }, baseSet);
                }
            } else {
                logDebug("updateMultiDeviceEnable hasPermission:%s not get enable value", hasPermission);
            }
        } catch (Exception e) {
            logDebug("updateMultiDeviceEnable failed; e:%s", e.getMessage());
        }
    }

    public void register() {
        broadcastHelper = BroadcastRegistry.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_MULTI_DEVICE_ENABLE);
        intentFilter.addAction(ACTION_UPDATE_HANDOFF_ENABLE);

        broadcastHelper.registerReceiver(this, intentFilter);
    }

    public void unregister() {
        broadcastHelper.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action may be null; TextUtils.equals then returns false, and the broadcast is
        // ignored.
        String action = intent.getAction();

        if (TextUtils.equals(action, ACTION_UPDATE_MULTI_DEVICE_ENABLE)) {
            // The return keeps a multi-device broadcast from also being tested against the handoff
            // action.
            executor.execute(() -> onMultiDeviceEnableIntent(intent));
            return;
        }
        if (TextUtils.equals(action, ACTION_UPDATE_HANDOFF_ENABLE)) {
            // The receiver's context is passed on because the handoff path may need it to start an
            // activity.
            executor.execute(() -> onHandOffEnableIntent(context, intent));
        }
    }
}
