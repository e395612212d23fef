/*
 * Drives the handoff settings screen: it loads items through the model, filters and orders them,
 * and hands them to the fragment. A toggle is applied only once connect-base permission is
 * granted; otherwise the view is asked to request it. After a successful toggle it reports all
 * states to the tracker and updates the database cache. When the file-manager app item or the
 * across-devices view setting is turned on, it checks free storage, and that check falls through
 * to a login prompt limited to once per five days. Callbacks check getView() before touching the
 * view, and destroy() clears the context and pending posts.
 */
package com.vivo.handoff.setting.set.presenter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.obvezo.LogDelegate;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.IHandOffSetManager;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.entity.db.HandOffDatabaseCacheHelper;
import com.vivo.handoff.setting.core.mvp.BasePresenter;
import com.vivo.handoff.setting.core.tools.AppTools;
import com.vivo.handoff.setting.core.tools.HandoffAppTools;
import com.vivo.handoff.setting.set.contact.HandOffSettingContact;
import com.vivo.handoff.setting.set.model.HandOffSettingModelImpl;
import com.vivo.handoff.setting.set.tools.HandOffBaseSetHelper;
import com.vivo.handoff.setting.set.view.HandOffSettingFragment;
import com.vivo.handoff.setting.update.VivoBaseUpgrageModleHelper;
import com.vivo.handoff.trackerConfig.TrackerConfigHelper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class HandOffSettingPresenterImpl extends BasePresenter<HandOffSettingFragment, HandOffSettingModelImpl> implements HandOffSettingContact.IHandOffSettingPresenter {
    /**
     * Matched against an item's app id; checkSystemAvailMemory writes the same value as a literal.
     */
    private static final String FILE_MANAGER_APP_ID = "80001";

    /**
     * Minimum gap between login prompts in milliseconds: 432000000 / 86400000 = 5 days.
     */
    private static final long LIMITED_TIME = 432000000L;
    /**
     * Free-storage threshold checked with <=, so a reading of exactly this value already counts as
     * low.
     */
    private static final long SYSTEM_LOW_AVAIL_MEMORY = 2000000000L;
    private static final String KEY_ACROSS_VIEW = "hoffsetting_view_across_devices";
    private final String TAG = "HandOffSettingPresenterImpl";
    /**
     * Bound to the main looper, so work posted from connectBaseRequestPermissionResult runs on the
     * UI thread; destroy() drops anything still queued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;

    private final TrackerConfigHelper mTrackerConfigHelper ;
    /**
     * Keeps the application context rather than the one passed in, casts it to Application for the
     * tracker, and records a screen-shown event as soon as the presenter is built.
     */
    public HandOffSettingPresenterImpl(Context context) {
        this.mContext = context.getApplicationContext();
        mTrackerConfigHelper = new TrackerConfigHelper();
        mTrackerConfigHelper.init((Application)mContext);
        mTrackerConfigHelper.trackerOnShowHandOffSetting();
    }

    /**
     * Prompts only when the account is not logged in and the five-day gap has passed. The time is
     * saved before the dialog is shown, so further calls within five days are suppressed even if
     * the user dismisses it.
     */
    private void checkAndShowLoginDialog() {
        if (getModel() != null) {
            getModel().getLoginStatus((loginStatus) -> {
                if (getView() != null && !loginStatus && this.checkShowLoginInTimeLimit()) {
                    AppTools.putLastShowLoginDialogTime(this.mContext);
                    getView().showLoginDialog(null);
                }

                this.debug("checkAndShowLoginDialog getLoginStatus:%s", loginStatus);
            }, (e) -> {
                this.debug("checkAndShowLoginDialog getLoginStatus onFailure e:%s", e.getMessage());
            });
        } else {
            this.debug("checkAndShowLoginDialog getModel is null");
        }

    }

    private boolean checkShowLoginInTimeLimit() {
        // Example: a prompt 6 days ago gives a gap of 518400000 ms, which is at least
        // LIMITED_TIME, so this returns true; a prompt 2 days ago gives false.
        long lastShowLoginDialogTime = AppTools.getLastShowLoginDialogTime(this.mContext);
        // True means enough time has passed to prompt again.
        boolean inLimit = System.currentTimeMillis() - lastShowLoginDialogTime >= LIMITED_TIME;
        this.debug("checkShowLoginInTimeLimit inLimit:%s", inLimit);
        return inLimit;
    }

    /**
     * Updates two things independently from one upgrade result: the red dot follows whether the
     * result equals RESPONSE_SHOW_REDDOT, and the toast appears only when connected and the result
     * equals RESPONSE_UPDATE_REQUIRED.
     */
    private void checkUpgrade(int config, Boolean isConnected) {
        if (this.mContext != null) {
            this.debug("HandoffAppTools.checkUpgrade config: %s isConnected: %s", config, isConnected);
            HandoffAppTools.checkUpgrade(this.mContext, config, (result) -> {
                this.debug("HandoffAppTools.checkUpgrade result:%s", result);
                if (this.getView() != null) {
                    ((HandOffSettingFragment)this.getView()).showCheckUpdateRedDot(result == VivoBaseUpgrageModleHelper.RESPONSE_SHOW_REDDOT);
                }

                if (this.getView() != null && isConnected && result == VivoBaseUpgrageModleHelper.RESPONSE_UPDATE_REQUIRED) {
                    ((HandOffSettingFragment)this.getView()).showHandOffIsConnectedToast();
                }

            });
        } else {
            this.debug("HandoffAppTools.checkUpgrade mContext is null");
        }
    }

    /**
     * Formats with String.format before logging, so args must match the placeholders in format.
     */
    private void debug(String format, Object... args) {
        LogDelegate.debug("HandOffSettingPresenterImpl", String.format(format, args));
    }

    /**
     * Applies a toggle only when permission is granted and the model exists. Otherwise the view is
     * asked to request permission, and the answer returns through
     * connectBaseRequestPermissionResult.
     */
    private void doUpdateHandOffSetStatus(final HandoffBaseSet handOffBaseSet, boolean connectBaseGrantedPermission) {
        debug("ConnectBasePermissionHelper setHandOffSet mConnectBaseGrantedPermission:%s handOffBaseSet:%s", connectBaseGrantedPermission, handOffBaseSet);
        if (connectBaseGrantedPermission && getModel() != null) {
            // Turning an item on may prompt for login; turning one off does not.
            if (handOffBaseSet.isEnable()) {
                this.checkAndShowLoginDialog();
            }

            // Both outcomes update the view and write the database cache only while a view is
            // attached; the cache records false on failure and true on success.
            getModel().setHandOffSet(handOffBaseSet, new IHandOffSetManager.SetCallBack() {
                @Override
                public void onFailed() {
                    if (HandOffSettingPresenterImpl.this.getView() != null) {
                        HandOffSettingPresenterImpl.this.getView().showHandOffSetFailed(handOffBaseSet);
                        Objects.requireNonNull(HandOffDatabaseCacheHelper.getInstance()).updateData(HandOffSettingPresenterImpl.this.mContext, handOffBaseSet, false);
                    }
                }

                @Override
                public void onSuccess() {
                    if (HandOffSettingPresenterImpl.this.getView() != null) {
                        HandOffSettingPresenterImpl.this.getView().showHandOffSetSuccess(handOffBaseSet);
                        HandOffSettingPresenterImpl.this.trackHandOffChanged();
                        // Runs the storage check only for the two items matched in
                        // tryCheckFileManagerLowMemory.
                        HandOffSettingPresenterImpl.this.tryCheckFileManagerLowMemory(handOffBaseSet);
                        Objects.requireNonNull(HandOffDatabaseCacheHelper.getInstance()).updateData(HandOffSettingPresenterImpl.this.mContext, handOffBaseSet, true);
                    }
                }
            });
        } else if (this.getView() != null) {
            this.getView().showConnectBaseRequestPermission(handOffBaseSet);
        }

    }

    // Orders by group id, then by level within a group, then by order within the same group and level.
    private List<HandoffBaseSet> orderHandOffSets(List<HandoffBaseSet> list) {
        // Each comparator subtracts and casts the result to int. The later passes return 0 for
        // pairs outside the same group, or outside the same group and level, treating those pairs
        // as equal.
        list.sort((o1, o2) -> (int)(o1.getGroupId() - o2.getGroupId()));
        list.sort((o1, o2) -> o1.getGroupId() == o2.getGroupId() ? (int)(o1.getLevel() - o2.getLevel()) : 0);
        list.sort((o1, o2) -> o1.getGroupId() == o2.getGroupId() && o1.getLevel() == o2.getLevel() ? (int)(o1.getOrder() - o2.getOrder()) : 0);
        return list;
    }

    /**
     * Fetches the full item list again for the tracker, so each reported change carries every
     * current state, not just the toggled item.
     */
    private void trackHandOffChanged() {
        if (getModel() != null) {
            getModel().getAllHandOffSet(mTrackerConfigHelper::trackOnSettingStatusChanged);
        }
    }

    private void tryCheckFileManagerLowMemory(HandoffBaseSet set) {
        // && binds tighter than ||, so this fires for an enabled app item with id 80001 or an
        // enabled setting with the across-view key; disabling either does nothing.
        if (set instanceof HandOffAppSet && TextUtils.equals(FILE_MANAGER_APP_ID, ((HandOffAppSet)set).getAppId()) && set.isEnable() || set instanceof HandOffSetting && TextUtils.equals(KEY_ACROSS_VIEW, ((HandOffSetting)set).getKey()) && set.isEnable()) {
            checkSystemAvailMemory();
        }

    }

    @Override
    public void checkConnectInfor(int config) {
        // After destroy() mContext is null, so this only logs.
        if (this.mContext != null) {
            this.debug("HandoffAppTools.checkConnectInfor config: %s", config);
            // The connection result is passed into checkUpgrade together with config, so the toast
            // decision uses this same reading.
            HandoffAppTools.checkConnectInfor(this.mContext, (result) -> {
                this.debug("HandoffAppTools.checkConnectInfor result:%s", result);
                this.checkUpgrade(config, result);
            });
        } else {
            this.debug("HandoffAppTools.checkConnectInfor mContext is null");
        }

    }

    @Override
    public void checkLogin() {
        // Without connect-base permission, no login prompt is attempted.
        if (getModel() != null) {
            if (getModel().getConnectBasePermissionStatus()) {
                this.checkAndShowLoginDialog();
            }
        } else {
            this.debug("checkLogin getModel is null");
        }

    }

    @Override
    public void checkSystemAvailMemory() {
        // Ends in either the low-storage dialog or a login check, never both. Storage is checked
        // only when both features are on, and every other path calls checkLogin.
        if (getModel() != null) {
            getModel().getAllHandOffSet((list) -> {
                this.debug("checkSystemAvailMemory getAllHandOffSet:%s", Arrays.toString(list.toArray()));
                boolean acrossViewEnable = false;
                boolean fileManagerEnable = false;
                Iterator iterator = list.iterator();

                // If several items match, the last one in the list decides the flag; with no
                // match, the flag stays false.
                while(iterator.hasNext()) {
                    HandoffBaseSet set = (HandoffBaseSet)iterator.next();
                    if (set instanceof HandOffAppSet) {
                        HandOffAppSet handOffAppSet = (HandOffAppSet)set;
                        if (TextUtils.equals("80001", handOffAppSet.getAppId())) {
                            fileManagerEnable = handOffAppSet.isEnable();
                        }
                    } else if (set instanceof HandOffSetting) {
                        HandOffSetting handOffSetting = (HandOffSetting)set;
                        if (TextUtils.equals("hoffsetting_view_across_devices", handOffSetting.getKey())) {
                            acrossViewEnable = handOffSetting.isEnable();
                        }
                    }
                }

                this.debug("checkSystemAvailMemory acrossViewEnable:%s fileManagerEnable:%s", acrossViewEnable, fileManagerEnable);
                if (!acrossViewEnable || !fileManagerEnable) {
                    this.checkLogin();
                    return;
                }

                // Example: a reading of 1500000000 is <= 2000000000, so the dialog is shown
                // instead of the login check; a reading of 3000000000 goes to checkLogin.
                long availMemorySize = HandoffAppTools.getSystemStorage(this.mContext);
                boolean showLowMemory = availMemorySize <= SYSTEM_LOW_AVAIL_MEMORY;
                if (showLowMemory && this.getView() != null) {
                    ((HandOffSettingFragment)this.getView()).showSystemLowAvailMemoryDialog();
                } else {
                    this.checkLogin();
                }

                this.debug("checkSystemAvailMemory availMemorySize:%s showLowMemory:%s", availMemorySize, showLowMemory);
            });
        } else {
            // Without a model, this falls straight to checkLogin, which in that case only logs.
            this.checkLogin();
        }

    }

    @Override
    public void connectBaseRequestPermissionResult(boolean connectBaseGrantedPermission, final HandoffBaseSet set) {
        // Stored before posting, so a setHandOffSet called afterwards already sees the new status.
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().setConnectBasePermissionStatus(connectBaseGrantedPermission);
        // On grant, the list is reloaded and states are tracked, but the item that triggered the
        // request is not applied here; on denial, that item is shown as failed.
        this.mHandler.post(() -> {
            if (connectBaseGrantedPermission) {
                this.getAllHandOffSet();
                this.trackHandOffChanged();
            } else if (this.getView() != null) {
                this.getView().showHandOffSetFailed(set);
            }

        });
    }

    @Override
    protected HandOffSettingModelImpl createModel() {
        return new HandOffSettingModelImpl();
    }

    @Override
    public void destroy() {
        super.destroy();
        this.mContext = null;
        this.mHandler.removeCallbacksAndMessages(null);
        this.mTrackerConfigHelper.release();
    }

    @Override
    public void getAllHandOffSet() {
        if (getModel() != null) {
            getModel().getAllHandOffSet((list) -> {
                // Only items the helper treats as visible reach the view.
                List<HandoffBaseSet> filterList = HandOffBaseSetHelper.getInstance().filterVisibleHandOffItems(this.mContext, list);
                // The list is sorted in place, so ignoring the return value loses nothing.
                this.orderHandOffSets(filterList);
                if (this.getView() != null) {
                    this.getView().showHandOffSets(filterList);
                }
            });
        }

    }

    @Override
    public void setHandOffSet(final HandoffBaseSet handOffBaseSet) {
        if (getModel() != null) {
            // Permission status is read fresh on each toggle, so a status stored by
            // connectBaseRequestPermissionResult applies to the next call.
            boolean connectBaseGrantedPermission = getModel().getConnectBasePermissionStatus();
            this.debug("setHandOffSet handOffBaseSet:%s connectBaseGrantedPermission:%s", handOffBaseSet, connectBaseGrantedPermission);
            this.doUpdateHandOffSetStatus(handOffBaseSet, connectBaseGrantedPermission);
        } else {
            this.debug("setHandOffSet getModel is null");
        }

    }
}
