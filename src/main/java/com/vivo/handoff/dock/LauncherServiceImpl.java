/*
 * Starts an app's handoff service for a given agreement type. When the caller marks the agreement
 * as started and an adapter exists for that type, the request goes through the adapter. Otherwise
 * the generic launch helper runs with the application context. This is a lazy singleton created by
 * a holder class.
 */
package com.vivo.handoff.dock;

import android.os.RemoteException;

import app.log.LogHelper;

import com.vivo.handoff.HandoffApplication;
import com.vivo.handoff.IServiceManager;
import com.vivo.handoff.service.agreement.HandOffAgreementAdapterManager;
import com.vivo.handoff.service.agreement.tools.LauncherServiceTools;

/**
 * 推拉栈（Launcher）拉活服务
 */
public class LauncherServiceImpl implements ILauncherService {
    private static final String TAG = "LauncherServiceImpl";

    /**
     * The private constructor makes StaticSingletonHolder the only way to create the instance. The
     * JVM creates it when getInstance first loads the holder class.
     */
    private LauncherServiceImpl(){}
    public static LauncherServiceImpl getInstance() {
        return StaticSingletonHolder.instance;
    }
    private void debug(String fmt, Object... args) {
        LogHelper.debug(TAG, String.format(fmt, args));
    }

    /**
     * 通过应用的拉活服务拉活指定应用
     * @param appId 应用ID
     * @param agreementType 拉活协议
     * @param isBlack 是否为黑起
     */
    private  void launchHandOffAppService(String appId, String isBlack,int agreementType,boolean isStarted) {
        try {
            debug("launchHandOffAppService appId:%s dd:%s agreementType:%s isStarted:%s",appId,isBlack,agreementType,isStarted);
            // The adapter lookup runs even when isStarted is false, but its result is then
            // ignored.
            IServiceManager adapter = HandOffAgreementAdapterManager.getInstance().getAgreementAdapter(agreementType);
            // A null adapter for a started agreement also falls back to the generic launch instead
            // of failing.
            if (isStarted && null != adapter) {
                adapter.requestAppHandoff(appId, isBlack);
            } else {
                LauncherServiceTools.launchAppService(appId, isBlack, HandoffApplication.getInstance());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            debug("launchHandOffAppService RemoteException:%s ",e.toString());
        }
    }

    @Override
    public void startService(String appId, String isBlackMode, int agreementType, boolean isStarted) {
        launchHandOffAppService(appId, isBlackMode,agreementType,isStarted);
    }

    private static class StaticSingletonHolder {
        private final static LauncherServiceImpl instance = new LauncherServiceImpl();
    }
}
