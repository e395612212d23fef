/*
 * Decides whether events for a given mid may be logged, using a JSON control file read into a
 * static mid-to-events cache. A cache miss in isEventEnabled posts a load message to a private
 * handler thread and answers with the caller's fallback. A successful load fills the cache and
 * starts a FileObserver: modify events queue another load, and deletion empties the cache and
 * stops watching until a later miss loads again. The cache is written on the handler and observer
 * threads and read on callers' threads.
 */
package com.vivo.vcodetransfer.control;

import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.vivo.vcodetransfer.util.FileUtils;

import vivo.util.VLog;

/**
 * @description: 事件日志埋点管控
 **/
public class EventControl {
    private static final String TAG = "VCode/EventControl";

    private static final File configFile = new File("/data/bbkcore/vcode/ctrl/config.json");
    private static final String CONFIG_PATH = "/data/bbkcore/vcode/ctrl/config.json";

    /**
     * Maps each mid to the event names it allows; an empty set means the mid is known but every
     * event is off.
     */
    private static final ConcurrentHashMap<String, Set<String>> ctrlCache = new ConcurrentHashMap<>();
    private static final int MSG_LOAD_CONFIG = 1;
    private Handler handler;

    /**
     * Created only after a successful load and set to null when the file is deleted; volatile
     * because the handler thread sets it and the observer thread clears it.
     */
    private static volatile ConfigFileObserver observer;

    private EventControl() {
        // Loads run one at a time, in order, on this thread's looper.
        HandlerThread thread = new HandlerThread("VCode#EventControl#" + Thread.currentThread().getName());
        thread.start();
        handler = new ControlHandler(thread.getLooper());
    }

    private static class Holder {
        private static final EventControl INSTANCE = new EventControl();
    }

    public static EventControl getInstance() {
        return Holder.INSTANCE;
    }

    private static class ConfigFileObserver extends FileObserver {
        private static final int IGNORED_EVENT = 0x8000;
        private ConfigFileObserver() {
            super(CONFIG_PATH,
                    FileObserver.MODIFY |
                            FileObserver.CLOSE_WRITE |
                            FileObserver.DELETE |
                            FileObserver.DELETE_SELF);
        }

        @Override
        public void onEvent(int event, String path) {

            // Drops bits above ALL_EVENTS so the switch matches only the event kind.
            int eventType = event & FileObserver.ALL_EVENTS;

            switch (eventType) {
                case FileObserver.DELETE:
                case FileObserver.DELETE_SELF: {
                    // Clears only when the file is really gone, so a path that already exists
                    // again keeps its cache.
                    File configFile = new File(CONFIG_PATH);
                    if (!configFile.exists()) {
                        VLog.d(TAG, "config file deleted! clear ctrl");
                        getInstance().clearCache();
                    }
                    return;
                }
                case FileObserver.MODIFY:
                case FileObserver.CLOSE_WRITE: {
                    VLog.d(TAG, "config file modified! update ctrl");
                    // Each event queues a load; a single save raises both MODIFY and CLOSE_WRITE,
                    // so one write can cause two reads in a row.
                    getInstance().reloadConfig();
                    return;
                }
                default: {
                    // IGNORED_EVENT lies outside ALL_EVENTS, so the raw event is compared
                    if (event == IGNORED_EVENT) {
                        File configFile = new File(CONFIG_PATH);
                        if (!configFile.exists()) {
                            VLog.d(TAG, "config file deleted! clear ctrl");
                            getInstance().clearCache();
                        }
                    }
                    return;
                }
            }
        }
    }

    private void clearCache() {
        // With the observer stopped, later file changes go unseen until a cache miss in
        // isEventEnabled triggers a load, which starts a new observer.
        if (observer != null) {
            observer.stopWatching();
            observer = null;
        }
        ctrlCache.clear();
    }

    private void reloadConfig() {
        handler.sendEmptyMessage(MSG_LOAD_CONFIG);
    }

    private static class ControlHandler extends Handler {
        private ControlHandler(Looper looper) {
            super(looper);
        }

        private boolean loadConfig() {
            VLog.d(TAG, "[load config] start...");

            if (!configFile.exists()) {
                return false;
            }

            try {
                String content = FileUtils.readFileToString(TAG, configFile);
                if (TextUtils.isEmpty(content)) {
                    VLog.w(TAG, "ctrl config empty");
                    return false;
                }

                // Parsed aside and swapped in only once the whole file is read, so readers keep
                // the cached mids meanwhile and a malformed file leaves the cache as it was.
                ConcurrentHashMap<String, Set<String>> loaded = new ConcurrentHashMap<>();
                JSONArray array = new JSONArray(content);
                String mid;
                Set<String> events;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    if (json == null) continue;
                    mid = json.optString("mid");
                    if (TextUtils.isEmpty(mid)) continue;

                    JSONArray enableEvents = json.optJSONArray("events");
                    if (enableEvents == null || enableEvents.length() == 0) {
                        // A mid with no events is still cached, so isEventEnabled answers false
                        // for all its events instead of returning the fallback.
                        loaded.put(mid, Collections.emptySet());
                    } else {
                        events = new HashSet<>();
                        for (int t = 0; t < enableEvents.length(); t++) {
                            events.add(enableEvents.getString(t));
                        }
                        loaded.put(mid, events);
                    }
                }
                // Drops mids absent from the new file, then adds or replaces the rest; for
                // example, a cache of {a,b} and a file of {b,c} give {b,c}.
                ctrlCache.keySet().retainAll(loaded.keySet());
                ctrlCache.putAll(loaded);
                VLog.i(TAG, "[load config] complete");
                return true;
            } catch (Exception e) {
                VLog.e(TAG, "loadConfig error ", e);
                return false;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_CONFIG:
                    if (loadConfig()) {
                        if (observer == null) {
                            observer = new ConfigFileObserver();
                            observer.startWatching();
                        }
                        // After a good load, pending load requests queued by earlier cache misses
                        // are dropped because the cache is now current; after a failed load they
                        // stay queued, and each one retries.
                        removeCallbacksAndMessages(null);
                    }
                    break;
                default:
                    VLog.w(TAG, "unknown msg " + msg.what);
                    break;
            }
        }
    }

    /**
     * A cache hit answers by set membership: with [{"mid":"a","events":["x"]}] loaded, (a,x,false)
     * is true and (a,y,true) is false. A miss returns realConfig, so (b,x,true) is true, and it
     * schedules a load if the file exists.
     */
    public boolean isEventEnabled(String mid, String event, boolean realConfig) {
        if (ctrlCache.containsKey(mid)) {
            VLog.d(TAG, "get ctrl config from cache");
            Set<String> events = ctrlCache.get(mid);
            // get can still return null if a reload removed the mid between containsKey and get.
            if (events != null) {
                return events.contains(event);
            } else {
                return false;
            }
        }

        if (configFile.exists()) {
            VLog.d(TAG, "async get ctrl config");
            reloadConfig();
        } else {
            VLog.d(TAG, "config file not exists");
        }
        return realConfig;
    }
}
