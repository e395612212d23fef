/*
 * Keeps one process-wide instance that turns the handoff settings DB into a JSON snapshot and
 * back. getData serializes the snapshot from prepareData or backup, and takes one itself if none
 * exists. restore uses, once, what setRestoreData last parsed. The instance methods that touch
 * either snapshot are synchronized, so a backup and a restore never interleave.
 */
package com.vivo.handoff.setting.easytransfer;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.easy.logger.L;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.db.HandOffSetDBHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Backs up the handoff settings for the phone-transfer app and restores them: prepareData takes
 * a snapshot of the settings DB, getData gives it as JSON, setRestoreData keeps received JSON and
 * restore writes its enable flags onto the rows this device has (matched by key and by app id).
 */
public final class HandOffEasyTransferManager {
    private static final String TAG = "HandOffEasyTransferManager";
    /**
     * Volatile so that the double-checked getInstance hands other threads a fully built instance.
     */
    private static volatile HandOffEasyTransferManager sInstance;

    private final Context mContext;
    private final Gson mGson = new Gson();
    private HandOffEasyTransferData mBackupData;
    private HandOffEasyTransferData mRestoreData;

    /**
     * Told how far a restore has come, one step per restored item.
     */
    public interface RestoreCallback {
        void onProgress(long maxProgress, long progress);
    }

    private HandOffEasyTransferManager(Context context) {
        // Only the application context is kept, so the singleton holds no activity; contexts
        // passed to later getInstance calls are ignored.
        mContext = context.getApplicationContext();
        // Set up before any getDBHelper call, since that goes through
        // HandOffSetManagerImpl.getInstance().
        HandOffSetManagerImpl.initManager(mContext);
    }

    public static HandOffEasyTransferManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HandOffEasyTransferManager.class) {
                if (sInstance == null) {
                    sInstance = new HandOffEasyTransferManager(context);
                }
            }
        }
        return sInstance;
    }

    private HandOffSetDBHelper getDBHelper() {
        return HandOffSetManagerImpl.getInstance().getDBHelper();
    }

    public synchronized void backup() {
        prepareData();
    }

    public synchronized void prepareData() {
        HandOffEasyTransferData data = new HandOffEasyTransferData();
        List<HandOffSetting> settings = getDBHelper().queryAllHandOffSet();
        data.setHandOffSettings(settings);
        data.setHandOffAppSets(getDBHelper().queryAllHandOffAppSet());
        for (HandOffSetting setting : settings) {
            // Each key's enable flag also goes into a map; restore takes the flags from that map,
            // not from the settings list.
            data.putSettingsSwitch(setting.getKey(), setting.isEnable());
        }
        mBackupData = data;
        L.d(TAG, "prepareData %s", data);
    }

    public synchronized byte[] getData() {
        if (mBackupData == null) {
            prepareData();
        }
        // The same snapshot is serialized on every call until prepareData runs again.
        return mGson.toJson(mBackupData).getBytes(StandardCharsets.UTF_8);
    }

    public synchronized void setRestoreData(String json) {
        try {
            // Gson returns null for a null or empty string, which restore then treats as nothing
            // to restore.
            mRestoreData = mGson.fromJson(json, HandOffEasyTransferData.class);
        } catch (Exception e) {
            L.e(TAG, e, "setRestoreData failed");
            mRestoreData = null;
        }
    }

    public synchronized void restore(RestoreCallback callback) {
        HandOffEasyTransferData data = mRestoreData;
        // Cleared before anything else, so each received payload is restored at most once, even if
        // a later step throws.
        mRestoreData = null;
        if (data == null) {
            L.d(TAG, "restore: no data");
            return;
        }
        List<Runnable> steps = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : data.getSettingsSwitch().entrySet()) {
            // Keys this device lacks are skipped; a matched local row keeps its other fields and
            // takes only the received flag.
            HandOffSetting local = getDBHelper().queryHandOffSet(entry.getKey());
            if (local != null && entry.getValue() != null) {
                local.setEnable(entry.getValue());
                steps.add(() -> getDBHelper().updateHandoffSetEnable(local));
            }
        }
        if (data.getHandOffAppSets() != null) {
            for (HandOffAppSet appSet : data.getHandOffAppSets()) {
                // App sets are written as received, but only for app ids this device already
                // stores.
                if (appSet != null && !TextUtils.isEmpty(appSet.getAppId())
                        && getDBHelper().queryHandOffAppSet(appSet.getAppId()) != null) {
                    steps.add(() -> getDBHelper().updateHandOffAppSetEnable(appSet));
                }
            }
        }
        // The writes run only after every match is collected, so maxProgress is the true total: 3
        // matched keys and 2 apps report (5,1) through (5,5). If nothing matched, the callback is
        // never called.
        for (int i = 0; i < steps.size(); i++) {
            steps.get(i).run();
            if (callback != null) {
                callback.onProgress(steps.size(), i + 1);
            }
        }
    }
}
