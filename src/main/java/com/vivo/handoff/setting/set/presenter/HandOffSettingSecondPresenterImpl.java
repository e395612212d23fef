/*
 * Drives the second-level handoff settings screen: it loads every handoff set from the model,
 * narrows them to the group the launching intent points at, sorts them and hands them to the
 * activity. refresh is gated on the connect manager's permission; the load then passes through the
 * model callback, HandOffSetFilter and showSets, which also starts model observation. Set changes
 * and AnyWhereControlHelper switch changes arrive as callbacks that are posted to a main-looper
 * handler, while permission changes call refresh directly. destroy detaches the model and
 * permission listeners and cancels pending posts.
 */
package com.vivo.handoff.setting.set.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torviria.widget.recommend.RecommendItem;
import com.vivo.easy.logger.L;
import com.vivo.handoff.core.contract.HandOffSettingContract;
import com.vivo.handoff.core.util.HandOffSetFilter;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.phone.PhoneCallSupport;
import com.vivo.handoff.core.config.ConnectManager;
import com.vivo.handoff.connectbase.connect.device.wlan.WlanBroadcastReceiverHelper;
import com.vivo.handoff.core.device.DeviceConfig;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.mvp.BasePresenter;
import com.vivo.handoff.setting.set.model.AnyWhereControlHelper;
import com.vivo.handoff.setting.set.model.HandOffSettingModel;
import com.vivo.handoff.setting.set.view.HandOffSettingSecondActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HandOffSettingSecondPresenterImpl extends BasePresenter<HandOffSettingSecondActivity, HandOffSettingModel>
        implements HandOffSettingContract.SortResultCallback, ConnectManager.Listener,
        AnyWhereControlHelper.EnableListener, HandOffSettingContract.PermissionHelper.PermissionChangeListener {
    private final String TAG = "HandOffSettingSecondPresenterImpl";
    private String settingKey;
    private String title;
    private Context context;
    /**
     * Main-looper handler through which callbacks reach the view; destroy clears and nulls it,
     * after which callbacks are dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ConnectManager permissionHelper;

    /**
     * Keeps the application context rather than the passed one, so the presenter does not hold the
     * activity; the model and connect-manager registrations made here are undone in destroy.
     */
    public HandOffSettingSecondPresenterImpl(Context context) {
        this.context = context.getApplicationContext();
        if (getModel() != null) {
            getModel().init(this.context);
            getModel().addListener(this);
        }
        permissionHelper = AccountSession.getInstance(this.context).getConnectManager();
        permissionHelper.addListener(this);
    }

    private void log(String msg, Object... args) {
        L.d(TAG, msg, args);
    }

    private void logError(Throwable e, String msg, Object... args) {
        L.d(TAG, e, msg, args);
    }

    private void requestAllSets() {
        if (getModel() != null) {
            getModel().getAllHandOffSet(handOffBaseSets -> onAllSetsLoaded(handOffBaseSets));
        }
    }

    /**
     * Group filtering runs on the full list so the anchor item and title can still be found,
     * unsupported items are dropped next, and sorting comes last; observation is started again on
     * every load.
     */
    private void showSets(List<HandoffBaseSet> handOffBaseSets) {
        filterByGroup(handOffBaseSets);
        removeUnsupportedSets(handOffBaseSets);

        sortSets(handOffBaseSets);

        if (getView() != null) {
            getView().showHandOffSets(handOffBaseSets);
            getView().initToolbar();

            if (!TextUtils.isEmpty(settingKey)) {
                getView().highlightItemDelayed(settingKey);
            }
        }
        getModel().startObserving(context, this);
    }

    /**
     * showSets receives the list handed to the filter's callback, not the one from the model.
     */
    private void onAllSetsLoaded(List<HandoffBaseSet> handOffBaseSets) {
        log("doGetAllHandOffSet handOffBaseSets.size:%s", handOffBaseSets.size());
        HandOffSetFilter.getInstance().filter(context, handOffBaseSets, filteredSets -> showSets(filteredSets));
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void refresh() {
        // A missing connect manager counts as no permission, in which case nothing is loaded and
        // the view keeps what it shows.
        boolean hasPermission = permissionHelper != null && permissionHelper.hasPermission();
        if (hasPermission) {
            requestAllSets();
        } else {
            log("getAllHandOffSet failed; mPermissionHelper is null or not permission");
        }
    }

    /**
     * Matches a HandOffSetting by key and a HandOffAppSet by app id; sets of any other type are
     * kept, and a null exclusion list leaves the list untouched.
     */
    private void removeExcludedSets(List<HandoffBaseSet> handoffBaseSets, List<String> strings) {
        if (strings == null) {
            return;
        }
        Iterator<HandoffBaseSet> iterator = handoffBaseSets.iterator();
        while (iterator.hasNext()) {
            HandoffBaseSet set = iterator.next();
            String s = null;
            if (set instanceof HandOffSetting) {
                s = ((HandOffSetting) set).getKey();
            } else if (set instanceof HandOffAppSet) {
                s = ((HandOffAppSet) set).getAppId();
            }

            if (s != null && strings.contains(s)) {
                iterator.remove();
            }
        }
    }

    // Drops the set items excluded for this device configuration
    private void removeUnsupportedSets(List<HandoffBaseSet> handoffBaseSets) {
        // Only restricted device configurations lose items: the SMS-share setting is always
        // dropped there, the other two only when the phone-call or Wi-Fi support check fails.
        if (context == null || !DeviceConfig.getInstance(context).isRestricted()) {
            return;
        }
        List<String> unSupported = new ArrayList<>();
        unSupported.add("hoffsetting_sms_share");
        if (!PhoneCallSupport.isSupported(context)) {
            unSupported.add("90001");
        }
        boolean hidden = !WlanBroadcastReceiverHelper.isWifiSupported(context);
        if (hidden) {
            unSupported.add("hoffsetting_wlan_content_syn");
        }
        removeExcludedSets(handoffBaseSets, unSupported);
    }

    private static int compareGroup(HandoffBaseSet handOffBaseSet,
                                    HandoffBaseSet other) {
        // Casts the long difference to int; e.g. groups 2 and 5 give -3, so group 2 sorts first.
        return (int) (handOffBaseSet.getGroupId() - other.getGroupId());
    }

    private static int compareLevel(HandoffBaseSet handOffBaseSet,
                                    HandoffBaseSet other) {
        // Returns 0 for items of different groups, so this pass only reorders levels inside one
        // group.
        if (handOffBaseSet.getGroupId() == other.getGroupId()) {
            return (int) (handOffBaseSet.getLevel() - other.getLevel());
        }
        return 0;
    }

    private static int compareOrder(HandoffBaseSet handOffBaseSet,
                                    HandoffBaseSet other) {
        // Returns 0 unless group and level both match, so this pass only reorders items within one
        // group and level.
        if (handOffBaseSet.getGroupId() == other.getGroupId()
                && handOffBaseSet.getLevel() == other.getLevel()) {
            return (int) (handOffBaseSet.getOrder() - other.getOrder());
        }
        return 0;
    }

    private List<HandoffBaseSet> sortSets(List<HandoffBaseSet> handOffBaseSets) {
        // Three passes: by group, then by level among items of the same group, then by order among
        // items with equal group and level. E.g. (g1,l2,o1), (g1,l1,o3), (g1,l1,o2) ends as
        // (g1,l1,o2), (g1,l1,o3), (g1,l2,o1).
        handOffBaseSets.sort((h1, h2) -> compareGroup(h1, h2));
        handOffBaseSets.sort((h1, h2) -> compareLevel(h1, h2));
        handOffBaseSets.sort((h1, h2) -> compareOrder(h1, h2));
        return handOffBaseSets;
    }

    /**
     * Keeps a set only when its group id equals one of the given ids; a null varargs array leaves
     * the list unchanged.
     */
    private void retainGroups(List<HandoffBaseSet> sets, long... groupId) {
        if (groupId == null) {
            return;
        }
        Iterator<HandoffBaseSet> iterator = sets.iterator();
        while (iterator.hasNext()) {
            HandoffBaseSet set = iterator.next();
            boolean isRetain = false;
            for (long group : groupId) {
                if (set.getGroupId() == group) {
                    isRetain = true;
                    break;
                }
            }
            if (!isRetain) {
                iterator.remove();
            }
        }
    }

    /**
     * The anchor group is the group of the item whose key or app id equals settingKey, else the
     * group of the first item, and only that group is kept; when the anchor is the group of
     * "hoffsetting_app" or "hoffsetting_content_syn", both of those groups are kept. E.g. anchor 3
     * with the app group 3 and the content-sync group 4 keeps groups 3 and 4 and drops group 5.
     */
    private void filterByGroup(List<HandoffBaseSet> handoffBaseSets) {
        // -1 marks a group that was not found; baseGroupId stays null only for an empty list,
        // which leaves anchorId at -1 and makes the retain step a no-op.
        Long appGroupId = -1L, clipBoardId = -1L, baseGroupId = null;
        HandoffBaseSet handoffBaseSet = null;
        for (HandoffBaseSet setting : handoffBaseSets) {
            if (baseGroupId == null) {
                baseGroupId = setting.getGroupId();
            }
            if (setting instanceof HandOffAppSet) {
                HandOffAppSet handOffAppSet = (HandOffAppSet) setting;
                // When several items match settingKey, the last one seen becomes the anchor.
                if (TextUtils.equals(handOffAppSet.getAppId(), settingKey)) {
                    handoffBaseSet = handOffAppSet;
                }
            } else if (setting instanceof HandOffSetting) {
                HandOffSetting handOffSetting = (HandOffSetting) setting;
                if (TextUtils.equals(handOffSetting.getKey(), "hoffsetting_app")) {
                    appGroupId = handOffSetting.getGroupId();
                } else if (TextUtils.equals(handOffSetting.getKey(), "hoffsetting_content_syn")) {
                    clipBoardId = handOffSetting.getGroupId();
                }

                if (TextUtils.equals(handOffSetting.getKey(), settingKey)) {
                    handoffBaseSet = handOffSetting;
                }

                // The title comes from a level-1 setting of the matched item's group, else of the
                // first item's group; the pass after this loop settles it for the anchor group.
                if (handOffSetting.getLevel() == 1L) {
                    if (handoffBaseSet != null
                            && handoffBaseSet.getGroupId() == handOffSetting.getGroupId()) {
                        title = context.getString(handOffSetting.getTitleResNameRes());
                    } else if (baseGroupId.longValue() == handOffSetting.getGroupId()) {
                        title = context.getString(handOffSetting.getTitleResNameRes());
                    }
                }
            }
        }

        long anchorId = -1L;
        if (handoffBaseSet != null) {
            anchorId = handoffBaseSet.getGroupId();
        } else if (baseGroupId != null) {
            anchorId = baseGroupId;
        }
        for (HandoffBaseSet setting : handoffBaseSets) {
            if (setting instanceof HandOffSetting && setting.getLevel() == 1L
                    && setting.getGroupId() == anchorId) {
                title = context.getString(((HandOffSetting) setting).getTitleResNameRes());
            }
        }

        // appGroupId and clipBoardId are unboxed for ==, so the ids are compared by value.
        if (appGroupId == anchorId || clipBoardId == anchorId) {
            retainGroups(handoffBaseSets, appGroupId, clipBoardId);
        } else {
            retainGroups(handoffBaseSets, anchorId);
        }
    }

    private void updateSetView(final HandoffBaseSet set) {
        if (getView() != null) {
            getView().updateSet(set);
        }
    }

    /**
     * The view update is posted to the main looper and skipped once destroy has nulled the
     * handler.
     */
    @Override
    public void onSetChanged(final HandoffBaseSet set) {
        if (handler != null) {
            handler.post(() -> updateSetView(set));
        }
    }

    @Override
    public void destroy() {
        // removeCallbacksAndMessages(null) below drops queued view updates, so none run after
        // teardown.
        if (getModel() != null) {
            getModel().removeListener(this);
        }
        super.destroy();
        if (permissionHelper != null) {
            permissionHelper.removeListener(this);
            permissionHelper = null;
        }
        context = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void readIntentArgs(Intent intent) {
        if (intent != null) {
            try {
                settingKey = intent.getStringExtra(":settings:fragment_args_key");
                log("getIntentData mSettingKey:%s ", settingKey);
                loadRecommendList();
            } catch (Exception e) {
                logError(e, "getIntentData failed e:");
            }
        }
    }

    @Override
    protected HandOffSettingModel createModel() {
        return new HandOffSettingModel();
    }

    @Override
    public void scheduleRefresh() {
        if (handler != null) {
            handler.post(this::refresh);
        }
    }

    @Override
    public void onPermissionChanged(boolean getSetPermission) {
        log("onPermissionChanged grantedPermission:%s", getSetPermission);
        refresh();
    }

    @Override
    @NonNull
    public void loadRecommendList() {
        // Recommendations are shown only when the screen was opened for the "hoffsetting_app" key.
        if (!TextUtils.equals(settingKey,
                "hoffsetting_app")) {
            return;
        }
        if (getModel() != null && getView() != null) {
            List<RecommendItem> recommendItems = ((HandOffSettingModel) getModel()).getRecommendItems();
            getView().showRecommend(recommendItems);
        }
    }

    @Override
    public void onEnableChanged(final boolean isEnable) {
        if (handler != null) {
            handler.post(() -> updateEnableView(isEnable));
        }
    }

    private void updateEnableView(final boolean isEnable) {
        if (getView() != null) {
            getView().onAnyWhereControlChanged(isEnable);
        }
    }
}
