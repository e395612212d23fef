package com.vivo.handoff.core.contract;

import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

/**
 * The Link screen's MVP contract: the screen shows the multi-device link switch, the presenter
 * loads and writes it, and the model tells of changes to the stored switch.
 */
public interface HandOffLinkContract {
    interface LinkView {
        void requestConnectPermission(int requestCode);

        void toggleSwitch();

        void onHandoffBaseSetLoaded(HandoffBaseSet handoffBaseSet);
    }

    interface Presenter {
        void loadData();

        void connectBaseRequestPermissionResult(boolean granted, int resultCode);
    }

    interface Model {
        interface Listener {
            void onEnableStateChanged();
        }
    }
}
