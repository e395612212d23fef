/*
 * Declares roles only, with no behaviour. The view takes the item list, single-item refreshes,
 * radio and login changes, and a set of dialog and banner prompts. The presenter takes the
 * launching Intent and permission results and answers the queries the screen needs. The model's
 * Callback reports loaded items and raw platform radio and network states.
 */
package com.vivo.handoff.core.contract;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;

import androidx.annotation.Nullable;

import com.vivo.connect.AccountLoginCallback;
import com.vivo.cowork.servicemanager.BindDevice;
import com.vivo.handoff.core.constant.HandoffSetType;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

import java.util.List;

/**
 * The details screen of one handoff item (an app, a setting or a custom row): its view, its
 * presenter, and the model's callbacks with the item's state and the radios it needs.
 */
public interface SettingDetailsContract {

    interface SettingDetailsView {
        void updateAppDataList(List<HandoffBaseSet> dataList);

        void refreshHandOffSet(HandoffBaseSet handoffBaseSet);

        void refreshList();

        void highlightSetting(String key);

        /**
         * Paired with showHandOffSetFailed to tell the view the outcome of writing one item,
         * passing the item either way.
         */
        void showHandOffSetSuccess(HandoffBaseSet handoffBaseSet);

        void showHandOffSetFailed(HandoffBaseSet handoffBaseSet);

        void showFloatingPreconditions(boolean isFloating);

        void onStatusChanged();

        void onBleChanged(boolean isOpen);

        void onWlanChanged(boolean isOpen);

        void onWlanStatusChanged(boolean isOpen);

        void onNetworkChanged(boolean isOpen);

        void onNfcEnableChanged(boolean isNfcEnable);

        void onNfcReaderChanged(boolean status);

        /**
         * The boxed Boolean admits null as well as true and false.
         */
        void onLoginStatusChanged(Boolean loginStatus);

        void requestAccountLogin(@Nullable AccountLoginCallback accountLoginCallback);

        void showNfcSupportDevices();

        void showSystemLowAvailMemoryDialog();

        void setCommShareViewState(boolean show);

        void showCommShareTipsPopup(View anchorView);

        /**
         * The device may be null; the varargs carry further banner arguments of any type.
         */
        void initTipsBanner(@Nullable BindDevice bindDevice, Object... objects);

        void hideTipsBanner();

        void tryShowCommShareAnySwitchOpen();

        void showNewGuidCommShareDialog();

        void showCompatibleCommShareDialog();

        void showOldUpdateCommShareDialog();

        void goCommShareSupportDeviceList();
    }

    interface Presenter {
        void parseIntent(Intent intent);

        void reloadIntent();

        List<HandoffBaseSet> getDataList();

        String getTitle();

        CharSequence getAppName();

        void setHandOffSet(HandoffBaseSet handoffBaseSet);

        /**
         * requestSet may be null; requestCode carries a HandoffSetType code, which the
         * source-retained annotation checks only at build time, never at run time.
         */
        void onPermissionResult(boolean result, @Nullable HandoffBaseSet requestSet, @HandoffSetType int requestCode);

        void refreshModel();

        boolean isLoggedIn();

        boolean isConnectAvailable();

        boolean isAutoConnectEnabled();

        boolean isAllSwitchesOn(List<HandoffBaseSet> dataList);

        /**
         * Both texts are derived from the same four flags: the three radio states and the login
         * state.
         */
        String getConditionText(boolean blueState, boolean wlanState, boolean nfcState, boolean isLoggedIn);

        String getErrorText(boolean blueState, boolean wlanState, boolean nfcState, boolean isLoggedIn);

        void checkAvailableMemory();

        void checkLogin();

        void requestLogin();

        void showLoginDialog();

        void tryShowCommShareDialog();
    }

    /**
     * The model itself declares nothing here; only its callback interface is part of the contract.
     */
    interface Model {
        /**
         * What the model reports to its presenter.
         */
        interface Callback {
            void onSetLoaded(HandoffBaseSet handoffBaseSet);

            /** A BluetoothAdapter.STATE_* value. */
            void onBleStatusChanged(int blueState);

            /** A WifiManager.WIFI_STATE_* value. */
            void onWifiStatusChanged(int wifiState);

            void onNfcStatusChanged(boolean enabled);

            void onNetworkStatusChanged(NetworkInfo.State state);
        }
    }
}
