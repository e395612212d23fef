package com.vivo.handoff.dock;

import com.vivo.handoff.service.aidl.HandoffMsg;

/**
 * 定义推拉栈相关操作接口
 */
public interface IHandOffLauncher {
    /**
     * 拉活
     *
     * @param appId         应用ID
     * @param uri           消息内容
     * @param type          消息类型
     * @param isBlackMode   是否为黑屏拉活
     * @param addressHandoffMsg 结构化数据
     */
    void startAction(String appId, String uri, int type, String isBlackMode, HandoffMsg addressHandoffMsg);


}
