package com.vivo.handoff.service.agreement;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.vivo.handoff.IServiceManager;
import com.vivo.handoff.linksocket.ConnectManagerUtil;
import com.vivo.handoff.service.SettingObserverUtil;
import com.vivo.handoff.service.aidl.HandoffMsg;

/**
 * 协议统一处理类
 */
public abstract class AbsHandOffAgreementAdapter extends IServiceManager.Stub
        implements ConnectManagerUtil.onMsgRcvListener, ConnectManagerUtil.onDeviceOnlineListener, SettingObserverUtil.SettingChangeListener {
    /**
     * agent连接后初始化
     *
     * @apiNote 资源初始化
     */
    public abstract void onInit(@NonNull Context context);

    /**
     * agent 绑定Service后 调用
     *
     * @param intent 绑定意图
     * @apiNote 适配层在OnServiceBind时调用
     */
    public abstract AbsHandOffAgreementAdapter onServiceBind(Intent intent);

    /**
     * agent 重新绑定service后调用
     *
     * @param intent 绑定意图
     * @apiNote 适配层在onServiceReBind时调用
     */
    public abstract void onServiceReBind(Intent intent);

    /**
     * service拉起后调用
     *
     * @param intent 拉起意图
     * @apiNote 适配层在 onServiceStartCommand时调用
     */
    public abstract void onServiceStartCommand(Intent intent, int flags, int startId);

    /**
     * agent解绑service后调用
     *
     * @param intent 解绑意图
     * @apiNote 适配层在 onServiceUnBind调用
     */
    public abstract boolean onServiceUnBind(Intent intent);

    /**
     * 释放资源
     *
     * @apiNote 终止所有资源
     */
    public abstract void release();

    /**
     * 设置原始连接监听
     *
     * @param readListener 监听器
     */
    public abstract void setReadListener(ConnectManagerUtil.onMsgRcvListener readListener);

    /**
     * 帐号登录监听
     *
     * @param isLogin 是否登录
     */
    public abstract void onAccountLoginChanged(boolean isLogin);

    /**
     * 与底座服务断开连接时调用
     */
    public abstract void onObveZoServiceDisconnected();

    /**
     * 向指定设备发送接力信息
     *
     * @param msg 信息
     * @return 发送结果
     */
    protected abstract int writeMsg2Device(int agreementType, final String appId, final String packageName,
                                           final String deviceId, final HandoffMsg msg);

    /**
     * 向所有设备发送接力信息
     *
     * @param msg 信息
     * @return 发送结果
     */
    protected abstract int writeMsg2AllDevice(int agreementType, final String appId, final String packageName, final HandoffMsg msg);
}
