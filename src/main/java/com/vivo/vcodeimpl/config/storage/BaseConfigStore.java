/*
 * Persists one JSON config string per module id in a SharedPreferences file whose name each
 * subclass supplies, plus a last-update timestamp under a derived key. Subclasses choose the file,
 * the log tag, the update-time key and how to enumerate all configs. load and save here handle
 * single entries, converting ModuleConfigInfo to and from JSON through ConfigUtils. Builtin module
 * ids are never read or written.
 */
package com.vivo.vcodeimpl.config.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.file.SharedPrefs;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseConfigStore {
    protected Context context;
    protected SharedPreferences prefs;
    protected String configName;

    public BaseConfigStore(String configName) {
        // Needs TrackerConfigImpl to hold a context before any store is built.
        this.context = TrackerConfigImpl.getInstance().getContext();
        // configName must be assigned before getPrefsName runs, because FnkConfigStore builds its
        // file name from it. In the other order that name would end in "null", as in
        // "FNKConfigs-null".
        this.configName = configName;
        this.prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns null for an empty id, an id with no entry, a builtin id, an unparsable entry, or an
     * entry whose parsed module id differs from the requested one. The last case means a config
     * filed under the wrong key is ignored.
     */
    public ModuleConfigInfo load(String moduleId) {
        if(TextUtils.isEmpty(moduleId)) {
            return null;
        }

        if (!this.prefs.contains(moduleId)) {
            return null;
        }

        if (ModuleIdManager.isBuiltinModuleId(moduleId)) {
            return null;
        }

        String configPrefs = getString(moduleId, null);
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.logInfoChunked(getTag(), "module " + moduleId + " load config = " + configPrefs);
        }
        if (null == configPrefs) {
            return null;
        }
        try {
            ModuleConfigInfo configInfo = ConfigUtils.parseModuleConfig(new JSONObject(configPrefs), true);
            if (configInfo == null || !moduleId.equals(configInfo.getModuleId())) {
                return null;
            }
            return configInfo;
        } catch (JSONException e) {
            // An entry that is not valid JSON is deleted, so later loads do not hit it again.
            LogUtil.logError("VCodeSp", "loadConfig fail " + e);
            remove(moduleId);
            return null;
        }
    }

    public abstract List<ModuleConfigInfo> loadAll();

    protected String getString(String key, String defValue) {
        return SharedPrefs.getString(this.prefs, key, defValue);
    }

    /**
     * Writes the config as its JSON string under the module id. Empty ids, null configs, builtin
     * ids and configs that ConfigUtils cannot convert are dropped, with at most a log line.
     */
    public void save(String moduleId, ModuleConfigInfo configInfo) {
        if (TextUtils.isEmpty(moduleId) || configInfo == null) {
            return;
        }

        if (ModuleIdManager.isBuiltinModuleId(moduleId)) {
            return;
        }

        JSONObject configJson = ConfigUtils.moduleConfigToJson(configInfo);
        if (configJson == null) {
            LogUtil.logInfoChunked(getTag(), "save config error!! convert json return null!");
            return;
        }

        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.logInfoChunked(getTag(), "module " + moduleId + " save config = " + configJson.toString());
        }
        putValue(moduleId, configJson.toString());
    }

    protected void putValue(String key, Object value) {
        SharedPrefs.putAsync(this.prefs, key, value);
    }

    protected abstract String getPrefsName();

    /**
     * Stores the current wall-clock time in milliseconds under the key from getUpdateTimeKey,
     * which subclasses may override.
     */
    public void recordUpdateTime(String moduleId) {
        long updateTime = System.currentTimeMillis();
        SharedPrefs.putAsync(this.prefs, getUpdateTimeKey(moduleId), updateTime);
    }

    /**
     * Returns 0 when no time has been recorded under the key.
     */
    public long getUpdateTime(String moduleId) {
        return SharedPrefs.getLong(this.prefs, getUpdateTimeKey(moduleId), 0L);
    }

    protected abstract String getTag();

    /**
     * For module "m1" this gives "updateTime_m1". FnkConfigStore.loadAll skips keys of this form
     * when scanning its file.
     */
    protected String getUpdateTimeKey(String moduleId) {
        return "updateTime" + "_" + moduleId;
    }

    protected void remove(String key) {
        SharedPrefs.remove(this.prefs, key);
    }
}
