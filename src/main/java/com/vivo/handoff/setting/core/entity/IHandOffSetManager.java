package com.vivo.handoff.setting.core.entity;

import androidx.annotation.Nullable;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

import java.util.List;

/**
 * HandOffSet管理接口
 */
public interface IHandOffSetManager {
    /**
     * HandOffSetManagerImpl delivers every callback on the main thread.
     */
    interface GetAppCallBack {
        void onResult(List<HandOffAppSet> res);
    }

    interface GetCallBack {
        void onResult(List<HandoffBaseSet> res);
    }

    interface GetSettingCallBack {
        void onResult(List<HandOffSetting> res);
    }

    /**
     * deleteHandOffSets may call these once per item. The other methods call them at most once,
     * and not at all for a null argument.
     */
    interface SetCallBack {
        void onFailed();

        void onSuccess();
    }

    /**
     * 插入HandOffAppSet
     *
     * @param setCallBack    结果回调
     * @param handOffAppSets HandOffAppSet
     */
    void addHandOffSets(SetCallBack setCallBack, HandOffAppSet... handOffAppSets);

    /**
     * Deletes each non-null item by its package name. Each deletion reports its own result through
     * setCallBack.
     */
    void deleteHandOffSets(SetCallBack setCallBack, HandOffAppSet... handOffAppSets);

    /**
     * 获取所有HandOffApp与HandOffSetting
     *
     * @param callBack 结果回调
     */
    void getAllHandOffAppAndSetting(GetCallBack callBack);

    /**
     * 获取全部HandOffApp
     *
     * @param callBack 结果回调
     */
    void getAllHandOffAppSet(GetAppCallBack callBack);

    /**
     * 获取全部的HandOffSetting
     *
     * @param callBack 结果回调
     */
    void getAllHandOffSetting(GetSettingCallBack callBack);

    /**
     * 获取HandOffApp
     *
     * @param handOffAppSetCallBack 结果回调
     * @param appPackageName        包名
     */
    void getHandOffAppSet(GetAppCallBack handOffAppSetCallBack, String appPackageName);

    /**
     * 获取某个包名的设置信息
     *
     * @param handOffSettingCallBack 结果回调
     * @param appPackageName         包名
     */
    void getHandOffSetting(GetSettingCallBack handOffSettingCallBack, String appPackageName);

    /**
     * 设置所有HandOff应用程序
     *
     * @param setCallBack    结果回调
     * @param handOffAppSets HandOffAppSet列表
     */
    void setAllHandOffSet(SetCallBack setCallBack, @Nullable List<HandOffAppSet> handOffAppSets);

    /**
     * 设置HandoffBaseSet及其关联项的Enable属性
     *
     * @param setCallBack    结果回调
     * @param handoffBaseSet BaseSet
     */
    void setHandOffSetsEnable(SetCallBack setCallBack, HandoffBaseSet handoffBaseSet);

    /**
     * 添加可用于Handoff的应用程序
     *
     * @param packageName 包名
     */
    void tryAddSupportHandoffApp(String packageName);
}
