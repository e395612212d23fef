/*
 * Steers the Wi-Fi P2P link in response to the discovery engine's negotiation callbacks for one
 * accepted connection. It can reuse an existing group, offer this device's group details to the
 * peer when acting as server, join the peer's group as client, or report a finished connection
 * with no link switch. Each method reads the accepting task's device id, service id and session.
 * Each acts through the task's service, whose session manager, P2P manager, group info and
 * groupLock are shared with the rest of the service. If Wi-Fi is off, both switch requests stop
 * before any P2P work.
 */
package com.vivo.connbase;

import com.vivo.obvezo.IConnectionCallback;

import android.os.RemoteException;

import app.obvezo.ConnLog;

import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.connbase.wifi.utils.WifiUtils;

import java.util.concurrent.CountDownLatch;

/**
 * Handles link negotiation events for one accepted connection. All shared state is reached through
 * the owning service, task.service.
 */
class AcceptConnectionListener implements DiscoveryEngine.ConnectionCallback {

    /**
     * The task whose ids and session every callback uses; its service field is the route to all
     * shared state.
     */
    final AcceptConnectionTask task;

    AcceptConnectionListener(AcceptConnectionTask task) {
        this.task = task;
    }

    @Override
    public void onReuseWifiP2p() {
        // A failed reuse is only logged; no other link is started from this callback.
        if (!task.service.reuseWifiP2p(task.session, task.deviceId, task.serviceId)) {
            ConnLog.info("VivoConnectService", "Client can not reuseWifiP2p");
        }
    }

    @Override
    public void requestSwitchAsServer(int code) {
        ConnLog.info("VivoConnectService", "requestSwitchAsServer, getDeviceForCreateP2P=" + task.service.connectionSessionMgr.getSessionInfo() + ", getCreatedP2pDevice=" + task.service.connectionSessionMgr.getLastSessionInfo());
        // With Wi-Fi off no group can be offered, so the service's Wi-Fi-disabled handling takes
        // over and nothing else runs.
        if (!WifiUtils.isWifiEnable(App.getInstance())) {
            ConnLog.info("VivoConnectService", "wifi disable");
            task.service.handleLocalWifiDisable();
            return;
        }
        ConnLog.info("VivoConnectService", "p2pSession=" + task.service.connectionSessionMgr.getActiveSession() + ",isP2pWorking=" + task.service.isP2pWorking() + ", isP2pAvailable=" + task.service.p2pManager.isAvailable());
        // Holding groupLock keeps the reuse attempt, the keyAgreed check and the send-then-mark
        // steps together against any other code locking the same object, so two callers cannot
        // both send the group details.
        synchronized (task.service.groupLock) {
            // 如果复用成功，则返回
            if (task.service.reuseWifiP2p(task.session, task.deviceId, task.serviceId)) {
                return;
            }
            // The session comes from the session manager, not the task, so the details are
            // addressed to that session's service and device ids, which need not be the task's.
            ConnectionSession sessionForP2p = task.service.connectionSessionMgr.getSession();
            ConnLog.info("VivoConnectService", "sessionForP2p: " + sessionForP2p);
            if (sessionForP2p != null) {
                VivoConnectService.WifiP2pGroupInfo wifiP2pGroup = task.service.p2pGroupInfo;
                // keyAgreed serves as a sent-once flag: false means this session has not yet been
                // given the group details.
                boolean p2pLayerInfoSent = sessionForP2p.isKeyAgreed();
                ConnLog.info("VivoConnectService", "wifiP2pGroup:" + wifiP2pGroup + ", p2pLayerInfoSent:" + p2pLayerInfoSent);
                if (wifiP2pGroup != null && !p2pLayerInfoSent) {
                    ConnLog.info("VivoConnectService", "call onNewLayerAvailable in requestSwitchAsServer");
                    // Sends the group's network name, passphrase, frequency and switch flag with
                    // code 502; without group info nothing is sent and the session stays unmarked,
                    // so a later call can still send.
                    task.service.discoveryApi.sendData(
                            sessionForP2p.getServiceId(),
                            sessionForP2p.getDeviceId(),
                            wifiP2pGroup.getNetworkName(),
                            wifiP2pGroup.getPassphrase(),
                            wifiP2pGroup.getFrequency(),
                            502,
                            wifiP2pGroup.isNeedSwitch()
                    );
                    // Marked only after sendData returns, so a repeat request for the same session
                    // skips the send.
                    sessionForP2p.setKeyAgreed(true);
                }
            } else {
                ConnLog.info("VivoConnectService", "sessionForP2p is null, do nothing.");
            }
        }
    }

    @Override
    public void requestSwitchClient(
            String networkName,
            String passphrase,
            int frequency) {
        ConnLog.info("VivoConnectService", "requestSwitchClient:" + task.service.p2pManager.isAvailable());
        if (!WifiUtils.isWifiEnable(App.getInstance())) {
            ConnLog.info("VivoConnectService", "wifi disable");
            task.service.handleLocalWifiDisable();
            return;
        }
        ConnLog.info("VivoConnectService", "isP2pWorking=" + task.service.isP2pWorking() + ", isP2pAvailable=" + task.service.p2pManager.isAvailable());

        // Any current P2P link is torn down first so the device is free to join the peer's group.
        task.service.forceDisconnectWifiP2p();
        if (task.service.p2pManager.isAvailable()) {
            task.service.p2pManager.connectToGroupOwner(networkName, passphrase, null, frequency);
        } else {
            try {
                // The new latch is stored on the service before open() is called, so whatever
                // counts it down when opening finishes finds this latch and not an older one.
                // await() has no timeout; an interrupt skips the connect and is only logged.
                task.service.p2pOpenLatch = new CountDownLatch(1);
                task.service.p2pManager.open();
                task.service.p2pOpenLatch.await();

                ConnLog.info("VivoConnectService", "start connectGroupOwner");
                task.service.p2pManager.connectToGroupOwner(networkName, passphrase, null, frequency);
            } catch (InterruptedException e) {
                ConnLog.error("VivoConnectService", "requestSwitchClient err:" + e.getMessage());
            }
        }
    }

    @Override
    public void setUseBle(boolean useBle) {
        // Stored on the shared service, so the flag applies service-wide, not just to this
        // connection.
        task.service.useBle = useBle;
    }

    @Override
    public void withoutRequestSwitch(boolean asServer) {
        ConnLog.info("VivoConnectService", "withoutRequestSwitch " + asServer);
        // The service is notified with result 0 before the result object is built or delivered.
        task.service.notifyResultIfNeed(0);

        ConnectionResult connectResult = new ConnectionResult();
        connectResult.setStatus(0);
        connectResult.setRemoteIp(null);
        connectResult.setServiceId(task.serviceId);
        connectResult.setDeviceId(task.deviceId);
        connectResult.setSelfOpenId(OpenIdUtils.getOpenId());
        connectResult.setSelfVivoNickName(OpenIdUtils.getUserName());
        connectResult.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());

        try {
            // A null session means the connect failed: no callback is invoked and only a log line
            // is written.
            ConnectionSession connection = App.getInstance().getConnectionManager().openSession(task.deviceId, task.serviceId);
            if (connection != null && connection.getChannel() == 1) {
                // On channel 1 the remote UUID is what gets reported in the remote IP field;
                // otherwise it stays null.
                connectResult.setRemoteIp(connection.getRemoteUuid());
            }
            if (connection != null) {
                ConnLog.info("VivoConnectService", "CONNECTED");
                // State 8 is set before any callback runs, so code reached from the callback sees
                // the session in that state.
                connection.setConnectionState(8);
                ConnLog.debug("VivoConnectService", "remoteDeviceName=" + connection.getRemoteDeviceName());
                connectResult.setDeviceName(connection.getRemoteDeviceName());
                connectResult.setSameOpenId(connection.isOd());

                IConnectionCallback connectionCallback = null;
                // The server side looks its callback up in the session manager; the client side
                // uses the callback stored on the session itself.
                if (asServer) {
                    ConnLog.info("VivoConnectService", "withoutRequestSwitch asServer od:" + connection.isOd());

                    // A WLAN session's server callback is the one its advertising left under the
                    // service id in the WLAN map. Without one, the result is dropped silently.
                    connectionCallback = connection.getChannel() == 1
                            ? task.service.connectionSessionMgr.getCallbackById(task.serviceId)
                            : task.service.connectionSessionMgr.findCallback(task.serviceId);
                    if (connectionCallback == null) {
                        return;
                    }
                    ConnLog.info("VivoConnectService", "server call getConnectionCallback, result=" + connectResult);
                    connectionCallback.onConnectionResult(task.deviceId, JsonUtils.toJson(connectResult));
                } else {
                    ConnLog.info("VivoConnectService", "client call getConnectionCallback, result=" + connectResult);
                    connectionCallback = connection.getConnectCallback();
                    connectionCallback.onConnectionResult(task.deviceId, JsonUtils.toJson(connectResult));
                }
            } else {
                ConnLog.info("VivoConnectService", "CONNECT fail");
            }
        } catch (RemoteException e) {
            ConnLog.error("VivoConnectService", "withoutRequestSwitch:" + e.toString());
        }
    }
}
