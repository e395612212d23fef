/*
 * Turns a missed-call or SMS broadcast from the dialer or messaging app into an APNs-style
 * notification for a bound peer device. onReceive ignores any other action. It reads the title,
 * body and JSON content extras, wraps title and body in an AlertBean inside an ApsBean, and parses
 * the content into a PhoneMsg or InformationMsg depending on the action. ApnsUtils supplies the
 * bound device and a status code for that device and notification type. Only a status of 0 hands
 * the NotificationBean to ApnsNotificationManager; any other status is logged and, when a device
 * is bound, also reported to analytics.
 */
package com.vivo.obvezo.dualconnect.apns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.obvezo.dualconnect.apns.bean.AlertBean;
import com.vivo.obvezo.dualconnect.apns.bean.ApsBean;
import com.vivo.obvezo.dualconnect.apns.bean.InformationMsg;
import com.vivo.obvezo.dualconnect.apns.bean.NotificationBean;
import com.vivo.obvezo.dualconnect.apns.bean.NotificationMsg;
import com.vivo.obvezo.dualconnect.apns.bean.PhoneMsg;
import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.apns.ApnsNotificationManager;
import com.vivo.handoff.core.apns.ApnsUtils;
import com.vivo.pcsuite.pcconnect.dataanalytics.DataAnalyticsWrapper;

public class APNSNotificationReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "APNS_MissCallNotificationReceiver";
    /**
     * Intent extra keys read in onReceive; content carries the JSON that is parsed into the
     * message bean.
     */
    public static final String TITLE_EXTRA = "title";
    public static final String BODY_EXTRA = "body";
    public static final String CONTENT_EXTRA = "content";

    @Override
    public void onReceive(Context context, Intent intent) {
        //过滤掉除mms和dialer之外的action
        if (!"com.android.dialer.SHOW_MISSED_CALLS_NOTIFICATION_WITHOUT_PERMISSION".equals(intent.getAction())
                && !"com.vivo.mms.DUAL_CONNECT_MESSAGE".equals(intent.getAction())) {
            return;
        }
        EasyLog.i(LOG_TAG, "onReceive() called with: context = [" + context + "], intent = [" + intent + "]");
        String title = intent.getStringExtra(TITLE_EXTRA);
        String body = intent.getStringExtra(BODY_EXTRA);
        String content = intent.getStringExtra(CONTENT_EXTRA);

        // 构建AlertBean
        AlertBean alertBean = new AlertBean(title, body);

        // 构建ApsBean
        ApsBean apsBean = new ApsBean(alertBean, 0);

        // Null when no device is bound; then no message is parsed, the status keeps its initial
        // value and nothing is sent.
        BoundDeviceInfo boundDeviceInfo = ApnsUtils.getBoundDeviceInfo();
        // Starts at a non-zero value so the send branch below runs only after checkApnsAvailable
        // has returned 0.
        int isApnsAvailable = 204;

        NotificationMsg notificationMsg = null;
        if (boundDeviceInfo != null) {
            // Default type for the missed-call action; the SMS branch overrides it before the
            // availability check.
            String notificationType = "dual_phone_vivo";
            if ("com.android.dialer.SHOW_MISSED_CALLS_NOTIFICATION_WITHOUT_PERMISSION".equals(intent.getAction())) {
                // Gson returns null for null or empty content, so notificationMsg can be null even
                // with a bound device.
                notificationMsg = new Gson().fromJson(content, PhoneMsg.class);
            } else if ("com.vivo.mms.DUAL_CONNECT_MESSAGE".equals(intent.getAction())) {
                notificationMsg = new Gson().fromJson(content, InformationMsg.class);
                notificationType = "dual_sms_vivo";
            }
            isApnsAvailable = ApnsUtils.checkApnsAvailable(boundDeviceInfo.getDeviceId(), notificationType);
        }

        // Built even when notificationMsg is null, so the same bean can go to the analytics report
        // on the failure path.
        NotificationBean notificationBean = new NotificationBean(apsBean, notificationMsg);

        if (isApnsAvailable == 0) {
            // 发送NotificationBean
            ApnsNotificationManager.getInstance().sendNotification(notificationBean);
            EasyLog.i(LOG_TAG, "APNS BroadcastReceiver onReceive() called with: notificationBean = [" + notificationBean + "]");
        } else {
            if (boundDeviceInfo != null) {
                // The report needs the device id, so an unbound device produces only the log line
                // below.
                DataAnalyticsWrapper.reportAPNSNotification(ApnsUtils.buildNotificationReport(notificationBean, isApnsAvailable, boundDeviceInfo.getDeviceId(), ""));
            }
            EasyLog.e(LOG_TAG, "Miss phone or MSM notification abandon ,Condition not satisfied isAPNSAvailable :" + isApnsAvailable);
        }
    }
}
