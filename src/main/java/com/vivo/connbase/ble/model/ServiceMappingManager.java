package com.vivo.connbase.ble.model;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.connbase.App;
import com.vivo.connbase.file.FileUtils;

import app.obvezo.ConnLog;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service mapping manager
 *
 */
public final class ServiceMappingManager {
    /**
     * Service mapping file name
     */
    private static final String FILE_NAME = "service_mapping.json";

    /**
     * Tag of service mapping manager
     */
    private static final String TAG = "ServiceMappingManagerTAG";

    /**
     * Key of version
     */
    private static final String KEY_VERSION = "version";

    /**
     * Key of Mapping
     */
    private static final String KEY_MAPPING = "mapping";

    /**
     * Private constructor
     */
    private ServiceMappingManager() {
        // This runs once, on the first getInstance(). If the file content is empty, mappings stay
        // empty and version stays 0.
        String str = FileUtils.readFile(App.getInstance(), FILE_NAME);
        if (TextUtils.isEmpty(str)) {
            ConnLog.warn(TAG, "read content from json is null");
            return;
        }
        ConnLog.info(TAG, "read content from json is:" + str);
        // If parsing fails partway, the version and any entries read before the failure are kept.
        try {
            final JSONObject jsonObject = new JSONObject(str);
            version = jsonObject.getInt(KEY_VERSION);
            final JSONObject mapping = jsonObject.getJSONObject(KEY_MAPPING);
            final Iterator<String> iterator = mapping.keys();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                // A value that is not an integer throws JSONException, which ends the loop and
                // skips the remaining keys.
                mappings.put(key, mapping.getInt(key));
            }
        } catch (JSONException e) {
            ConnLog.error(TAG, "get json object from str error:" + e.toString());
        }
        ConnLog.info(TAG, "version=" + version);
        for (Map.Entry entry : mappings.entrySet()) {
            ConnLog.info(TAG, "entry=" + entry.getKey() + ":" + entry.getValue());
        }
    }

    /**
     * Get instance
     *
     * @return instance
     */
    public static ServiceMappingManager getInstance() {
        // Holder-class initialization makes construction lazy and lets the JVM run it only once,
        // even across threads.
        return InstanceHolder.instance;
    }

    /**
     * Instance holder
     */
    private static final class InstanceHolder {
        /**
         * Instance
         */
        private static ServiceMappingManager instance = new ServiceMappingManager();
    }

    /**
     * Service name to service id mappings
     */
    private final Map<String, Integer> mappings = new ArrayMap<>();

    /**
     * Version of mapping file
     */
    private int version;

    /**
     * Get version
     *
     * @return version
     */
    public int getVersion() {
        return version;
    }

    /**
     * Check whether has serviceId
     *
     * @param id serviceId
     * @return true - has serviceId
     * false - has not serviceId
     */
    public boolean hasServiceId(final int id) {
        // This is a linear scan over all values, O(n). Several names may share one id.
        for (Map.Entry entry : mappings.entrySet()) {
            if ((int) entry.getValue() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether has service
     *
     * @param key service name
     * @return true - has service
     * false - has not service
     */
    public boolean hasService(final String key) {
        return mappings.containsKey(key);
    }

    /**
     * Get service id
     *
     * @param key service name
     * @return service id
     */
    public int getServiceId(final String key) {
        // Unboxing a missing key's null throws NullPointerException, so check hasService() first.
        return mappings.get(key);
    }

    /**
     * Get service name
     *
     * @param id service id
     * @return service name
     */
    public String getServiceName(final int id) {
        // When several names share an id, the first match in map iteration order is returned. null
        // means no name has this id.
        for (Map.Entry entry : mappings.entrySet()) {
            if ((int) entry.getValue() == id) {
                return (String) entry.getKey();
            }
        }
        return null;
    }
}
