/*
 * Decides how to bring an app forward for handoff and dispatches the request. startAction fills in
 * missing fields from the message's JSON parameters, chooses launch type 1 or 2, and then either
 * sends a dock message through PadDockManagerImpl or starts the app service through
 * LauncherServiceImpl. An agreement registered for the app id overrides the message's agreement
 * type and marks the service launch as started. Both collaborators are singletons taken once at
 * construction.
 */
package com.vivo.handoff.dock;

import android.text.TextUtils;

import app.log.LogHelper;

import com.vivo.handoff.service.agreement.HandOffAgreementAdapterManager;
import com.vivo.handoff.service.agreement.entity.AgreementAdapterParams;
import com.vivo.handoff.service.aidl.HandoffMsg;
import com.vivo.handoff.linksocket.GsonUtil;

import java.util.HashMap;

/**
 * 推拉栈（Launcher）仓库，维护推拉栈的所有相关操作
 */
public class HandOffLauncherRepository implements IHandOffLauncher {
    private static final String TAG = "HandOffLauncherRepository";
    private static volatile HandOffLauncherRepository sInstance;
    private final PadDockManagerImpl mPadDockManager;
    private final LauncherServiceImpl mLauncherService;

    private HandOffLauncherRepository(){
        mPadDockManager=PadDockManagerImpl.getInstance();
        mLauncherService=LauncherServiceImpl.getInstance();
    }


    private void debug(String fmt, Object... args) {
        LogHelper.debug(TAG, String.format(fmt, args));
    }

    /***
     * get instance
     */
    public static HandOffLauncherRepository getInstance() {
        if (sInstance == null) {
            synchronized (HandOffLauncherRepository.class) {
                if (sInstance == null) {
                    sInstance = new HandOffLauncherRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * 判断默认使用哪种拉活方式：是通过拉起服务还是通过推拉栈进行拉活
     * handoff_launch_type=1 表示通过推拉栈拉活，handoff_launch_type=2 表示通过拉起服务拉活；
     * 未配置handoff_launch_type时依据support_dock字段确定，缺省为通过推拉栈拉活
     */
    private HashMap<String, String> tryGetHandOffMsgHashParams(HandoffMsg handoffMsg) {
        // Every path returns a non-null map whose agreement_type, support_dock and
        // handoff_launch_type are filled. A null message, an empty msgStr or unparseable content
        // gives "1", "true", "1".
        HashMap<String, String> handoffParams = new HashMap<>();

        if (null != handoffMsg && !TextUtils.isEmpty(handoffMsg.msgStr)) {

            handoffParams = GsonUtil.acceptDockMessage(handoffMsg.msgStr);
            debug("tryGetHandOffMsgHashParams ; handOffParams: %s", handoffParams);
            if (null != handoffParams) {
                // A missing agreement type defaults to "1". A value that is present is kept as it
                // is, even if it is not a number.
                if (TextUtils.isEmpty(handoffParams.get("agreement_type"))) {
                    handoffParams.put("agreement_type", String.valueOf(1));
                }

                // A missing support_dock gives launch type 1 unless the message carried a
                // handoff_launch_type.
                if (TextUtils.isEmpty(handoffParams.get("support_dock"))) {
                    handoffParams.put("support_dock", String.valueOf(true));

                    if (TextUtils.isEmpty(handoffParams.get("handoff_launch_type"))) {
                        handoffParams.put("handoff_launch_type",
                                String.valueOf(1));
                    }

                }
                // Reached with no launch type only when support_dock was supplied. parseBoolean
                // gives true only for "true" in any case. Example: {"support_dock":"false"} yields
                // launch type "2", and "yes" also yields "2".
                if (TextUtils.isEmpty(handoffParams.get("handoff_launch_type"))) {

                    boolean isSupportDock = Boolean.parseBoolean(handoffParams.get("support_dock"));

                    int launchType = isSupportDock ? 1 : 2;

                    handoffParams.put("handoff_launch_type", String.valueOf(launchType));
                }

            } else {

                handoffParams = new HashMap<>();
                handoffParams.put("agreement_type", String.valueOf(1));
                handoffParams.put("support_dock", String.valueOf(true));

                handoffParams.put("handoff_launch_type",
                        String.valueOf(1));

            }

        } else {
            handoffParams.put("agreement_type", String.valueOf(1));
            handoffParams.put("support_dock", String.valueOf(true));

            handoffParams.put("handoff_launch_type",
                    String.valueOf(1));

        }
        return handoffParams;

    }

    public LauncherServiceImpl getLauncherService() {
        return mLauncherService;
    }

    public PadDockManagerImpl getPadDockManager() {
        return mPadDockManager;
    }

    @Override
    public void startAction(String appId, String uri, int type, String isBlackMode, HandoffMsg handoffMsg) {

        debug("startAction ; appId:%s msg:%s msgType:%s dd:%s handoffMsg:%s ", appId, uri, type, isBlackMode, handoffMsg);
        HashMap<String, String> handOffParams = tryGetHandOffMsgHashParams(handoffMsg);

        // Launch type 1 is the fallback when the value is missing or not an integer.
        int launchType = 1;

        String launchTypeStr = handOffParams.get("handoff_launch_type");
        if (!TextUtils.isEmpty(launchTypeStr)) {
            try {
                launchType = Integer.parseInt(launchTypeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        debug("startAction ;  launchType:%s ", launchType);

        // Registered adapter params for this app id take precedence: their agreement type is used
        // and isStarted is true.
        AgreementAdapterParams adapterParams = HandOffAgreementAdapterManager.getInstance().getAdapterParams(appId);

        if (null != adapterParams) {

            // 1 sends a dock message, 2 starts the app service, and any other value is only
            // logged.
            if (launchType == 1) {
                boolean isSendDock = mPadDockManager.sendDockMessage(appId, uri, type, isBlackMode, handoffMsg);
                debug("startAction ;  AgreementType:%s  isSendDock:%s", adapterParams.getAgreementType(), isSendDock);
            } else if (launchType == 2) {

                mLauncherService.startService(appId, isBlackMode, adapterParams.getAgreementType(), true);
                debug("startAction ;  AgreementType:%s  launchType:%s", adapterParams.getAgreementType(), launchType);
            } else {
                debug("startAction ;  AgreementType:%s  unSupport launchType:%s", adapterParams.getAgreementType(), launchType);
            }

        } else {
            // With no registered adapter, the message's agreement_type is used. If it does not
            // parse, 1 is used.
            int agreementType = 1;
            try {
                agreementType = Integer.parseInt(handOffParams.get("agreement_type"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (launchType == 1) {
                boolean isSendDock = mPadDockManager.sendDockMessage(appId, uri, type, isBlackMode, handoffMsg);
                debug("startAction ;  agreementType:%s  isSendDock:%s", agreementType, isSendDock);
            } else if (launchType == 2) {
                // isStarted is false here, so LauncherServiceImpl goes through the generic
                // app-service launch rather than an adapter.
                mLauncherService.startService(appId, isBlackMode, agreementType, false);
                debug("startAction ;  agreementType:%s launchType:%s", agreementType, launchType);
            } else {
                debug("startAction ;  agreementType:%s  unSupport launchType:%s", agreementType, launchType);
            }

        }

    }
}
