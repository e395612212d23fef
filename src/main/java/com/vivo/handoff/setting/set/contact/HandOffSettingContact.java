/*
 * Declares the three roles of the handoff settings screen: a model that lists and toggles handoff
 * items and reports permission and login status, a presenter that turns screen actions into model
 * calls, and a view that the presenter drives with the results. The model returns results through
 * callbacks and listeners, except for the permission check, which returns a boolean directly.
 */
package com.vivo.handoff.setting.set.contact;

import androidx.annotation.Nullable;

import app.connect.AccountLoginListener;
import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;

import com.vivo.handoff.setting.core.entity.IHandOffSetManager;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

import java.util.List;

public interface HandOffSettingContact {
    interface IHandOffSettingModel {
        /**
         * The item list arrives through the callback, not as a return value.
         */
        void getAllHandOffSet(IHandOffSetManager.GetCallBack getCallBack);

        boolean getConnectBasePermissionStatus();

        void getLoginStatus(@Nullable OnSuccessListener<Boolean> successListener, @Nullable OnFailureListener failureListener);

        void setHandOffSet(HandoffBaseSet handOffBaseSet, IHandOffSetManager.SetCallBack setCallBack);
    }

    interface IHandOffSettingPresenter {
        /**
         * In the implementation, config is passed unchanged to the upgrade check.
         */
        void checkConnectInfor(int config);

        void checkLogin();

        void checkSystemAvailMemory();

        void connectBaseRequestPermissionResult(boolean connectBaseGrantedPermission, HandoffBaseSet handOffBaseSet);

        void getAllHandOffSet();

        void setHandOffSet(HandoffBaseSet pair);

    }

    interface IHandOffSettingView {
        void showCheckUpdateRedDot(boolean show);

        void showConnectBaseRequestPermission(HandoffBaseSet handOffBaseSet);

        void showHandOffIsConnectedToast();

        void showHandOffSetFailed(HandoffBaseSet handOffBaseSet);

        void showHandOffSetSuccess(HandoffBaseSet handOffBaseSet);

        void showHandOffSets(List<HandoffBaseSet> handOffBaseSets);

        void showLoginDialog(@Nullable AccountLoginListener loginListener);

        void showSystemLowAvailMemoryDialog();
    }
}
