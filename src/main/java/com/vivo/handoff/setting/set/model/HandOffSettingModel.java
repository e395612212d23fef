package com.vivo.handoff.setting.set.model;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.vivo.handoff.core.commshare.CommShareManager;
import com.vivo.handoff.core.contract.SettingDetailsContract;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.sync.ContentSyncManager;
import com.vivo.handoff.linksocket.GsonUtil;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.IHandOffSetManager;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandOffTopInfo;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.mvp.BaseModel;
import com.vivo.handoff.setting.core.nfc.INfcControl;
import com.vivo.handoff.setting.core.nfc.VivoNfcAdapter;
import com.vivo.handoff.setting.set.model.entity.CustomHandOffItem;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import com.torviria.widget.recommend.RecommendItem;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.core.contract.HandOffSettingContract;
import com.vivo.handoff.core.contract.SettingContract;
import com.vivo.handoff.core.monitor.StateMonitor;
import com.vivo.handoff.core.recommend.HandOffRecommendItem;
import com.vivo.handoff.setting.center.device.ConnectCenterDeviceStateImpl;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The data of the newer settings screens (home, second level, details): the handoff sets from the
 * settings DB through {@link HandOffSetManagerImpl}, the ObveZo permission, the radios the screens
 * need on (Bluetooth, WLAN, NFC reader, network), and the top card of a details screen (the asset
 * handoff_top_info.json).
 */
public class HandOffSettingModel extends BaseModel {
    public static final String KEY_ONE_TOUCH_PASS = "CUSTOM_SETTING_SEARCH_RESOURCE_1008";
    public static final String KEY_ONE_TOUCH_THROW = "CUSTOM_SETTING_SEARCH_RESOURCE_1009";
    private static final String TOP_INFO_ASSET = "handoff_top_info.json";

    /** Receives the custom row a key names, or null. */
    public interface CustomItemCallBack {
        void onResult(CustomHandOffItem item);
    }

    /** Receives the top cards of the details screens. */
    public interface TopInfoCallBack {
        void onResult(List<HandOffTopInfo> topInfos);
    }

    protected Context context;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private SettingDetailsContract.Model.Callback mCallback;
    private final INfcControl.NfcStateChangeListener mNfcListener = state -> refreshState();
    private boolean mLoading;
    private boolean mLoginRequired;
    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            SettingDetailsContract.Model.Callback callback = mCallback;
            if (callback == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    callback.onBleStatusChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    callback.onWifiStatusChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
                    break;
                default:
                    callback.onNetworkStatusChanged(getNetworkState());
                    break;
            }
        }
    };

    /**
     * Called by the presenter once it has a context (the model is made before it has one).
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        HandOffSetManagerImpl.initManager(this.context);
        VivoNfcAdapter.init(this.context);
    }

    /**
     * The details presenter hears of the item's state and the radios from here on.
     */
    public void setPresenter(SettingDetailsContract.Model.Callback callback) {
        boolean first = mCallback == null;
        if (!first && callback == null) {
            context.unregisterReceiver(mStateReceiver);
            VivoNfcAdapter.getInstance().removeNfcStateChangeListener(mNfcListener);
        }
        mCallback = callback;
        if (first && callback != null) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(mStateReceiver, filter);
            VivoNfcAdapter.getInstance().addNfcStateChangeListener(mNfcListener);
        }
    }

    @Override
    public void destroy() {
        if (mCallback != null) {
            context.unregisterReceiver(mStateReceiver);
            VivoNfcAdapter.getInstance().removeNfcStateChangeListener(mNfcListener);
            mCallback = null;
        }
        mExecutor.shutdown();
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

    /**
     * Writes the item's switch (and the items that follow it) to the settings DB.
     */
    public void updateSetState(HandoffBaseSet set, IHandOffSetManager.SetCallBack callBack) {
        setHandOffSet(set, callBack);
    }

    public WifiManager getWifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /** The app entry stored under appId, as a one-item list. */
    public void getHandOffSetForAppId(String appId, IHandOffSetManager.GetAppCallBack callBack) {
        HandOffSetManagerImpl.getInstance().getHandOffAppSet(callBack, appId);
    }

    /** The setting stored under key, as a one-item list. */
    public void getHandOffSetForAppKey(String key, IHandOffSetManager.GetSettingCallBack callBack) {
        HandOffSetManagerImpl.getInstance().getHandOffSetting(callBack, key);
    }

    /** The app's own one-touch pass and throw rows. */
    public void getHandOffSetForCustomKey(String key, CustomItemCallBack callBack) {
        CustomHandOffItem item = null;
        if (TextUtils.equals(key, KEY_ONE_TOUCH_PASS)) {
            item = new CustomHandOffItem(R.string.handoff_one_touch_pass_title,
                    context.getString(R.string.handoff_one_touch_pass_title), key);
        } else if (TextUtils.equals(key, KEY_ONE_TOUCH_THROW)) {
            item = new CustomHandOffItem(R.string.handoff_one_touch_throw_title,
                    context.getString(R.string.handoff_one_touch_throw_title), key);
        }
        callBack.onResult(item);
    }

    /**
     * Reads the item's current state from the settings DB and reports it through onSetLoaded;
     * a custom row is reported as it is.
     */
    public void loadSet(HandoffBaseSet set, SettingDetailsContract.Model.Callback callback) {
        if (set instanceof HandOffAppSet) {
            getHandOffSetForAppId(((HandOffAppSet) set).getAppId(), sets -> callback.onSetLoaded(sets.isEmpty() ? null : sets.get(0)));
        } else if (set instanceof HandOffSetting && !TextUtils.equals(((HandOffSetting) set).getKey(), ContentSyncManager.KEY_AUTO_CONNECT)) {
            getHandOffSetForAppKey(((HandOffSetting) set).getKey(), sets -> callback.onSetLoaded(sets.isEmpty() ? null : sets.get(0)));
        } else {
            callback.onSetLoaded(set);
        }
    }

    public void loadTopInfoData(TopInfoCallBack callBack) {
        mExecutor.execute(() -> {
            List<HandOffTopInfo> topInfos = new ArrayList<>();
            try (Reader reader = new InputStreamReader(context.getAssets().open(TOP_INFO_ASSET), StandardCharsets.UTF_8)) {
                List<HandOffTopInfo> read = GsonUtil.gson.fromJson(reader, new TypeToken<List<HandOffTopInfo>>() { }.getType());
                if (read != null) {
                    topInfos.addAll(read);
                }
            } catch (Exception e) {
                // No top cards: the screen shows its rows alone.
            }
            mMainHandler.post(() -> callBack.onResult(topInfos));
        });
    }

    /**
     * The top card of the item: the one named by its app id, setting key or custom key, else a
     * card with the item's keys only.
     */
    public HandOffTopInfo createTopInfo(HandoffBaseSet set, List<HandOffTopInfo> topInfos) {
        String appId = set instanceof HandOffAppSet ? ((HandOffAppSet) set).getAppId() : null;
        String appKey = set instanceof HandOffSetting ? ((HandOffSetting) set).getKey() : null;
        String customKey = set instanceof CustomHandOffItem ? ((CustomHandOffItem) set).getKey() : null;
        if (topInfos != null) {
            for (HandOffTopInfo info : topInfos) {
                if ((appId != null && TextUtils.equals(appId, info.getAppId()))
                        || (appKey != null && TextUtils.equals(appKey, info.getAppKey()))
                        || (customKey != null && TextUtils.equals(customKey, info.getCustomKey()))) {
                    return info;
                }
            }
        }
        HandOffTopInfo info = new HandOffTopInfo();
        info.setAppId(appId);
        info.setAppKey(appKey);
        info.setCustomKey(customKey);
        return info;
    }

    /** The auto-connect row of comm share, for a pad's comm-share list. */
    public HandOffSetting getCommAutoConnectSetting() {
        return ContentSyncManager.createContentSyncSetting(context);
    }

    public boolean isAutoConnect() {
        return CommShareManager.getInstance(context).isAutoConnectEnabled();
    }

    public boolean isLoggedIn() {
        return AccountSession.getInstance(context).isLoggedIn();
    }

    /** A connection can be made: Bluetooth and WLAN are on. */
    public boolean isConnectAvailable() {
        return isBluetoothOpen() && isWlanOpen();
    }

    /** A login dialog is up. */
    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    /** The screen waits for the user to sign in. */
    public void setLoginRequired(boolean loginRequired) {
        mLoginRequired = loginRequired;
    }

    /**
     * Reports the radios' current states, as if each had just changed.
     */
    public void refreshState() {
        SettingDetailsContract.Model.Callback callback = mCallback;
        if (callback == null) {
            return;
        }
        callback.onBleStatusChanged(isBluetoothOpen() ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        callback.onWifiStatusChanged(isWlanOpen() ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
        callback.onNfcStatusChanged(VivoNfcAdapter.getInstance().isNfcEnable());
        callback.onNetworkStatusChanged(getNetworkState());
    }

    public boolean isBluetoothOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isWlanOpen() {
        WifiManager wifiManager = getWifiManager();
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public boolean isNfcReadCardOpen() {
        return VivoNfcAdapter.getInstance().isNfcReaderModeEnabled();
    }

    @SuppressWarnings("MissingPermission")
    public void openBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    public void openWlan() {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void openNfc() {
        INfcControl nfc = VivoNfcAdapter.getInstance();
        if (!nfc.isNfcEnable()) {
            nfc.enableNfc();
        }
        if (!nfc.isNfcReaderModeEnabled()) {
            nfc.enableNfcReaderMode();
        }
    }

    private NetworkInfo.State getNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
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

    /** Asks Bluetooth on or off; false when it can't be asked. */
    public boolean setBleEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && (enabled ? adapter.enable() : adapter.disable());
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
                for (HandOffSettingContract.SortResultCallback listener : setListeners) {
                    listener.scheduleRefresh();
                }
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
