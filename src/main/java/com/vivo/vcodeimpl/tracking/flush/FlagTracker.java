/*
 * Reports each configured flag tag once, as long as it stays in the stored triggered list.
 * setFlagList supplies the allowed tags. onTrigger checks that tracking is on and that the tag is
 * valid and listed, then posts trackFlag to a Handler on CommonEventThread's looper, so the
 * triggered list is only used on that thread. trackFlag skips recorded tags, sends a SingleEvent
 * with the tag under "fl", and saves the updated list to AppPrefs.FlagPrefs as an '&'-separated
 * string.
 */
package com.vivo.vcodeimpl.tracking.flush;

import android.os.Handler;
import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.module.FieldCodec;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.event.exception.JavaExceptionHandler;
import com.vivo.vcodeimpl.store.AppPrefs;
import com.vivo.vcodeimpl.tracking.CommonEventThread;
import com.vivo.vcodeimpl.tracking.TriggerListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Track fl
 */
public final class FlagTracker implements TriggerListener, FlagListListener {
    private static final String TAG = TagUtil.getTag(FlagTracker.class);
    /**
     * Null until the first trackFlag, which fills it from storage through loadTriggered.
     */
    private ArrayList<String> triggeredFlags;
    private Handler handler;
    private ArrayList<String> flagList;

    // constructor
    private FlagTracker() {
    }

    public static FlagTracker getInstance() {
        return FlagTrackerHolder.INSTANCE;
    }

    // single instance
    private static class FlagTrackerHolder {
        private static final FlagTracker INSTANCE = new FlagTracker();
    }

    /**
     * Made on first use, then reused for every post.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(CommonEventThread.getInstance().getLooper());
        }
        return handler;
    }

    /**
     * Rewrites the whole stored string each time: flags a and b save as "&a&b&", and empty entries
     * are skipped. loadTriggered must have created the list first.
     */
    private void saveTriggered(String flag) {
        triggeredFlags.add(flag);

        StringBuilder sb = new StringBuilder(triggeredFlags.size() * 2 + 1);
        sb.append("&");
        for (String savedFlag : triggeredFlags) {
            if (TextUtils.isEmpty(savedFlag)) {
                continue;
            }
            sb.append(savedFlag);
            sb.append("&");
        }
        AppPrefs.FlagPrefs.setTriggeredFlags(sb.toString());
    }

    private ArrayList<String> loadTriggered() {
        if (triggeredFlags == null) {
            // init from storage when first call
            triggeredFlags = new ArrayList<>();

            String saved = AppPrefs.FlagPrefs.getTriggeredFlags();
            // With nothing stored, the list stays empty but this call returns null; later calls
            // return the list, which may have grown.
            if (TextUtils.isEmpty(saved)) {
                return null;
            }
            // Splitting "&a&b&" gives "", "a" and "b"; the empty token and any token failing
            // TagUtil.isValidTag are dropped.
            String[] existedFlags = saved.split("&");
            if (existedFlags.length > 0) {
                for (String flag : existedFlags) {
                    if (TagUtil.isValidTag(flag)) {
                        triggeredFlags.add(flag);
                    }
                }
            }
        }
        return triggeredFlags;
    }

    private void trackFlag(String flag) {

        ArrayList<String> triggered = loadTriggered();
        if (triggered != null && triggered.contains(flag)) {
            LogUtil.logDebug(TAG, "fl has triggered:" + flag);
            return;
        }

        String originModuleId = TrackerConfigImpl.getInstance().getModuleId();
        HashMap<String, String> extras = new HashMap<>(1);
        extras.put("fl", flag);

        long time = System.currentTimeMillis();
        SingleEvent event = new SingleEvent(originModuleId,
            FieldCodec.encodeSegmentG(originModuleId), time, 0L, extras);

        // The flag is saved as triggered only after onSingleEvent returns. If it throws, the flag
        // is not saved and the error goes to JavaExceptionHandler in onTrigger's task.
        TrackerImpl.getInstance().onSingleEvent(event);
        // cache in local when track successful
        saveTriggered(flag);
    }

    @Override
    public void onTrigger(String tag) {
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            return;
        }

        // These checks run on the caller's thread, so only a listed, valid tag causes a post.
        if (TagUtil.isValidTag(tag) && flagList != null && flagList.size() > 0
            && flagList.contains(tag)) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        trackFlag(tag);
                    } catch (Throwable e) {
                        JavaExceptionHandler.getInstance().handle(Thread.currentThread(), e, false);
                    }
                }
            });
        }
    }

    @Override
    public void setFlagList(ArrayList<String> flags) {
        // A null list is ignored and the earlier list stays in use; a given list is kept by
        // reference.
        if (flags != null) {
            flagList = flags;
        }
    }
}
