package com.vivo.handoff.service.agreement;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.handoff.service.agreement.entity.AgreementAdapterParams;

/**
 * Entry points the service forwards to the agreement layer. getAgreementAdapter and onServiceBind
 * may return null when no adapter is registered for the requested type.
 */
public interface IHandOffAgreementManager {
    /**
     * 根据init的appid获取参数
     *
     * @param appId 应用id
     * @return 参数
     */
    AgreementAdapterParams getAdapterParams(String appId);

    /**
     * 获取目前支持的协议
     *
     * @param agreementType 协议类型
     * @param <T>           协议对应适配器
     * @return 适配器
     */
    @Nullable
    <T extends AbsHandOffAgreementAdapter> T getAgreementAdapter(int agreementType);

    /**
     * 处理登录状态改变
     *
     * @param isLogin 是否登录
     */
    void onAccountLoginChanged(boolean isLogin);

    /**
     * agent连接后初始化
     *
     * @apiNote 资源初始化
     */
    void onInit(@NonNull Context context);

    /**
     * agent 绑定Service后 调用
     *
     * @param intent 绑定意图
     * @apiNote 适配层在OnServiceBind时调用
     */
    @Nullable
    AbsHandOffAgreementAdapter onServiceBind(Intent intent);

    /**
     * agent 重新绑定service后调用
     *
     * @param intent 绑定意图
     * @apiNote 适配层在onServiceReBind时调用
     */
    void onServiceReBind(Intent intent);

    /**
     * service拉起后调用
     *
     * @param intent 拉起意图
     * @apiNote 适配层在 onServiceStartCommand时调用
     */
    void onServiceStartCommand(Intent intent, int flags, int startId);

    /**
     * agent解绑service后调用
     *
     * @param intent 解绑意图
     * @apiNote 适配层在 onServiceUnBind调用
     */
    boolean onServiceUnBind(Intent intent);

    /**
     * 需要将对应的协议信息注册到当前集合中
     *
     * @param clazz 标注协议的类型
     */
    void registerAgreement(@NonNull Class<? extends AbsHandOffAgreementAdapter> clazz);

    /**
     * 释放资源
     *
     * @apiNote 终止所有资源
     */
    void release();

    /**
     * 需要将对应的协议信息从当前集合中反注册
     *
     * @param clazz 标注协议的类型
     */
    void unRegisterAgreement(@NonNull Class<? extends AbsHandOffAgreementAdapter> clazz);
}
