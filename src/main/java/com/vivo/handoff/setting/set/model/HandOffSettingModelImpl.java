/*
 * Implements the settings model by forwarding every call to the shared HandOffSetManagerImpl
 * instance, with no state of its own. Listing and toggling items go to the manager itself, while
 * permission and login status go through its permission helper.
 */
package com.vivo.handoff.setting.set.model;

import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.IHandOffSetManager;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.mvp.BaseModel;
import com.vivo.handoff.setting.set.contact.HandOffSettingContact;

public class HandOffSettingModelImpl extends BaseModel implements HandOffSettingContact.IHandOffSettingModel {
    @Override
    public void getAllHandOffSet(IHandOffSetManager.GetCallBack getCallBack) {
        HandOffSetManagerImpl.getInstance().getAllHandOffAppAndSetting(getCallBack);
    }

    @Override
    public boolean getConnectBasePermissionStatus() {
        return HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().tryGetConnectBasePermissionStatus();
    }

    @Override
    public void getLoginStatus(OnSuccessListener<Boolean> listener, OnFailureListener exception) {
        // Either listener may be null, as the interface marks them nullable.
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().getLoginStatus(listener, exception);
    }

    @Override
    public void setHandOffSet(HandoffBaseSet set, IHandOffSetManager.SetCallBack setCallBack) {
        // The manager takes the callback first and the item second, the reverse of this method's
        // parameters.
        HandOffSetManagerImpl.getInstance().setHandOffSetsEnable(setCallBack, set);
    }

}
