package com.vivo.handoff.setting.set.model;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torviria.widget.recommend.RecommendItem;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.core.contract.HandOffSettingContract;
import com.vivo.handoff.core.contract.SettingContract;
import com.vivo.handoff.core.monitor.StateMonitor;
import com.vivo.handoff.core.recommend.HandOffRecommendItem;
import com.vivo.handoff.setting.center.device.ConnectCenterDeviceStateImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.IHandOffSetManager;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.mvp.BaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The data of the newer settings screens (home, second level, details): the handoff sets from the
 * settings DB through {@link HandOffSetManagerImpl}, the ObveZo permission, and the radios the
 * screens need on.
 */
public class HandOffSettingModel extends BaseModel {
    protected Context context;

    /**
     * Called by the presenter once it has a context (the model is made before it has one).
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        HandOffSetManagerImpl.initManager(this.context);
    }

    public void getAllHandOffSet(IHandOffSetManager.GetCallBack callBack) {
        HandOffSetManagerImpl.getInstance().getAllHandOffAppAndSetting(callBack);
    }

    public boolean getConnectBasePermissionStatus() {
        return HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().tryGetConnectBasePermissionStatus();
    }

    public void setHandOffSet(HandoffBaseSet set, IHandOffSetManager.SetCallBack setCallBack) {
        HandOffSetManagerImpl.getInstance().setHandOffSetsEnable(setCallBack, set);
    }

    public WifiManager getWifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    // ---- The OS 3 home (Os3HandOffSettingPresenterImpl) ----

    private StateMonitor stateMonitor;
    private List<HandoffBaseSet> handOffSetList = new ArrayList<>();

    /** Tells listener when Bluetooth, WLAN, the network or NFC changes state. */
    public synchronized void registerStatusListener(StateMonitor.StateListener listener) {
        if (stateMonitor == null) {
            stateMonitor = new StateMonitor(context);
        }
        stateMonitor.addListener(listener);
    }

    /** Tells listener when the anywhere-control service is switched on or off. */
    public void registerEnableListener(AnyWhereControlHelper.EnableListener listener) {
        AnyWhereControlHelper.getInstance().addListener(listener);
    }

    public synchronized <T extends StateMonitor.StateListener & AnyWhereControlHelper.EnableListener> void unregisterListener(T listener) {
        if (stateMonitor != null) {
            stateMonitor.removeListener(listener);
        }
        AnyWhereControlHelper.getInstance().removeListener(listener);
    }

    /**
     * Reads the bound devices of the connect center off the main thread, and hands them with
     * Bluetooth's state to callback on the main thread.
     */
    public void requestBoundDevices(Context ctx, SettingContract.IPresenter callback) {
        Context appContext = ctx.getApplicationContext();
        new Thread(() -> {
            List<BoundDeviceInfo> devices = ConnectCenterDeviceStateImpl.getInstance(appContext).getCenterBoundDevices();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            int bleState = adapter == null ? BluetoothAdapter.STATE_OFF : adapter.getState();
            new Handler(Looper.getMainLooper()).post(() -> callback.onBoundDevicesChanged(bleState, devices));
        }, "HandOffBoundDevices").start();
    }

    /** The list the home shows, as its presenter last sorted it. */
    public synchronized void setHandOffSetList(List<HandoffBaseSet> list) {
        handOffSetList = list;
    }

    /**
     * The home without the ObveZo permission shows only the multi-device link: callback gets it
     * (read through the manager, so its flag is masked by the permission), or an empty list.
     */
    public void getLocalHandOffSet(IHandOffSetManager.GetCallBack callBack) {
        HandOffSetManagerImpl.getInstance().getAllHandOffSetting(settings -> {
            List<HandoffBaseSet> local = new ArrayList<>();
            for (HandOffSetting setting : settings) {
                if (TextUtils.equals(ComponentChecker.KEY_MULTI_DEVICE_LINK, setting.getKey())) {
                    local.add(setting);
                }
            }
            callBack.onResult(local);
        });
    }

    public boolean isBleEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Asks Bluetooth on or off; false when it can't be asked. */
    public boolean setBleEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && (enabled ? adapter.enable() : adapter.disable());
    }

    public boolean isWifiEnabled() {
        WifiManager wifiManager = getWifiManager();
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /** Asks WLAN on or off; false when it can't be asked. */
    public boolean setWifiEnabled(boolean enabled) {
        WifiManager wifiManager = getWifiManager();
        return wifiManager != null && wifiManager.setWifiEnabled(enabled);
    }

    // ---- The second-level screen (HandOffSettingSecondPresenterImpl) ----

    private final List<HandOffSettingContract.SortResultCallback> setListeners = new CopyOnWriteArrayList<>();
    private ContentObserver settingsObserver;

    /** listener is kept until removeListener; the last one removed stops the observing. */
    public void addListener(HandOffSettingContract.SortResultCallback listener) {
        setListeners.add(listener);
    }

    public void removeListener(HandOffSettingContract.SortResultCallback listener) {
        setListeners.remove(listener);
        if (settingsObserver != null && setListeners.isEmpty()) {
            context.getContentResolver().unregisterContentObserver(settingsObserver);
            settingsObserver = null;
        }
    }

    /**
     * Asks callback to refresh whenever the handoff settings provider reports a change (another
     * screen or app wrote a set).
     */
    public synchronized void startObserving(Context ctx, HandOffSettingContract.SortResultCallback callback) {
        if (settingsObserver != null) {
            return;
        }
        settingsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                callback.scheduleRefresh();
            }
        };
        ContentResolver resolver = ctx.getContentResolver();
        resolver.registerContentObserver(Uri.parse("content://com.vivo.handoff.settings"), true, settingsObserver);
    }

    /**
     * What the app list recommends next: the level-1 groups other than the apps, each opening its
     * details screen.
     */
    public List<RecommendItem> getRecommendItems() {
        List<RecommendItem> items = new ArrayList<>();
        List<HandOffSetting> settings = HandOffSetManagerImpl.getInstance().getDBHelper().queryAllHandOffSet();
        for (HandOffSetting setting : settings) {
            if (setting.getLevel() == HandoffBaseSet.LEVEL_GROUP && !TextUtils.equals(setting.getKey(), "hoffsetting_app")
                    && setting.getTitleResNameRes() != 0) {
                items.add(new HandOffRecommendItem(items.size(), context.getString(setting.getTitleResNameRes()))
                        .putExtra("extra_handoff_set_key", setting)
                        .putExtra("come_from", "settings"));
            }
        }
        return items;
    }
}
