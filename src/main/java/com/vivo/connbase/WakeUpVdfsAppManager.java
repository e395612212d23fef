/*
 * Wakes the VDFS discovery app for connected sessions when communication sharing is allowed, but
 * only on devices PhoneUtils reports as a vivo pad. On such a device the constructor caches four
 * switches: the global auto-connect setting and the phone app, SMS sync and WLAN sync switches.
 * For each switch it registers an observer on the given Handler that refreshes the cached flag
 * and, when the switch is on, tries a wake-up over the existing sessions. wakeupApp applies the
 * same gate to one session, and unRegisterWakeUpVdfsListener releases the four observers.
 */
package com.vivo.connbase;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.vivo.connbase.connect.ConnectSession;
import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.session.ConnectSessionMgr;
import com.vivo.handoff.core.session.SessionConverter;
import com.vivo.handoff.core.util.SwitchSettings;
import com.vivo.handoff.core.util.WakeUpUtils;
import com.vivo.pcsuite.pcconnect.PhoneUtils;

public class WakeUpVdfsAppManager {

    private static final String TAG = "WakeUpVdfsAppManager";
    /**
     * Set once at construction. When it is false, every other field keeps its default of false or
     * null.
     */
    private boolean isVivoPad;
    private ContentObserver autoConnectObserver;
    private boolean autoConnect;
    /**
     * The three disposables and autoConnectObserver are non-null only on a pad, which is why
     * unRegisterWakeUpVdfsListener checks isVivoPad before using them.
     */
    private SwitchSettings.Disposable handOffPhoneAppDisposable;//电话
    private boolean phoneAppEnable;
    private SwitchSettings.Disposable handOffSMSEDisposable;//短信
    private boolean syncSMSEnable;
    private SwitchSettings.Disposable handOffWLANDisposable;//网络共享
    private boolean syncWLANEnable;
    /**
     * The int form reads the phone switch and the string form registers its observer, so both must
     * keep the same value.
     */
    private static final int PHONE_APP_INTID = 90001;//电话 appID
    private static final String PHONE_APP_ID = "90001";//电话 appID string

    public WakeUpVdfsAppManager(Handler mHandler) {
        isVivoPad = PhoneUtils.isVivoPad();
        if (isVivoPad) {
            //手机不处理
            boolean autoConncectEnable = Settings.Global.getInt(App.getInstance().getContentResolver(), "vdfs_comm_auto_connect", 0) == 1;
            autoConnect = autoConncectEnable;//自动连接总开关
            //监听变化
            autoConnectObserver = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    //注意要同步true false
                    autoConnect = Settings.Global.getInt(App.getInstance().getContentResolver(), "vdfs_comm_auto_connect", 0) == 1;
                    EasyLog.d(TAG, " 监听——通信共享自动连接开关" + autoConnect);
                    // A wake-up is tried only when the refreshed value is on; turning the switch
                    // off just clears the cached flag.
                    if (autoConnect) {
                        onCangeWakeUpVdfsApp();
                    }
                }
            };
            // Passing true for descendants also reports changes to URIs below this setting's URI.
            App.getInstance().getContentResolver().registerContentObserver(Settings.Global.getUriFor("vdfs_comm_auto_connect"), true, autoConnectObserver);

            //同步变化电话
            boolean phoneAppSwitch = SwitchSettings.isAppSwitchOn(App.getInstance(), PHONE_APP_INTID);//电话
            phoneAppEnable = phoneAppSwitch;

            //变化监听
            handOffPhoneAppDisposable = SwitchSettings.registerAppSwitchObserver(App.getInstance(), PHONE_APP_ID, new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    //注意要同步true false
                    phoneAppEnable = SwitchSettings.isAppSwitchOn(App.getInstance(), PHONE_APP_INTID);//电话
                    EasyLog.d(TAG, " 监听——电话开关的状态变化：" + phoneAppEnable);
                    if (phoneAppEnable) {
                        onCangeWakeUpVdfsApp();
                    }
                }
            });

            //同步变化短信
            boolean sMS = SwitchSettings.isSmsSyncOn(App.getInstance());
            syncSMSEnable = sMS;
            handOffSMSEDisposable = SwitchSettings.registerSmsSyncObserver(App.getInstance(), new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    //注意要同步true false
                    syncSMSEnable = SwitchSettings.isSmsSyncOn(App.getInstance());//短信
                    EasyLog.d(TAG, " 监听——短信开关的状态变化：" + syncSMSEnable);
                    if (syncSMSEnable) {
                        onCangeWakeUpVdfsApp();
                    }
                }
            });


            boolean wlan = SwitchSettings.isWlanSyncOn(App.getInstance());
            syncWLANEnable = wlan;
            handOffWLANDisposable = SwitchSettings.registerWlanSyncObserver(App.getInstance(), new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    //注意要同步true false
                    syncWLANEnable = SwitchSettings.isWlanSyncOn(App.getInstance());//网络
                    EasyLog.d(TAG, " 监听——网络共享开关变化：" + syncWLANEnable);
                    if (syncWLANEnable) {
                        onCangeWakeUpVdfsApp();
                    }
                }
            });
        }
    }

    private boolean canWakeUpVdfs() {
        EasyLog.d(TAG, "canWakeUpVdfs : autoConnect  = " + autoConnect
                + " phoneAppEnable = " + phoneAppEnable
                + " syncSMSEnable = " + syncSMSEnable + "   syncWLANEnable = " + syncWLANEnable);
        // Auto-connect is required, and at least one of the three features must be on. For
        // example, autoConnect true with only SMS on gives true, while autoConnect false gives
        // false whatever the others are.
        return autoConnect && (
                phoneAppEnable ||//电话
                        syncSMSEnable || //短信
                        syncWLANEnable   //网络
        );
    }

    /**
     * Scans sessions in the manager's order and wakes the app for the first wake-up-type session
     * whose er exceeds 7, then returns. One switch change therefore causes at most one wake-up,
     * and sessions with er of 7 or less are only logged.
     */
    private void onCangeWakeUpVdfsApp() {
        if (canWakeUpVdfs()) {
            ConnectSessionMgr connectSessionMgr = App.getInstance().getConnectSessionMgr();
            for (ConnectSession connectSession : connectSessionMgr.getSessions()) {
                if (connectSessionMgr.isWakeUpConnectType(connectSession.getConnectType())) {
                    int er = connectSession.getEr();
                    if (er > 7) {
                        EasyLog.i(TAG, "onCangeWakeUpVdfsApp = " + connectSession.getServiceId());
                        WakeUpUtils.wakeUpApp("com.vivo.vdfs.device.discovery", SessionConverter.toWakeUpExtra(connectSession));
                        return;
                    } else {
                        EasyLog.i(TAG, "onCangeWakeUpVdfsApp er= " + er);
                    }
                }
            }
        }
    }

    /**
     * Matches the three VDFS service ids; wakeupApp uses it to skip those sessions.
     */
    private boolean isVdfsServiceId(String serviceId) {
        return "com.vivo.vdfs.device.discovery".equals(serviceId) ||
                "com.vivo.vdfs.device.connect.P2P".equals(serviceId) ||
                "com.vivo.vdfs.device.connect.BR".equals(serviceId);
    }

    /**
     * 唤醒
     */
    public void wakeupApp(ConnectSession connectSession) {
        // Unlike onCangeWakeUpVdfsApp, this does not check the connect type, but it skips VDFS
        // sessions and uses the same er threshold of 7.
        if (isVivoPad && canWakeUpVdfs() && !isVdfsServiceId(connectSession.getServiceId())) {
            //唤醒文件传输
            int er = connectSession.getEr();
            if (er > 7) {
                WakeUpUtils.wakeUpApp("com.vivo.vdfs.device.discovery", SessionConverter.toWakeUpExtra(connectSession));
            } else {
                EasyLog.i(TAG, "wakeupApp er= " + er);
            }
        }
    }

    /**
     * 注销
     */
    public void unRegisterWakeUpVdfsListener() {
        // Off a pad nothing was registered, so nothing is released.
        if (isVivoPad) {
            handOffPhoneAppDisposable.dispose(App.getInstance());
            handOffSMSEDisposable.dispose(App.getInstance());
            handOffWLANDisposable.dispose(App.getInstance());
            App.getInstance().getContentResolver().unregisterContentObserver(autoConnectObserver);
        }
    }

    public interface ActionListener {
        void onConnectTimeoutFinished();
    }
}
