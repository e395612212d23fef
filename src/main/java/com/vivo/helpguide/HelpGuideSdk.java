/*
 * Single entry point that forwards setup and guide notifications to other components: debug mode
 * goes to SLog, run environment and context initialisation go to TipsHelperSdk, and showing or
 * cancelling notifications goes to GuideHelper. It keeps no state of its own beyond the one shared
 * instance.
 */
package com.vivo.helpguide;

import android.content.Context;

import com.vivo.handoff.core.helper.GuideHelper;
import com.vivo.tipshelper.TipsHelperSdk;
import com.vivo.tipshelper.annotation.NonNull;
import com.vivo.tipshelper.callback.CallBack;
import com.vivo.tipshelper.data.NetEnv;
import com.vivo.tipshelper.util.common.SLog;

public final class HelpGuideSdk {
    private final static String TAG = "HelpGuideSdk";

    private HelpGuideSdk() {
    }

    /**
     * The JVM initialises this holder class once, on the first getInstance call, so every caller
     * gets the same instance.
     */
    private static class InstanceHolder {
        public static final HelpGuideSdk INSTANCE = new HelpGuideSdk();
    }

    public static HelpGuideSdk getInstance() {
        return HelpGuideSdk.InstanceHolder.INSTANCE;
    }

    public void setDebug(final boolean isDebug) {
        SLog.setDebugMode(isDebug);
    }

    public void setRunEnv(NetEnv env) {
        TipsHelperSdk.getInstance().setRunEnv(env);
    }

    /**
     * With isApp true, the application context is passed on, so TipsHelperSdk does not hold the
     * caller's Activity or Service; with false, the given context is passed as is. Returns this
     * for chaining.
     */
    public HelpGuideSdk init(@NonNull Context context, boolean isApp) {
        SLog.i(TAG, "init");
        Context newContext = context;
        if (isApp) {
            newContext = context.getApplicationContext();
        }
        TipsHelperSdk.getInstance().init(newContext);
        return this;
    }

    /**
     * Shorthand for init(context, true), so it always passes the application context.
     */
    public void init(@NonNull Context context) {
        this.init(context, true);
    }

    /**
     * Same as the six-argument overload with isUpdateDesktopIcon false.
     */
    public boolean showGuideNotification(Context context, String title, String content, int guideId, CallBack<Boolean> callBack) {
        SLog.i(TAG, "showGuideNotification title:" + title + " content:" + content + " guideId:" + guideId);
        return GuideHelper.showGuideNotification(context, title, content, guideId, callBack, false);
    }

    public boolean showGuideNotification(Context context, String title, String content, int guideId, CallBack<Boolean> callBack, boolean isUpdateDesktopIcon) {
        SLog.i(TAG, "showGuideNotification title:" + title + " content:" + content + " guideId:" + guideId);
        return GuideHelper.showGuideNotification(context, title, content, guideId, callBack, isUpdateDesktopIcon);
    }

    /**
     * Delegates to GuideHelper with the guideId that was used when showing.
     */
    public void cancelGuideNotification(Context context, int guideId) {
        GuideHelper.cancelGuideNotification(context, guideId);
    }
}
