/*
 * Wraps the upgrade library for the settings app. initSDK sets up the shared UpgrageModleHelper
 * singleton with a VAID supplier. checkVersionAndUpgrade asks that same singleton for a newer
 * version and maps the answer onto the response codes passed to IUpgradeCallBack. A user-started
 * check (check_status 1) turns toasts on and, when an update exists, opens the download flow. An
 * automatic check (check_status 0) only decides whether a red dot should show, using the time
 * SpUtils stored when the user last cancelled. The result reaches the callback only from inside
 * the query listener.
 */
package com.vivo.handoff.setting.update;

import android.app.Application;
import android.content.Context;
import android.view.View;

import app.log.LogHelper;
import device.ids.DeviceIdHelper;

import com.vivo.handoff.connectbase.tools.SpUtils;
import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.Map;

public class VivoBaseUpgrageModleHelper {
    public static String TAG = "VivoBaseUpgrageModleHelper";
    /**
     * Response codes reported to IUpgradeCallBack.onResult; 210 also doubles as the
     * AppUpdateInfo.stat value this code treats as an update being available.
     */
    public static int RESPONSE_NO_UPDATE_REQUIRED = 200;
    public static int RESPONSE_UPDATE_REQUIRED = 210;
    public static int RESPONSE_SHOW_REDDOT = 230;
    public static int RESPONSE_NO_SHOW_REDDOT = 220;
    /**
     * Button id that the download dialog's click listener treats as the cancel button.
     */
    public static int UPGRADE_BUTTON_CANCEL = 5;
    /**
     * check_status value for a check the user started; only this value turns toasts on and allows
     * the download flow.
     */
    public static int FLAG_CHECK_BY_USER = 1;
    /**
     * Never assigned, so it holds Java's default 0; check_status 0 means an automatic check, which
     * queries with a null configure.
     */
    public static int DEFAULT;

    /**
     * 初始化升级SDK
     *
     * @param application
     */
    public static void initSDK(Application application) {
        try {
            LogHelper.info(TAG, "initSDK");
            // The Identifier is anonymous, so every call the library makes to getVaid fetches the
            // VAID again from DeviceIdHelper using the application context.
            UpgrageModleHelper.getInstance().initialize(application, new Identifier() {

                @Override
                public String getVaid() {
                    return DeviceIdHelper.getVaid(application.getApplicationContext());
                }
            });
        } catch (Exception e) {
            LogHelper.error(TAG, "checkVersionAndUpgrade e：" + e.getMessage());
        }

    }

    /**
     * 检查更新
     *
     * @param context      context
     * @param callBack     监测更新的结果回调
     * @param check_status 手动检查更新  自动检查更新
     */
    public static void checkVersionAndUpgrade(Context context, int check_status, final IUpgradeCallBack callBack) {
        LogHelper.info(TAG, "checkVersionAndUpgrade start configure:" + check_status + " callback:" + callBack);
        boolean isToastEnable = false;
        // Both branches write the toast flag, so the value left by an earlier call on the shared
        // builder is always overwritten: true only for check_status 1, false otherwise.
        if (check_status == FLAG_CHECK_BY_USER) {
            isToastEnable = true;
            UpgrageModleHelper.getInstance().getBuilder().setIsToastEnabled(isToastEnable);
        } else {
            UpgrageModleHelper.getInstance().getBuilder().setIsToastEnabled(isToastEnable);
        }

        UpgradeConfigure configure = null;
        // A null configure is passed for automatic checks; any other check_status value uses the
        // configure built from the fixed flag.
        if (check_status != DEFAULT) {
            configure = UpgradeConfigure.getConfigure(67108864);
        }

        UpgrageModleHelper.getInstance().doQueryProgress(configure, new OnUpgradeQueryListener() {
            @Override
            public void onUpgradeQueryResult(AppUpdateInfo appUpdateInfo) {
                LogHelper.info(TAG, "checkVersionAndUpgrade  " + appUpdateInfo);
                // Three outcomes: an update on a user check opens the download flow and reports
                // 210; an update on an automatic check reports 230 or 220 depending on the stored
                // time limit; everything else, including a check_status other than 0 or 1, reports
                // 200.
                if (appUpdateInfo.stat == RESPONSE_UPDATE_REQUIRED &&
                        check_status == FLAG_CHECK_BY_USER) {
                    LogHelper.info(TAG, "checkVersionAndUpgrade  stat: " + appUpdateInfo.stat);
                    UpgrageModleHelper.getInstance().doDownloadProgress(appUpdateInfo,
                            new OnExitApplicationCallback() {
                                @Override
                                public void onExitApplication() {
                                    LogHelper.info(TAG, "checkVersionAndUpgrade  onExitApplication: ");
                                }
                            },
                            new OnUpgradeButtonOnClickListener() {
                                @Override
                                public boolean onUpgradeButtonOnClick(int status, int button, View v,
                                                                      View.OnClickListener cancelListener, Map<Integer, View.OnClickListener> map) {
                                    LogHelper.info(TAG, "checkVersionAndUpgrade  onUpgradeButtonOnClick:  i1 " + button);
                                    //点击取消按钮， 记录当前时间
                                    if (button == UPGRADE_BUTTON_CANCEL) {
                                        SpUtils.saveCurrentTime(context);
                                        //  拒绝更新
                                        if (callBack != null) callBack.onResult(RESPONSE_NO_SHOW_REDDOT);
                                    }
                                    return true;
                                }
                            });

                    // Reported right after doDownloadProgress is called, so a later cancel click
                    // sends a second result, 220, to the same callback.
                    if (callBack != null) callBack.onResult(RESPONSE_UPDATE_REQUIRED);
                    LogHelper.info(TAG, "checkVersionAndUpgrade  start Upgrade  show dialog can show toast");
                } else if (appUpdateInfo.stat == RESPONSE_UPDATE_REQUIRED &&
                        check_status == DEFAULT) {
                    LogHelper.info(TAG, "checkVersionAndUpgrade  " + appUpdateInfo.stat);
                    if (callBack != null) {
                        //根据是否超出时间限制决定是否显示红点
                        callBack.onResult(SpUtils.isOutSideTimeLimit(context) ? RESPONSE_SHOW_REDDOT : RESPONSE_NO_SHOW_REDDOT);
                    }
                    // isOutSideTimeLimit is queried a second time here only for the log line.
                    LogHelper.info(TAG, "checkVersionAndUpgrade  start Upgrade  show redDod " + SpUtils.isOutSideTimeLimit(context));
                } else {
                    if (callBack != null) {
                        // 没有新版本消除红点
                        callBack.onResult(RESPONSE_NO_UPDATE_REQUIRED);
                    }
                    LogHelper.info(TAG, "checkVersionAndUpgrade  not Upgrade callback");
                }
            }
        }, null);

        LogHelper.info(TAG, "checkVersionAndUpgrade end");
    }
}
