/*
 * Holds the launch settings for one scene: app id, dock support, protocol type and launch type.
 * The static factory builds it from an Intent's extras, the getters read the values back, and
 * toString gives a single-line form for logs.
 */
package com.vivo.handoff.service.agreement.entity;

import android.content.Intent;

import androidx.annotation.Nullable;

/**
 *@class : com.vivo.handoff.service.agreement.entity.AgreementAdapterParams
 *@description: 框架内应用启动的相关参数
 */
public class AgreementAdapterParams {
    /**
     * 当前场景ID
     */
    private String appId;
    /**
     * 当前场景是否支持dock
     */
    private boolean supportDock;
    /**
     * 当前场景的协议类型
     */
    private int agreementType;
    /**
     * 当前场景的拉起方式
     */
    private int launchType;

    /**
     * Returns null when the intent is null. Otherwise every field is set, and missing extras fall
     * back to defaults: dock support true, protocol type 1 and launch type 1, while a missing app
     * id stays null. For example, an intent carrying only an app id gives supportDock=true,
     * agreementType=1 and launchType=1.
     */
    public static @Nullable
    AgreementAdapterParams createAgreementAdapterParams(Intent intent) {
        AgreementAdapterParams agreementAdapterParams = null;
        if (null != intent) {
            agreementAdapterParams = new AgreementAdapterParams();
            agreementAdapterParams.setAppId(intent.getStringExtra("appid"));
            agreementAdapterParams.setSupportDock(intent.getBooleanExtra("handoff_support_dock", true));
            agreementAdapterParams.setAgreementType(intent.getIntExtra("handoff_agreement_type", 1));
            agreementAdapterParams.setLaunchType(intent.getIntExtra("handoff_launch_type", 1));

        }
        return agreementAdapterParams;
    }

    public int getAgreementType() {
        return agreementType;
    }

    public String getAppId() {
        return appId;
    }

    public int getLaunchType() {
        return launchType;
    }

    public boolean isSupportDock() {
        return supportDock;
    }

    public void setAgreementType(int agreementType) {
        this.agreementType = agreementType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLaunchType(int launchType) {
        this.launchType = launchType;
    }

    public void setSupportDock(boolean supportDock) {
        this.supportDock = supportDock;
    }

    @Override
    public String toString() {
        return "AgreementAdapterParams{" +
                "appId='" + appId + '\'' +
                ", supportDock=" + supportDock +
                ", agreementType=" + agreementType +
                ", launchType=" + launchType +
                '}';
    }
}
