/*
 * Declares the callbacks that drive the settings home: loaded and updated items, switch and radio
 * changes, upgrade and memory prompts, device lists, and layout and lifecycle events; it carries
 * no behaviour.
 */
package com.vivo.handoff.core.contract.view;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;

import java.util.List;

/**
 * The settings home as its presenter and the state sources drive it.
 */
public interface HandOffView {
    void onSettingsLoaded(List<HandoffBaseSet> handoffSets);

    void onHandOffSetUpdated(HandoffBaseSet handoffSet);

    void onMultiDeviceChanged(HandoffBaseSet set);

    /**
     * The failure counterpart of onMultiDeviceChanged, and it carries no item.
     */
    void onMultiDeviceToggleFailed();

    void onSwitchEnabled(boolean hasSwitch);

    void onAnyWhereControlChanged(boolean isEnable);

    void onBleChanged(boolean isEnable);

    void onWlanChanged(boolean isEnable);

    void onWlanStatusChanged(boolean isEnable);

    void onUpgradeResult(int upgradeType);

    void showCheckUpdateTip();

    void showLowMemoryDialog();

    /**
     * Several entry points deliver device lists; only onDevicesUpdated also carries a device type
     * and an online-only flag.
     */
    void onBoundDevicesChanged(List<BoundDeviceInfo> boundDeviceInfos);

    void onDevicesUpdated(int deviceType, List<BoundDeviceInfo> boundDevices, boolean onlyOnline);

    void onDeviceListChanged(List<BoundDeviceInfo> deviceList);

    void onLayoutReady(LinearLayoutManager layoutManager);

    void onPageReady();

    void onNewIntent(Intent intent);

    void onClose();
}
