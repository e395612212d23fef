/*
 * Event-reporting calls the facade forwards to its engine: activity resume and pause timing keyed
 * by component or context, and single, trace and data events. It also covers account sign-in and
 * sign-out, the user tag, webview registration, manual reporting and exit, and it inherits
 * onKillProcess from IKillProcess.
 */
package com.vivo.vcode.interf;

import android.content.ComponentName;
import android.content.Context;
import android.webkit.WebView;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

/**
 * The engine behind the static Tracker facade.
 */
public interface ITracker extends IKillProcess {
    void manualReport();

    void onAccountSignIn(String packageName, int signAction, long fullUid, long openId, long vivoToken);

    void onAccountSignOut(long fullUid, long openId, long vivoToken);

    void onDataEvent(DataEvent dataEvent);

    void onExit();

    void onPause(ComponentName componentName, long timeInMillis, long sessionTime);

    void onPause(Context context, long timeInMillis, long sessionTime);

    void onResume(ComponentName componentName, long timeInMillis, long sessionTime);

    void onResume(Context context, long timeInMillis, long sessionTime);

    void onSingleEvent(SingleEvent singleEvent);

    void onTraceEvent(TraceEvent traceEvent);

    void registerWebview(WebView webView);

    void setUserTag(String uid);
}
