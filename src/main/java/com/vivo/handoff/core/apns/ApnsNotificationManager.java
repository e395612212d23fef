/*
 * Forwards a notification by turning it into JSON with Gson and POSTing it on a background thread.
 * The target URL comes from a Settings.Global key, or a local default when the setting or the
 * application context is missing. sendNotification works out the URL and the body on the caller's
 * thread and hands both to post. post logs the response code or any failure, and disconnects
 * whenever a connection was opened.
 */
package com.vivo.handoff.core.apns;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;
import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.biz.ApplicationHelper;
import com.vivo.handoff.core.thread.ThreadRunner;
import com.vivo.obvezo.dualconnect.apns.bean.NotificationBean;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the APNs push to the bound iPhone (Apple's server can't be had): a notification's JSON
 * is POSTed to the push gateway named by the
 * Settings.Global value "apns_push_url" (by default one on this machine).
 */
public class ApnsNotificationManager {
    private static final String TAG = "ApnsNotificationManager";
    public static final String KEY_PUSH_URL = "apns_push_url";
    public static final String DEFAULT_PUSH_URL = "http://127.0.0.1:2197/3/device";
    private static final ApnsNotificationManager INSTANCE = new ApnsNotificationManager();

    public static ApnsNotificationManager getInstance() {
        return INSTANCE;
    }

    public void sendNotification(NotificationBean bean) {
        final String json = new Gson().toJson(bean);
        Context context = ApplicationHelper.getApplication();
        // With no application context, the settings lookup is skipped instead of failing, and the
        // default URL below is used.
        String url = context == null ? null : Settings.Global.getString(context.getContentResolver(), KEY_PUSH_URL);
        final String target = url == null ? DEFAULT_PUSH_URL : url;
        // The JSON and the target are fixed before the task is queued, so a change to the setting
        // afterwards does not alter a send that is already waiting.
        ThreadRunner.execute(() -> post(target, json), "APNS_SEND");
    }

    private static void post(String target, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Closing the stream finishes the request body before getResponseCode sends the
            // request and reads the status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            EasyLog.i(TAG, "sendNotification -> " + connection.getResponseCode());
        } catch (Exception e) {
            EasyLog.e(TAG, "sendNotification failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
