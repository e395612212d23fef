/*
 * Decides whether a module's event may be posted, using JSON configs kept in two SharedPreferences
 * stores. init opens both stores and parses every entry into one static map, from preference key
 * to the event ids whose postSwitch is "1". It then re-reads a whole store whenever it changes.
 * isEventEnabled picks a store by the module id's first letter. It returns the caller's default
 * until that store holds a positive updateTime_ value for the module, and after that it only
 * consults the parsed list.
 */
package com.vivo.vcode.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.file.SharedPrefs;
import com.vivo.vcodecommon.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventConfig {
    private static final String logTag = TagUtil.getTag(EventConfig.class);
    /**
     * Null until init runs and serves as the init-done marker. Both stores write into this one
     * map, so a key present in both keeps the list loaded last.
     */
    private static Map<String, List<String>> eventMap;
    private static SharedPreferences sdkPrefs;
    private static SharedPreferences appPrefs;

    /**
     * Kept in a static field so the registration stays alive. Any change to a key re-reads the
     * whole store that fired it.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            LogUtil.logDebug(logTag, "onSharedPreferenceChanged.");
            loadConfig(sp);
        }
    };

    /**
     * Expects an object of the form {"events":[{"eventId":..,"postSwitch":"1"},...]}. Events with
     * postSwitch "1" and "0" yield a one-item list. Input that is not a JSON object yields an
     * empty list rather than an exception.
     */
    private static List<String> parseEventIds(String input) {
        List<String> result = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(input);
            JSONArray events = jsonObject.optJSONArray("events");
            if (events != null && events.length() != 0) {
                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = events.optJSONObject(i);
                    if (event != null) {
                        // optString returns "" when eventId is missing, so an entry with only
                        // postSwitch "1" adds an empty id.
                        String eventId = event.optString("eventId");
                        String postSwitch = event.optString("postSwitch");
                        if ("1".equals(postSwitch)) {
                            result.add(eventId);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            //ignore.
        }

        return result;
    }

    /**
     * Opens the SDK's module config stores ("SdkConfigs", "AppConfigs"), loads them and follows
     * their changes. Runs once; until then every answer is the caller's default.
     */
    public static synchronized void init(Context context) {
        // Repeat calls return at once, so each listener is registered only once.
        if (eventMap != null) {
            return;
        }
        eventMap = new ConcurrentHashMap<>();
        sdkPrefs = context.getSharedPreferences("SdkConfigs", Context.MODE_PRIVATE);
        appPrefs = context.getSharedPreferences("AppConfigs", Context.MODE_PRIVATE);
        loadConfig(sdkPrefs);
        loadConfig(appPrefs);
        sdkPrefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);
        appPrefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);
    }

    public static boolean isEventEnabled(String moduleId, String eventId, boolean defaultValue) {
        LogUtil.logDebug(logTag, "isEventEnabled " + eventId);
        SharedPreferences prefs = getPrefs(moduleId);
        // A missing or zero updateTime_<moduleId> means no config has arrived for the module yet,
        // so the caller's default decides.
        long updateTime = SharedPrefs.getLong(prefs, "updateTime_" + moduleId, 0L);
        if (updateTime <= 0) {
            return defaultValue;
        }

        // Once configured, an event is enabled only if it is listed. A module without a parsed
        // entry gives false, not the default.
        if (eventMap != null) {
            List<String> events = eventMap.get(moduleId);
            if (events != null) {
                return events.contains(eventId);
            }
        }
        return false;
    }

    private static SharedPreferences getPrefs(String moduleId) {
        // The module id must be non-empty, or charAt(0) throws; ids starting with any letter other
        // than 'S' or 'A' get no store.
        if (moduleId.charAt(0) == 'S') {
            return sdkPrefs;
        } else if (moduleId.charAt(0) == 'A') {
            return appPrefs;
        }
        return null;
    }

    private static void loadConfig(SharedPreferences sp) {
        LogUtil.logDebug(logTag, "read sp config");
        // Every entry is parsed, including non-JSON ones such as the updateTime_ longs, which
        // become empty lists.
        Map<String, ?> entries = sp.getAll();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            String value = String.valueOf(entry.getValue());
            if (value == null) {
                continue;
            }

            // Each key's list is replaced; keys that have left the store are not removed from the
            // map.
            eventMap.put(entry.getKey(), parseEventIds(value));
        }
    }
}
