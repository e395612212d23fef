/*
 * Presents the multi-device link setting. loadData picks a source by permission: with permission
 * it loads multi-device sets and keeps the "multi_device_link" entry, otherwise it keeps the first
 * HandOff setting. Either way it registers for model events and pushes the kept setting to the
 * view. Listener events (permission result, enable-state change, permission change) are posted to
 * the main thread, where they update the kept setting's enable flag and push it again.
 * setHandOffSet writes through the model and tells the view to toggle its switch on failure.
 * destroy undoes the listener registration and pending posts.
 */
package com.vivo.handoff.setting.more.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.easy.logger.L;
import com.vivo.handoff.core.config.ConnectManager;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.core.model.HandOffLinkModel;
import com.vivo.handoff.setting.core.entity.IHandOffSetManager;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.mvp.BasePresenter;
import com.vivo.handoff.setting.more.view.HandOffLinkActivity;

import java.util.List;

public class HandOffLinkPresenterImpl extends BasePresenter<HandOffLinkActivity, HandOffLinkModel> implements com.vivo.handoff.core.contract.HandOffLinkContract.Presenter, com.vivo.handoff.core.contract.HandOffLinkContract.Model.Listener, ConnectManager.Listener {
    private final String TAG = "HandOffLinkPresenterImpl";
    private Context appContext;
    /**
     * Main-looper handler, so view updates triggered by listener callbacks run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ConnectManager connectManager;

    /**
     * The setting currently shown, which is null until a load delivers one.
     */
    private HandoffBaseSet handOffSet;

    public HandOffLinkPresenterImpl(Context context) {
        appContext = context.getApplicationContext();
        connectManager = AccountSession.getInstance(appContext).getConnectManager();
        // Registered for the presenter's lifetime; destroy removes it so the manager stops holding
        // this presenter.
        connectManager.addListener(this);
    }

    private void debug(String format, Object... args) {
        L.d(TAG, format, args);
    }

    @Override
    public void loadData() {
        // A null connectManager is treated the same as missing permission.
        if (connectManager != null && connectManager.hasPermission()) {
            queryMultiDeviceSets();
        } else {
            queryHandOffSettings();
        }
    }

    @Override
    public void connectBaseRequestPermissionResult(boolean granted, int resultCode) {
        // The granted flag is stored in the shared connect manager either way, but only a denial
        // updates the view here.
        AccountSession.getInstance().getConnectManager().setPermissionGranted(granted);
        if (!granted) {
            handler.post(() -> applyPermissionResult(granted));
            debug("connectBaseRequestPermissionResult is false");
        }
    }

    @Override
    public void onEnableStateChanged() {
        // The enable flag is re-read from the system instead of trusting the cached value.
        handler.post(() -> refreshEnableFromSystem());
    }

    /**
     * 查询认证集合状态
     */
    private void queryMultiDeviceSets() {
        if (getModel() != null) {
            getModel().loadMultiDeviceSets(multiDeviceSets -> onMultiDeviceSetsLoaded(multiDeviceSets));
            getModel().register(appContext, this);
        }
    }

    /**
     * 查询HandOff基础项集合状态
     */
    private void queryHandOffSettings() {
        if (getModel() != null) {
            getModel().loadHandOffSettings(handOffSettings -> onHandOffSettingsLoaded(handOffSettings));
            getModel().register(appContext, this);
        }
    }

    @Nullable
    private HandOffSetting findMultiDeviceLink(List<HandoffBaseSet> handoffBaseSets) {
        // Returns the first HandOffSetting whose key is "multi_device_link"; other subtypes are
        // skipped, and null is returned if none match.
        for (HandoffBaseSet handOffSetting : handoffBaseSets) {
            if (handOffSetting instanceof HandOffSetting) {
                final HandOffSetting handOffSetting1 = (HandOffSetting) handOffSetting;
                if (TextUtils.equals("multi_device_link", handOffSetting1.getKey())) {
                    return handOffSetting1;
                }
            }
        }
        return null;
    }

    private void applyPermissionResult(boolean granted) {
        updateEnable(granted);
    }

    private void onMultiDeviceSetsLoaded(List multiDeviceSets) {
        handOffSet = findMultiDeviceLink(multiDeviceSets);
        if (getView() != null) {
            // The view may receive null here when the list had no matching entry.
            getView().onHandoffBaseSetLoaded(handOffSet);
        }
    }


    private void onHandOffSettingsLoaded(List handoffBaseSettings) {
        // An empty list leaves the previous handOffSet and the view unchanged; only the first
        // element is ever used.
        if (getView() != null && !handoffBaseSettings.isEmpty()) {
            handOffSet = (HandoffBaseSet) (handoffBaseSettings.get(0));
            getView().onHandoffBaseSetLoaded(handOffSet);
        }
    }

    private void refreshEnableFromSystem() {
        if (getView() != null && handOffSet != null) {
            // The system value overwrites whatever enable state was cached in handOffSet.
            boolean isEnabled = ComponentChecker.isMultiDeviceHandOffEnabled(appContext);
            handOffSet.setEnable(isEnabled);
            getView().onHandoffBaseSetLoaded(handOffSet);
        }
    }

    private void updateEnable(boolean granted) {
        if (handOffSet != null) {
            // Enable is ANDed with the grant: true and false gives false, and a false flag stays
            // false, so a grant never turns the setting on.
            handOffSet.setEnable(handOffSet.isEnable() && granted);
            if (getView() != null) {
                getView().onHandoffBaseSetLoaded(handOffSet);
            }
        }
    }


    @Override
    public void destroy() {
        super.destroy();
        if (connectManager != null) {
            connectManager.removeListener(this);
            connectManager = null;
        }
        appContext = null;
        if (handler != null) {
            // Passing null drops every pending post, so no queued view update runs after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected HandOffLinkModel createModel() {
        return new HandOffLinkModel();
    }

    public void setHandOffSet(HandoffBaseSet handOffSet) {
        if (getModel() != null) {
            getModel().setHandOffSet(handOffSet, new IHandOffSetManager.SetCallBack() {
                @Override
                public void onFailed() {
                    // Only failure touches the view, asking it to flip the switch back; success
                    // just logs.
                    debug("setHandOffSet fail");
                    if (getView() != null) {
                        // 刷新回传，更新状态
                        getView().toggleSwitch();
                    }
                }

                @Override
                public void onSuccess() {
                    debug("setHandOffSet success");
                }
            });
        }
    }

    public void reloadSettings() {
        // Always takes the HandOff-settings path regardless of permission, unlike loadData.
        queryHandOffSettings();
    }

    @Override
    public void onPermissionChanged(boolean grantedPermission) {
        debug("onPermissionChanged grantedPermission:%s", grantedPermission);
        // Reruns loadData, so the source is chosen again using the current permission.
        loadData();
    }
}
