package com.vivo.handoff.setting.set.model;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.IHandOffSetManager;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.mvp.BaseModel;

/**
 * The data of the newer settings screens (home, second level, details): the handoff sets from the
 * settings DB through {@link HandOffSetManagerImpl}, the ObveZo permission, and the radios the
 * screens need on.
 */
public class HandOffSettingModel extends BaseModel {
    protected Context context;

    /**
     * Called by the presenter once it has a context (the model is made before it has one).
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        HandOffSetManagerImpl.initManager(this.context);
    }

    public void getAllHandOffSet(IHandOffSetManager.GetCallBack callBack) {
        HandOffSetManagerImpl.getInstance().getAllHandOffAppAndSetting(callBack);
    }

    public boolean getConnectBasePermissionStatus() {
        return HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().tryGetConnectBasePermissionStatus();
    }

    public void setHandOffSet(HandoffBaseSet set, IHandOffSetManager.SetCallBack setCallBack) {
        HandOffSetManagerImpl.getInstance().setHandOffSetsEnable(setCallBack, set);
    }

    public WifiManager getWifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
}
