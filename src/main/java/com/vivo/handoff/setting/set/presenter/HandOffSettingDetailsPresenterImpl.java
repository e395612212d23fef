/*
 * Drives the handoff setting details screen: it turns a launch intent into the setting to show,
 * loads that setting and its related sets through HandOffSettingModel, and pushes the resulting
 * list to HandOffSettingDetailsActivity. parseIntent resolves a key from a scheme link or from
 * extras, and loadSettingDetails dispatches it to one of three model lookups. The result lands in
 * addAppDataList for a group of sets or loadSingleSet for a single one, and both rebuild dataList
 * as top info followed by rows. Toggles go through setHandOffSet, which checks the connect-base
 * permission, updates dataList and the comm-share banner, then persists and rolls back on failure.
 * On pads, VDFS listeners feed bound-device changes into a tips banner; handoffBaseSet, dataList
 * and settingKey are shared by every path, and destroy must come last because it nulls the handler
 * and context.
 */
package com.vivo.handoff.setting.set.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.vivo.core.SystemProperties;
import com.vivo.cowork.servicemanager.BindDevice;
import com.vivo.easy.logger.L;
import com.vivo.handoff.connectbase.connect.BleManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.commshare.CommShareCallback;
import com.vivo.handoff.core.commshare.CommShareManager;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.core.config.DeviceTypeChecker;
import com.vivo.handoff.core.config.ResourceProvider;
import com.vivo.handoff.core.constant.HandoffSetType;
import com.vivo.handoff.core.contract.SettingDetailsContract;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.phone.PhoneCallSupport;
import com.vivo.handoff.core.util.HandOffSetFilter;
import com.vivo.handoff.core.util.IconUtils;
import com.vivo.handoff.core.vdfs.VdfsHelper;
import com.vivo.handoff.core.vdfs.VdfsManager;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.entity.IHandOffSetManager;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandOffTopInfo;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.mvp.BasePresenter;
import com.vivo.handoff.setting.core.tools.HandoffAppTools;
import com.vivo.handoff.setting.set.model.HandOffSettingModel;
import com.vivo.handoff.setting.set.model.entity.CustomHandOffItem;
import com.vivo.handoff.setting.set.view.HandOffSettingDetailsActivity;
import com.vivo.handoff.trackerConfig.TrackerConfigHelper;
import com.vivo.vcodecommon.net.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class HandOffSettingDetailsPresenterImpl extends BasePresenter<HandOffSettingDetailsActivity, HandOffSettingModel>
        implements SettingDetailsContract.Presenter, SettingDetailsContract.Model.Callback,
        VdfsManager.DeviceListener, VdfsManager.StateListener {
    /**
     * App id that checkLowMemory and refreshOnEnable pair with VIEW_ACROSS_DEVICES_KEY; the
     * low-memory check runs only when both of these items are enabled.
     */
    private static final String FILE_MANAGER_APP_ID = "80001";
    private static final String VIEW_ACROSS_DEVICES_KEY = "hoffsetting_view_across_devices";
    /**
     * Keys starting with this prefix are looked up through getHandOffSetForCustomKey and resolve
     * to a CustomHandOffItem instead of an app set or setting.
     */
    private static final String CUSTOM_KEY_PREFIX = "CUSTOM";
    private static final String HAS_TRACK_KEY = "has_track";
    /**
     * checkLowMemory shows the low-memory dialog when HandoffAppTools.getSystemAvailMemory returns
     * a value at or below this one, so exactly 2,000,000,000 still counts as low.
     */
    private static final long LOW_MEMORY_THRESHOLD = 2_000_000_000L;
    private static final long FIVE_DAYS_MILLIS = 5 * 24 * 60 * 60 * 1000L;
    private final String logTag = "HandOffSettingDetailsPresenterImpl";
    /**
     * Key taken from the launch intent (the scheme link, or the extra with its prefix before the
     * first underscore removed); updateSetView highlights it and checkFloatingPrecondition prefers
     * it over the current set's own key.
     */
    private String settingKey;
    /**
     * Set from the scheme query and reset to "" on the extras path; when it equals "10",
     * updateSetView skips highlighting settingKey.
     */
    private String launchFrom;
    private Context context;
    /**
     * All posts to the main thread go through this handler; destroy sets it to null, so every use
     * checks for null and later callbacks are then dropped.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The setting the screen is about; load callbacks, applyHandOffSet and parseIntentExtra all
     * reassign it, and most text and state getters return a default ("" or -1) while it is null.
     */
    @Nullable
    private HandoffBaseSet handoffBaseSet = null;
    @Nullable
    private HandOffTopInfo topInfo = null;
    /**
     * The list the view renders: topInfo at index 0 followed by the rows; onDataLoadedForSet and
     * onTopInfoLoaded clear and refill it, and syncEnableState and the any-switch checks read it.
     */
    private List<HandoffBaseSet> dataList = new ArrayList<>();
    /**
     * Latest bound-device list from VDFS; only its first entry feeds the tips banner text, and
     * onVdfsDisconnected empties it.
     */
    private List<BindDevice> useCommShareBindDevices = new ArrayList<>();
    /**
     * Flipped to true by tryShowCompatibleDialog and never reset, so that dialog is attempted at
     * most once per presenter instance.
     */
    private AtomicBoolean hasShownCompatibleDialog = new AtomicBoolean();
    /**
     * Filled by initServiceMaps in the constructor; serviceKeys fixes the display order of
     * services in getBindDeviceTipText, and the map supplies each service's label resource.
     */
    private final Map<String, Integer> serviceNameResMap = new ConcurrentHashMap<>();
    private final List<String> serviceKeys = new ArrayList<>();
    private boolean canKillVdfs = false;
    /**
     * Whether any counted comm-share switch in dataList is on; it decides between showing and
     * hiding the tips banner.
     */
    private boolean commShareAnySwitchOpen = false;
    /**
     * Becomes true only once initVdfsService has run its pad-and-available branch, so onStart does
     * not register VDFS listeners for screens that never needed them.
     */
    private AtomicBoolean vdfsInitialized = new AtomicBoolean();

    /**
     * Service maps are built before the model is touched, and the model is initialised and given
     * this presenter as its callback only when getModel returns one.
     */
    public HandOffSettingDetailsPresenterImpl(Context context) {
        this.context = context;
        initServiceMaps();
        if (getModel() != null) {
            getModel().init(this.context);
            getModel().setPresenter(this);
        }
    }

    /**
     * Picks one message by priority: both radios off, then WLAN off, then Bluetooth off, then not
     * logged in; when all are satisfied it returns "". For example blueState false with wlanState
     * true gives the close-Bluetooth string, formatted with getAppName() in its placeholder.
     */
    private String buildConnectErrorText(boolean blueState, boolean wlanState, boolean nfcState, boolean isLoggedIn) {
        int messageRes = -1;
        if (!blueState && !wlanState) {
            messageRes = R.string.handoff_open_conditions_error_close_ble_wlan;
        } else if (!wlanState) {
            messageRes = R.string.handoff_open_conditions_error_close_wlan;
        } else if (!blueState) {
            messageRes = R.string.handoff_open_conditions_error_close_ble;
        } else if (!isLoggedIn) {
            messageRes = R.string.handoff_open_conditions_error_not_login;
        }

        if (messageRes >= 0) {
            String resFormat = context.getString(messageRes);
            return String.format(resFormat, getAppName());
        }

        return "";
    }

    /**
     * Dispatches on the key's shape and delivers the result asynchronously to a handle callback:
     * an all-digit key such as "12345" is an app id, a "CUSTOM" prefix is a custom item, and
     * anything else, including an empty string which the regex rejects, is an app key.
     */
    private void loadSettingDetails(String mSettingKey, Intent intent) {
        logDebug("getHandoffBaseSet mSettingKey:%s", mSettingKey);
        boolean handOffSetForAppId = mSettingKey.matches("[0-9]+");
        if (getModel() != null) {
            if (handOffSetForAppId) {
                getModel().getHandOffSetForAppId(mSettingKey, handoffSettings
                        -> handleAppSetLoaded(mSettingKey, intent, handoffSettings));
            } else if (mSettingKey.startsWith(CUSTOM_KEY_PREFIX)) {
                getModel().getHandOffSetForCustomKey(mSettingKey, handoffSettings
                        -> handleCustomItemLoaded(mSettingKey, intent, handoffSettings));
            }  else {
                getModel().getHandOffSetForAppKey(mSettingKey, handoffSettings
                        -> handleSettingLoaded(mSettingKey, intent, handoffSettings));
            }

        }
    }

    /**
     * Fetches every set so applySetGroupState can fold the group's level-1 enable state into the
     * set passed in from the intent extra.
     */
    private void loadRelatedSetList(HandoffBaseSet mHandoffBaseSet) {
        if (getModel() != null) {
            getModel().getAllHandOffSet(handOffSets -> onSetListLoaded(mHandoffBaseSet, handOffSets));
        }
    }

    /**
     * Returns message4 only when Bluetooth and WLAN are both off and NFC is on; every other
     * combination gives the pad string on pads or the phone array string otherwise.
     */
    private String getOneTouchPassMessage(boolean blueState, boolean wlanState, boolean nfcState, boolean isLoggedIn) {
        String connectErrorDesc = "";
        if (wlanState || blueState || !nfcState) {
            if (SystemProperties.IS_PAD) {
                connectErrorDesc = context.getString(R.string.handoff_one_touch_pass_pad_message2);
            } else {
                connectErrorDesc = ResourceProvider.getInstance().getArrayString(R.array.handoff_one_touch_pass_message3_array);
            }
        } else {
            connectErrorDesc = context.getString(R.string.handoff_one_touch_pass_message4);
        }
        return connectErrorDesc;
    }

    /**
     * Three VDFS service keys and their label resources; getBindDeviceTipText ignores any service
     * not listed here.
     */
    private void initServiceMaps() {
        serviceNameResMap.put("vdfs_net_share", R.string.handoff_network);
        serviceNameResMap.put("vdfs_tel_share", R.string.handoff_phone);
        serviceNameResMap.put("vdfs_mms_share", R.string.handoff_sms);

        serviceKeys.add("vdfs_net_share");
        serviceKeys.add("vdfs_tel_share");
        serviceKeys.add("vdfs_mms_share");
    }

    /**
     * Runs only on pads with VDFS available; the any-switch flag is recomputed from dataList
     * first, so the caller must have filled dataList before calling this.
     */
    private void initVdfsService() {
        if (VdfsHelper.isVdfsAvailable(context) && SystemProperties.IS_PAD) {
            updateCommShareAnySwitchOpen();
            logDebug("VDFSServiceImpl initVDFSService");
            VdfsManager mVDFSManager = VdfsHelper.getVdfsManager(context);
            mVDFSManager.addDeviceListener(this);
            mVDFSManager.addStateListener(this);
            // Set only after both listeners are added. onStart re-registers them only when
            // this is true.
            vdfsInitialized.set(true);
        }
    }

    /**
     * Returns false for null or when comm share is disabled. With it enabled, an app set counts
     * only for app id 90001 with phone-call support, a setting counts when its group id is 2
     * except the verification-code key, and any other type counts when its group id is 2.
     */
    private boolean isCommShareSet(HandoffBaseSet setItem) {
        boolean commShare = false;
        if (setItem != null && CommShareManager.getInstance(context).isEnabled()) {
            boolean isLevelTwo = setItem.getGroupId() == 2;
            if (setItem instanceof HandOffAppSet) {
                HandOffAppSet handOffAppSet = (HandOffAppSet) setItem;
                if (TextUtils.equals(handOffAppSet.getAppId(), "90001")
                        && PhoneCallSupport.isSupported(context)) {
                    commShare = true;
                }
            } else if (setItem instanceof HandOffSetting) {
                HandOffSetting handOffSetting = (HandOffSetting) setItem;
                // The verification code item never counts as comm share
                if (TextUtils.equals(handOffSetting.getKey(), "hoffsetting_verification_code_content_syn")) {
                    commShare = false;
                } else {
                    commShare = isLevelTwo;
                }
            } else {
                commShare = isLevelTwo;
            }
        }
        return commShare;
    }

    private boolean isWlanContentSet(HandoffBaseSet setItem) {
        return setItem instanceof HandOffSetting
                && "hoffsetting_wlan_content_syn".equals(((HandOffSetting) setItem).getKey());
    }

    private boolean isFileManagerAppSet(HandoffBaseSet setItem) {
        return setItem instanceof HandOffAppSet
                && TextUtils.equals(((HandOffAppSet) setItem).getAppId(), "90001");
    }

    /**
     * True for a level-2 item of the given group; filterSetList uses it to pick the rows shown
     * under a parent set.
     */
    private boolean isLevelTwoInGroup(long setGroupId, HandoffBaseSet setItem) {
        return setItem.getLevel() == 2 && setItem.getGroupId() == setGroupId;
    }

    private boolean isSmsShareSet(HandoffBaseSet setItem) {
        return setItem instanceof HandOffSetting
                && "hoffsetting_sms_share".equals(((HandOffSetting) setItem).getKey());
    }

    private boolean isVerificationCodeSet(HandoffBaseSet setItem) {
        return setItem instanceof HandOffSetting
                && "hoffsetting_verification_code_content_syn".equals(((HandOffSetting) setItem).getKey());
    }

    /**
     * Completes the group layout once top info arrives: dataList becomes top info, the filtered
     * rows and, on pads for comm share, the auto-connect row. The list is pushed to the view
     * before initVdfsService, which reads dataList to compute the banner state.
     */
    private void onDataLoadedForSet(HandOffSettingModel handOffModel, List filteredSets, HandoffBaseSet parentSet, List fileContainers) {
        topInfo = handOffModel.createTopInfo(handoffBaseSet, fileContainers);
        dataList.clear();
        dataList.add(topInfo);
        dataList.addAll(filteredSets);
        addCommAutoConnectSetting(handoffBaseSet, dataList);
        updateSetView(dataList);
        refreshCommShareHint(parentSet);
        if (isCommShareSet(parentSet)) {
            initVdfsService();
            updateCommShareView(true);
        }
    }

    /**
     * Single-set layout: dataList holds only top info and the current handoffBaseSet, which
     * loadSingleSet assigned before requesting top info.
     */
    private void onTopInfoLoaded(List fileContainers) {
        topInfo = getModel().createTopInfo(handoffBaseSet, fileContainers);
        dataList.clear();
        dataList.add(topInfo);
        dataList.add(handoffBaseSet);
        updateSetView(dataList);
    }

    /**
     * Scans all sets for the FILE_MANAGER_APP_ID app and the view-across-devices setting; if
     * either appears more than once, the last one wins. Memory is read only when both are enabled,
     * and every other outcome, including a null view, falls through to checkLogin.
     */
    private void checkLowMemory(List<HandoffBaseSet> allHandoffSets) {
        logDebug("checkSystemAvailMemory getAllHandOffSet:%s", Arrays.toString(allHandoffSets.toArray()));
        boolean acrossViewEnabled = false;
        boolean fileItemEnabled = false;
        for (HandoffBaseSet setItem : allHandoffSets) {
            if (setItem instanceof HandOffAppSet) {
                HandOffAppSet appSetItem = (HandOffAppSet) setItem;
                if (TextUtils.equals(FILE_MANAGER_APP_ID, appSetItem.getAppId())) {
                    fileItemEnabled = appSetItem.isEnable();
                }
            } else if (setItem instanceof HandOffSetting) {
                HandOffSetting settingItem = (HandOffSetting) setItem;
                if (TextUtils.equals(VIEW_ACROSS_DEVICES_KEY, settingItem.getKey())) {
                    acrossViewEnabled = settingItem.isEnable();
                }
            }
        }
        logDebug("checkSystemAvailMemory acrossViewEnable:%s fileManagerEnable:%s", acrossViewEnabled, fileItemEnabled);

        boolean showLowMemory = false;
        if (acrossViewEnabled && fileItemEnabled) {
            long availableMemory = HandoffAppTools.getSystemAvailMemory(context);
            showLowMemory = availableMemory <= LOW_MEMORY_THRESHOLD;
            if (showLowMemory && getView() != null) {
                getView().showSystemLowAvailMemoryDialog();
            } else {
                checkLogin();
            }
            logDebug("checkSystemAvailMemory availMemorySize:%s showLowMemory:%s",
                    availableMemory, showLowMemory);
        } else {
            checkLogin();
        }
    }

    /**
     * Reached only through the main-thread post in onPermissionResult, so the view work in
     * handleConnectPermissionResult runs on the main thread.
     */
    private void applyPermissionResult(boolean result, HandoffBaseSet requestSet, int requestCode) {
        handleConnectPermissionResult(result, requestSet, requestCode);
    }

    /**
     * Looks for the first level-1 set in group 2 among all sets; if one exists it becomes the
     * displayed parent and the group layout is built around it, otherwise the originally loaded
     * set is shown alone.
     */
    private void handleCommShareSet(HandoffBaseSet parentSet, List<HandoffBaseSet> relatedSets) {
        HandoffBaseSet targetSet = null;
        for (HandoffBaseSet candidate : relatedSets) {
            if (candidate.getLevel() == 1 && candidate.getGroupId() == 2) {
                targetSet = candidate;
                break;
            }
        }

        if (targetSet != null) {
            addAppDataList(targetSet, relatedSets);
        } else {
            loadSingleSet(parentSet);
        }
    }

    /**
     * Only the first returned element is used, and it is cast to HandOffAppSet; a null or empty
     * result returns early, which also skips tracking. A comm-share app set expands to its group,
     * while any other set is shown alone.
     */
    private void handleAppSetLoaded(String currentKey, Intent sourceIntent, List loadedSettings) {
        if (loadedSettings == null || loadedSettings.isEmpty()) {
            logDebug(" getHandOffSetForAppId  handOffSets is null");
            return;
        }

        logDebug("getHandoffBaseSet getHandOffSetForAppId mSettingKey:%s  handoffSettings:%s:",
                currentKey, Arrays.toString(loadedSettings.toArray()));
        HandOffAppSet appSetting = (HandOffAppSet) loadedSettings.get(0);
        if (isCommShareSet(appSetting)) {
            TrackerConfigHelper.getInstance().trackOnShowCommShare();
            loadAndHandleSetGroup(appSetting);
        } else {
            loadSingleSet(appSetting);
        }
        logDebug("trackerSettingDetails getHandoffBaseSet getHandOffSetForAppId");
        trackSettingDetails(sourceIntent);
    }

    /**
     * Custom items are never expanded into a group; they always use the single-set layout.
     */
    private void handleCustomItemLoaded(String currentKey, Intent sourceIntent, CustomHandOffItem customItem) {
        logDebug("getHandoffBaseSet getHandOffSetForCustomKey mSettingKey:%s  handoffSettings:%s:",
                currentKey, customItem);
        loadSingleSet(customItem);
        logDebug("trackerSettingDetails getHandoffBaseSet getHandOffSetForCustomKey");
        trackSettingDetails(sourceIntent);
    }

    /**
     * Same flow as handleAppSetLoaded for key lookups, with the first element cast to
     * HandOffSetting.
     */
    private void handleSettingLoaded(String currentKey, Intent sourceIntent, List loadedSettings) {
        if (loadedSettings == null || loadedSettings.isEmpty()) {
            logDebug(" getHandOffSetForAppKey  handoffSettings is null");
            return;
        }

        logDebug("getHandoffBaseSet getHandOffSetForAppKey mSettingKey:%s  handoffSettings:%s:",
                currentKey, Arrays.toString(loadedSettings.toArray()));
        HandOffSetting settingItem = (HandOffSetting) loadedSettings.get(0);
        if (isCommShareSet(settingItem)) {
            TrackerConfigHelper.getInstance().trackOnShowCommShare();
            loadAndHandleSetGroup(settingItem);
        } else {
            loadSingleSet(settingItem);
        }
        logDebug("trackerSettingDetails getHandoffBaseSet getHandOffSetForAppKey");
        trackSettingDetails(sourceIntent);
    }

    private void onSetListLoaded(HandoffBaseSet targetSet, List allSets) {
        applySetGroupState(allSets, targetSet);
    }

    /**
     * Runs on the main thread after onSetLoaded; the SMS-share icon is set on the item before the
     * view redraws it so the comm-share icon shows on first paint.
     */
    private void showSetUpdate(HandoffBaseSet setItem) {
        if (getView() != null) {
            List<HandoffBaseSet> items = Collections.singletonList(setItem);
            boolean isShare = isCommShareSet(setItem);
            setSmsIconName(items, isShare);
            getView().refreshHandOffSet(setItem);
        }
    }

    /**
     * Casts context to Activity, so this presenter must have been built with an Activity context
     * for reloadIntent to work.
     */
    private void parseActivityIntent() {
        Activity activity = (Activity) context;
        Intent intent = activity.getIntent();
        parseIntent(intent);
    }

    /**
     * Pad-only banner refresh from the cached bound-device list; updateCommShareTipsBanner does
     * the same from a fresh list and also replaces the cache.
     */
    private void updateCommShareBanner() {
        if (SystemProperties.IS_PAD && getView() != null) {
            logDebug("VDFSServiceImpl onSwitchChangeUpdateCommShareTipsBanner commShareAnySwitchOpen:%s mUseCommShareBindDevices:%s"
                    , commShareAnySwitchOpen, useCommShareBindDevices.size() );
            if (commShareAnySwitchOpen) {
                if (useCommShareBindDevices.isEmpty()) {
                    getView().initTipsBanner(null);
                } else {
                    BindDevice dbDevice = useCommShareBindDevices.get(0);
                    Object[] tipText = getBindDeviceTipText(context, useCommShareBindDevices.get(0));
                    getView().initTipsBanner(dbDevice, tipText);
                }
            } else {
                getView().hideTipsBanner();
            }
        }
    }

    /**
     * Handles the extras path. A serialized set in the extra becomes handoffBaseSet at once, and
     * the fragment-args key is trimmed through its first underscore. Both the key lookup and the
     * related-set load can be started from the same intent, and any exception is logged and
     * swallowed.
     */
    private void parseIntentExtra(@NonNull Intent intent) {
        try {
            handoffBaseSet = null;
            Serializable setObj = intent.getSerializableExtra("extra_handoff_set_key");
            if (setObj instanceof HandoffBaseSet) {
                handoffBaseSet = (HandoffBaseSet) setObj;
                if (isCommShareSet(handoffBaseSet)) {
                    TrackerConfigHelper.getInstance().trackOnShowCommShare();
                }
            }
            // Cleared so that a launchFrom left by an earlier scheme intent does not keep
            // suppressing highlighting.
            this.launchFrom = "";

            this.settingKey = intent.getStringExtra(":settings:fragment_args_key");
            logDebug("getIntentData mSettingKey:%s mHandoffBaseSet:%s", settingKey, handoffBaseSet);
            if (!TextUtils.isEmpty(settingKey) && settingKey.contains("_")) {
                // For example "abc_hoffsetting_sms_share" becomes "hoffsetting_sms_share"; a key
                // without an underscore skips the lookup entirely.
                settingKey = settingKey.substring(settingKey.indexOf("_") + 1);
                String querySettingKey = settingKey;
                // The auto-connect row is looked up through the content-sync setting, while
                // settingKey keeps the original name so that row is still the one highlighted.
                if (TextUtils.equals(settingKey, "vdfs_comm_auto_connect")) {
                    querySettingKey = "hoffsetting_content_syn";
                }
                // Without comm share the SMS share key falls back to the verification code setting
                if (TextUtils.equals("hoffsetting_sms_share", settingKey)
                        && !CommShareManager.getInstance(context).isEnabled()) {
                    settingKey = "hoffsetting_verification_code_content_syn";
                    querySettingKey = "hoffsetting_verification_code_content_syn";
                }
                logDebug("get extra value:%s", settingKey);
                loadSettingDetails(querySettingKey,intent);
            }
            if (handoffBaseSet != null) {
                loadRelatedSetList(handoffBaseSet);
                logDebug("trackerSettingDetails getIntentData");
                trackSettingDetails(intent);
            }
        } catch (Exception e) {
            logDebug("parseAction failed; e:%s", e.getMessage());
        }
    }

    /**
     * Returns true only when the URI carries a non-empty link parameter, which makes parseIntent
     * skip the extras. launchFrom is taken even when the link is missing. For example
     * ?link=vdfs_comm_auto_connect&launchFrom=10 loads hoffsetting_content_syn with highlighting
     * suppressed.
     */
    private boolean parseSchemeIntent(@NonNull Intent intent) {
        try {
            Uri data = intent.getData();
            if (data != null) {
                launchFrom = data.getQueryParameter("launchFrom");
                String linkValue = data.getQueryParameter("link");
                if (!TextUtils.isEmpty(linkValue)) {
                    this.settingKey = linkValue;
                    String queryLink = linkValue;
                    if (TextUtils.equals(queryLink, "vdfs_comm_auto_connect")) {
                        queryLink = "hoffsetting_content_syn";
                    }
                    loadSettingDetails(queryLink, intent);
                    return true;
                }
            }
        } catch (Exception e) {
            logDebug("parseScheme failed; e:%s", e.getMessage());
        }
        return false;
    }

    /**
     * Guarded by context, so destroy must call it before nulling context or the listeners stay
     * registered.
     */
    private void unregisterVdfsCallbacks() {
        if (context != null) {
            VdfsManager mVDFSManager = VdfsHelper.getVdfsManager(context);
            mVDFSManager.removeStateListener(this);
            mVDFSManager.removeDeviceListener(this);
        }
    }

    /**
     * Mutates the given items in place; only the SMS-share setting gets the ic_sms_share icon, and
     * only when the screen is comm share.
     */
    private void setSmsIconName(List<HandoffBaseSet> handoffSettings, boolean isCommShare) {
        if (isCommShare) {
            for (HandoffBaseSet handoffBaseSet : handoffSettings) {
                if (!(handoffBaseSet instanceof HandOffSetting)) {
                    continue;
                }
                HandOffSetting handOffSetting = (HandOffSetting) handoffBaseSet;
                if (isSmsShareSet(handoffBaseSet)) {
                    handOffSetting.setIconDrawableName("ic_sms_share");
                }
            }
        }
    }

    /**
     * If any level-1 set in the target's group is disabled, the target is shown disabled; this
     * changes only the in-memory object. A level-1 target then gets the group layout, and any
     * other level the single layout.
     */
    private void applySetGroupState(@NonNull List<HandoffBaseSet> allSets, HandoffBaseSet targetSet) {
        logDebug("setHandoffBaseSet handoffBaseSets:%s handOffSet:%s", Arrays.toString(allSets.toArray()), targetSet);
        long groupId = targetSet.getGroupId();
        for (HandoffBaseSet setItem : allSets) {
            // Null entries from the model are skipped rather than aborting the scan.
            if (setItem == null) continue;
            if (setItem.getLevel() == 1 && setItem.getGroupId() == groupId && !setItem.isEnable()) {
                logDebug("setHandoffBaseSet childChange name:%s changeItemName:%s", targetSet, setItem);
                targetSet.setEnable(false);
            }
        }
        logDebug("setHandoffBaseSet addAppDataList handOffSet:%s", targetSet);
        if (targetSet.getLevel() == 1) {
            addAppDataList(targetSet, allSets);
        } else {
            loadSingleSet(targetSet);
        }
    }

    private void updateCommShareView(boolean show) {
        if (getView() != null) {
            getView().setCommShareViewState(show);
        }
    }

    /**
     * Tracks nothing while handoffBaseSet is null; the account login state from BleManager is
     * reported separately from the model's isLoggedIn.
     */
    private void trackSettingDetails(Intent mIntent) {
        if (handoffBaseSet != null) {
            boolean isNfcLoggedIn = BleManager.getInstance().getHandOffAccountManager().isLogin();
            TrackerConfigHelper.getInstance().trackerOnShowHandOffSettingDetails(handoffBaseSet,
                    isAutoConnectEnabled(), isLoggedIn(), isNfcLoggedIn, isConnectAvailable(),mIntent);
        }
    }

    /**
     * Appends the auto-connect row at the end of the list, only on pads for a comm-share set and
     * only if the model supplies one.
     */
    private void addCommAutoConnectSetting(HandoffBaseSet handOffSet, List<HandoffBaseSet> handOffSets) {
        if (SystemProperties.IS_PAD && isCommShareSet(handOffSet)) {
            if (getModel() != null) {
                HandOffSetting commAutoConnectSet = getModel().getCommAutoConnectSetting();
                if (commAutoConnectSet != null) {
                    handOffSets.add(commAutoConnectSet);
                }
            }
        }
    }

    /**
     * Called after a successful save; turning on either the FILE_MANAGER_APP_ID app or the
     * view-across-devices setting starts the memory check, while turning either off does nothing.
     */
    private void refreshOnEnable(HandoffBaseSet handoffBaseSet) {
        if ((handoffBaseSet instanceof HandOffAppSet) &&
                TextUtils.equals(FILE_MANAGER_APP_ID, ((HandOffAppSet) handoffBaseSet).getAppId())) {
            if (handoffBaseSet.isEnable()) {
                checkAvailableMemory();
            }
        } else if ((handoffBaseSet instanceof HandOffSetting) &&
                TextUtils.equals(VIEW_ACROSS_DEVICES_KEY, ((HandOffSetting) handoffBaseSet).getKey())) {
            if (handoffBaseSet.isEnable()) {
                checkAvailableMemory();
            }
        }
    }

    /**
     * Prompts only on pads when no bound device uses comm share and auto-connect is off, so users
     * who already have a connection path are not asked.
     */
    private void tryShowCommShareAnySwitch() {
        logDebug("tryShowCommShareAnySwitchOpen IS_PAD:%s mUseCommShareBindDevices.size:%s CommAutoConnectEnable:%s"
                , SystemProperties.IS_PAD, useCommShareBindDevices.size(), CommShareManager.getInstance(context).isAutoConnectEnabled());
        if (SystemProperties.IS_PAD && useCommShareBindDevices.isEmpty()
                && !CommShareManager.getInstance(context).isAutoConnectEnabled()) {
            if (getView() != null) {
                getView().tryShowCommShareAnySwitchOpen();
            }
        }
    }

    /**
     * The remembered not-remind flag is read first, so compareAndSet, and with it the once-only
     * flag, is consumed only when the dialog could still be due; if the view is gone after the
     * flag flips, the dialog is skipped for good.
     */
    private boolean tryShowCompatibleDialog() {
        boolean isShowedCompatibleCommShareDialog = ComponentChecker.isNotRemindCompatibleCommShareDialog(context);
        if (!isShowedCompatibleCommShareDialog && hasShownCompatibleDialog.compareAndSet(false, true)
                && getView() != null) {
            getView().showCompatibleCommShareDialog();
            return true;
        }
        logDebug("doTryShowConnShareDialog tryShowCompatibleCommShareDialog failed;" +
                        " isNotRemindCompatibleCommShareDialog:%s isShowedCompatibleCommShareDialo g:%s"
                , isShowedCompatibleCommShareDialog, hasShownCompatibleDialog);
        return false;
    }

    /**
     * Only the 1008 custom key lists the NFC-capable devices; 1009 gets the floating preconditions
     * but not this list.
     */
    private void showSearchResourceTip(String launchKey) {
        if (TextUtils.equals(launchKey, "CUSTOM_SETTING_SEARCH_RESOURCE_1008")
                && getView() != null) {
            getView().showNfcSupportDevices();
        }
    }

    /**
     * Assigns the field even for null, then issues two independent model requests: top info, which
     * rebuilds dataList in onTopInfoLoaded, and the set's current state, which comes back through
     * onSetLoaded.
     */
    private void loadSingleSet(HandoffBaseSet mHandoffBaseSet) {
        this.handoffBaseSet = mHandoffBaseSet;
        if (mHandoffBaseSet != null && getModel() != null) {
            getModel().loadTopInfoData(this::onTopInfoLoaded);
            getModel().loadSet(handoffBaseSet, this);
        }
        logDebug(" addAppDataList mHandoffBaseSet is: %s ", handoffBaseSet);
    }

    /**
     * Shows the new-user guide once, as long as the remembered shown flag is false and a view
     * exists; the caller uses the return value to stop trying further dialogs.
     */
    private boolean tryShowNewGuidDialog() {
        boolean isShowedNewGuideCommShareDialog = ComponentChecker.isShowedNewGuidCommShareDialog(context);
        if (!isShowedNewGuideCommShareDialog && getView() != null) {
            getView().showNewGuidCommShareDialog();
            return true;
        } else {
            logDebug("doTryShowConnShareDialog tryShowNewGuidCommShareDialog isShowedNewGuidCommShareDialog:%s"
                    , isShowedNewGuideCommShareDialog);
        }
        return false;
    }

    /**
     * Narrows all sets to the parent's rows, passes them through HandOffSetFilter, then requests
     * top info whose callback builds the list. For comm share each kept row is reloaded so every
     * switch shows fresh state; otherwise only the parent is reloaded.
     */
    private void addAppDataList(HandoffBaseSet mHandoffBaseSet, List<HandoffBaseSet> handoffSettings) {
        List<HandoffBaseSet> filterSet = filterSetList(mHandoffBaseSet, handoffSettings);
        List filteredInfoItems = HandOffSetFilter.getInstance().filter(context, filterSet);
        this.handoffBaseSet = mHandoffBaseSet;
        if (mHandoffBaseSet != null) {
            HandOffSettingModel model = getModel();
            if (model != null) {
                // The model is captured in a local so the callback uses the same instance that
                // issued the request.
                model.loadTopInfoData(fileContainers -> this.onDataLoadedForSet(model, filteredInfoItems, mHandoffBaseSet, fileContainers));
                boolean isCommShare = isCommShareSet(mHandoffBaseSet);
                if (isCommShare) {
                    for (HandoffBaseSet itemSet : filterSet) {
                        model.loadSet(itemSet, this);
                    }
                } else {
                    model.loadSet(mHandoffBaseSet, this);
                }
            }
        }
        logDebug(" addAppDataList mHandoffBaseSet is: %s ", handoffBaseSet);
    }

    /**
     * Same pattern as tryShowNewGuidDialog, but for the upgrade dialog shown to existing
     * comm-share users.
     */
    private boolean tryShowOldUpdateDialog() {
        boolean isShowedUpdateCommShareDialog = ComponentChecker.isShowedOldUpdateCommShareDialog(context);
        if (!isShowedUpdateCommShareDialog && getView() != null) {
            getView().showOldUpdateCommShareDialog();
            return true;
        } else {
            logDebug("doTryShowConnShareDialog tryShowOldUpdateCommShareDialog failed;" +
                    " isShowedOldUpdateCommShareDialog:%s", isShowedUpdateCommShareDialog);
            return false;
        }
    }

    /**
     * Keeps only items whose key or app id is one of the three in keyList and returns them in that
     * order. For example group 2 containing WLAN content, SMS share, verification code and
     * clipboard gives [WLAN content, SMS share], plus app 90001 in the middle when phone calls are
     * supported.
     */
    private List<HandoffBaseSet> filterSetList(HandoffBaseSet handoffBaseSet, List<HandoffBaseSet> handoffSettings) {
        long setGroupId = handoffBaseSet.getGroupId();
        boolean isCommShare = 2L == handoffBaseSet.getGroupId();
        List<String> keyList = Arrays.asList(
                "hoffsetting_wlan_content_syn",
                "90001",
                "hoffsetting_sms_share");
        Map<String, HandoffBaseSet> setsByKey = new HashMap<>();
        if (handoffSettings != null && handoffSettings.size() > 0) {
            for (HandoffBaseSet setItem : handoffSettings) {
                // In comm share the verification-code item is always dropped, even if it is a
                // level-2 member of the group.
                if (isCommShare && isVerificationCodeSet(setItem)) {
                    continue;
                }

                // App 90001 is taken regardless of its level or group, as long as the screen is
                // comm share and phone calls are supported.
                if (isCommShare && isFileManagerAppSet(setItem)
                        && PhoneCallSupport.isSupported(context)) {
                    setsByKey.put(((HandOffAppSet) setItem).getAppId(), setItem);
                    logDebug("addAppDataList temp: %s ", setItem);
                } else if (isLevelTwoInGroup(setGroupId, setItem)) {
                    if (setItem instanceof HandOffSetting) {
                        setsByKey.put(((HandOffSetting) setItem).getKey(), setItem);
                    } else if (setItem instanceof HandOffAppSet) {
                        setsByKey.put(((HandOffAppSet) setItem).getAppId(), setItem);
                    }
                    logDebug("addAppDataList temp: %s ", setItem);
                } else {
                    logDebug("addAppDataList ignore: %s ", setItem);
                }
            }
            // Icons are set on the whole input list, not only on the kept items.
            setSmsIconName(handoffSettings, isCommShare);
        }

        // The map has no order, so the result is rebuilt by walking keyList; items whose key is
        // absent from keyList are discarded here.
        List<HandoffBaseSet> finalSettings = new ArrayList(setsByKey.size());
        for (String keyItem : keyList) {
            HandoffBaseSet keptSet = setsByKey.get(keyItem);
            if (keptSet != null) {
                finalSettings.add(keptSet);
            }
        }
        return finalSettings;
    }

    /**
     * Pushes the list, then attempts the comm-share dialogs, then highlights settingKey unless the
     * set is a custom item, the key is empty, or launchFrom is "10"; onStatusChanged comes last so
     * it sees the new rows.
     */
    private void updateSetView(List<HandoffBaseSet> dataList) {
        if (getView() != null) {
            ((HandOffSettingDetailsActivity)getView()).updateAppDataList(dataList);
            tryShowCommShareDialog();
            if (!(handoffBaseSet instanceof CustomHandOffItem) && !TextUtils.isEmpty(settingKey)
                    && !TextUtils.equals(launchFrom, "10")) {
                getView().highlightSetting(settingKey);
            }
            getView().onStatusChanged();
        }
    }

    /**
     * The launch key is settingKey when present, else the current set's key or app id. Only the
     * two CUSTOM_SETTING_SEARCH_RESOURCE keys 1008 and 1009 turn the floating preconditions on,
     * and any other key explicitly turns them off.
     */
    private void checkFloatingPrecondition() {
        String launchKey = "";
        if (!TextUtils.isEmpty(settingKey)) {
            launchKey = settingKey;
        } else if (handoffBaseSet instanceof HandOffSetting) {
            launchKey = ((HandOffSetting) handoffBaseSet).getKey();
        } else if (handoffBaseSet instanceof HandOffAppSet) {
            launchKey = ((HandOffAppSet) handoffBaseSet).getAppId();
        } else if (handoffBaseSet instanceof CustomHandOffItem) {
            launchKey = ((CustomHandOffItem) handoffBaseSet).getKey();
        }
        boolean isFlatingPreconditions = TextUtils.equals(launchKey, "CUSTOM_SETTING_SEARCH_RESOURCE_1008")
                || TextUtils.equals(launchKey, "CUSTOM_SETTING_SEARCH_RESOURCE_1009");
        logDebug("checkShowFloatingPrecondition showFloatingPreconditions launchKey:%s isFlatingPreconditions:%s"
                , launchKey, isFlatingPreconditions);
        if (getView() != null) {
            getView().showFloatingPreconditions(isFlatingPreconditions);
        }
        showSearchResourceTip(launchKey);
    }

    /**
     * Copies the enable flag onto rows of the same class with the same app id or key, so the list
     * matches the toggled item; custom items and top info are never matched.
     */
    private void syncEnableState(HandoffBaseSet mHandoffBaseSet) {
        for (HandoffBaseSet handoffBaseSet : dataList) {
            if (handoffBaseSet.getClass() != mHandoffBaseSet.getClass()) {
                continue;
            }
            if (handoffBaseSet instanceof HandOffAppSet) {
                HandOffAppSet handOffAppSet = (HandOffAppSet) handoffBaseSet;
                HandOffAppSet handOffAppSet2 = (HandOffAppSet) mHandoffBaseSet;
                if (TextUtils.equals(handOffAppSet.getAppId(), handOffAppSet2.getAppId())) {
                    handoffBaseSet.setEnable(mHandoffBaseSet.isEnable());
                }
            } else if (handoffBaseSet instanceof HandOffSetting) {
                HandOffSetting handOffSetting = (HandOffSetting) handoffBaseSet;
                HandOffSetting handOffSetting2 = (HandOffSetting) mHandoffBaseSet;
                if (TextUtils.equals(handOffSetting.getKey(), handOffSetting2.getKey())) {
                    handoffBaseSet.setEnable(mHandoffBaseSet.isEnable());
                }
            }
        }
    }

    /**
     * True when any app set, or any setting other than auto-connect, is enabled; other item types
     * are ignored. An empty list leaves the previous value in place. When false, the remembered
     * flag for the any-switch dialog is cleared so that dialog can appear again.
     */
    private void updateCommShareAnySwitchOpen() {
        boolean anySwitchOpen = false;
        if (dataList != null && !dataList.isEmpty()) {
            for (HandoffBaseSet info : dataList) {
                if (info instanceof HandOffAppSet) {
                    if (anySwitchOpen || info.isEnable()) {
                        anySwitchOpen = true;
                    }
                } else if (info instanceof HandOffSetting) {
                    HandOffSetting handOffSetting = (HandOffSetting) info;
                    if (TextUtils.equals(handOffSetting.getKey(), "vdfs_comm_auto_connect")) {
                        continue;
                    }
                    if (anySwitchOpen || info.isEnable()) {
                        anySwitchOpen = true;
                    }
                }
            }
            commShareAnySwitchOpen = anySwitchOpen;
            logDebug("VDFSServiceImpl updateCommShareAnySwitchOpen commShareAnySwitchOpen:%s", anySwitchOpen);
            if (!commShareAnySwitchOpen) {
                ComponentChecker.setShowedAnySwitchOpenOfCommShareDialog(context, false);
            }
        }
    }

    private void logDebug(String format, Object... args) {
        L.d(logTag, format, args);
    }

    /**
     * Redraws the list on pads for comm-share sets so their hint rows reflect the latest state.
     */
    private void refreshCommShareHint(HandoffBaseSet set) {
        if (SystemProperties.IS_PAD && isCommShareSet(set) && getView() != null) {
            getView().refreshList();
        }
    }

    /**
     * Records the grant first. On grant, codes 1, 2 and 6 open their target pages, and -1, the
     * code applyHandOffSet sends, turns the current set on and resubmits it through setHandOffSet.
     * On denial the requested set is switched back off and the failure is shown.
     */
    private void handleConnectPermissionResult(boolean result, @Nullable HandoffBaseSet requestSet,
                                               @HandoffSetType int requestCode) {
        AccountSession.getInstance().getPermissionHelper().setPermissionGranted(result);
        if (result) {
            logDebug("connectBaseRequestPermissionResult is true %s：", requestCode);
            if (getView() != null) {
                if (1 == requestCode) {
                    getView().toPhoneDialogActivity(DeviceTypeChecker.isNewPhone(context));
                } else if (2 == requestCode) {
                    getView().openHelpPage();
                } else if (6 == requestCode) {
                    getView().goCommShareSupportDeviceList();
                } else if (-1 == requestCode) {
                    if (handoffBaseSet != null) {
                        handoffBaseSet.setEnable(true);
                        setHandOffSet(handoffBaseSet);
                    }
                }
            }
        } else if (getView() != null && requestSet != null) {
            requestSet.setEnable(false);
            getView().showHandOffSetFailed(requestSet);
        }
    }

    /**
     * The switch flag is recomputed before the cache is replaced. With switches on, an empty
     * device list shows a generic banner (null) and otherwise the banner for the first device;
     * with switches off, the banner is hidden.
     */
    private void updateCommShareTipsBanner(List<BindDevice> bindDevices) {
        updateCommShareAnySwitchOpen();
        this.useCommShareBindDevices.clear();
        if (!bindDevices.isEmpty()) {
            useCommShareBindDevices.addAll(bindDevices);
        }
        logDebug("VDFSServiceImpl updateCommShareTipsBanner commShareAnySwitchOpen:%s mUseCommShareBindDevices.size:%s bindDevices.size:%s"
                , commShareAnySwitchOpen, useCommShareBindDevices.size(), bindDevices.size() );
        if (getView() != null) {
            if (commShareAnySwitchOpen) {
                if (bindDevices.isEmpty()) {
                    getView().initTipsBanner(null);
                } else {
                    BindDevice dbDevice = bindDevices.get(0);
                    Object[] tipText = getBindDeviceTipText(context, bindDevices.get(0));
                    getView().initTipsBanner(dbDevice, tipText);
                }
            } else {
                getView().hideTipsBanner();
            }
        }
    }

    /**
     * Shows at most one dialog, stopping at the first that succeeds. For old users the order is
     * compatible (if any handoff device is connected), then upgrade (if a comm-share device is
     * connected, or nothing is). For new users it is compatible, then the guide when nothing is
     * connected.
     */
    private void tryShowConnShareDialog(boolean isConnectAnyCommShareDevice, boolean isConnectAnyHandOffDevice, boolean isNotConnect) {
        boolean isOldUser = CommShareManager.getInstance(context).isOldUser();
        logDebug("doTryShowConnShareDialog isOldUser:%s isConnectAnyCommShareDevice:%s isConnectAnyHandOffDevice:%s"
                + " isNotConnect:%s", isOldUser, isConnectAnyCommShareDevice, isConnectAnyHandOffDevice, isNotConnect);
        if (isOldUser) {
            boolean connUser = isConnectAnyHandOffDevice && tryShowCompatibleDialog();
            if (connUser) {
                logDebug("doTryShowConnShareDialog isOldUser isConnectAnyHandOffDevice tryShowCompatibleCommShareDialog");
            } else if (isConnectAnyCommShareDevice && tryShowOldUpdateDialog()) {
                logDebug("doTryShowConnShareDialog isOldUser tryShowOldUpdateCommShareDialog");
            } else if (isNotConnect && tryShowOldUpdateDialog()) {
                logDebug("doTryShowConnShareDialog isOldUser isNotConnect tryShowOldUpdateCommShareDialog");
            }
        } else {
            boolean connUser = isConnectAnyHandOffDevice && tryShowCompatibleDialog();
            if (connUser) {
                logDebug("doTryShowConnShareDialog isNewUser tryShowCompatibleCommShareDialog");
            } else if (isNotConnect && tryShowNewGuidDialog()) {
                logDebug("doTryShowConnShareDialog isNewUser tryShowNewGuidCommShareDialog");
            } else {
                logDebug("doTryShowConnShareDialog isNewUser showNothing");
            }
        }
    }

    /**
     * Updates the field and the visible list before persisting. Without permission, the permission
     * dialog opens with code -1 and the grant path resubmits later. A failed save flips the flag
     * back, so a switch turned on that fails to save ends up off again.
     */
    private void applyHandOffSet(HandoffBaseSet handOffSetting, boolean connectBaseGrantedPermission) {
        logDebug("ConnectBasePermissionHelper setHandOffSet mConnectBaseGrantedPermission:%s handOffBaseSet:%s"
                , connectBaseGrantedPermission, handOffSetting);
        this.handoffBaseSet = handOffSetting;
        if (connectBaseGrantedPermission && getModel() != null) {
            boolean isSwitchOn = handOffSetting.isEnable();
            syncEnableState(handOffSetting);
            refreshCommShareHint(handOffSetting);
            if (isCommShareSet(handOffSetting)) {
                updateCommShareAnySwitchOpen();
                updateCommShareBanner();
                if (isSwitchOn) {
                    tryShowCommShareAnySwitch();
                }
            }
            getModel().updateSetState(handOffSetting, new IHandOffSetManager.SetCallBack() {
                @Override
                public void onFailed() {
                    // Reverts the optimistic flag that syncEnableState already copied into
                    // dataList.
                    handOffSetting.setEnable(!handOffSetting.isEnable());
                    logDebug("setHandOffSet is failed; handOffBaseSet:%s",handOffSetting);
                    if (getView() != null) {
                        getView().showHandOffSetFailed(handOffSetting);
                    }
                }

                @Override
                public void onSuccess() {
                    logDebug("setHandOffSet is success; handOffBaseSet:%s",handOffSetting);
                    if (getView() != null) {
                        getView().showHandOffSetSuccess(handOffSetting);
                        refreshOnEnable(handOffSetting);
                    }
                }
            });
        } else if (getView() != null) {
            getView().showConnectBasePermissionDialog(handOffSetting, -1);
        }
    }

    /**
     * Loads every set so handleCommShareSet can find the group's level-1 parent.
     */
    private void loadAndHandleSetGroup(HandoffBaseSet targetSet) {
        getModel().getAllHandOffSet(relatedSets -> handleCommShareSet(targetSet, relatedSets));
    }

    /**
     * Returns -1 when nothing blocks. For custom items each Bluetooth/WLAN/NFC combination maps to
     * 1 to 7, and all on gives -1. For other sets, 8 appears only when not logged in and 9 only
     * when WLAN is off for the three app ids or clipboard. For example Bluetooth off, WLAN on, app
     * 70001, logged out gives 8.
     */
    public int computeSwitchStateCode(boolean blueState, boolean wlanState, boolean nfcState, boolean isLoggedIn) {
        if (handoffBaseSet == null) {
            return -1;
        }

        if (handoffBaseSet instanceof CustomHandOffItem) {
            if (!blueState && wlanState && nfcState) {
                return 1;
            } else if (!blueState && !wlanState && nfcState) {
                return 2;
            } else if (!blueState && !wlanState && !nfcState) {
                return 3;
            } else if (blueState && !wlanState && nfcState) {
                return 4;
            } else if (blueState && !wlanState && !nfcState) {
                return 5;
            } else if (blueState && wlanState && !nfcState) {
                return 6;
            } else if (!blueState && wlanState && !nfcState) {
                return 7;
            }
            return -1;
        }

        // NFC is consulted only for custom items; from here on only Bluetooth, WLAN and login
        // decide the code.
        if (!blueState && wlanState) {
            if (handoffBaseSet instanceof HandOffAppSet) {
                HandOffAppSet handOffAppSet = (HandOffAppSet) handoffBaseSet;
                if (TextUtils.equals(handOffAppSet.getAppId(), "90001")
                        || TextUtils.equals(handOffAppSet.getAppId(), "70001")
                        || TextUtils.equals(handOffAppSet.getAppId(), "80001")) {
                    return isLoggedIn ? 1 : 8;
                }
                return 1;
            } else if (handoffBaseSet instanceof HandOffSetting
                    && TextUtils.equals("handoff_clipboard", ((HandOffSetting) handoffBaseSet).getKey())) {
                return isLoggedIn ? 1 : 8;
            }
            return 1;
        } else if (!blueState && !wlanState) {
            if (handoffBaseSet instanceof HandOffSetting) {
                HandOffSetting handOffSetting = (HandOffSetting) handoffBaseSet;
                if (TextUtils.equals(handOffSetting.getKey(), "hoffsetting_verification_code_content_syn")) {
                    return 1;
                }
                return TextUtils.equals("handoff_clipboard", handOffSetting.getKey()) ? 9 : 2;
            } else if (handoffBaseSet instanceof HandOffAppSet) {
                HandOffAppSet handOffAppSet = (HandOffAppSet) handoffBaseSet;
                return TextUtils.equals(handOffAppSet.getAppId(), "90001")
                        || TextUtils.equals(handOffAppSet.getAppId(), "70001")
                        || TextUtils.equals(handOffAppSet.getAppId(), "80001") ? 9 : 2;
            }
            return 2;
        } else if (blueState && !wlanState) {
            if (handoffBaseSet instanceof HandOffSetting) {
                HandOffSetting handOffSetting = (HandOffSetting) handoffBaseSet;
                if (TextUtils.equals(handOffSetting.getKey(), "hoffsetting_verification_code_content_syn")) {
                    // The verification-code setting with Bluetooth on and WLAN off is blocked only
                    // by login: -1 when logged in, 8 otherwise.
                    return isLoggedIn ? -1 : 8;
                }
                return TextUtils.equals("handoff_clipboard", handOffSetting.getKey()) ? 9 : 4;
            } else if (handoffBaseSet instanceof HandOffAppSet) {
                HandOffAppSet handOffAppSet = (HandOffAppSet) handoffBaseSet;
                return TextUtils.equals(handOffAppSet.getAppId(), "90001")
                        || TextUtils.equals(handOffAppSet.getAppId(), "70001")
                        || TextUtils.equals(handOffAppSet.getAppId(), "80001") ? 9 : 4;
            }
            return 4;
        }
        // Both radios on: the only remaining condition is login.
        return isLoggedIn ? -1 : 8;
    }

    public boolean isConnectBasePermissionGranted() {
        if (getModel() != null) {
            return getModel().getConnectBasePermissionStatus();
        }
        return false;
    }

    /**
     * Resolves the title by set type; it is "" when no set is loaded or the set is of another
     * type.
     */
    @Override
    public String getTitle() {
        String title = "";
        if (handoffBaseSet instanceof HandOffSetting) {
            HandOffSetting settingsInfo = (HandOffSetting) handoffBaseSet;
            title = ResourceProvider.getInstance().getString(settingsInfo.getTitleResNameRes());
        } else if (handoffBaseSet instanceof HandOffAppSet) {
            HandOffAppSet appSettingsInfo = (HandOffAppSet) handoffBaseSet;
            title = String.valueOf(IconUtils.getAppLabel(context, appSettingsInfo.getAppPackage(), appSettingsInfo.getAppId()));
        } else if (handoffBaseSet instanceof CustomHandOffItem) {
            CustomHandOffItem customHandOffItem = (CustomHandOffItem) handoffBaseSet;
            title = ResourceProvider.getInstance().getString(customHandOffItem.getNameRes());
        }
        return title;
    }

    @Override
    public void onNetworkStatusChanged(NetworkInfo.State wifiState) {
        logDebug(" onNetworkStatusChanged networkState is  %s:",wifiState);
        if (getView() != null) {
            getView().onNetworkChanged(wifiState == NetworkInfo.State.CONNECTED);
        }
    }

    /**
     * Returns the live list itself, so later loads clear and refill what callers hold.
     */
    @Override
    public List<HandoffBaseSet> getDataList() {
        logDebug("getHandOffList mDataList is %s",dataList.size());
        return dataList;
    }

    /**
     * Builds the banner text as the device name followed by service labels in serviceKeys order.
     * For example services [vdfs_mms_share, vdfs_net_share, other] give [name, network label, SMS
     * label]; unknown services are dropped.
     */
    public Object[] getBindDeviceTipText(@NonNull Context context, @NonNull BindDevice device) {
        List<String> tempNames = new ArrayList<>();
        tempNames.add(device.getName());
        List<String> services = VdfsHelper.getVdfsManager(context).getDeviceServices(device);
        List<String> orderedList = new ArrayList<>(services.size());
        for (String key : serviceKeys) {
            if (services.contains(key)) {
                orderedList.add(key);
            }
        }

        for (String key : orderedList) {
            if (serviceNameResMap.containsKey(key)) {
                tempNames.add(context.getString(serviceNameResMap.get(key)));
            }
        }
        String[] tempTextArray = new String[tempNames.size()];
        for (int i = 0; i < tempNames.size(); i++) {
            tempTextArray[i] = tempNames.get(i);
        }
        logDebug("getShowTipBarsDeviceAndServiceText dd:%s name:%s services:%s serviceNames:%s",
                device.getDeviceId(), device.getName(),
                Arrays.toString(services.toArray()), Arrays.toString(tempNames.toArray()));
        return tempTextArray;
    }

    @Override
    public void refreshModel() {
        if (getModel() != null) {
            getModel().refreshState();
        }
    }

    /**
     * Falls back to the application-context system service when there is no model.
     */
    public WifiManager getWifiManager() {
        if (getModel() != null) {
            return getModel().getWifiManager();
        }
        return (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void onBleStatusChanged(int blueState) {
        logDebug(" onBleStatusChanged blueState is  %s:",blueState);
        if (getView() != null) {
            getView().onBleChanged(blueState == BluetoothAdapter.STATE_ON);
        }
    }

    /**
     * For the three app ids and the clipboard setting, the incoming state also requires
     * NetworkUtils.isAvailable(); every other set returns the state unchanged.
     */
    public boolean adjustNetworkAvailable(boolean state) {
        if (handoffBaseSet != null) {
            if (handoffBaseSet instanceof HandOffAppSet) {
                HandOffAppSet appSetting = (HandOffAppSet) handoffBaseSet;
                if (TextUtils.equals(appSetting.getAppId(), "90001")
                        || TextUtils.equals(appSetting.getAppId(), "70001")
                        || TextUtils.equals(appSetting.getAppId(), "80001")) {
                    return state && NetworkUtils.isAvailable();
                }
            } else if (handoffBaseSet instanceof HandOffSetting) {
                HandOffSetting settingsInfo = (HandOffSetting) handoffBaseSet;
                if (TextUtils.equals("handoff_clipboard", settingsInfo.getKey())) {
                    return state && NetworkUtils.isAvailable();
                }
            }
        }
        return state;
    }

    /**
     * Posting defers parsing to the main thread; after destroy the handler is null and the call is
     * dropped.
     */
    @Override
    public void reloadIntent() {
        if (mainHandler != null) {
            mainHandler.post(this::parseActivityIntent);
        }
    }

    @Override
    public boolean isLoggedIn() {
        if (getModel() != null) {
            return getModel().isLoggedIn();
        }
        return false;
    }

    /**
     * VDFS callback; the banner update here reads and replaces the cached device list.
     */
    @Override
    public void onBindDevicesChanged(@NonNull List<BindDevice> bindDevices) {
        logDebug("onBindingDeviceUseCommShareChanged bindDevices.size:%s", bindDevices.size());
        updateCommShareTipsBanner(bindDevices);
    }

    /**
     * Comm-share sets use their own unformatted messages with the same priority as
     * buildConnectErrorText. The three app ids and clipboard get one fixed message. Custom items
     * get text only for the 1008 and 1009 keys, and any other custom key yields "".
     */
    @Override
    public String getErrorText(boolean blueState, boolean wlanState, boolean nfcState, boolean isLoggedIn) {
        String connectErrorDesc = "";
        if (handoffBaseSet != null) {
            if (isCommShareSet(handoffBaseSet)) {
                int messageRes = -1;
                if (!blueState && !wlanState) {
                    messageRes = R.string.handoff_comm_share_error_close_ble_wlan;
                } else if (!wlanState) {
                    messageRes = R.string.handoff_comm_share_error_close_wlan;
                } else if (!blueState) {
                    messageRes = R.string.handoff_comm_share_error_close_ble;
                } else if (!isLoggedIn) {
                    messageRes = R.string.handoff_comm_share_error_not_login;
                }

                if (messageRes >= 0) {
                    return context.getString(messageRes);
                }
                return "";
            }
            if (handoffBaseSet instanceof HandOffAppSet) {
                HandOffAppSet appSetting = (HandOffAppSet) handoffBaseSet;
                if ((TextUtils.equals(appSetting.getAppId(), "80001")
                        || TextUtils.equals(appSetting.getAppId(), "70001")
                        || TextUtils.equals(appSetting.getAppId(), "90001"))) {
                    connectErrorDesc = context.getString(R.string.handoff_setting_two_level_message1);
                } else {
                    connectErrorDesc = buildConnectErrorText(blueState, wlanState, nfcState, isLoggedIn);
                }
            } else if (handoffBaseSet instanceof HandOffSetting) {
                HandOffSetting handOffSetting = (HandOffSetting) handoffBaseSet;
                if (TextUtils.equals("handoff_clipboard", handOffSetting.getKey())) {
                    connectErrorDesc = context.getString(R.string.handoff_setting_two_level_message1);
                } else {
                    connectErrorDesc = buildConnectErrorText(blueState, wlanState, nfcState, isLoggedIn);
                }
            } else if (handoffBaseSet instanceof CustomHandOffItem) {
                CustomHandOffItem customHandOffItem = (CustomHandOffItem) handoffBaseSet;
                if (TextUtils.equals(customHandOffItem.getKey(), "CUSTOM_SETTING_SEARCH_RESOURCE_1008")) {
                    connectErrorDesc = getOneTouchPassMessage(blueState, wlanState, nfcState, isLoggedIn);
                } else if (TextUtils.equals(customHandOffItem.getKey(), "CUSTOM_SETTING_SEARCH_RESOURCE_1009")) {
                    if (SystemProperties.IS_PAD) {
                        connectErrorDesc = context.getString(R.string.handoff_one_touch_throw_pad_message2);
                    } else {
                        connectErrorDesc = ResourceProvider.getInstance().getArrayString(R.array.handoff_one_touch_throw_message4_array);
                    }
                }
            }
        } else {
            logDebug("  mHandoffBaseSet is null ");
        }
        return connectErrorDesc;
    }

    @Override
    public void onNfcStatusChanged(boolean enabled) {
        logDebug(" onNfcStatusChanged nfcState is open:%s",enabled);
        if (getView() != null) {
            getView().onNfcEnableChanged(enabled);
        }
    }

    /**
     * Despite its name, this returns true as soon as at least one counted item is enabled, and
     * false for null or empty input. For comm share only settings and app sets count, minus
     * auto-connect and verification code; otherwise every item counts, including top info.
     */
    @Override
    public boolean isAllSwitchesOn(List<HandoffBaseSet> dataList) {
        boolean isAllOpen = false;
        if (dataList == null || dataList.isEmpty()) {
            return isAllOpen;
        }

        if (isCommShareSet(handoffBaseSet)) {
            for (HandoffBaseSet setInfo : dataList) {
                if (setInfo instanceof HandOffSetting) {
                    HandOffSetting handOffSetting = (HandOffSetting) setInfo;
                    if (TextUtils.equals(handOffSetting.getKey(), "vdfs_comm_auto_connect")
                            || TextUtils.equals(handOffSetting.getKey(), "hoffsetting_verification_code_content_syn")) {
                        continue;
                    }
                    if (isAllOpen || setInfo.isEnable()) {
                        isAllOpen = true;
                    }
                } else if (setInfo instanceof HandOffAppSet) {
                    if (isAllOpen || setInfo.isEnable()) {
                        isAllOpen = true;
                    }
                }
            }
        } else {
            for (HandoffBaseSet setInfo : dataList) {
                if (isAllOpen || setInfo.isEnable()) {
                    isAllOpen = true;
                }
            }
        }
        return isAllOpen;
    }

    /**
     * Moves the result onto the main thread; once destroy has nulled the handler, the result is
     * ignored.
     */
    @Override
    public void onPermissionResult(boolean result, @Nullable HandoffBaseSet requestSet,
                                   @HandoffSetType int requestCode) {
        if (null != mainHandler) {
            mainHandler.post(() -> applyPermissionResult(result, requestSet, requestCode));
        }
    }

    /**
     * True only between onStop and the next onStart.
     */
    @Override
    public boolean canKillVdfs() {
        logDebug("canKillVDFS canKillVDFS:%s-->", canKillVdfs);
        return canKillVdfs;
    }

    /**
     * The cache is emptied, so a later updateCommShareBanner shows no device until VDFS reports
     * devices again.
     */
    @Override
    public void onVdfsDisconnected() {
        logDebug("onVDFSServiceDisconnected-->");
        useCommShareBindDevices.clear();
        if (getView() != null) {
            getView().hideTipsBanner();
        }
    }

    /**
     * The auto-connect row bypasses the permission check and the model and is written straight to
     * CommShareManager; every other set goes through applyHandOffSet with the current permission
     * status.
     */
    @Override
    public void setHandOffSet(HandoffBaseSet handOffSetting) {
        if (handOffSetting instanceof HandOffSetting) {
            HandOffSetting settingsInfo = (HandOffSetting) handOffSetting;
            if (TextUtils.equals(settingsInfo.getKey(), "vdfs_comm_auto_connect")) {
                setCommAutoConnectEnable(handOffSetting);
                return;
            }
        }

        if (getModel() != null) {
            boolean connectBaseGrantedPermission = getModel().getConnectBasePermissionStatus();
            logDebug("setHandOffSet handOffBaseSet connectBaseGrantedPermission:%s",handOffSetting,connectBaseGrantedPermission);
            applyHandOffSet(handOffSetting, connectBaseGrantedPermission);
        } else {
            logDebug("setHandOffSet getModel is null");
        }
    }

    /**
     * Returns the hint for the first unmet condition. Custom items use all three radios, with pad
     * variants, and get "" with everything on. Other sets use Bluetooth, WLAN and login; for
     * example Bluetooth on, WLAN off, verification code and logged in gives "".
     */
    @Override
    public String getConditionText(boolean blueState, boolean wlanState, boolean nfcState, boolean isLoggedIn) {
        boolean isBigScreen = SystemProperties.IS_PAD;
        if (handoffBaseSet == null) {
            return "";
        }

        String conditionText = "";
        if (handoffBaseSet instanceof CustomHandOffItem) {
            if (!blueState && wlanState && nfcState) {
                conditionText = context.getString(R.string.handoff_condition_detail2);
            } else if (!blueState && !wlanState && nfcState) {
                conditionText = context.getString(R.string.handoff_setting_open_ble_wlan_message);
            } else if (!blueState && !wlanState && !nfcState) {
                conditionText = isBigScreen ?
                        context.getString(R.string.handoff_setting_open_ble_wlan_message) :
                        ResourceProvider.getInstance().getArrayString(R.array.handoff_open_ble_wlan_nfc_message_array);
            } else if (blueState && !wlanState && nfcState) {
                conditionText = context.getString(R.string.handoff_condition_detail3);
            } else if (blueState && !wlanState && !nfcState) {
                conditionText = isBigScreen ?
                        context.getString(R.string.handoff_condition_detail3) :
                        ResourceProvider.getInstance().getArrayString(R.array.handoff_open_wlan_nfc_message_array);
            } else if (blueState && wlanState && !nfcState) {
                if (!isBigScreen) {
                    conditionText = ResourceProvider.getInstance().getArrayString(R.array.handoff_open_nfc_message_array);
                }
            } else if (!blueState && wlanState && !nfcState) {
                conditionText = isBigScreen ?
                        context.getString(R.string.handoff_condition_detail2) :
                        ResourceProvider.getInstance().getArrayString(R.array.handoff_open_ble_nfc_message_array);
            }
        } else if (!blueState && wlanState) {
            if (handoffBaseSet instanceof HandOffAppSet) {
                HandOffAppSet appSetting = (HandOffAppSet) handoffBaseSet;
                if (TextUtils.equals(appSetting.getAppId(), "90001")
                        || TextUtils.equals(appSetting.getAppId(), "70001")
                        || TextUtils.equals(appSetting.getAppId(), "80001")) {
                    conditionText = isLoggedIn ? context.getString(R.string.handoff_condition_detail2) :
                            context.getString(R.string.handoff_login_vivo_account);
                } else {
                    conditionText = context.getString(R.string.handoff_condition_detail2);
                }
            } else if (handoffBaseSet instanceof HandOffSetting) {
                HandOffSetting handOffSetting = (HandOffSetting) handoffBaseSet;
                if (TextUtils.equals("handoff_clipboard", handOffSetting.getKey())) {
                    conditionText = isLoggedIn ? context.getString(R.string.handoff_condition_detail2) :
                            context.getString(R.string.handoff_login_vivo_account);
                } else {
                    conditionText = context.getString(R.string.handoff_condition_detail2);
                }
            } else {
                conditionText = context.getString(R.string.handoff_condition_detail2);
            }
        } else if (!blueState && !wlanState) {
            if (isCommShareSet(handoffBaseSet)) {
                conditionText = context.getString(R.string.handoff_setting_open_ble_wlan_message);
            } else if (handoffBaseSet instanceof HandOffSetting) {
                HandOffSetting handOffSetting = (HandOffSetting) handoffBaseSet;
                if (TextUtils.equals(handOffSetting.getKey(), "hoffsetting_verification_code_content_syn")) {
                    conditionText = context.getString(R.string.handoff_condition_detail2);
                } else {
                    if (TextUtils.equals("handoff_clipboard", handOffSetting.getKey())) {
                        conditionText = context.getString(R.string.handoff_setting_wlan);
                    } else {
                        conditionText = context.getString(R.string.handoff_setting_open_ble_wlan_message);
                    }
                }
            } else if (handoffBaseSet instanceof HandOffAppSet) {
                HandOffAppSet appSetting = (HandOffAppSet) handoffBaseSet;
                if (TextUtils.equals(appSetting.getAppId(), "90001")
                        || TextUtils.equals(appSetting.getAppId(), "70001")
                        || TextUtils.equals(appSetting.getAppId(), "80001")) {
                    conditionText = context.getString(R.string.handoff_setting_wlan);
                } else {
                    conditionText = context.getString(R.string.handoff_setting_open_ble_wlan_message);
                }
            } else {
                conditionText = context.getString(R.string.handoff_setting_open_ble_wlan_message);
            }
        } else if (blueState && !wlanState) {
            if (handoffBaseSet instanceof HandOffAppSet) {
                HandOffAppSet appSetting = (HandOffAppSet) handoffBaseSet;
                if (TextUtils.equals(appSetting.getAppId(), "90001")
                        || TextUtils.equals(appSetting.getAppId(), "70001")
                        || TextUtils.equals(appSetting.getAppId(), "80001")) {
                    conditionText = context.getString(R.string.handoff_setting_wlan);
                } else {
                    conditionText = context.getString(R.string.handoff_condition_detail3);
                }
            } else if (handoffBaseSet instanceof HandOffSetting) {
                HandOffSetting handOffSetting = (HandOffSetting) handoffBaseSet;
                if (TextUtils.equals(handOffSetting.getKey(), "hoffsetting_verification_code_content_syn")) {
                    if (!isLoggedIn) {
                        conditionText = context.getString(R.string.handoff_login_vivo_account);
                    }
                } else {
                    if (TextUtils.equals("handoff_clipboard", handOffSetting.getKey())) {
                        conditionText = context.getString(R.string.handoff_setting_wlan);
                    } else {
                        conditionText = context.getString(R.string.handoff_condition_detail3);
                    }
                }
            } else {
                conditionText = context.getString(R.string.handoff_condition_detail3);
            }
        } else if (blueState && wlanState && !isLoggedIn) {
            conditionText = context.getString(R.string.handoff_login_vivo_account);
        }

        return conditionText;
    }

    @Override
    public void onWifiStatusChanged(int wifiState) {
        logDebug(" onWiFiStatusChanged wifistate is  %s:",wifiState);
        if (getView() != null) {
            getView().onWlanChanged(wifiState == WifiManager.WIFI_STATE_ENABLED);
        }
    }

    /**
     * Adopts the loaded set as the screen's set only when none is set or the current one is level
     * 2, so a level-1 parent stays in charge while its rows report back; the view refresh is
     * posted to the main thread.
     */
    @Override
    public void onSetLoaded(HandoffBaseSet handoffBaseSet) {
        if (handoffBaseSet == null) {
            logDebug(HandOffSettingDetailsPresenterImpl.class.getSimpleName(),
                    " handoffBaseSet is null ");
            return;
        }

        if (this.handoffBaseSet != null && this.handoffBaseSet.getLevel() == 2) {
            this.handoffBaseSet = handoffBaseSet;
        } else if (this.handoffBaseSet == null) {
            this.handoffBaseSet = handoffBaseSet;
        }

        if (mainHandler != null) {
            mainHandler.post(() -> showSetUpdate(handoffBaseSet));
        }
    }

    @Override
    protected HandOffSettingModel createModel() {
        return new HandOffSettingModel();
    }

    /**
     * After a stop, listeners are added again only for screens where initVdfsService succeeded and
     * VDFS is still available.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner lifecycleHost) {
        super.onStart(lifecycleHost);
        // canKillVdfs is true only between onStop and the next onStart.
        canKillVdfs = false;
        if (vdfsInitialized.get() && VdfsHelper.isVdfsAvailable(context)) {
            VdfsManager mVDFSManager = VdfsHelper.getVdfsManager(context);
            mVDFSManager.addDeviceListener(this);
            mVDFSManager.addStateListener(this);
        }
    }

    /**
     * Pending posts are removed and the handler nulled before unregistering, and unregistering has
     * to come before context is nulled because it returns early without a context.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        unregisterVdfsCallbacks();
        context = null;
    }

    /**
     * Without a model there are no sets to inspect, so it goes straight to checkLogin.
     */
    @Override
    public void checkAvailableMemory() {
        if (getModel() != null) {
            getModel().getAllHandOffSet(allSets -> checkLowMemory(allSets));
        } else {
            checkLogin();
        }
    }

    /**
     * The scheme link takes precedence over the extras. The floating-precondition check always
     * runs afterwards with whatever settingKey and handoffBaseSet hold at that moment; the
     * asynchronous loads may replace handoffBaseSet later.
     */
    @Override
    @SuppressLint("SecDev_Intent_02_2")
    public void parseIntent(Intent intent) {
        if (intent != null) {
            if (!parseSchemeIntent(intent)) {
                parseIntentExtra(intent);
            }
            checkFloatingPrecondition();
        }
    }

    /**
     * Marks VDFS as killable while the screen is stopped; onStart clears it again.
     */
    @Override
    public void onStop(@NonNull LifecycleOwner lifecycleHost) {
        super.onStop(lifecycleHost);
        canKillVdfs = true;
    }

    /**
     * Supplies the name formatted into buildConnectErrorText messages; it is "" when no set is
     * loaded or the set is of another type.
     */
    @Override
    public CharSequence getAppName() {
        CharSequence appName = "";
        if (handoffBaseSet instanceof HandOffSetting) {
            HandOffSetting settingsInfo = (HandOffSetting) handoffBaseSet;
            appName = context.getResources().getString(settingsInfo.getTitleResNameRes());
        } else if (handoffBaseSet instanceof HandOffAppSet) {
            HandOffAppSet appSettingsInfo = (HandOffAppSet) handoffBaseSet;
            appName = IconUtils.getAppLabel(context, appSettingsInfo.getAppPackage(), appSettingsInfo.getAppId());
        } else if (handoffBaseSet instanceof CustomHandOffItem) {
            CustomHandOffItem customHandOffItem = (CustomHandOffItem) handoffBaseSet;
            appName = customHandOffItem.getName();
        }
        return appName;
    }

    /**
     * Acts only on the auto-connect setting: it writes the flag to CommShareManager and mirrors it
     * into dataList, with no model call or permission check.
     */
    public void setCommAutoConnectEnable(HandoffBaseSet handOffSetting) {
        if (handOffSetting instanceof HandOffSetting) {
            HandOffSetting handOffInfo = (HandOffSetting) handOffSetting;
            if (TextUtils.equals(handOffInfo.getKey(), "vdfs_comm_auto_connect")) {
                CommShareManager mCommShareManager = CommShareManager.getInstance(context);
                mCommShareManager.setAutoConnect(handOffInfo.isEnable(), true);
                syncEnableState(handOffSetting);
            }
        }
    }

    /**
     * Only sets the model's loading flag; no dialog is created here.
     */
    @Override
    public void showLoginDialog() {
        if (getModel() != null) {
            getModel().setLoading(true);
        }
    }

    @Override
    public boolean isAutoConnectEnabled() {
        if (getModel() != null) {
            return getModel().isAutoConnect();
        }
        return false;
    }

    @Override
    public void requestLogin() {
        if (getModel() != null) {
            getModel().setLoginRequired(true);
        }
    }

    /**
     * Only logs the permission status; it starts no login flow.
     */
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

    /**
     * Runs only for a comm-share set with a live context; the connection check answers
     * asynchronously, and tryShowConnShareDialog picks at most one dialog from the answer.
     */
    @Override
    public void tryShowCommShareDialog() {
        if (context != null && isCommShareSet(handoffBaseSet)) {
            CommShareManager.getInstance(context).checkConnectShare(new CommShareCallback.ConnectCheckListener() {
                @Override
                public void onConnectCheck(boolean connectAnyCommShareDevice, boolean connectAnyHandOffDevice, boolean didNotConnect) {
                    tryShowConnShareDialog(connectAnyCommShareDevice, connectAnyHandOffDevice, didNotConnect);
                }
            });
        } else {
            logDebug("tryShowCommShareDialog failed; context.isNull:%s or not commShare", context == null);
        }
    }

    /**
     * Without a model, the connection is reported as unavailable.
     */
    @Override
    public boolean isConnectAvailable() {
        if (getModel() != null) {
            return getModel().isConnectAvailable();
        }
        return false;
    }
}
