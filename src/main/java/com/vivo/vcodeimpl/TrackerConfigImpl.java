/*
 * Holds the tracker's runtime switches and drives start-up of the internal components. The
 * constructor stores the instance in a static field that getInstance returns, and TrackerImpl
 * reads the switches through that field. getInstance is null until an instance has been built, and
 * after that it refers to the latest one. init brings up the config loader, the exception handler,
 * the module registry, the dispatcher and other managers in a fixed sequence. initByComponent
 * validates a further module and then registers it with the dispatcher.
 */
package com.vivo.vcodeimpl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.module.ModuleHelper;
import com.vivo.vcodeimpl.params.CommonParams;
import com.vivo.vcodeimpl.config.ConfigLoader;
import com.vivo.vcodeimpl.date.AnotherDayManager;
import com.vivo.vcodeimpl.dispatch.EventDispatcher2;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;
import com.vivo.vcodeimpl.event.alert.FuseManager;
import com.vivo.vcodeimpl.event.exception.VCodeUncaughtExceptionHandler;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.event.session.duration.DurationEvent;
import com.vivo.vcodeimpl.identifier.IdentifierManager;
import com.vivo.vcodeimpl.test.ImplInstrumentTest;
import com.vivo.vcodeimpl.security.SecUtils;
import com.vivo.vcodeimpl.status.AieStatusClient;
import com.vivo.vcodeimpl.tracking.flush.FlagListListener;
import com.vivo.vcodeimpl.tracking.flush.FlagTracker;

import java.util.ArrayList;

@Keep
public final class TrackerConfigImpl implements ITrackerConfig {
    private static final String TAG = TagUtil.getTag(TrackerConfigImpl.class);

    @SuppressLint("StaticFieldLeak")
    private static TrackerConfigImpl sInstance;

    private final Context mContext;
    private final String mModuleId;
    /**
     * Volatile flags, so a switch set on one thread is seen by event calls on other threads;
     * tracking starts enabled and automatic duration stats start disabled.
     */
    private volatile boolean mTrackerEnabled = true;
    private volatile boolean mActivityDurationAutoStat = false;
    /**
     * The default session timeout is 30 * 1000 = 30000 ms; this field is not volatile and its
     * setter accepts any value.
     */
    private long mSessionTimeoutMillis = 30 * 1000L;

    /**
     * Obtained by the same FlagTracker.getInstance() call that TrackerImpl uses for its trigger
     * listener.
     */
    private final FlagListListener mFirstLaunchConfigListener;
    private ArrayList<String> mFirstLaunchEvent;


    public TrackerConfigImpl(Context context) {
        // The static reference is published before the other fields are assigned.
        sInstance = this;
        mContext = context;
        mModuleId = ModuleHelper.getModuleId(context);
        mFirstLaunchConfigListener = FlagTracker.getInstance();
    }

    public static TrackerConfigImpl getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public ArrayList<String> getFirstLaunchEvent() {
        return mFirstLaunchEvent;
    }

    public String getModuleId() {
        return mModuleId;
    }

    @Override
    public long getSessionTimeoutMillis() {
        return mSessionTimeoutMillis;
    }

    /**
     * Core component init!
     */
    @Override
    public void init(long tsCreate, long bootId, Context context) {
        TraceUtil.begin(TAG, "init");
        // tsCreate and bootId are used only by CommonParams.init further down, and each component
        // receives the context parameter rather than mContext.
        long start = System.currentTimeMillis();
        ConfigLoader.getInstance().init(context, true);

        VCodeUncaughtExceptionHandler.getInstance().init();

        // t1 and t2 time only ModuleIdManager.init here and are reused below for
        // EventDispatcher2.init; start and end time the whole method.
        long t1 = System.currentTimeMillis();
        ModuleIdManager.init();
        long t2 = System.currentTimeMillis();
        LogUtil.logInfoChunked(TAG, "moduleId init cost = " + (t2 - t1));

        FuseManager.getInstance().init();
        AnotherDayManager.getInstance().init();
        SecUtils.init(context);
        IdentifierManager.getInstance().init(context);

        // init some common stuff
        CommonParams.init(tsCreate, bootId);

        ImplInstrumentTest.registerTestReceiver(context);

        t1 = System.currentTimeMillis();
        EventDispatcher2.getInstance().init();
        t2 = System.currentTimeMillis();
        LogUtil.logInfoChunked(TAG, "core init cost = " + (t2 - t1));

        DurationEvent.getInstance().init();
        QualityManager.getInstance().init();

        // The status client is started after every manager above has been initialized.
        AieStatusClient.getInstance().start();

        long end = System.currentTimeMillis();
        LogUtil.logInfoChunked(TAG, "init cost = " + (end - start));
        TraceUtil.end(TAG, "init");
    }

    @Override
    public void initByComponent(ModuleInfo moduleInfo) {
        // A module is accepted only with non-null info, a module id that passes
        // TagUtil.isValidShortName and a non-empty version code; otherwise the else branch logs
        // and nothing is registered.
        if (moduleInfo != null && TagUtil.isValidShortName(moduleInfo.getModuleId())
                && !TextUtils.isEmpty(moduleInfo.getVersionCode())) {
            int type = ModuleIdManager.getModuleType(moduleInfo.getModuleId());
            // Only module type code 5 from ModuleIdManager gets through here; any other code logs
            // an error and returns.
            if (type != 5) {
                LogUtil.logError(TAG, "module " + moduleInfo.getModuleId() + " is not sdk module, plz use init()");
                return;
            }
            // check no-net sdk module
            if (moduleInfo.getType() == 2) {
                // A module info whose own type is 2 is rejected with an error log.
                LogUtil.logError(TAG, "vcode sdk not support no-net sdk yet!");
                return;
            }
            // check if module has inited
            if (ModuleIdManager.getOtherModuleIds() != null
                    && ModuleIdManager.getOtherModuleIds().contains(moduleInfo.getModuleId())) {
                // A module id already in the other-module-id set is skipped, so repeated calls
                // register it once.
                LogUtil.logInfoChunked(TAG, "module " + moduleInfo.getModuleId() + " has init before!");
                return;
            }
            // Registration with the dispatcher happens only after all three checks pass.
            EventDispatcher2.getInstance().initModule(moduleInfo);
        } else {
            LogUtil.logError(TAG, "VCode core init module error! moduleInfo invalid!");
        }
    }

    /**
     * 开发者可以调用此方法判断自动统计时长的开关
     * @return 自动统计时长开关布尔值
     */
    @Override
    public boolean isActivityDurationAutoStatEnabled() {
        // Both switches are required, so turning tracking off also reports auto duration as off
        // without clearing mActivityDurationAutoStat; turning tracking back on restores the
        // earlier setting.
        return mActivityDurationAutoStat && mTrackerEnabled;
    }

    /**
     * 开发者可以调用此方法得到核心服务是否被熔断
     * @return true 被熔断 false 未被熔断
     */
    @Override
    public boolean isFused() {
        return FuseManager.getInstance().isFusing();
    }

    /**
     * 开发者可以调用此方法得到核心服务数据收集开关
     * @return 数据收集开关布尔值
     */
    @Override
    public boolean isTrackerEnabled() {
        if (!mTrackerEnabled) {
            // Logs at debug level on each query that finds tracking disabled.
            LogUtil.logDebug(TAG, "isTrackerEnabled:false");
        }
        return mTrackerEnabled;
    }

    @Override
    public void setActivityDurationAutoStat(boolean enabled) {
        mActivityDurationAutoStat = enabled;
    }

    @Override
    public void setFirstLaunchEvent(ArrayList<String> eventId) {
        // A null or empty list is ignored, and the previous list, if any, is kept.
        if (eventId == null || eventId.size() <= 0) {
            LogUtil.logWarning(TAG,"setFirstLaunchEvent invalid params");
            return;
        }
        if (mFirstLaunchConfigListener != null) {
            // The same list reference is passed to the listener and stored below; no copy is made
            // here.
            mFirstLaunchConfigListener.setFlagList(eventId);
        }
        mFirstLaunchEvent = eventId;
    }

    /**
     * 开发者可以调用此方法设置上报超时时间
     * @param sessionTimeoutMs 统计超时时间
     */
    @Override
    public void setSessionTimeoutMillis(long sessionTimeoutMs) {
        // No range check is done: zero or negative values are stored as given.
        mSessionTimeoutMillis = sessionTimeoutMs;
    }

    /**
     * 开发者可以调用此方法设置数据收集标志
     * @param enabled 数据收集开关布尔值
     */
    @Override
    public void setTrackerEnable(boolean enabled) {
        // Read by isTrackerEnabled and isActivityDurationAutoStatEnabled; TrackerImpl gates
        // account, kill-process, pause and resume handling on it.
        mTrackerEnabled = enabled;
    }
}
