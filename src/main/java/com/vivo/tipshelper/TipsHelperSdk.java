/*
 * Process-wide entry point for a tips helper. A lazily created singleton caches the host app's
 * PackageInfo and application context in init, and most other calls hand off to TipsJumpHelper,
 * TipsUtils, ExperienceHelper or TipsParamsTask. init must run before getContext,
 * getCurPackageInfo() and the overloads that take only a package name, since those throw a
 * RuntimeException when nothing is cached. Tips parameters come either synchronously on a worker
 * thread or asynchronously through TaskExecutor and a listener. The class also builds and starts a
 * service intent to a fixed action and package for a picture-in-picture launch.
 */
package com.vivo.tipshelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.handoff.core.tips.ExperienceHelper;
import com.vivo.handoff.core.tips.OverseasManager;
import com.vivo.handoff.core.tips.TaskExecutor;
import com.vivo.handoff.core.tips.TipsJumpHelper;
import com.vivo.handoff.core.tips.TipsParamsTask;
import com.vivo.tipshelper.callback.OnResponseListener;
import com.vivo.tipshelper.data.NetEnv;
import com.vivo.tipshelper.util.common.SLog;
import com.vivo.tipshelper.util.common.TipsUtils;

public class TipsHelperSdk {
    private static final String TAG = "TipsHelperSdk";
    /**
     * Loaded only while null, by init or getCurPackageInfo(Context); setTestPackageInfo can
     * overwrite it at any time.
     */
    private PackageInfo curPackageInfo;
    /**
     * Always holds the application context, so the singleton does not keep an activity alive.
     */
    private Context mContext;

    private TipsHelperSdk() {
    }

    /**
     * INSTANCE is built when this holder class is first loaded, on the first getInstance call, and
     * JVM class initialization makes that happen once even across threads.
     */
    private static class SingletonHolder {
        public static final TipsHelperSdk INSTANCE = new TipsHelperSdk();
    }

    public static TipsHelperSdk getInstance() {
        return TipsHelperSdk.SingletonHolder.INSTANCE;
    }

    public TipsHelperSdk init(Context context) {
        // Package info is looked up only while none is cached; if the lookup fails it stays null
        // and the next init tries again.
        if (curPackageInfo == null) {
            SLog.i(TAG, "init");
            try {
                String packageName = context.getPackageName();
                PackageManager packageManager = context.getPackageManager();
                curPackageInfo = packageManager.getPackageInfo(packageName, 0);
                SLog.i(TAG, "curPackageInfo:" + curPackageInfo.packageName + " " + curPackageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                SLog.e(TAG, e);
            }
        }
        // The context is replaced on every call, unlike the package info above.
        mContext = context.getApplicationContext();
        // Overseas setup gets the caller's context as passed, not the application context stored
        // above.
        if (TipsUtils.isOverseas()) {
            OverseasManager.getInstance().init(context);
        }
        // Returning this lets init be chained with the next call.
        return this;
    }

    public Context getContext() {
        if (mContext == null) {
            SLog.i(TAG, "mContext null");
            throw new RuntimeException("you should TipsHelperSdk.getInstance().init() first.");
        }
        return mContext;
    }

    /**
     * Throws rather than loading, so init or setTestPackageInfo must have supplied a value first.
     */
    public PackageInfo getCurPackageInfo() {
        if (curPackageInfo == null) {
            SLog.i(TAG, "getCurPackageInfo null");
            throw new RuntimeException("you should TipsHelperSdk.getInstance().init() first.");
        }
        return curPackageInfo;
    }

    /**
     * Unlike the no-argument overload, this loads the package info on demand and returns null
     * instead of throwing when the lookup fails.
     */
    public PackageInfo getCurPackageInfo(Context context) {
        if (curPackageInfo == null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                curPackageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (Exception e) {
                SLog.e(TAG, e);
            }
        }
        return curPackageInfo;
    }

    /**
     * Replaces the cached package info outright; passing null makes getCurPackageInfo() throw
     * again.
     */
    public void setTestPackageInfo(PackageInfo testPackageInfo) {
        this.curPackageInfo = testPackageInfo;
    }

    public String getTipsParamsSync() {
        SLog.i(TAG, "getTipsParamsSync:");
        // myLooper is null on a thread without a looper, and such a thread still passes this
        // check; only the main thread is refused.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("Don't call getTipsParamsSync on the main thread");
        } else {
            // The task runs inline on the calling thread, so its result can be read as soon as run
            // returns.
            TipsParamsTask task = new TipsParamsTask(false, null);
            task.run();
            return task.getParams();
        }
    }

    /**
     * Same flow as getTipsParamsSync, but returns the task's app info instead of its params.
     */
    public String getTipsAppInfoSync() {
        SLog.i(TAG, "getTipsParamsSync:");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("Don't call getTipsAppInfoSync on the main thread");
        } else {
            TipsParamsTask task = new TipsParamsTask(false, null);
            task.run();
            return task.getAppInfo();
        }
    }

    public void getTipsParams(OnResponseListener listener) {
        SLog.i(TAG, "getTipsParams:");
        // Hands the task to TaskExecutor and returns at once; the task is given the listener for
        // its result.
        TaskExecutor.execute(new TipsParamsTask(false, listener));
    }

    /**
     * 安装tips
     */
    public void installTips(Context context) {
        TipsJumpHelper.installTips(context);
    }

    /**
     * 设置net env
     *
     * @param netEnv
     */
    public void setRunEnv(NetEnv netEnv) {
        TipsJumpHelper.setRunEnv(netEnv);
    }

    /**
     * 获取用于判断是否跳转Tips的versionCode
     *
     * @param context
     */
    public int getAppJumpCompletedVer(Context context, int defDebugVersionCode) {
        // The debug version code is passed through unchanged to TipsJumpHelper, which decides the
        // value.
        return TipsJumpHelper.getAppJumpCompletedVer(context, defDebugVersionCode);
    }

    /**
     * check是否支持tips
     *
     * @param context
     * @return true 支持，false 不支持
     */
    public boolean isTipsSupport(Context context) {
        return TipsUtils.tipsHelpGuideSupport(context);
    }

    /**
     * check是否支持tips未安装后推荐
     *
     * @param context
     * @return true 支持，false 不支持
     */
    public boolean isTipsSupportInstall(Context context) {
        return TipsUtils.tipsHelpGuideSupportInstall(context);
    }

    /**
     * 是否支持Tips Gather功能
     *
     * @param context
     * @return true 支持，false 不支持
     */
    public boolean isTipsGatherSupport(Context context) {
        return TipsUtils.tipsGatheringsSupport(context);
    }

    /**
     * 是否支持Tips Gather功能未安装后推荐
     *
     * @param context
     * @return true 支持，false 不支持
     */
    public boolean isTipsGatherSupportInstall(Context context) {
        return TipsUtils.tipsGatheringsSupportInstall(context);
    }

    /**
     * check是否支持tips
     *
     * @param context
     * @param isSystem  需要跳转的app是否是系统应用
     * @param serverVer 服务器下发的版本号
     * @return true 支持，false 不支持
     */
    public boolean isSupport(Context context, boolean isSystem, int serverVer) {
        return TipsUtils.helpGuideSupport(context, isSystem, serverVer);
    }

    /**
     * check是否支持Tips Gather功能
     *
     * @param context
     * @return true 支持，false 不支持
     */
    public boolean isSupportTipsGather(Context context, boolean isSystem, int serverVer) {
        return TipsUtils.helpGuideSupportTipsGather(context, isSystem, serverVer);
    }

    /**
     * 跳转到Tips
     *
     * @param context
     * @param serverVer 服务器下发的版本号
     * @param isSystem  需要跳转的app是否是系统应用
     */
    public void jumpToTips(Context context, int serverVer, boolean isSystem) {
        TipsJumpHelper.jumpToTips(context, serverVer, isSystem);
    }

    /**
     * 跳转到Tips
     *
     * @param context
     * @param serverVer 服务器下发的版本号
     * @param isSystem  需要跳转的app是否是系统应用
     * @param step      是否入口引导
     */
    public void jumpToTips(Context context, int serverVer, boolean isSystem, boolean step) {
        TipsJumpHelper.jumpToTips(context, serverVer, isSystem, step);
    }

    /**
     * 跳转到Tips
     *
     * @param context
     * @param serverVer 服务器下发的版本号
     * @param isSystem  需要跳转的app是否是系统应用
     * @param openDetail 进入详情页
     */
    public void jumpToTips(Context context, int serverVer, boolean isSystem, boolean step, boolean openDetail) {
        TipsJumpHelper.jumpToTips(context, serverVer, isSystem, step, openDetail);
    }

    /**
     * 跳转到Tips（支持Gather）
     *
     * @param context
     * @param serverVer 服务器下发的版本号
     * @param isSystem  需要跳转的app是否是系统应用
     */
    public void jumpToTipsSupportGather(Context context, int serverVer, boolean isSystem) {
        TipsJumpHelper.jumpToTipsSupportGather(context, serverVer, isSystem);
    }

    /**
     * 跳转到Tips（支持Gather）
     *
     * @param context
     * @param serverVer 服务器下发的版本号
     * @param isSystem  需要跳转的app是否是系统应用
     * @param step      是否入口引导
     */
    public void jumpToTipsSupportGather(Context context, int serverVer, boolean isSystem, boolean step) {
        TipsJumpHelper.jumpToTipsSupportGather(context, serverVer, isSystem, step);
    }

    /**
     * 跳转到Tips（支持Gather）
     *
     * @param context
     * @param serverVer 服务器下发的版本号
     * @param isSystem  需要跳转的app是否是系统应用
     * @param openDetail 进入详情页
     */
    public void jumpToTipsSupportGather(Context context, int serverVer, boolean isSystem, boolean step, boolean openDetail) {
        TipsJumpHelper.jumpToTipsSupportGather(context, serverVer, isSystem, step, openDetail);
    }

    public Intent getJumpToTipsIntent(Context context, int serverVer, boolean isSystem) {
        // Returns TipsJumpHelper's intent for the same arguments as jumpToTips, leaving the caller
        // to decide what to do with it.
        return TipsJumpHelper.getJumpToTipsIntent(context, serverVer, isSystem);
    }

    public Intent getJumpToTipsIntent(Context context, int serverVer, boolean isSystem, boolean step) {
        return TipsJumpHelper.getJumpToTipsIntent(context, serverVer, isSystem, step);
    }

    public Intent getJumpToTipsIntent(Context context, int serverVer, boolean isSystem, boolean step, boolean openDetail) {
        return TipsJumpHelper.getJumpToTipsIntent(context, serverVer, isSystem, step, openDetail);
    }


    /**
     * 是否显示前往体验
     *
     * @param context
     * @param pkgName 被跳转的App包名
     * @return true 显示false 不显示
     */
    public boolean isShowJumpToExperience(Context context, String pkgName) {
        return ExperienceHelper.isShowJumpToExperience(context, pkgName);
    }

    /**
     * 是否显示前往体验
     *
     * @param pkgName 被跳转的App包名
     * @return true 显示false 不显示
     */
    public boolean isShowJumpToExperience(String pkgName) {
        // This overload and the other package-name-only overloads below use the context cached by
        // init and throw if init has not run.
        return ExperienceHelper.isShowJumpToExperience(getInstance().getContext(), pkgName);
    }

    /**
     * 唤起体验页面
     *
     * @param context
     * @param pkgName 被跳转的App包名
     */
    public boolean jumpToExperience(Context context, String pkgName) {
        return ExperienceHelper.jumpToExperience(context, pkgName);
    }

    /**
     * 唤起体验页面
     *
     * @param pkgName 被跳转的App包名
     */
    public boolean jumpToExperience(String pkgName) {
        return ExperienceHelper.jumpToExperience(getInstance().getContext(), pkgName);
    }

    /**
     * 通过DeepLink跳转
     *
     * @param context
     * @param pkgName 被跳转的App包名
     */
    public boolean jumpByDeeplink(Context context, String pkgName) {
        return ExperienceHelper.jumpByDeeplink(context, pkgName);
    }

    /**
     * 通过DeepLink跳转
     *
     * @param pkgName 被跳转的App包名
     */
    public boolean jumpByDeeplink(String pkgName) {
        return ExperienceHelper.jumpByDeeplink(getInstance().getContext(), pkgName);
    }

    /**
     * 上报容器点击数据
     *
     * @param context
     * @param serverVer
     * @param intentFrom
     */
    public void reportContainerClickData(Context context, int serverVer, int intentFrom) {
        TipsJumpHelper.reportContainerClickData(context, serverVer, intentFrom);
    }

    /**
     * 上报容器曝光数据
     *
     * @param context
     * @param serverVer
     */
    public void reportContainerExposureData(Context context, int serverVer) {
        TipsJumpHelper.reportContainerExposureData(context, serverVer);
    }

    /**
     * Only builds the intent and sends nothing; mirror_type and source_package_name are always
     * set.
     */
    public Intent getStartPictureInPictureServiceIntent(String targetPackge, int sourceType, boolean emptyTask, int flags, Intent targetIntent, int taskId) {
        Intent intent = new Intent();
        intent.setAction("com.vivo.smartmultiwindow.manager_smartmultiwindow_state");
        intent.setPackage("com.vivo.smartmultiwindow");
        Bundle bundle = new Bundle();
        bundle.putInt("mirror_type", sourceType);
        // freeform_type is set only for this one target package: emptyTask gives 1 and wins over
        // flags, otherwise a positive flags value is copied, and with neither the key is absent.
        if (TextUtils.equals("com.vivo.gamecube", targetPackge)) {
            if(emptyTask) {
                bundle.putInt("freeform_type", 1);
            } else if(flags > 0) {
                bundle.putInt("freeform_type", flags);
            }
        }
        bundle.putString("source_package_name", targetPackge);
        // Without a target intent, start_mode, intent and component_name are all left out.
        // getComponent can return null when the intent names no explicit component, and that null
        // is stored as is.
        if (targetIntent != null) {
            ComponentName component = targetIntent.getComponent();
            bundle.putInt("start_mode", taskId);
            bundle.putParcelable("intent", targetIntent);
            bundle.putParcelable("component_name", component);
        }

        intent.putExtras(bundle);

        return intent;
    }

    public void startPictureInPictureAppService(Context context, String targetPackge, Intent targetIntent) {

        try {
            // Fixed arguments of source type 0, emptyTask true, flags 2 and taskId 2 mean the
            // special package gets freeform_type 1, and any non-null target intent goes with
            // start_mode 2.
            Intent intent = getStartPictureInPictureServiceIntent(targetPackge, 0, true, 2, targetIntent, 2);
            context.startService(intent);


            SLog.i(TAG, "start startPictureInPictureAppService App successfully --targetIntent=" + targetIntent);
        } catch (Exception e) {
            SLog.e(TAG, "Exception start startPictureInPictureAppService App failed .--targetIntent="
                    + targetIntent + ", Exception e=" + e);
        }
    }

    /**
     * 是否开启debug模式
     *
     * @param debugMode
     */
    public void setDebugMode(boolean debugMode) {
        // Only changes SLog's debug flag.
        SLog.setDebugMode(debugMode);
    }
}
