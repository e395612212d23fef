/*
 * Result of parsing the default XML: a list whose entry 0 is the HandOffSetting list (groups and
 * items) and entry 1 the HandOffAppSet list, plus the parsed version info.
 */
package com.vivo.handoff.setting.core.entity.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 接力设置项配置信息类。
 */
public class HandOffConfiguration {

    /**
     * Starts empty and the parser appends to it through the getter, so the getter hands out the
     * live list.
     */
    private List<List<? extends HandoffBaseSet>> mHandoffBaseSets = new ArrayList<>();

    private HandOffSettingInfo mHandOffSettingInfo = new HandOffSettingInfo();


    public HandOffSettingInfo getHandOffSettingInfo() {
        return mHandOffSettingInfo;
    }

    public List<List<? extends HandoffBaseSet>> getHandoffBaseSets() {
        return mHandoffBaseSets;
    }


    public void setHandOffSettingInfo(HandOffSettingInfo handOffSettingInfo) {
        mHandOffSettingInfo = handOffSettingInfo;
    }

    public void setHandoffBaseSets(List<List<? extends HandoffBaseSet>> handoffBaseSets) {
        mHandoffBaseSets = handoffBaseSets;
    }
}
