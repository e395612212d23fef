/*
 * Receives the outcome of a disconnect request for one service and device. On success it queues a
 * DisconnectReplyTask on the command handler, then tears down Wi-Fi P2P unless another service
 * still has a session with data amount 1. On failure it only logs, and the requester gets no
 * reply.
 */
package com.vivo.connbase;

import android.os.Messenger;
import android.text.TextUtils;

import app.obvezo.ConnLog;

import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.obvezo.connect.ConnectionSession;

class DisconnectReplyCallback implements DiscoveryEngine.ResultCallback {

    final VivoConnectService service;
    final String serviceId;
    final String deviceId;
    final Messenger replyTo;

    DisconnectReplyCallback(
            VivoConnectService service,
            String serviceId,
            String deviceId,
            Messenger replyTo) {
        this.service = service;
        this.serviceId = serviceId;
        this.deviceId = deviceId;
        this.replyTo = replyTo;
    }

    @Override
    public void onFailure(Throwable e) {
        ConnLog.info("VivoConnectService", "send set disconnect message error:" + e.toString());
    }

    @Override
    public void onSuccess() {
        ConnLog.info("VivoConnectService", "send set disconnect message success");
        service.commandHandler.post(new DisconnectReplyTask(this));

        // 判断是否Wifi没有连接状态
        boolean wifiUnConnected = true;
        // Example: X is being disconnected and X and Y both have sessions with data amount 1: Y
        // keeps P2P up. With only X's session, or none, P2P is disconnected.
        for (ConnectionSession session : service.connectionSessionMgr.listSessions()) {
            if (session.getDataAmount() == 1) {
                // 如果存在不是要断开的服务的Session，则认为Wifi是连接状态
                if (!TextUtils.equals(session.getServiceId(), this.serviceId)) {
                    wifiUnConnected = false;
                    break;
                }
            }
        }
        if (wifiUnConnected) {
            service.disconnectWifiP2p();
        }
    }
}
