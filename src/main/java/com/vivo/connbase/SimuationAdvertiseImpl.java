/*
 * Sends "simulation" messages that replay a local service advertisement to connected peers, gated
 * first by the simulation feature flag and MDC support. sendSimulationAdvertiseIfNeed walks the
 * connection sessions and sends one message to each handoff or cast session of connect type 8
 * whose channel fits the advertise options. sendSimulationAdvertiseByBrIfNeed walks Bluetooth BR
 * sessions and pairs them with registered advertise sessions. Each pair passes through
 * sendSimuationAdvertiseWithBrSession, which filters it, and then
 * generateAndSendSimuAdvertiseByBr, which builds the payload. Send results are only logged.
 */
package com.vivo.connbase;

import android.text.TextUtils;

import com.vivo.connbase.classicBluetooth.BlueToothManager;
import com.vivo.connbase.classicBluetooth.BrSession;
import com.vivo.connbase.classicBluetooth.BrSessionMgr;
import com.vivo.connbase.connect.ConnectSession;
import com.vivo.connbase.discovery.message.MessageBuilder;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.advertise.AdvertiseOptions;
import com.vivo.handoff.core.advertise.AdvertiseSession;
import com.vivo.handoff.core.advertise.AdvertiseSessionMgr;
import com.vivo.handoff.core.advertise.MessageSender;
import com.vivo.handoff.core.config.FeatureConfig;
import com.vivo.handoff.core.util.MaskUtils;
import com.vivo.handoff.core.wlan.HandoffWlanHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SimuationAdvertiseImpl {
    private static final String TAG = "SimuationAdvertiseImpl";

    public SimuationAdvertiseImpl() {
    }

    /**
     * Advertising the handoff or cast service itself never triggers a message, because those two
     * services are the carriers. Each qualifying session gets its own message, addressed by that
     * session's service id, device id and BR flag, so three matching sessions give three sends.
     */
    public void sendSimulationAdvertiseIfNeed(String serviceId, AdvertiseOptions options) {
        if (!FeatureConfig.isSimulationAdvertiseEnabled()) {
            return;
        }
        EasyLog.i(TAG, "sendSimulationAdvertiseIfNeed:" + serviceId + " options:" + options);
        if (!PhoneUtils.isSupportMdc()) {
            EasyLog.w(TAG, "not support mdc");
            return;
        } else if ("com.vivo.handoff.SERVICE".equals(serviceId) || "com.vivo.cast.SERVICE".equals(serviceId)) {
            return;
        } else {
            for (ConnectSession connectSession : App.getInstance().getConnectSessionMgr().getSessions()) {
                if (TextUtils.equals("com.vivo.vdfs.device.IOS", connectSession.getServiceId())) {
                    EasyLog.w(TAG, "ignore ios advertise");
                } else {
                    EasyLog.i(TAG, "sendSimulationAdvertiseIfNeed:" + connectSession.toString());
                    boolean isChannelMatch = checkChannel(options, connectSession);
                    // All three must hold: the session's service is handoff or cast, its connect
                    // type is 8, and checkChannel passes. For example, a cast session of type 8 on
                    // channel type 0 sends when the options channel is 2 but not when it is 1.
                    if (("com.vivo.handoff.SERVICE".equals(connectSession.getServiceId()) || "com.vivo.cast.SERVICE".equals(connectSession.getServiceId())) && connectSession.getConnectType() == 8 && isChannelMatch) {
                        EasyLog.i(TAG, "need send simulation advertise message");
                        JSONObject jsonObject = new JSONObject();
                        // The customized block goes into the payload only when present, and
                        // is_customized tells the receiver whether to look for it.
                        boolean isCustomized = options.getCustomized() != null;
                        try {
                            jsonObject.put("service_id", serviceId);
                            jsonObject.put("is_customized", isCustomized);
                            if (isCustomized) {
                                jsonObject.put("customized", options.getCustomized());
                            }
                        } catch (JSONException e) {
                            // A JSONException is only printed, so the message is still sent with
                            // whatever fields were put before the failure.
                            e.printStackTrace();
                        }
                        App.getInstance().getDiscoveryApi().sendMessage(connectSession.getServiceId(), connectSession.getDeviceId(), connectSession.isBrChannel(), "simulation", jsonObject, new MessageSender.Callback() {
                            @Override
                            public void onSuccess() {
                                EasyLog.i(TAG, "send simulation advertise message success");
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                EasyLog.e(TAG, "send simulation advertise message failure:" + throwable.toString());
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The connection's channel type must be 0 and the options must ask for channel 0 or 2; any
     * other combination rejects the session.
     */
    private boolean checkChannel(AdvertiseOptions options, ConnectSession connectSession) {
        return connectSession.getChannelType() == 0
                && (options.getChannel() == 0// 尝试网关模拟广播
                || 2 == options.getChannel());// 直接使用br模拟
    }

    /**
     * The arguments pick one of three modes. With both empty, every BR session is paired with
     * every advertise session, so 2 BR sessions and 3 advertise sessions give up to 6 sends, with
     * no WLAN extra. With only mc empty, each BR session gets executorSpecService plus the WLAN
     * sid where supported. With mc set, only the BR session found for mc gets all advertise
     * sessions plus the WLAN sid, and executorSpecService is ignored.
     */
    public void sendSimulationAdvertiseByBrIfNeed(String mc, String executorSpecService) {
        if (!FeatureConfig.isSimulationAdvertiseEnabled()) {
            return;
        }
        EasyLog.i(TAG, "sendSimulationAdvertiseByBrIfNeed:" + executorSpecService + ", mc:" + MaskUtils.mask(mc));
        List<BrSession> brSessions = BrSessionMgr.getInstance().getSessions();
        EasyLog.i(TAG, "brSessions size:" + brSessions.size());
        AdvertiseSessionMgr advertiseSessionMgr = App.getInstance().getAdvertiseSessionMgr();
        if (TextUtils.isEmpty(mc) && TextUtils.isEmpty(executorSpecService)) {
            // 发送全量
            for (BrSession brSession : brSessions) {
                for (AdvertiseSession advertiseSession : advertiseSessionMgr.getSessions()) {
                    sendSimuationAdvertiseWithBrSession(brSession, advertiseSession.getServiceId());
                }
            }
        } else if (TextUtils.isEmpty(mc)) {
            for (BrSession brSession : brSessions) {
                // 发送指定的SID
                sendSimuationAdvertiseWithBrSession(brSession, executorSpecService);
                sendHandoffWlanSimuAdvertiseIfNeed(brSession);
            }
        } else {
            // 发送指定的设备
            BrSession brSession = BrSessionMgr.getInstance().getSession(mc);
            if (null != brSession) {
                for (AdvertiseSession advertiseSession : advertiseSessionMgr.getSessions()) {
                    sendSimuationAdvertiseWithBrSession(brSession, advertiseSession.getServiceId());
                }
                sendHandoffWlanSimuAdvertiseIfNeed(brSession);
            } else {
                EasyLog.w(TAG, "get br session null.");
            }
        }
    }

    /**
     * Even for a supporting device, generateAndSendSimuAdvertiseByBr drops the WLAN sid unless an
     * advertise session is registered under it.
     */
    private void sendHandoffWlanSimuAdvertiseIfNeed(BrSession brSession) {
        if (HandoffWlanHelper.isSupportHandoffWlan(brSession.getDeviceId())) {
            // 补发特殊sid，eg:handoff wlan
            sendSimuationAdvertiseWithBrSession(brSession, "com.vivo.handoff.SERVICE_WLAN");
        }
    }

    /**
     * Checks run in order and the first failure ends the call. The device id must be present to
     * address the message, the BR link must be CONNECTED, the iOS sid is skipped, and an empty sid
     * is dropped without a log.
     */
    private void sendSimuationAdvertiseWithBrSession(BrSession brSession, String sid) {
        if (TextUtils.isEmpty(brSession.getDeviceId())) {
            EasyLog.w(TAG, "dd is empty, skip sending simu advertise");
        } else if (BlueToothManager.STATUS.CONNECTED != brSession.getStatus()) {
            EasyLog.w(TAG, "brSession is not connected, skip");
        } else if (TextUtils.equals("com.vivo.vdfs.device.IOS", sid)) {
            EasyLog.w(TAG, "ignore ios advertise");
        } else if (!TextUtils.isEmpty(sid)) {
            //  直接使用br模拟
            generateAndSendSimuAdvertiseByBr(brSession, sid);
        }
    }

    /**
     * The payload comes from the advertise session registered for sid, not from caller options.
     */
    private void generateAndSendSimuAdvertiseByBr(BrSession brSession, String sid) {
        // 直接使用br模拟
        if (!PhoneUtils.isSupportMdc()) {
            EasyLog.w(TAG, "not support mdc");
            return;
        }
        EasyLog.i(TAG, "ready to send simu advertise to :{"
                + MaskUtils.mask(brSession.getMac()) + ", " + brSession.getDeviceId() + "}, sd:" + sid);
        AdvertiseSession advertiseSession = App.getInstance().getAdvertiseSessionMgr().getSession(sid);
        if (null == advertiseSession) {
            EasyLog.w(TAG, "advertiseSession is null, do nothing.");
            return;
        }
        boolean isCustomized = advertiseSession.getCustomized() != null;
        JSONObject jsonObject = MessageBuilder.buildSimulationAdvertise(sid, isCustomized, advertiseSession.getCustomized());
        // The service id is null and the BR flag is true, so delivery is addressed only by the BR
        // session's device id.
        App.getInstance().getDiscoveryApi().sendMessage(null, brSession.getDeviceId(), true, "simulation", jsonObject, new MessageSender.Callback() {
            @Override
            public void onSuccess() {
                EasyLog.i(TAG, "send simulation advertise message by br success: {"
                        + MaskUtils.mask(brSession.getMac()) + ", " + brSession.getDeviceId() + "}, sd:" + sid);
            }

            @Override
            public void onFailure(Throwable throwable) {
                EasyLog.e(TAG, "send simulation advertise message by br failed: {"
                        + MaskUtils.mask(brSession.getMac()) + ", " + brSession.getDeviceId() + "}, sd:" + sid + ", error:" + throwable.toString());
            }
        });
    }
}
