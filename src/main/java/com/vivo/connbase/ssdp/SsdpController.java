package com.vivo.connbase.ssdp;

import com.vivo.obvezo.ble.model.AdvertiseSession;
import com.vivo.connbase.ble.model.DiscoverySession;

import java.util.List;

/**
 * SSDP 控制器接口：定义 SSDP 搜索、广播和会话管理的操作
 * <p>
 * 通过 {@link SsdpControllerListener} 回调通知调用方搜索过程中的事件。
 *
 * @see SsdpControllerListener SSDP 搜索结果的事件回调接口
 * @see WlanDeviceEntry 通过 onDeviceFound 回调返回的设备数据结构
 */
public interface SsdpController {

    /**
     * 获取 SSDP 搜索消息
     *
     * @return SSDP 搜索消息
     */
    String getSearchMessage();

    /**
     * 启动 SSDP 搜索
     */
    void startSearch();

    /**
     * 设置运行状态标志位
     *
     * @param isRunning 是否运行中
     */
    void setRunning(boolean isRunning);

    /**
     * 设置 SSDP 搜索结果的事件回调监听器
     *
     * @param searchListener SSDP 搜索结果回调接口实例
     */
    void setListener(SsdpControllerListener searchListener);

    /**
     * 停止 SSDP 搜索
     */
    void stopSearch();

    /**
     * 判断发现会话列表中是否存在设备
     *
     * @param dd 发现会话列表
     * @return 是否存在设备
     */
    boolean hasDevices(List<DiscoverySession> dd);

    /**
     * 判断广播会话列表中是否存在服务记录
     *
     * @param dd 广播会话列表
     * @return 是否存在服务记录
     */
    boolean hasServiceRecords(List<AdvertiseSession> dd);

    /**
     * 更新发现会话列表
     *
     * @param dd 发现会话列表
     */
    void updateDevices(List<DiscoverySession> dd);

    /**
     * 更新广播会话列表
     *
     * @param dd 广播会话列表
     */
    void updateServiceRecords(List<AdvertiseSession> dd);

    /**
     * SSDP 搜索回调监听器
     */
    interface SsdpControllerListener {
        /**
         * 发现周边设备时的回调
         *
         * @param e 发现的设备对象
         */
        void onDeviceFound(WlanDeviceEntry e);

        /**
         * 设备信息回调
         *
         * @param key   信息 key
         * @param value 信息值
         */
        void onDeviceInfo(String key, String value);

        /**
         * 异常信息回调
         *
         * @param msg 异常信息文本
         */
        void onError(String msg);

        /**
         * SSDP 搜索过程完成回调
         */
        void onComplete();
    }
}
