/*
 * Uploads file-type events to a server and turns each successful upload into a single event
 * carrying the returned uri, caching files and their records for later retry when an upload cannot
 * happen at once. Immediate events go through onFileImmediateEvent, which falls back to
 * onFileDelayEvent to copy the data into the module file directory and insert a FileDbEntity into
 * FileDbStore. reportFileDataFromDB later reads a module's records, filters them by event config
 * and network state, and hands them to uploadRecords, which sends them one at a time and blocks on
 * a shared lock until each DelayUploadCallback reports. Static per-module busy and empty flags
 * keep passes from overlapping and skip a pass after an empty query.
 */
package com.vivo.vcodeimpl.upload;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.file.FileUtils;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.filedb.FileDbEntity;
import com.vivo.vcodeimpl.filedb.FileDbStore;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.network.NetworkChangeListener;
import com.vivo.vcodeimpl.network.NetworkChangeRegistrar;
import com.vivo.vcodeimpl.params.MapUtils;
import com.vivo.vcodeimpl.params.ModuleFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class FileEventReporter implements NetworkChangeListener {
    private static final String TAG = TagUtil.getTag(FileEventReporter.class);
    private final Context context;
    private static FileEventReporter instance;
    /**
     * Set to true while a module's cached records are being processed and back to false by
     * markIdle, so a second reportFileDataFromDB call for the same module returns early.
     */
    private static final Map<String, Boolean> busyModules = new ConcurrentHashMap<>();
    /**
     * Marks modules whose last unforced query found no records; the next unforced pass clears the
     * mark and skips, and a network change to type 1 clears every mark.
     */
    private static final Map<String, Boolean> emptyModules = new ConcurrentHashMap<>();

    /**
     * Monitor shared by uploadRecords and DelayUploadCallback: the loop waits on it, and the
     * callback sets its done flag and notifies under it.
     */
    private final Object lock = new Object();

    private FileEventReporter() {
        context = TrackerConfigImpl.getInstance().getContext();
        // Registers the singleton so onNetworkChanged can reset emptyModules.
        NetworkChangeRegistrar.register(this);
    }

    public static FileEventReporter getInstance() {
        // The second null check inside the class lock keeps two threads that both saw null from
        // each constructing an instance.
        if (instance == null) {
            synchronized (FileEventReporter.class) {
                if (instance == null) {
                    instance = new FileEventReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Build FileDbEntity from DataEvent.
     *
     * @param event      data event
     * @param url        uri of the uploaded file, or null
     * @param retryTimes initial retry count
     * @param fileId     name of the cached file
     * @return FileDbEntity
     */
    private FileDbEntity buildRecord(@NonNull DataEvent event, String url, int retryTimes, String fileId) {
        FileDbEntity record = new FileDbEntity();
        record.setModuleId(event.getModuleId());
        record.setFileId(fileId);

        record.setEventId(event.getEventId());
        record.setEventTime(event.getStartTime());
        record.setUrl(url);
        record.setRetryTimes(retryTimes);

        Map<String, String> params = event.getParams();
        record.setParams(params);

        // set delay time
        ModuleConfigInfo.EventConfig eventConfig = ConfigManager.getInstance().getConfigItem(event.getModuleId()
                , event.getEventId());
        // The delay starts from the event config's random delay, and a numeric
        // "_vcode_regular_report" param overrides it; an unparsable value leaves the config value
        // in place.
        int delayHours = 0;
        if (eventConfig != null) {
            delayHours = eventConfig.getRandomDelay();
        }
        if (params != null && params.containsKey("_vcode_regular_report")) {
            try {
                delayHours = Integer.parseInt(params.get("_vcode_regular_report"));
            } catch (NumberFormatException e) {
                LogUtil.logError(TAG, "parse delay time error!");
            }
        }
        // Hours are clamped to 0..12, so the largest bound, 12 * 3,600,000 = 43,200,000 ms, stays
        // within int range.
        if (delayHours < 0) {
            delayHours = 0;
        } else if (delayHours > 12) {
            delayHours = 12;
        }
        int delay = 0;
        // Picks a delay in ms below the window, for example 3 hours gives nextInt(10,800,000), a
        // value from 0 to 10,799,999; zero hours gives no delay.
        if (delayHours > 0) {
            Random random = new Random();
            delay = random.nextInt(delayHours * 60 * 60 * 1000);
        }
        LogUtil.logDebug(TAG, "set " + event.getEventId() + " delay " + delay);
        record.setDelayTime(delay);

        return record;
    }

    /**
     * delete record's file.
     *
     * @param record file record
     */
    private void deleteFile(FileDbEntity record) {
        String fileName = record.getFileId();
        // Cached files sit directly in the module file dir under the record's file id, the same
        // path uploadRecords builds.
        String filePath = ModuleFileManager.getModuleFileDir() + '/' + fileName;
        LogUtil.logDebug(TAG, "deleteFile filePath = " + filePath);
        File file = new File(filePath);
        FileUtils.delete(file);
    }

    /**
     * Report an immediately uploaded file.
     *
     * @param event DataEvent
     * @param uri   file uri
     */
    private void saveAndReport(String moduleId, @NonNull DataEvent event, @NonNull String uri) {
        // The file id is built as in onFileDelayEvent, but here no file is copied and nothing is
        // inserted into FileDbStore; the record only feeds the reported event, with retry count 0.
        String fileId = ModuleFileManager.buildFileName(event.getModuleId(), event.getFileName());
        reportSingleEvent(buildRecord(event, uri, 0, fileId));
        QualityManager.getInstance().onUploadSuccess(moduleId, 1, new String[]{event.getEventId()});
    }

    /**
     * Delete the cached file of an uploaded record and report it.
     *
     * @param record file record
     */
    private void reportUploaded(String moduleId, @NonNull FileDbEntity record) {
        // Order: remove the cached file, count the success, report the event with its uri, then
        // hand the record to FileDbStore.delete, the same call the discard paths end with.
        deleteFile(record);
        QualityManager.getInstance().onUploadSuccess(moduleId, 1, new String[]{record.getEventId()});
        reportSingleEvent(record);
        FileDbStore.getInstance().delete(record);
    }

    /**
     * Upload cached files.
     */
    private void uploadRecords(String moduleId, List<FileDbEntity> records, int maxRetry) {
        DelayUploadCallback callback = null;
        for (FileDbEntity record : records) {
            String fileName = record.getFileId();
            String filePath = ModuleFileManager.getModuleFileDir() + '/' + fileName;
            LogUtil.logDebug(TAG, "upload filePath = " + filePath);
            File file = new File(filePath);

            // Already uploaded: only the cached file is removed.
            if (!TextUtils.isEmpty(record.getUrl())) {
                LogUtil.logDebug(TAG, "has upload before, delete file! " + filePath);
                FileUtils.delete(file);
                continue;
            } else if (!file.exists()) {
                LogUtil.logDebug(TAG, "file no exists, filePath = " + filePath);
                QualityManager.getInstance().onDiscard(moduleId, 51);
                QualityManager.getInstance().onDiscard(moduleId, 5, record.getEventId());

            } else if (!file.canRead()) {
                LogUtil.logDebug(TAG, "file can no read filePath = " + filePath);
                QualityManager.getInstance().onDiscard(moduleId, 52);
                QualityManager.getInstance().onDiscard(moduleId, 5, record.getEventId());

            } else {
                // if retry too many times, delete
                if (record.getRetryTimes() > maxRetry) {
                    LogUtil.logInfoChunked(TAG, "file upload too many retries = "
                            + record.getRetryTimes());
                    // With maxRetry 3, for example, a record is dropped once its count reaches 4;
                    // the count rises in DelayUploadCallback on each failure.
                    QualityManager.getInstance().onDiscard(moduleId, 6, record.getEventId());
                    FileUtils.delete(file);
                    FileDbStore.getInstance().delete(record);
                    continue;
                }

                byte[] bytes = FileUtils.readFileBytes(file);
                // A failed read leaves both file and record in place, so the record is tried again
                // in a later pass without its retry count changing.
                if (bytes == null) {
                    LogUtil.logInfoChunked(TAG, "readFileData null, skip!");
                    continue;
                }
                // One callback per record, so a result only updates the record it was sent for.
                callback = new DelayUploadCallback(record);

                // The upload name comes from ModuleFileManager.getFileName applied to the stored
                // file id.
                FileUploader.upload(moduleId, bytes, ModuleFileManager.getFileName(record.getFileId()), callback);

                try {
                    synchronized (lock) {
                        // Wait for the upload callback, at most 16s.
                        long deadline = System.currentTimeMillis() + 16000L;
                        long remaining = 16000L;
                        // Looping on done covers wakeups from notifyAll calls meant for other
                        // waiters and spurious wakeups; remaining is recomputed so the total wait
                        // stays within 16s, after which the loop moves on to the next record.
                        while (!callback.done && remaining > 0) {
                            lock.wait(remaining);
                            remaining = deadline - System.currentTimeMillis();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logWarning(TAG, "wait error " + e.getMessage());
                }
                // The record is not deleted here; its callback deletes it on success or updates
                // its retry count on failure.
                continue;
            }

            FileDbStore.getInstance().delete(record);
        }
        // Clears the busy flag that reportFileDataFromDB set before calling in, whatever happened
        // to the individual records.
        markIdle(moduleId);
    }

    /**
     * Result handler for one cached record during uploadRecords; both methods set done and notify
     * lock in a finally block, so the waiting loop is released even if the store or quality calls
     * throw.
     */
    private class DelayUploadCallback implements UploadCallback {
        private FileDbEntity record;
        private boolean done;

        private DelayUploadCallback(FileDbEntity record) {
            this.record = record;
        }

        private void setRecord(FileDbEntity record) {
            this.record = record;
        }

        @Override
        public void onFailure(int errorCode) {
            LogUtil.logInfoChunked(TAG, "delay file upload fail error code = " + errorCode);
            try {
                // A failed upload bumps the stored retry count, which uploadRecords compares with
                // the module's retry limit on the next pass.
                record.setRetryTimes(record.getRetryTimes() + 1);
                FileDbStore.getInstance().update(record);
                QualityManager.getInstance().onUploadFailed(record.getModuleId(), 1);
            } finally {
                try {
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                } catch (Exception e) {
                    LogUtil.logWarning(TAG, "notify error " + e.getMessage());
                }
            }
        }

        @Override
        public void onSuccess(String uri) {
            LogUtil.logInfoChunked(TAG, "delay file upload success ");
            try {
                // A uri of invalid length is handled like a failure: retry count up, record
                // updated, one failure counted.
                if (!TagUtil.isValidValueLength(uri)) {
                    LogUtil.logError(TAG, "onUpload response uri invalid " + uri);
                    record.setRetryTimes(record.getRetryTimes() + 1);
                    FileDbStore.getInstance().update(record);
                    QualityManager.getInstance().onUploadFailed(record.getModuleId(), 1);
                    return;
                }
                // Storing the uri first lets reportSingleEvent put it in the event's "uriId" param
                // before the record is deleted.
                record.setUrl(uri);
                reportUploaded(record.getModuleId(), record);
            } finally {
                try {
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                } catch (Exception e) {
                    LogUtil.logWarning(TAG, "notify error " + e.getMessage());
                }
            }
        }
    }

    /**
     * Report the file record as a single event.
     *
     * @param entry file record
     */
    private void reportSingleEvent(FileDbEntity entry) {
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.logDebug(TAG, "report single id = " + entry.getId() + ", uri = " + entry.getUrl());
        }
        Map<String, String> params = entry.getParams();
        // Records may have no params; a new map is made so the file id and uri can still be
        // attached.
        if (params == null) {
            params = new HashMap<>();
        }
        // "__vcode_fid" carries the record id and "uriId" the upload uri; the event keeps the
        // record's module id, event id and event time.
        params.put("__vcode_fid", String.valueOf(entry.getId()));
        params.put("uriId", entry.getUrl());
        SingleEvent singleEvent = new SingleEvent(entry.getModuleId(), entry.getEventId(), entry
                .getEventTime(), 0L, params);
        TrackerImpl.getInstance().onSingleEvent(singleEvent);
    }

    private void markIdle(String moduleId) {
        busyModules.put(moduleId, false);
    }

    @Override
    public void onNetworkChanged(@NonNull Bundle bundle) {
        int networkType = bundle.getInt("network_type");
        // Network type 1 clears every empty mark, so the next unforced pass queries the store
        // again.
        if (networkType == 1) {
            synchronized (emptyModules) {
                emptyModules.clear();
            }
        }
    }

    /**
     * Report single file type event. Delay upload if upload fail.
     */
    public void onFileImmediateEvent(final DataEvent event) {
        final String moduleId = event.getModuleId();
        // real time event type, if config type not read or can not upload, delay event
        ModuleConfigInfo.EventConfig eventConfig = ConfigManager.getInstance().getConfigItem(event.getModuleId()
                , event.getEventId());
        // Without an event config, or when ConfigUtils.canReportEvent refuses, the event is cached
        // through onFileDelayEvent with retry count 0; the refusal path also counts failure code
        // 2.
        if (eventConfig == null) {
            LogUtil.logError(TAG, "data event config null. immediate -> delay");
            FileEventReporter.getInstance().onFileDelayEvent(event, false);
            return;
        }
        LogUtil.logDebug(TAG, "onFileImmediateEvent moduleId:" + moduleId + "eventID : " + event.getEventId()
                + " eventType: " + eventConfig.getNetType());

        // check if can upload event.
        if (!ConfigUtils.canReportEvent(context, moduleId, event.getEventId())) {
            LogUtil.logError(TAG, "data event immediate network not ok. immediate -> delay");
            QualityManager.getInstance().onUploadFailed(moduleId, 2);
            FileEventReporter.getInstance().onFileDelayEvent(event, false);
            return;
        }

        // An upload failure or an invalid uri caches the event with retry count 1; success reports
        // it at once and counts one uploaded event, with no FileDbStore record kept.
        FileUploader.upload(moduleId, event.getData(), event.getFileName(), new UploadCallback() {
            @Override
            public void onFailure(int errorCode) {
                LogUtil.logError(TAG, "imme file upload fail. immediate -> delay");
                FileEventReporter.getInstance().onFileDelayEvent(event, true);
                QualityManager.getInstance().onUploadFailed(moduleId, 1);
            }

            @Override
            public void onSuccess(String uri) {
                LogUtil.logInfoChunked(TAG, "imme file upload success ");
                if (!TagUtil.isValidValueLength(uri)) {
                    LogUtil.logError(TAG, "onUpload response uri invalid " + uri);
                    FileEventReporter.getInstance().onFileDelayEvent(event, true);
                    return;
                }
                saveAndReport(moduleId, event, uri);
            }
        });
    }

    /**
     * Delay file event. Save info to Db and file to files path.
     */
    public void onFileDelayEvent(DataEvent event, boolean upFailed) {
        // check if sdcard has enough space
        if (!ConfigManager.getInstance().isStorageAvailable()) {
            LogUtil.logError(TAG, "sdcard no enough space");
            QualityManager.getInstance().onDiscard(event.getModuleId(), 1, event.getEventId());
            return;
        }
        String fileName = ModuleFileManager.buildFileName(event.getModuleId(), event.getFileName());
        String filePath = ModuleFileManager.copyFile(event.getModuleId(), event.getData(), fileName, event.getEventId());
        if (TextUtils.isEmpty(filePath)) {
            LogUtil.logError(TAG, "onFileDelayEvent copy file fail.");
            return;
        }

        // The record has no url yet; the built file name doubles as file id, so uploadRecords can
        // find the copy later.
        FileDbEntity record = buildRecord(event, null, upFailed ? 1 : 0, fileName);
        FileDbStore.getInstance().insert(record);
    }

    public void removeRecords(String moduleId) {
        FileDbStore.getInstance().init(moduleId);
    }

    /**
     * Delay upload.
     */
    public void reportFileDataFromDB(String moduleId, boolean isForceReport) {
        LogUtil.logInfoChunked(TAG, "reportFileDataFromDB moduleId: " + moduleId);
        // An unforced pass right after an empty query clears the mark and returns without
        // querying, so each mark skips one pass; forced passes ignore the mark.
        if (!isForceReport) {
            if (MapUtils.getOrDefault(emptyModules, moduleId, false)) {
                emptyModules.put(moduleId, false);
                return;
            }
        }
        // A pass already running for the module makes this call return; after the put below, each
        // return path calls markIdle or hands off to uploadRecords, which does.
        if (MapUtils.getOrDefault(busyModules, moduleId, false)) {
            LogUtil.logInfoChunked(TAG, "reportFileDataFromDB db is busy");
            return;
        }
        ModuleConfigInfo moduleInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (!ConfigUtils.canReportModule(moduleInfo)) {
            return;
        }
        busyModules.put(moduleId, true);
        List<FileDbEntity> list = FileDbStore.getInstance().query(moduleId);
        // Only unforced passes mark the module empty.
        if (list == null || list.isEmpty()) {
            LogUtil.logDebug(TAG, "doReportFileDataFromDB db is empty");
            if (!isForceReport) {
                synchronized (emptyModules) {
                    emptyModules.put(moduleId, true);
                }
            }
            markIdle(moduleId);
            return;
        }
        LogUtil.logDebug(TAG, "doReportFileDataFromDB list size: " + list.size());

        List<FileDbEntity> newList = new ArrayList<>();
        // Keeps records whose event config is offline-enabled and whose event can be reported now;
        // skipped records stay in the store for a later pass.
        for (FileDbEntity fileEntry : list) {
            String eventId = fileEntry.getEventId();
            ModuleConfigInfo.EventConfig eventConfig = ConfigManager.getInstance().getConfigItem(moduleId, eventId);
            if (eventConfig == null || !eventConfig.isOffline()) {
                LogUtil.logInfoChunked(TAG, "event config is null or no enabled, eventId: " + eventId);
                continue;
            }
            if (!ConfigUtils.canReportEvent(context, moduleId, eventId)) {
                QualityManager.getInstance().onUploadFailed(moduleId, 2);
                continue;
            }
            newList.add(fileEntry);
        }

        if (newList.size() == 0) {
            markIdle(moduleId);
            return;
        }

        LogUtil.logDebug(TAG, "forceUpload: " + isForceReport);
        if (!isForceReport) {
            // Unforced passes wait until enough records collect: with pcq 20 the bound is (int)
            // 6.0 = 6, so 5 eligible records return early; with pcq 3 the bound is (int) 0.9 = 0,
            // so any record goes.
            if (newList.size() < (int) (moduleInfo.getSettings().getPcq() * 0.3)) {
                LogUtil.logInfoChunked(TAG, "get db list size smaller than 0.30 of trigger size!");
                markIdle(moduleId);
                return;
            }
        }
        // The module's retry setting becomes the limit past which uploadRecords discards a record.
        uploadRecords(moduleId, newList, moduleInfo.getSettings().getRetry());
    }
}
