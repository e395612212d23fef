/*
 * Process-wide singleton that forwards analytics events to the vcode Tracker. It drops every event
 * until init has finished and, on overseas builds, while a system setting is not 1. init stores
 * the context and module ID, starts watching that setting when overseas and configures
 * TrackerConfig with an identifier provider. Only after these steps does it mark itself ready.
 * Each write method then adds a random uuid to the event's map and submits it.
 */
package com.vivo.pcsuite.pcconnect.dataanalytics;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.easy.logger.EasyLog;
import com.torviria.core.utils.VReflectionUtils;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodeimpl.identifier.IIdentifier;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataAnalytics {
    public static final String TAG = "DataAnalyticsWrapper";
    /**
     * Passed unchanged as the duration of every SingleEvent.
     */
    private static final long DEFAULT_DURATION = 1000;

    private static final String USER_EXPERIENCE_IMPROVE_PLAN = "user_experience_improve_plan";
    private static final int USER_EXPERIENCE_IMPROVE_PLAN_ENABLE = 1;

    /**
     * Cached copy of the setting, written by init and by the observer on the main thread, read by
     * check.
     */
    private final AtomicBoolean mIsUserExperienceImprovePlanEnable = new AtomicBoolean(false);
    private final AtomicBoolean isInit = new AtomicBoolean(false);
    private String mModuleId;
    /**
     * Fixed at construction; it decides both whether the setting gates events and which identifier
     * slot carries uniqueId.
     */
    private final boolean isOverSeas;
    private Context mContext;

    /**
     * Re-reads the setting on every change notification, whatever selfChange is.
     */
    private final ContentObserver mContentObserver =
            new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    EasyLog.i(TAG, "onChange:" + selfChange);
                    mIsUserExperienceImprovePlanEnable.set(isUserExperienceImprovePlanEnable());
                }
            };

    /**
     * Created eagerly at class load, so the overseas lookup runs once.
     */
    private static final DataAnalytics instance = new DataAnalytics();

    private DataAnalytics() {
        isOverSeas = VReflectionUtils.isOverSeas();
    }

    public static DataAnalytics getInstance() {
        return instance;
    }

    /**
     * Outside overseas builds an initialized instance always passes; overseas it also needs the
     * cached setting.
     */
    private synchronized boolean check() {
        if (!isInit.get()) {
            return false;
        }
        if (!isOverSeas) {
            return true;
        }
        return mIsUserExperienceImprovePlanEnable.get();
    }

    private boolean isUserExperienceImprovePlanEnable() {
        // A missing setting reads as 0, so overseas events stay off until the setting is 1.
        int isEnable = Settings.System.getInt(mContext.getContentResolver(),
                USER_EXPERIENCE_IMPROVE_PLAN, 0);
        EasyLog.i(TAG, "isUserExperienceImprovePlanEnable:" + isEnable);
        return (USER_EXPERIENCE_IMPROVE_PLAN_ENABLE == isEnable);
    }

    private void registerUserExperienceChange(Context context) {
        EasyLog.i(TAG, "registerUserExperienceChange..");
        Uri uri = Settings.System.getUriFor(USER_EXPERIENCE_IMPROVE_PLAN);
        // notifyForDescendants is true, so changes under the setting's URI also trigger the
        // observer.
        context.getContentResolver().registerContentObserver(uri, true, mContentObserver);
    }

    private void unRegisterUserExperienceChange(Context context) {
        context.getContentResolver().unregisterContentObserver(mContentObserver);
    }

    public void init(Application application, String moduleId, boolean debug, String uniqueId) {
        mContext = application;
        mModuleId = moduleId;
        // The setting is read right after registering so the cache is correct before any change
        // notification arrives.
        if (isOverSeas) {
            registerUserExperienceChange(application);
            mIsUserExperienceImprovePlanEnable.set(isUserExperienceImprovePlanEnable());
        }
        // Exactly one slot carries uniqueId: getVaid when not overseas, getGuid when overseas;
        // every other slot returns null.
        TrackerConfig.init(application, debug, new IIdentifier() {
            @Override
            public String getVaid() {
                return isOverSeas ? null : uniqueId;
            }

            @Override
            public String getAaid() {
                return null;
            }

            @Override
            public String getOaid() {
                return null;
            }

            @Override
            public String getGuid() {
                return isOverSeas ? uniqueId : null;
            }

            @Override
            public String getDid() {
                return null;
            }

            @Override
            public String getEmmcid() {
                return null;
            }

            @Override
            public String getGaid() {
                return null;
            }

            @Override
            public String getSN() {
                return null;
            }

            @Override
            public String getAsid() {
                return null;
            }
        });
        // Set last, so events written while init is still running are dropped by check.
        isInit.set(true);
    }

    public void writeSingleImmediateEvent(String eventId, Map<String, String> map) {
        if (!check()) {
            return;
        }
        // A non-null map is changed in place by the uuid put, so callers must pass a mutable map;
        // any existing "uuid" entry is overwritten.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("uuid", UUID.randomUUID().toString());
        // Stamped with the current wall-clock time in milliseconds and the fixed DEFAULT_DURATION.
        SingleEvent singleEvent = new SingleEvent(mModuleId, eventId,
                System.currentTimeMillis(), DEFAULT_DURATION, map);
        Tracker.onSingleEvent(singleEvent);
    }

    public void writeTraceImmediateEvent(String eventId, Map<String, String> map) {
        if (!check()) {
            return;
        }
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("uuid", UUID.randomUUID().toString());
        // Same gating and uuid handling as writeSingleImmediateEvent, but sent as a TraceEvent,
        // which carries no timestamp or duration.
        Tracker.onTraceEvent(new TraceEvent(mModuleId, eventId, map));
    }
}
