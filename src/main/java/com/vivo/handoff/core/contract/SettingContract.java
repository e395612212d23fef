package com.vivo.handoff.core.contract;

import com.torviria.widget.recommend.RecommendItem;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.set.view.adapter.HandOffSettingAdapter;
import com.vivo.handoff.setting.set.view.adapter.Os3HandOffSettingAdapter;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;

import java.util.List;

/**
 * The settings home and the second-level screen: what their views ask of their presenters, and
 * what the presenters show on the second-level view.
 */
public interface SettingContract {

    /** The settings home's presenter. */
    interface IPresenter {
        void loadData();

        void reloadData();

        void checkSystemAvailMemory();

        void checkLogin();

        void startLifeMonitor();

        void endLifeMonitor();

        boolean enableBle();

        boolean enableWifi();

        boolean isBleEnabled();

        boolean isWifiEnabled();

        /**
         * Checks the connection, then for an upgrade (config: an upgrade check type).
         */
        void checkConnectInfo(int config);

        void onConnectBaseRequestPermissionResult(boolean grantedPermission, int state);

        void onHandOffSetUpdated(HandoffBaseSet handOffSet);

        void onBoundDevicesChanged(int bleState, List<BoundDeviceInfo> devices);

        void attachAdapter(HandOffSettingAdapter adapter);
    }

    /** The OS 3 home. */
    interface Os3 {
        interface IPresenter {
            void attachOs3Adapter(Os3HandOffSettingAdapter adapter);
        }
    }

    /** The second-level screen. */
    interface SecondView {
        void initToolbar();

        void showHandOffSets(List<HandoffBaseSet> handOffBaseSets);

        void updateSet(HandoffBaseSet handoffBaseSet);

        void highlightItemDelayed(String itemKey);

        void showRecommend(List<RecommendItem> recommendItems);

        void onAnyWhereControlChanged(boolean isEnable);
    }
}
