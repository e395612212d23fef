package com.vivo.handoff.setting.update;

/**
 * Receives one of the RESPONSE_ codes from VivoBaseUpgrageModleHelper. A manual check can deliver
 * two results in turn.
 */
public interface IUpgradeCallBack {

    /**
     * 更新监测的结果
     * response 有 4 种状态  ：
     * VivoBaseUpgrageModleHelper RESPONSE_NO_UPDATE_REQUIRED     :没有新的版本可更新, 可去掉红点
     *             RESPONSE_UPDATE_REQUIRED          :有新的版本可更新
     *             RESPONSE_SHOW_REDDOT              :超出时间限制， 出现红点
     *             RESPONSE_NO_SHOW_REDDOT           :没有超出时间限制或拒绝更新， 不出现红点
     */
    void onResult(int response);

}
