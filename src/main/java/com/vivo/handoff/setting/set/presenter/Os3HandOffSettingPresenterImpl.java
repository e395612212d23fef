/*
 * Drives the hand-off settings screen: it loads settings from the model, orders and filters them,
 * and hands them to the fragment, while reacting to Bluetooth, Wi-Fi, permission and enable-state
 * callbacks. loadData takes the full list when the connect manager reports permission and a local
 * list otherwise; the full path also caches the multi-device entry, tracks the screen view and
 * requests bound devices. A connect check runs as a chain: checkConnectInfo, onConnectCheckResult
 * storing the connected flag, requestUpgradeCheck, then onUpgradeResult reading that flag to
 * decide on the update tip. Enable changes, set updates, reloads and permission results are posted
 * to a main-looper handler, and destroy detaches listeners and nulls context, handler and callback
 * so the paths guarded by them stop.
 */
package com.vivo.handoff.setting.set.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.easy.logger.L;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.core.network.NetworkUtils2;
import com.vivo.handoff.core.contract.SettingContract;
import com.vivo.handoff.setting.core.nfc.VivoNfcAdapter;
import com.vivo.handoff.core.util.HandOffSetFilter;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.setting.core.tools.AppTools;
import com.vivo.handoff.core.config.ConnectManager;
import com.vivo.handoff.core.config.PackageFeatureReader;
import com.vivo.handoff.core.config.ResourceProvider;
import com.vivo.handoff.setting.core.tools.HandoffAppTools;
import com.vivo.handoff.setting.update.IUpgradeCallBack;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.upgrade.UpgradeType;
import com.vivo.handoff.setting.core.entity.IHandOffSetManager;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.mvp.BasePresenter;
import com.vivo.handoff.setting.set.model.AnyWhereControlHelper;
import com.vivo.handoff.setting.set.model.HandOffSettingModel;
import com.vivo.handoff.setting.set.model.entity.CustomHandOffItem;
import com.vivo.handoff.setting.set.model.entity.HandOffLine;
import com.vivo.handoff.setting.set.view.Os3HandOffSettingFragment;
import com.vivo.handoff.setting.set.view.adapter.HandOffSettingAdapter;
import com.vivo.handoff.setting.set.view.adapter.Os3HandOffSettingAdapter;
import com.vivo.handoff.trackerConfig.TrackerConfigHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as listener for the model's status and enable callbacks and for the connect manager, so the
 * constructor registers it with each and destroy removes it again.
 */
public class Os3HandOffSettingPresenterImpl extends BasePresenter<Os3HandOffSettingFragment, HandOffSettingModel>
    implements SettingContract.IPresenter, SettingContract.Os3.IPresenter,
    AnyWhereControlHelper.EnableListener, com.vivo.handoff.core.monitor.StateMonitor.StateListener,
    ConnectManager.Listener {
    private static final String ACROSS_DEVICES_VIEW_KEY = "hoffsetting_view_across_devices";
    private static final String FILE_MANAGER_APP_ID = "80001";
    /**
     * Minimum gap since the login dialog was last shown; 432,000,000 ms is 120 hours.
     */
    private static final long LOGIN_TIME_LIMIT_MS = 432_000_000L;
    /**
     * Compared with HandoffAppTools.getSystemAvailMemory; at or below this value the low-memory
     * dialog is offered.
     */
    private static final long LOW_MEMORY_THRESHOLD = 2_000_000_000L;
    /**
     * Intent extra written by trackShowSetting; onStart checks for it so the screen view is not
     * tracked twice.
     */
    private static final String TRACK_EXTRA_KEY = "has_track";
    private final String tag = "Os3HandOffSettingPresenterImpl";
    /**
     * Set to null by destroy, which is why every post site checks it first.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Os3HandOffSettingAdapter handOffAdapter;
    /**
     * Routes upgrade-check results to onUpgradeResult; destroy nulls it, and requestUpgradeCheck
     * stops calling checkUpgrade once context is null too.
     */
    private IUpgradeCallBack upgradeCallback = state -> Os3HandOffSettingPresenterImpl.this.onUpgradeResult(state);
    private Context context;
    /**
     * Cached multi-device entry, replaced by each load or multi-device update and read by onStart
     * and updateMultiDeviceEnable.
     */
    private HandoffBaseSet multiDeviceSet;
    private ConnectManager handOffManager;
    /**
     * Result of the last connect check; onUpgradeResult shows the update tip only while this is
     * true.
     */
    private boolean connected;

    /**
     * The argument must be an Activity, because it is cast below to read its intent; only its
     * application context is kept in the field.
     */
    public Os3HandOffSettingPresenterImpl(Context context) {
        this.context = context.getApplicationContext();
        if (getModel() != null) {
            getModel().init(this.context);
            getModel().registerStatusListener(this);
            getModel().registerEnableListener(this);
        }
        handOffManager = AccountSession.getInstance(this.context).getConnectManager();
        handOffManager.addListener(this);
        boolean accountIsLogin = BleManager.getInstance().getHandOffAccountManager().isLogin();
        // This first tracking call does not set the track extra, so onStart can track again once
        // multiDeviceSet is loaded.
        Activity activity = (Activity) context;
        TrackerConfigHelper.getInstance().trackerOnShowHandOffSetting(isBleEnabled(), isWifiEnabled(), accountIsLogin,
            ComponentChecker.isMultiDeviceHandOffEnabled(this.context), activity.getIntent());
    }


    /**
     * Stores the connected flag before starting the upgrade check, because onUpgradeResult reads
     * it when the result comes back.
     */
    private void onConnectCheckResult(int config, boolean isConnected) {
        logDebug("HandoffAppTools.checkConnectInfor result:%s", isConnected);
        this.connected = isConnected;
        requestUpgradeCheck(config, isConnected);
    }

    /**
     * Decides between the low-memory dialog and checkLogin from the full settings list; if an id
     * or key appears more than once, the last matching entry wins.
     */
    private void checkLowMemoryAndShow(List<HandoffBaseSet> data) {
        logDebug("checkSystemAvailMemory getAllHandOffSet:%s", Arrays.toString(data.toArray()));
        boolean acrossViewEnable = false;
        boolean fileManagerEnable = false;
        for (HandoffBaseSet handoffBaseSet : data) {
            if (handoffBaseSet instanceof HandOffAppSet) {
                HandOffAppSet handOffSet = (HandOffAppSet) handoffBaseSet;
                if (TextUtils.equals(FILE_MANAGER_APP_ID, handOffSet.getAppId())) {
                    fileManagerEnable = handOffSet.isEnable();
                }
            } else if (handoffBaseSet instanceof HandOffSetting) {
                HandOffSetting handOffSet = (HandOffSetting) handoffBaseSet;
                if (TextUtils.equals(ACROSS_DEVICES_VIEW_KEY, handOffSet.getKey())) {
                    acrossViewEnable = handOffSet.isEnable();
                }
            }
        }
        logDebug("checkSystemAvailMemory acrossViewEnable:%s fileManagerEnable:%s",
            acrossViewEnable, fileManagerEnable);
        // The dialog is shown only if both entries are enabled, memory is at or below the
        // threshold and a view exists; low memory with no view falls through to checkLogin.
        if (acrossViewEnable && fileManagerEnable) {
            long availMemorySize = HandoffAppTools.getSystemAvailMemory(context);
            if (availMemorySize <= LOW_MEMORY_THRESHOLD && getView() != null) {
                getView().showLowMemoryDialog();
            } else {
                checkLogin();
            }
            logDebug("checkSystemAvailMemory availMemorySize:%s showLowMemory:%s", availMemorySize, availMemorySize <= LOW_MEMORY_THRESHOLD);
        } else {
            checkLogin();
        }
    }

    private void onPermissionResult(boolean grantedPermission, int state) {
        handlePermissionResult(grantedPermission, state);
    }

    /**
     * Handles the full list: the multi-device entry is found before filtering, so it stays cached
     * even if the filter drops it; with no match, null goes to the view and tracking is skipped.
     */
    private void applyHandOffSettings(List<HandoffBaseSet> data) {
        multiDeviceSet = findMultiDeviceLink(data);
        HandOffSetting multiDeviceHandOff = (HandOffSetting) multiDeviceSet;
        if (multiDeviceHandOff != null) {
            multiDeviceHandOff.setTitleResName(ResourceProvider.getInstance().getResName(R.array.multidevice_link_array));
        }
        List<HandoffBaseSet> list = HandOffSetFilter.getInstance().filter(context, data);
        list = sortHandOffSets(list);

        if (getView() != null) {
            getView().onMultiDeviceChanged(multiDeviceSet);
            getView().onSettingsLoaded(list);
        }
        trackShowSetting(multiDeviceSet);
        // Passes this presenter so the bound-device answer comes back to it.
        getModel().requestBoundDevices(context, this);
    }

    /**
     * Offline path: the first item is taken as the multi-device entry and must be a HandOffSetting
     * for the cast; the model and view then get a new empty list, so only the multi-device switch
     * is shown. An empty list or missing view changes nothing.
     */
    private void refreshHandOffSettings(List<HandoffBaseSet> data) {
        if (getView() == null || data.isEmpty()) {
            return;
        }
        multiDeviceSet = data.get(0);
        HandOffSetting multiDeviceHandOff = (HandOffSetting) multiDeviceSet;
        multiDeviceHandOff.setTitleResName(ResourceProvider.getInstance().getResName(R.array.multidevice_link_array));
        getView().onMultiDeviceChanged(multiDeviceSet);
        ArrayList<HandoffBaseSet> data1 = new ArrayList<>();
        ((HandOffSettingModel) getModel()).setHandOffSetList(data1);
        getView().onSettingsLoaded(data1);
    }

    /**
     * Forwards every result to the view; the update tip is added only when the last connect check
     * was connected and the result equals HandoffAppTools.RESULT_READY.
     */
    private void onUpgradeResult(int upgradeResult) {
        logDebug("HandoffAppTools.checkUpgrade result:%s", upgradeResult);
        if (getView() != null) {
            getView().onUpgradeResult(upgradeResult);
            if (connected && upgradeResult == HandoffAppTools.RESULT_READY) {
                getView().showCheckUpdateTip();
            }
        }
    }

    private void updateViewEnable(boolean enable) {
        if (getView() != null) {
            getView().onAnyWhereControlChanged(enable);
        }
    }

    /**
     * Entries keyed multi_device_link replace the cached multiDeviceSet and refresh the
     * multi-device switch; any other entry is passed on as a plain item update.
     */
    private void onHandOffSetChanged(HandoffBaseSet handoffBaseSet) {
        if (getView() != null) {
            if (handoffBaseSet instanceof HandOffSetting
                && TextUtils.equals(((HandOffSetting)handoffBaseSet).getKey(), "multi_device_link")) {
                HandOffSetting handOff = (HandOffSetting) handoffBaseSet;
                handOff.setTitleResName(ResourceProvider.getInstance().getResName(R.array.multidevice_link_array));
                multiDeviceSet = handOff;
                getView().onMultiDeviceChanged(handOff);
            } else {
                getView().onHandOffSetUpdated(handoffBaseSet);
            }
        }
    }

    private static int compareByGroup(HandoffBaseSet h1, HandoffBaseSet h2) {
        return (int) (h1.getGroupId() - h2.getGroupId());
    }

    /**
     * Returns 0 for items in different groups, so this pass ranks only items sharing a group.
     */
    private static int compareByLevel(HandoffBaseSet h1, HandoffBaseSet h2) {
        return h1.getGroupId() == h2.getGroupId() ? (int) (h1.getLevel() - h2.getLevel()) : 0;
    }

    /**
     * Returns 0 unless group and level both match, so this pass ranks only within one level of one
     * group.
     */
    private static int compareByOrder(HandoffBaseSet h1, HandoffBaseSet h2) {
        return (h1.getGroupId() == h2.getGroupId() && h1.getLevel() == h2.getLevel())
            ? (int) (h1.getOrder() - h2.getOrder()) : 0;
    }

    /**
     * The list is sorted in place, the NFC items are appended after sorting and so stay at the
     * end, and the same list object is stored in the model and returned.
     */
    private List<HandoffBaseSet> sortHandOffSets(List<HandoffBaseSet> list) {
        // sort by groupId, then by level within a group, then by order within a level
        list.sort((h1, h2) -> compareByGroup(h1, h2));
        list.sort((h1, h2) -> compareByLevel(h1, h2));
        list.sort((h1, h2) -> compareByOrder(h1, h2));
        addNfcItems(list);
        ((HandOffSettingModel) getModel()).setHandOffSetList(list);
        return list;
    }

    /**
     * Tracks the screen view and marks the activity intent with the track extra; nothing happens
     * without a view, an activity or a multi-device entry.
     */
    private void trackShowSetting(HandoffBaseSet multiDeviceHandOff) {
        boolean accountIsLogin = BleManager.getInstance().getHandOffAccountManager().isLogin();
        if (getView() != null) {
            Activity mContext = getView().getActivity();
            if (mContext != null && multiDeviceHandOff != null) {
                Intent intent = mContext.getIntent();
                intent.putExtra(TRACK_EXTRA_KEY, true);
                TrackerConfigHelper.getInstance().trackerOnShowHandOffSetting(isBleEnabled(), isWifiEnabled(), accountIsLogin,
                    multiDeviceHandOff.isEnable(), intent);
            }
        }
    }

    /**
     * Appends, only when NFC is supported, a divider line, a level-1 searchable NFC entry and two
     * custom one-touch items, in that order.
     */
    private void addNfcItems(List<HandoffBaseSet> handOffList) {
        if (VivoNfcAdapter.getInstance().isSupportNfc()) {
            handOffList.add(new HandOffLine());
            Resources resources = context.getResources();
            HandOffSetting nfcHandOff1 = new HandOffSetting();
            nfcHandOff1.setTitleResName(resources.getResourceName(R.string.handoff_search_nfc_key1));
            nfcHandOff1.setKey("SEARCH_KEY_ONE_TOUCH");
            nfcHandOff1.setLevel(1L);
            handOffList.add(nfcHandOff1);

            handOffList.add(new CustomHandOffItem(R.string.handoff_one_touch_throw_title,
                resources.getString(R.string.handoff_one_touch_throw_title),
                "CUSTOM_SETTING_SEARCH_RESOURCE_1009"));
            handOffList.add(new CustomHandOffItem(R.string.handoff_one_touch_pass_title,
                resources.getString(R.string.handoff_one_touch_pass_title),
                "CUSTOM_SETTING_SEARCH_RESOURCE_1008"));
        } else {
            logDebug("tryAddNfcData; unSupport nfc");
        }
    }

    /**
     * ANDs the cached enable flag with the grant: a denial turns the switch off, while a grant
     * only keeps it on if it was already on.
     */
    private void updateMultiDeviceEnable(boolean grantedPermission) {
        if (multiDeviceSet != null) {
            multiDeviceSet.setEnable(multiDeviceSet.isEnable() && grantedPermission);
            if (getView() != null) {
                getView().onMultiDeviceChanged(multiDeviceSet);
            }
        }
    }

    /**
     * Not referenced from this class's other methods.
     */
    private boolean isLoginTimeLimitExpired() {
        long lastLoginTimestamp = AppTools.getLastShowLoginDialogTime(context);
        long currentTimestamp = System.currentTimeMillis();
        // True once at least the limit has passed: a dialog last shown at t gives true at t +
        // 432,000,000 and false one millisecond earlier.
        boolean inLimit = (currentTimestamp - lastLoginTimestamp) >= LOGIN_TIME_LIMIT_MS;
        logDebug("checkShowLoginInTimeLimit inLimit:%s", inLimit);
        return inLimit;
    }

    /**
     * The answer arrives asynchronously through upgradeCallback; after destroy context is null and
     * no check is started.
     */
    private void requestUpgradeCheck(int config, boolean isConnected) {
        if (context != null) {
            logDebug("HandoffAppTools.checkUpgrade config: %s isConnected: %s", config, isConnected);
            HandoffAppTools.checkUpgrade(context.getApplicationContext(), config, upgradeCallback);
        } else {
            logDebug("HandoffAppTools.checkUpgrade mContext is null");
        }
    }

    private void logDebug(String format, Object... args) {
        L.d(tag, format, args);
    }

    /**
     * Checks run in order, so Bluetooth off wins over Wi-Fi off, and login matters only when both
     * radios are on; all on and logged in yields an empty string.
     */
    public String getConnectTips(boolean isOpenBle, boolean isOpenWlan, boolean isLogin) {
        String text = "";
        if (!isOpenBle && isOpenWlan) {
            text = context.getString(R.string.handoff_set_connect_tips_no_open_ble1);
        } else if (!isOpenBle && !isOpenWlan) {
            text = context.getString(R.string.handoff_set_connect_tips_no_open_ble_wlan1);
        } else if (isOpenBle && !isOpenWlan) {
            text = context.getString(R.string.handoff_set_connect_tips_no_open_wlan1);
        } else if (isOpenBle && isOpenWlan && !isLogin) {
            text = context.getString(R.string.handoff_set_connect_tips_no_login);
        }
        return text;
    }

    /**
     * Uses the same case order as getConnectTips, with the longer condition texts; all conditions
     * met yields an empty string.
     */
    public String getConditionMessage(boolean isOpenBle, boolean isOpenWlan, boolean isLogin) {
        String text = "";
        if (!isOpenBle && isOpenWlan) {
            text = context.getString(R.string.handoff_condition_detail2);
        } else if (!isOpenBle && !isOpenWlan) {
            text = context.getString(R.string.handoff_setting_open_ble_wlan_message);
        } else if (isOpenBle && !isOpenWlan) {
            text = context.getString(R.string.handoff_condition_detail3);
        } else if (isOpenBle && isOpenWlan && !isLogin) {
            text = context.getString(R.string.handoff_setting_login_account_message);
        }
        return text;
    }

    /**
     * Returns 1 for Bluetooth off with Wi-Fi on, 2 for both off, 4 for Wi-Fi off only, 8 for not
     * logged in with both on, and -1 when nothing is missing.
     */
    public int getConditionState(boolean isOpenBle, boolean isOpenWlan, boolean isLogin) {
        int state = -1;
        if (!isOpenBle && isOpenWlan) {
            state = 1;
        } else if (!isOpenBle && !isOpenWlan) {
            state = 2;
        } else if (isOpenBle && !isOpenWlan) {
            state = 4;
        } else if (isOpenBle && isOpenWlan && !isLogin) {
            state = 8;
        }
        return state;
    }

    /**
     * The last branch is reached only with both radios on, so this returns the same values as
     * getConditionState for every input.
     */
    public int getInitFailState(boolean isOpenBle, boolean isOpenWlan, boolean isLogin) {
        int state = -1;
        if (!isOpenBle && isOpenWlan) {
            state = 1;
        } else if (!isOpenBle && !isOpenWlan) {
            state = 2;
        } else if (isOpenBle && !isOpenWlan) {
            state = 4;
        } else if (!isLogin) {
            state = 8;
        }
        return state;
    }

    /**
     * Without a model the Wi-Fi service is fetched from the stored context directly.
     */
    public WifiManager getWifiManager() {
        WifiManager wifiManager;
        if (getModel() != null) {
            wifiManager = getModel().getWifiManager();
        } else {
            wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    @Override
    public void onBleStatusChanged(int blueState) {
        logDebug(" onBleStatusChanged blueState is  %s:", blueState);
        if (getView() != null) {
            // Only STATE_ON counts as on; intermediate states such as turning on report off.
            getView().onBleChanged(blueState == BluetoothAdapter.STATE_ON);
        }
    }

    @Override
    public void onNetworkStatusChanged(NetworkInfo.State networkState) {
        logDebug(" onNetworkStatusChanged networkState is  %s:", networkState);
    }

    @Override
    public void onWifiStatusChanged(int wifiState) {
        logDebug(" onWiFiStatusChanged wifistate is  %s:", wifiState);
        if (getView() != null) {
            // Only WIFI_STATE_ENABLED counts as on; enabling and unknown states report off.
            getView().onWlanChanged(wifiState == WifiManager.WIFI_STATE_ENABLED);
        }
    }

    @Override
    public void onNfcStatusChanged(boolean nfcState) {
        logDebug(" onNfcStatusChanged nfcState is open?:", nfcState);
    }

    @Override
    public void onPermissionChanged(boolean grantedPermission) {
        logDebug("onPermissionChanged grantedPermission:%s", grantedPermission);
        // A reload re-checks permission, so the screen switches between the full and the local
        // list.
        loadData();
    }

    @Override
    protected HandOffSettingModel createModel() {
        return new HandOffSettingModel();
    }

    /**
     * Failure always reports a multi-device toggle failure to the view, whichever entry was
     * changed; success is only logged.
     */
    public void setHandOffSet(HandoffBaseSet handOffSet) {
        if (getModel() != null) {
            getModel().setHandOffSet(handOffSet, new IHandOffSetManager.SetCallBack() {
                @Override
                public void onFailed() {
                    logDebug("setHandOffSet fail");
                    if (getView() != null) {
                        getView().onMultiDeviceToggleFailed();
                    }
                }

                @Override
                public void onSuccess() {
                    logDebug("setHandOffSet success");
                }
            });
        }
    }

    /**
     * Without a model the memory check is skipped and checkLogin runs at once.
     */
    @Override
    public void checkSystemAvailMemory() {
        if (getModel() != null) {
            getModel().getAllHandOffSet((list) -> checkLowMemoryAndShow(list));
        } else {
            checkLogin();
        }
    }

    @Override
    public void startLifeMonitor() {
    }

    @Override
    public void endLifeMonitor() {
    }

    @Override
    public void onBoundDevicesChanged(int bleState, List<BoundDeviceInfo> devices) {
    }

    /**
     * Each of these four returns false when there is no model.
     */
    @Override
    public boolean enableBle() {
        return getModel() != null && getModel().setBleEnabled(true);
    }

    @Override
    public boolean enableWifi() {
        return getModel() != null && getModel().setWifiEnabled(true);
    }

    @Override
    public boolean isBleEnabled() {
        return getModel() != null && getModel().isBluetoothOpen();
    }

    @Override
    public boolean isWifiEnabled() {
        return getModel() != null && getModel().isWlanOpen();
    }

    @Override
    public void onEnableChanged(boolean enable) {
        if (mainHandler != null) {
            // After destroy the handler is null and the change is dropped.
            mainHandler.post(() -> updateViewEnable(enable));
        }
    }

    /**
     * Tracks the screen view here only when the intent lacks the track extra and a multi-device
     * entry is cached.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner viewCallBack) {
        super.onStart(viewCallBack);
        logDebug(" onResume");
        if (getView() != null) {
            Activity activity = getView().getActivity();
            if (activity == null) {
                return;
            }
            Intent intent = activity.getIntent();
            if (!intent.hasExtra(TRACK_EXTRA_KEY) && multiDeviceSet != null) {
                trackShowSetting(multiDeviceSet);
            } else {
                logDebug("trackerOnShowHandOffSetting failed; hasTrack:%s multiDeviceHandOff.isNull:%s",
                    intent.hasExtra(TRACK_EXTRA_KEY), multiDeviceSet == null);
            }
        }
    }

    @Override
    public void checkConnectInfo(int config) {
        if (context != null) {
            logDebug("HandoffAppTools.checkConnectInfor config: %s", config);
            if (AccountSession.getInstance().getConnectManager().hasPermission()) {
                if (handOffAdapter != null) {
                    handOffAdapter.notifyUpdateState(true);
                }
                HandoffAppTools.checkConnectInfor(context,
                    isConnect -> Os3HandOffSettingPresenterImpl.this.onConnectCheckResult(config, isConnect));
            } else {
                // The permission is asked for only on checks started from the settings screen. A
                // check started by a permission grant skips it.
                if (getView() != null && config == HandoffAppTools.CONFIG_SETTING) {
                    getView().requestConnectBasePermission(1);
                }
            }
        } else {
            logDebug("HandoffAppTools.checkConnectInfor mContext is null");
        }
    }

    @Override
    public void onConnectBaseRequestPermissionResult(boolean grantedPermission, int state) {
        logDebug("connectBaseRequestPermissionResult grantedPermission:%s state:%s", grantedPermission, state);
        AccountSession.getInstance().getConnectManager().setPermissionGranted(grantedPermission);
        if (mainHandler != null) {
            mainHandler.post(() -> onPermissionResult(grantedPermission, state));
        }
    }

    @Override
    public void attachOs3Adapter(Os3HandOffSettingAdapter adapter) {
        if (context == null) {
            logDebug("  mContext is null  ");
            return;
        }
        handOffAdapter = adapter;
    }

    @Override
    public void attachAdapter(HandOffSettingAdapter adapter) {
    }

    @Override
    public void checkLogin() {
        if (getModel() != null) {
            if (getModel().getConnectBasePermissionStatus()) {
                logDebug("checkLogin getModel().getConnectBasePermissionStatus() is true");
            }
        } else {
            logDebug("checkLogin getModel is null");
        }
    }

    @Override
    public void reloadData() {
        if (mainHandler != null) {
            mainHandler.post(() -> loadData());
        }
    }

    @Override
    public void onHandOffSetUpdated(HandoffBaseSet handOffSet) {
        if (mainHandler != null) {
            mainHandler.post(() -> onHandOffSetChanged(handOffSet));
        }
    }

    @Override
    public void destroy() {
        if (getModel() != null) {
            getModel().unregisterListener(this);
        }
        super.destroy();
        if (handOffManager != null) {
            handOffManager.removeListener(this);
            handOffManager = null;
        }
        context = null;
        upgradeCallback = null;
        if (mainHandler != null){
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    public boolean getConnectBasePermissionStatus() {
        return getModel().getConnectBasePermissionStatus();
    }

    @Override
    public void loadData() {
        if (handOffManager != null && handOffManager.hasPermission()) {
            loadSettingsOnline();
        } else {
            loadSettingsOffline();
        }
    }

    /**
     * Called on the main looper from onConnectBaseRequestPermissionResult.
     */
    private void handlePermissionResult(boolean grantedPermission, int state) {
        if (grantedPermission) {
            logDebug("connectBaseRequestPermissionResult is true");
            // Granted states map as follows: 2 opens help, 3 shows a low version, 4 shows
            // upgrade, and 1 refreshes the multi-device switch. Any other value shows nothing, but
            // the connect check below still runs for every granted state.
            if (2 == state) {
                if (getView() != null) {
                    getView().openHelp();
                }
            } else if (3 == state) {
                if (getView() != null) {
                    getView().showCheckUpdateTip();
                }
            } else if (4 == state) {
                if (getView() != null) {
                    getView().onUpgradeResult(UpgradeType.RED_HOT);
                }
            } else if (1 == state) {
                updateMultiDeviceEnable(grantedPermission);
            }
            // Runs for every granted state; the connect check uses CONFIG_PERMISSION_GRANTED, so
            // it never asks for permission again.
            HandoffAppTools.onPermissionGranted(context);
            checkConnectInfo(HandoffAppTools.CONFIG_PERMISSION_GRANTED);
        } else {
            // A denial forces the multi-device switch off.
            updateMultiDeviceEnable(grantedPermission);
            logDebug("connectBaseRequestPermissionResult is false");
        }
    }

    private void loadSettingsOnline() {
        if (getModel() != null) {
            getModel().getAllHandOffSet((list) -> applyHandOffSettings(list));
        }
    }

    private void loadSettingsOffline() {
        if (getModel() != null) {
            getModel().getLocalHandOffSet((list) -> refreshHandOffSettings(list));
        }
    }

    @Nullable
    private HandOffSetting findMultiDeviceLink(List<HandoffBaseSet> data) {
        HandOffSetting multiDeviceHandOff = null;
        for (HandoffBaseSet handOff : data) {
            if (!(handOff instanceof HandOffSetting)) {
                continue;
            }
            HandOffSetting handOffSetting = (HandOffSetting) handOff;
            if (TextUtils.equals("multi_device_link", handOffSetting.getKey())) {
                multiDeviceHandOff = handOffSetting;
                break;
            }
        }
        return multiDeviceHandOff;
    }
}
