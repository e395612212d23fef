/*
 * Reports handoff send and receive events to the tracker library, but only while the
 * user_experience_improve_plan system setting equals 1. init sets up the tracker under a module id
 * read from resources. It then reads the setting into an atomic flag and registers a
 * ContentObserver that re-reads it on the handler given to the constructor. Each track call checks
 * that flag before sending one SingleEvent. release unregisters the observer, so the flag keeps
 * its last value but no longer follows the setting.
 */
package com.vivo.handoff.trackerConfig;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.core.R;
import com.vivo.easy.logger.L;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class SDKTrackerConfigEx implements ITrackerConfigEx {
    private static final String TAG = "SDKTrackerConfigEx";

    /**
     * Null until init and again after release. While it is null, the setting reads as disabled and
     * observer registration is skipped.
     */
    private Context mContext;

    private final String USER_EXPERIENCE_IMPROVE_PLAN = "user_experience_improve_plan";

    private static final String SDK_LIBRARY_PACKAGE_NAME = "com.vivo.vsync.sdk";

    private static final long DEFAULT_DURATION = 1000L;

    public static final String STR_STATUS_SUCCESS = "1";

    public static final String STR_STATUS_FAILED = "0";

    public static final String STR_SERVICE_HANDOFF = "0";

    public static final String PARAM_STATE = "state";

    public static final String PARAM_SERVICE_ID = "service_id";

    public static final String PARAM_PAYLOAD_ID = "payload_id";

    private static final int USER_EXPERIENCE_IMPROVE_PLAN_ENABLE = 1;

    private static final String HANDOFF_DATA_SEND_EVENT_ID = "S699|10012";

    private static final String HANDOFF_DATA_RECEIVE_EVENT_ID = "S699|10013";

    private String mModuleId;

    private Handler mHandler;

    private ContentObserver mContentObserver;

    /**
     * Cached opt-in state that the track methods read. It is written by init and by the observer
     * callback.
     */
    private final AtomicBoolean userExperienceImprovePlan = new AtomicBoolean(false);
    /**
     * True while the observer is registered. Its compareAndSet calls stop a repeated init from
     * registering twice and a repeated release from unregistering twice.
     */
    private final AtomicBoolean registerObserver = new AtomicBoolean(false);


    /**
     * This handler decides which thread runs the observer's onChange callbacks.
     */
    public SDKTrackerConfigEx(@NonNull Handler handler) {
        this.mHandler = handler;
    }

    private void debug(String msg, Object... args) {
        L.d(TAG, msg, args);
    }

    private boolean getUserExperienceImprovePlan() {
        // An absent setting defaults to 0. Only exactly 1 counts as opted in, so the values 0 and
        // 2 both give false.
        int result = 0;
        if (mContext != null) {
            result = Settings.System.getInt(mContext.getContentResolver(), USER_EXPERIENCE_IMPROVE_PLAN, 0);
        }
        debug("getUserExperienceImprovePlan mContext.isNull:%s result:%s", mContext == null, result);
        return result == USER_EXPERIENCE_IMPROVE_PLAN_ENABLE;
    }

    private boolean isAppIdString(@Nullable String appId) {
        return !TextUtils.isEmpty(appId) && TextUtils.isDigitsOnly(appId);
    }

    private void registerUserExperienceChange() {
        // Only the first caller registers. Once release resets the flag, the next init registers
        // again and reuses the observer created earlier.
        if (mContext != null && registerObserver.compareAndSet(false, true)) {
            debug("registerUserExperienceChange->");
            final Uri uri = Settings.System.getUriFor(USER_EXPERIENCE_IMPROVE_PLAN);
            if (mContentObserver == null) {
                mContentObserver = createContentObserver(mHandler);
            }
            mContext.getContentResolver().registerContentObserver(uri, true, mContentObserver);
        } else {
            debug("registerUserExperienceChange failed; mContext.isNotNull:%s mContentObserver.isNull:%s->", mContext != null, mContentObserver == null);
        }
    }

    private void unRegisterUserExperienceChange() {
        // Unregisters only when a registration is recorded, so release without a successful init
        // does nothing here.
        if (mContext != null && registerObserver.compareAndSet(true, false)) {
            debug("unRegisterUserExperienceChange->");
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
        } else {
            debug("unRegisterUserExperienceChange failed; mContext.isNotNull:%s mContentObserver.isNotNull:%s->", mContext != null, mContentObserver != null);
        }
    }

    private void updateUserExperienceImprovePlan() {
        this.userExperienceImprovePlan.set(getUserExperienceImprovePlan());
        debug("updateUserExperienceImprovePlan userExperienceImprovePlan:%s", userExperienceImprovePlan.get());
    }

    private ContentObserver createContentObserver(Handler handler) {
        return new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                debug("registerUserExperienceChange onChange->");
                updateUserExperienceImprovePlan();
            }
        };
    }

    @Override
    public void init(Application context) {
        this.mContext = context;
        // The module id is also the module of every event sent later. It is read before the try
        // block, so a failure here is not caught by it.
        this.mModuleId = context.getResources().getString(R.string.sdk_module_id);
        boolean debug = false;
        try {
            debug("TrackerConfigEx init start->");
            ModuleInfo moduleInfo = new ModuleInfo(mModuleId, "1.2.2.4", "1.2.2.4", SDK_LIBRARY_PACKAGE_NAME, 1);
            TrackerConfig.initByComponent(context, debug, moduleInfo);
            TrackerConfig.setIdentifier(mModuleId, 251);
            // The flag is set from the current value before the observer is registered, so track
            // calls see the right state even if the setting never changes.
            updateUserExperienceImprovePlan();
            registerUserExperienceChange();
            debug("TrackerConfigEx init end->");
        } catch (Exception e) {
            debug("TrackerConfigEx SDKTrackerConfigEx init failed; e:%s", e.getMessage());
        }
    }

    @Override
    public void release() {
        debug("release--->");
        unRegisterUserExperienceChange();
        // The observer object is kept so that a later init can register it again.
        mContext = null;
    }

    /**
     * 接收数据上报
     *
     * @param appId 接受数据的appId
     */
    @Override
    public void trackOnHandoffDataReceive(@Nullable String appId, long payloadId) {
        debug("trackOnHandoffDataReceive serviceId:%s ----->", appId);
        if (userExperienceImprovePlan.get()) {
            // A fresh random uuid marks each event. appId is stored as given, null included, and
            // payloadId is turned into text, so 42 becomes "42".
            Map<String, String> singParams = new HashMap<>();
            singParams.put("uuid", UUID.randomUUID().toString());
            singParams.put(PARAM_SERVICE_ID, appId);
            singParams.put(PARAM_PAYLOAD_ID, String.valueOf(payloadId));
            debug("trackOnHandoffDataReceive singParams:%s ----->", singParams);
            // The event is stamped with the current wall-clock time and a fixed duration of 1000.
            Tracker.onSingleEvent(new SingleEvent(mModuleId, HANDOFF_DATA_RECEIVE_EVENT_ID, System.currentTimeMillis(), DEFAULT_DURATION, singParams));
        } else {
            debug("trackOnHandoffDataReceive failed; userExperienceImprovePlan:%s", userExperienceImprovePlan.get());
        }
    }

    /**
     * 数据发送上报
     *
     * @param isSuccess false 传输失败 true 传输成功
     * @param appId     目标appId
     */
    @Override
    public void trackOnHandoffDataSend(boolean isSuccess, @Nullable String appId, long payloadId) {
        debug("trackOnHandoffDataSend serviceId:%s ----->", appId);
        if (userExperienceImprovePlan.get()) {
            Map<String, String> singParams = new HashMap<>();
            singParams.put("uuid", UUID.randomUUID().toString());
            // state is "1" for a successful send and "0" otherwise.
            singParams.put(PARAM_STATE, isSuccess ? STR_STATUS_SUCCESS : STR_STATUS_FAILED);
            singParams.put(PARAM_SERVICE_ID, appId);
            singParams.put(PARAM_PAYLOAD_ID, String.valueOf(payloadId));
            debug("trackOnHandoffDataSend singParams:%s ----->", singParams);
            Tracker.onSingleEvent(new SingleEvent(mModuleId, HANDOFF_DATA_SEND_EVENT_ID, System.currentTimeMillis(), DEFAULT_DURATION, singParams));
        } else {
            debug("trackOnHandoffDataSend failed; userExperienceImprovePlan:%s", userExperienceImprovePlan.get());
        }
    }
}
