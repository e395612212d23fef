/*
 * A lazily created singleton that routes service lifecycle calls to protocol adapters, keyed by
 * agreement type number. registerAgreement reads AgreementAnnotation, creates one adapter instance
 * and maps each non-zero type to it. It also adds that adapter to the settings listeners, to which
 * this manager passes on every settings change. Bind, rebind and unbind choose the adapter from
 * the intent's "handoff_agreement_type" extra, default 1, and cache parameters per appId. Start
 * commands choose it from the agreement type inside the dock request body. onInit must run to
 * start settings observing. Losing the base service notifies every adapter and then ends the
 * process.
 */
package com.vivo.handoff.service.agreement;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.LogHelper;
import app.connect.ConnectionManager;
import app.connect.ServiceDisconnectListener;

import com.vivo.handoff.account.DefaultAccountChangeListener;
import com.vivo.handoff.activityshowutil.ServiceInfoUtil;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.linksocket.GsonUtil;
import com.vivo.handoff.service.SettingObserverUtil;
import com.vivo.handoff.service.agreement.ble.BleHandOffAgreementAdapter;
import com.vivo.handoff.service.agreement.entity.AgreementAdapterParams;
import com.vivo.handoff.service.agreement.wlan.WlanHandOffAgreementAdapter;
import com.vivo.handoff.unifyconfig.UnifyconfigUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HandOffAgreementAdapterManager implements IHandOffAgreementManager, ServiceDisconnectListener, SettingObserverUtil.SettingChangeListener {

    private static final String TAG = "HandOffAgreementAdapterManager";
    /**
     * volatile so that the double-checked locking in getInstance never returns a half-built
     * object.
     */
    private static volatile HandOffAgreementAdapterManager sHandOffAgreementAdapterManager;

    /**
     * One adapter may sit under several keys: an annotation of {1, 2} gives {1 -> A, 2 -> A}.
     * Loops over values(), such as in onInit and release, then call A twice.
     */
    private final Map<Integer, AbsHandOffAgreementAdapter> mHandOffAgreementAdapterMap = new ConcurrentHashMap<>();
    /**
     * Holds one entry per successful registerAgreement, however many types the class declares; it
     * is a plain list, not a concurrent one.
     */
    private final List<SettingObserverUtil.SettingChangeListener> mChangeListeners = new ArrayList<>();
    /**
     * Keyed by appId, so the latest bind or rebind for an app replaces its earlier params.
     */
    private final Map<String, AgreementAdapterParams> mAdapterParamsMap = new ConcurrentHashMap<>();

    /**
     * Any class without AgreementAnnotation is skipped by registerAgreement without an error.
     */
    private HandOffAgreementAdapterManager() {
        // 注册默认协议
        registerAgreement(BleHandOffAgreementAdapter.class);
        registerAgreement(WlanHandOffAgreementAdapter.class);
    }

    /**
     * Params with a null or empty appId are logged but not cached.
     */
    private void cacheAgreementAdapterParams(Intent intent) {
        AgreementAdapterParams params = AgreementAdapterParams.createAgreementAdapterParams(intent);
        debug("cacheAgreementAdapterParams appId:%s params:%s--->", null != params ? params.getAppId() : "null", params);
        if (params != null && !TextUtils.isEmpty(params.getAppId())) {
            mAdapterParamsMap.put(params.getAppId(), params);
        }
    }

    private void debug(String format, Object... params) {
        LogHelper.debug(TAG, String.format(format, params));
    }

    /**
     * Each listener call has its own try/catch, so one listener that throws does not stop the
     * rest.
     */
    private void dispatchOnHandOffSetChange(@Nullable HashMap<String, String> settingAppList, boolean isDeviceIdInit) {
        for (SettingObserverUtil.SettingChangeListener changeListener : mChangeListeners) {
            if (changeListener != null) {
                try {
                    changeListener.onHandOffSetChange(settingAppList, isDeviceIdInit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static IHandOffAgreementManager getInstance() {
        if (sHandOffAgreementAdapterManager == null) {
            synchronized (HandOffAgreementAdapterManager.class) {
                if (sHandOffAgreementAdapterManager == null) {
                    sHandOffAgreementAdapterManager = new HandOffAgreementAdapterManager();
                }
            }
        }
        return sHandOffAgreementAdapterManager;
    }

    private void removeCacheAgreementAdapterParams(Intent intent) {
        AgreementAdapterParams params = AgreementAdapterParams.createAgreementAdapterParams(intent);
        debug("removeCacheAgreementAdapterParams appId:%s params:%s--->", null != params ? params.getAppId() : "null", params);
        if (params != null && !TextUtils.isEmpty(params.getAppId())) {
            mAdapterParamsMap.remove(params.getAppId());
        }
    }

    /**
     * Type 1 is used when the intent is null or has no "handoff_agreement_type" extra.
     */
    private int tryGetArgumentTypeByIntent(Intent intent) {
        int argumentType = 1;
        if (intent == null) {
            return argumentType;
        }
        return intent.getIntExtra("handoff_agreement_type", argumentType);
    }

    @Nullable
    private AbsHandOffAgreementAdapter tryGetSupportArgumentType(Intent intent) {
        int argumentType = tryGetArgumentTypeByIntent(intent);
        if (mHandOffAgreementAdapterMap.containsKey(argumentType)) {
            AbsHandOffAgreementAdapter handOffAgreementAdapter = mHandOffAgreementAdapterMap.get(argumentType);
            debug("tryGetSupportArgumentType argumentType:%s adapter:%s.", argumentType, handOffAgreementAdapter);
            return handOffAgreementAdapter;
        } else {
            debug("tryGetSupportArgumentType argumentType:%s HandOffAgreementAdapter is null.", argumentType);
            return null;
        }
    }

    @Nullable
    private AbsHandOffAgreementAdapter tryGetSupportArgumentTypeFromDock(Intent intent) {
        // The caller has already rejected a null intent. Without a dock request body the method
        // returns null, and the intent's type extra is not consulted.
        String dockRequest = intent.getStringExtra("link_icon_request_body");
        if (!TextUtils.isEmpty(dockRequest)) {
            // 如果连接信息存在，使用连接信息对应的协议
            Map dockMessages = GsonUtil.acceptDockMessage(dockRequest);
            // Falls back to 1 when agreement_type is missing, empty or not a number: "abc" gives
            // 1, "2" gives 2. A type with no registered adapter still yields null.
            int agreementType = 1;
            String agreementStr = (String) dockMessages.get("agreement_type");
            if (!TextUtils.isEmpty(agreementStr)) {
                try {
                    agreementType = Integer.parseInt(agreementStr);
                } catch (Exception e) {
                    agreementType = 1;
                }
            }
            debug("tryGetSupportArgumentTypeFromDock agreementStr:%s agreementType:%s", agreementStr, agreementType);
            if (mHandOffAgreementAdapterMap.containsKey(agreementType)) {
                return mHandOffAgreementAdapterMap.get(agreementType);
            }
        } else {
            debug("tryGetSupportArgumentTypeFromDock DOCK_REQUEST_KEY is null");
        }
        return null;
    }

    @Nullable
    @Override
    public AgreementAdapterParams getAdapterParams(String appId) {
        // Returns null for an appId that was never bound or has since been unbound.
        return mAdapterParamsMap.get(appId);
    }

    @Override
    public <T extends AbsHandOffAgreementAdapter> T getAgreementAdapter(int agreementType) {
        // The cast is unchecked; a caller that asks for the wrong T gets a ClassCastException when
        // it assigns the result.
        return (T) mHandOffAgreementAdapterMap.get(agreementType);
    }

    @Override
    public void onAccountLoginChanged(boolean isLogin) {
        for (AbsHandOffAgreementAdapter adapter : mHandOffAgreementAdapterMap.values()) {
            try {
                adapter.onAccountLoginChanged(isLogin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandOffSetChange(@Nullable HashMap<String, String> settingAppList, boolean isDeviceIdInit) {
        dispatchOnHandOffSetChange(settingAppList, isDeviceIdInit);
    }

    @Override
    public void onInit(@NonNull Context context) {
        UnifyconfigUtil.updateSettingOnline(true);
        for (AbsHandOffAgreementAdapter adapter : mHandOffAgreementAdapterMap.values()) {
            try {
                // Each adapter is initialized and set as its own raw-message listener before
                // startSettingObserver runs, so the initial settings sync reaches adapters that
                // are already set up.
                adapter.onInit(context);
                adapter.setReadListener(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This manager is the listener, and dispatchOnHandOffSetChange passes each change on to
        // every adapter in mChangeListeners.
        SettingObserverUtil.startSettingObserver(this);
        // This manager is passed in; it implements ServiceDisconnectListener, whose callback is
        // onServiceDisconnect.
        ConnectionManager.getConnectionClient(context).createAuthorizationMessenger(this);
        BleManager.getInstance().getHandOffAccountManager().addAccountChangeListener(new DefaultAccountChangeListener());
    }

    @Nullable
    @Override
    public AbsHandOffAgreementAdapter onServiceBind(Intent intent) {
        debug("onServiceBind intent:%s --->", intent);
        // Params are cached before the lookup, so they are stored even when no adapter supports
        // the type and null is returned.
        cacheAgreementAdapterParams(intent);
        return tryGetSupportArgumentType(intent);
    }

    @Override
    public void onServiceDisconnect() {
        String logMsg = "init onServiceDisconnect base connection broken";
        LogHelper.debug(TAG, logMsg);
        ServiceInfoUtil.setObveZoServiceOn("与底座中断，请排查出错原因。接力会被杀死");
        for (AbsHandOffAgreementAdapter adapter : mHandOffAgreementAdapterMap.values()) {
            try {
                adapter.onObveZoServiceDisconnected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Adapters are notified and the params cleared before the current process kills itself.
        mAdapterParamsMap.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onServiceReBind(Intent intent) {
        debug("onServiceReBind intent:%s --->", intent);
        cacheAgreementAdapterParams(intent);
        AbsHandOffAgreementAdapter adapter = tryGetSupportArgumentType(intent);
        if (adapter != null) {
            try {
                adapter.onServiceReBind(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            debug("onServiceReBind intent:%s no support argument", intent);
        }
    }

    @Override
    public void onServiceStartCommand(Intent intent, int flags, int startId) {
        debug("onServiceStartCommand intent:%s --->", intent);
        // 底座拉起时按请求中的协议类型分发
        if (intent != null) {
            // Chooses the adapter by the type in the dock request, not by the intent extra. With
            // no match, the command is only logged.
            AbsHandOffAgreementAdapter adapter = tryGetSupportArgumentTypeFromDock(intent);
            if (adapter != null) {
                try {
                    adapter.onServiceStartCommand(intent, flags, startId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            debug("onServiceStartCommand intent is null.");
        }
    }

    @Override
    public boolean onServiceUnBind(Intent intent) {
        debug("onServiceUnBind intent:%s --->", intent);
        // The params are removed first, whether or not an adapter is found for the type.
        removeCacheAgreementAdapterParams(intent);
        AbsHandOffAgreementAdapter adapter = tryGetSupportArgumentType(intent);
        if (adapter != null) {
            try {
                return adapter.onServiceUnBind(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // true is returned when no adapter matches or the adapter threw.
        return true;
    }

    @Override
    public void registerAgreement(@NonNull Class<? extends AbsHandOffAgreementAdapter> clazz) {
        try {
            AgreementAnnotation annotation = clazz.getAnnotation(AgreementAnnotation.class);
            if (annotation != null) {
                // newInstance needs an accessible no-argument constructor; a failure is printed
                // and nothing is registered. A type number that is already mapped is taken over by
                // this new instance.
                AbsHandOffAgreementAdapter adapter = clazz.newInstance();
                for (int argumentType : annotation.agreementType()) {
                    if (0 != argumentType) {
                        mHandOffAgreementAdapterMap.put(argumentType, adapter);
                    }
                }
                // The adapter is added as a settings listener even when every declared type is 0,
                // which leaves it with no map entry.
                mChangeListeners.add(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        for (AbsHandOffAgreementAdapter adapter : mHandOffAgreementAdapterMap.values()) {
            try {
                adapter.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the adapter map is cleared; mChangeListeners and mAdapterParamsMap are left as they
        // are.
        mHandOffAgreementAdapterMap.clear();
        BleManager.getInstance().release();
    }

    @Override
    public void unRegisterAgreement(@NonNull Class<? extends AbsHandOffAgreementAdapter> clazz) {
        try {
            AgreementAnnotation annotation = clazz.getAnnotation(AgreementAnnotation.class);
            if (annotation != null) {
                for (int argumentType : annotation.agreementType()) {
                    // Listeners are removed by way of the adapter currently mapped to each type,
                    // not by a new instance of the class.
                    AbsHandOffAgreementAdapter adapter = mHandOffAgreementAdapterMap.get(argumentType);
                    if (adapter != null) {
                        mChangeListeners.remove(adapter);
                    }
                    mHandOffAgreementAdapterMap.remove(argumentType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
