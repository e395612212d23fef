/*
 * Keeps the handoff settings in memory as one HandOffConfigCache and mirrors it to a JSON string
 * stored through AppTools. init must run once with a Context before getInstance returns anything.
 * The constructor loads the stored JSON or, when none is readable, builds the cache from the
 * bundled XML defaults and stores that. Callers then read the two lists and call updateData to
 * change an entry's enable flag, which rewrites the whole string.
 */
package com.vivo.handoff.setting.core.entity.db;

import android.content.Context;

import app.log.LogHelper;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffConfigCache;
import com.vivo.handoff.setting.core.entity.bean.HandOffConfiguration;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.tools.AppTools;
import com.vivo.handoff.linksocket.GsonUtil;

import java.util.List;

public class HandOffDatabaseCacheHelper {

    private static final String TAG = "HandOffDatabaseCacheHelper";
    private static volatile HandOffDatabaseCacheHelper sInstance;

    private void debug(String format, Object...args){
        LogHelper.debug(TAG, String.format(format,args));
    }

    /**
     * Returns null until init has run, so callers must check.
     */
    public static HandOffDatabaseCacheHelper getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        return null;
    }

    /**
     * Double-checked locking on the volatile field lets concurrent first calls create only one
     * instance; later calls, even with another Context, change nothing.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (HandOffDatabaseCacheHelper.class) {
                if (sInstance == null) {
                    sInstance = new HandOffDatabaseCacheHelper(context);
                }
            }
        }
    }

    private HandOffConfigCache mHandOffConfigCache;

    /**
     * With a null context the cache stays an empty object whose two lists are null.
     */
    private HandOffDatabaseCacheHelper(Context context) {
        mHandOffConfigCache = new HandOffConfigCache();
        if (context != null) {
            String jsonCache = AppTools.getJson(context);
            debug("jsonCache is: %s", jsonCache);
            // A stored JSON string takes priority; the bundled XML defaults are read only when
            // nothing readable is stored.
            if (!jsonCache.isEmpty()) {
                try {
                    mHandOffConfigCache =
                            GsonUtil.gson.fromJson(jsonCache, HandOffConfigCache.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unreadable string is replaced by the bundled defaults below.
                    jsonCache = "";
                }
            }
            if (jsonCache.isEmpty()) {
                try {
                    /** 初始化默认的列表数据 */
                    HandOffConfiguration handOffConfiguration =
                            ReadDefaultConfigHelper.readDefaultHandOffSetting(context);
                    debug("insertDefaultAppSetting readDefaultHandOffSetting.size:%s",handOffConfiguration.getHandoffBaseSets().size());
                    List<List<? extends HandoffBaseSet>> handoffBaseSets = handOffConfiguration.getHandoffBaseSets();
                    // Fewer than two lists means no usable defaults; returning here skips the
                    // write, so the next start tries the defaults again.
                    if (handoffBaseSets.size() < 2) {
                        return;
                    }
                    // The order comes from ReadDefaultConfigHelper.parse: entry 0 holds groups and
                    // items as HandOffSetting and entry 1 the apps, and these unchecked casts rely
                    // on it.
                    List<HandOffSetting> groupList = (List<HandOffSetting>) handoffBaseSets.get(0);
                    List<HandOffAppSet> itemList = (List<HandOffAppSet>) handoffBaseSets.get(1);
                    setHandOffSettingList(groupList);
                    setHandOffAppSetList(itemList);
                    // Storing the defaults lets later starts take the JSON path instead of parsing
                    // the XML again.
                    AppTools.putJson(context, GsonUtil.gson.toJson(mHandOffConfigCache));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * A null or empty list is ignored, so the cache keeps its current list (null on a fresh cache)
     * instead of getting an empty one.
     */
    private void setHandOffAppSetList(List<HandOffAppSet> handOffAppSets) {
        if (handOffAppSets != null && handOffAppSets.size() > 0) {
            mHandOffConfigCache.setHandOffAppSet(handOffAppSets);
        }
    }

    private void setHandOffSettingList(List<HandOffSetting> handOffSettings) {
        if (handOffSettings != null && handOffSettings.size() > 0) {
            mHandOffConfigCache.setHandOffSetting(handOffSettings);
        }
    }

    public List<HandOffAppSet> getHandOffAppSetList() {
        if (mHandOffConfigCache != null) {
            return mHandOffConfigCache.getHandOffAppSet();
        }
        return null;
    }

    public List<HandOffSetting> getHandOffSettingList() {
        if (mHandOffConfigCache != null) {
            return mHandOffConfigCache.getHandOffSetting();
        }
        return null;
    }

    /**
     * Copies the enable flag of set onto every cached entry with the same key (settings) or appId
     * (apps), then stores the whole cache as JSON; isSuccess is only logged. Example: an app set
     * with appId A and enable false turns off each cached app whose appId is A.
     */
    public void updateData(Context context, HandoffBaseSet set, Boolean isSuccess) {
        debug("updateData handoffBaseSet %s isSuccess %s",set ,isSuccess );
        if (set != null) {
            if (set instanceof HandOffSetting) {
                List<HandOffSetting> list = mHandOffConfigCache.getHandOffSetting();
                for (HandOffSetting setting : list) {
                    if (setting.getKey().equals(((HandOffSetting) set).getKey())) {
                        setting.setEnable(set.isEnable());
                    }
                }
            } else if (set instanceof HandOffAppSet) {
                List<HandOffAppSet> appSetList = mHandOffConfigCache.getHandOffAppSet();
                for (HandOffAppSet appSet : appSetList) {
                    if (appSet.getAppId().equals(((HandOffAppSet) set).getAppId())) {
                        appSet.setEnable(set.isEnable());
                    }
                }
            }
            AppTools.putJson(context, GsonUtil.gson.toJson(mHandOffConfigCache));
            debug("updateData mHandOffConfigCache %s" , GsonUtil.gson.toJson(mHandOffConfigCache));
        }

    }
}
