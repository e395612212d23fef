/*
 * Keeps a per-module, per-day fuse switch at two levels, a full fuse and a file fuse, where a full
 * fuse also counts as a file fuse. Starting a fuse stores today's date for the module in
 * AppPrefs.FusePrefs and mirrors the flag in a ConcurrentHashMap. A stored fuse counts only while
 * its day equals AnotherDayManager's current date. init must run before any query, because it
 * creates the maps, loads the stored flags and registers for day changes, and onAnotherDay then
 * turns every flag off again.
 */
package com.vivo.vcodeimpl.event.alert;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.date.AnotherDayListener;
import com.vivo.vcodeimpl.date.AnotherDayManager;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;
import com.vivo.vcodeimpl.params.MapUtils;
import com.vivo.vcodeimpl.store.AppPrefs;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Keep
public class FuseManager implements AnotherDayListener {

    private final static String TAG = TagUtil.getTag(FuseManager.class);
    /**
     * Per-module cache of the file fuse flag, created in init; queries read only this cache, and a
     * module missing from it reads as false through MapUtils.getOrDefault.
     */
    private Map<String, Boolean> mIsFileFusingMap;
    private Map<String, Boolean> mIsFusingMap;

    private FuseManager() {
    }

    public static FuseManager getInstance() {
        return FuseManager.InstanceHolder.instance;
    }

    /**
     * True only when a stored fuse day exists and equals today, so a fuse set yesterday counts as
     * off without any cleanup; isFusingInternal applies the same check to the full fuse day.
     */
    private boolean isFileFusingInternal(String moduleId) {
        String fuseDay = AppPrefs.FusePrefs.getFileFusedDay(moduleId);
        if (!TextUtils.isEmpty(fuseDay)) {
            String currentDay = AnotherDayManager.getInstance().getCurrentDate();
            if (fuseDay.equals(currentDay)) {
                return true;
            }
        }
        return false;
    }

    private boolean isFusingInternal(String moduleId) {
        String fuseDay = AppPrefs.FusePrefs.getFusedDay(moduleId);
        if (!TextUtils.isEmpty(fuseDay)) {
            String currentDay = AnotherDayManager.getInstance().getCurrentDate();
            if (fuseDay.equals(currentDay)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Touches the cache and preferences only when flag differs from the cached value; e.g. cached
     * false and flag false writes nothing, while cached true and flag false stores today's date
     * with false.
     */
    private void setFileFusingInternal(String moduleId, boolean flag) {
        boolean lastFlag = MapUtils.getOrDefault(mIsFileFusingMap, moduleId, false);
        if (lastFlag != flag) {
            LogUtil.logInfoChunked(TAG, "set file fuse state: " + flag);
            mIsFileFusingMap.put(moduleId, flag);
            AppPrefs.FusePrefs.setFileFusedDay(moduleId, AnotherDayManager.getInstance().getCurrentDate(), flag);
        }
    }

    private void setFusingInternal(String moduleId, boolean flag) {
        boolean lastFlag = MapUtils.getOrDefault(mIsFusingMap, moduleId, false);
        if (lastFlag != flag) {
            LogUtil.logInfoChunked(TAG, "set fuse state: " + flag);
            mIsFusingMap.put(moduleId, flag);
            AppPrefs.FusePrefs.setFusedDay(moduleId, AnotherDayManager.getInstance().getCurrentDate(), flag);
        }
    }

    /**
     * Seeds both maps from preferences for each other-module id that is a valid short name; ids
     * that fail that check stay out of the maps and so read as not fused.
     */
    public void init() {
        AnotherDayManager.getInstance().registerListener(this);
        mIsFusingMap = new ConcurrentHashMap<>();
        mIsFileFusingMap = new ConcurrentHashMap<>();

        List<String> moduleList = ModuleIdManager.getOtherModuleIds();
        if (moduleList != null && !moduleList.isEmpty()) {
            for (String moduleId : moduleList) {
                if (TagUtil.isValidShortName(moduleId)) {
                    boolean fuseFlag = isFusingInternal(moduleId);
                    mIsFusingMap.put(moduleId, fuseFlag);
                    // a fused module also counts as file fused
                    mIsFileFusingMap.put(moduleId, fuseFlag ? true : isFileFusingInternal(moduleId));
                }
            }
            LogUtil.logDebug(TAG, "FuseManager init end");
        }
    }

    public boolean isFileFusing(String moduleId) {
        return isFusing(moduleId) || MapUtils.getOrDefault(mIsFileFusingMap, moduleId, false);
    }

    /**
     * Falls back to true, treating the caller as fused, when the default module id is not a valid
     * short name.
     */
    public boolean isFusing() {
        String defaultModuleId = ModuleIdManager.getDefaultModuleId();
        if (TagUtil.isValidShortName(defaultModuleId)) {
            return isFusing(defaultModuleId);
        }
        return true;
    }

    /**
     * With no self module id, or when asked about the self module, only the module's own flag
     * counts; e.g. self fused and module B not fused gives true for B but not the reverse.
     */
    public boolean isFusing(String moduleId) {

        String selfModuleId = ModuleIdManager.getSelfModuleId();
        if (selfModuleId == null || selfModuleId.equals(moduleId)) {
            return MapUtils.getOrDefault(mIsFusingMap, moduleId, false);
        } else {
            // the self module's fuse state applies to every other module too
            return MapUtils.getOrDefault(mIsFusingMap, selfModuleId, false) || MapUtils.getOrDefault(mIsFusingMap, moduleId, false);
        }
    }

    @Override
    public void onAnotherDay(String newDate) {
        LogUtil.logInfoChunked(TAG, "stop fusing on " + newDate);

        List<String> moduleList = ModuleIdManager.getOtherModuleIds();
        if (moduleList != null && !moduleList.isEmpty()) {
            for (String moduleId : moduleList) {
                setFusingInternal(moduleId, false);
                setFileFusingInternal(moduleId, false);
            }
        }
    }

    /**
     * Skips when preferences already hold today's file fuse; the setter then still compares
     * against the cached flag before writing.
     */
    public void startFileFusing(String moduleId) {
        if (!isFileFusingInternal(moduleId)) {
            setFileFusingInternal(moduleId, true);
            LogUtil.logWarning(TAG, "start file fusing " + moduleId);
        } else {
            LogUtil.logWarning(TAG, moduleId + " file fusing has triggered");
        }
    }

    /**
     * Same as startFileFusing but for the full fuse, which isFileFusing also reports as a file
     * fuse.
     */
    public void startFusing(String moduleId) {
        if (!isFusingInternal(moduleId)) {
            setFusingInternal(moduleId, true);
            LogUtil.logWarning(TAG, "start fusing " + moduleId);
        } else {
            LogUtil.logWarning(TAG, moduleId + " fusing has triggered");
        }
    }

    private static class InstanceHolder {

        private static final FuseManager instance = new FuseManager();
    }

}
