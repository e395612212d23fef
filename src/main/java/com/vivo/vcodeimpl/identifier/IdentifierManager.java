/*
 * Process-wide singleton that hands out vaid, oaid, aaid and guid values plus advertising-id info.
 * The constructor seeds each id from AppPrefs.CommonParamsPrefs. init must then run to choose a
 * provider. After that, each getter asks the provider and persists any changed non-empty value, so
 * the last good value survives provider failures. Before init, every id getter returns null.
 * getAdIdInfo wraps GoogleAdIdFetcher with a static cache and a one-hour window that limits how
 * often the fetch runs.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.DeviceInfo;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.store.AppPrefs;

import java.util.concurrent.atomic.AtomicInteger;

public class IdentifierManager {
    private static final String TAG = TagUtil.getTag(IdentifierManager.class);
    private IdProvider provider;
    private String vaid;
    private String oaid;
    private String aaid;
    private String guid;
    private Context context;
    private static AdIdInfo cachedAdIdInfo;
    /**
     * Marks the start of the one-hour window. It is set after three counted failures and after
     * each successful fetch, and it starts at 0, so the first call fetches.
     */
    private static long lastFailureTime = 0L;
    private static final int MAX_FAILURES = 3;
    private static final long CACHE_INTERVAL_MS = 3600000L; // 60 * 60 * 1000
    /**
     * Static and atomic, so it is shared by every caller and thread.
     */
    private static AtomicInteger failureCount = new AtomicInteger(0);

    private IdentifierManager() {
        vaid = AppPrefs.CommonParamsPrefs.getVaid();
        oaid = AppPrefs.CommonParamsPrefs.getOaid();
        aaid = AppPrefs.CommonParamsPrefs.getAaid();
        guid = AppPrefs.CommonParamsPrefs.getGuid();
    }

    private static class InstanceHolder {
        /**
         * The holder class defers creating the instance, and its prefs reads, to the first
         * getInstance call; class initialisation makes that creation thread-safe.
         */
        private static final IdentifierManager INSTANCE = new IdentifierManager();
    }

    private void recordFailure() {
        // 计数器加1，如果达到最大失败次数，则记录当前时间并重置计数器
        if (failureCount.incrementAndGet() >= MAX_FAILURES) {
            lastFailureTime = System.currentTimeMillis();
            failureCount.set(0); // 重置失败计数
        }
    }

    public static IdentifierManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static boolean hasMiitLibrary() {
        try {
            // Class.forName throws when the class is absent, so the catch is the path that reports
            // a missing library.
            Class<?> clazz = Class.forName("com.bun.miitmdid.core.JLibrary");
            return (clazz != null);
        } catch (Exception exception) {
            LogUtil.logError(TAG, "JLibrary class not found");
            return false;
        }
    }
    public String getAaid()
    {
        if(provider == null)
        {
            return null;
        }
        String curAaid = provider.getAaid();
        // Only a non-empty value that differs from the stored one replaces it and is persisted, so
        // an empty or null provider result keeps the previous aaid.
        if (curAaid != null && !TextUtils.isEmpty(curAaid) && !aaid.equals(curAaid)) {
            aaid = curAaid;
            AppPrefs.CommonParamsPrefs.setAaid(aaid);
        }
        return aaid;
    }
    public void init(Context context) {
        this.context = context;
        // Selection order: an identifier configured on TrackerConfig wins. Otherwise the
        // library-backed provider is used when its class loads and the device is not overseas.
        // Otherwise the reflection provider is used.
        IIdentifier custom = com.vivo.vcode.TrackerConfig.getIdentifier();
        if (custom != null) {
            provider = new CustomIdProvider(custom);
        } else if (hasMiitLibrary() && !DeviceInfo.isOverseas()) {
            provider = new MsaIdProvider();
        } else {
            provider = new ReflectiveIdProvider();
        }
        provider.initialize(context);
    }

    public AdIdInfo getAdIdInfo() {
        if (!DeviceInfo.isOverseas()) return null;
        long currentTime = System.currentTimeMillis();
        // 检查是否在冷却期内
        if (Math.abs(currentTime - lastFailureTime) <= CACHE_INTERVAL_MS) {
            // 在冷却期内直接返回null或缓存的值
            return cachedAdIdInfo;
        }
        // 尝试获取广告ID
        try {
            // Calls from the main thread, or with a null context before init, throw here and are
            // counted as failures.
            AdIdInfo newAdIdInfo = GoogleAdIdFetcher.fetchAdInfo(context);
            if (newAdIdInfo != null) {
                // 成功获取，更新缓存和最后成功时间
                cachedAdIdInfo = newAdIdInfo;
                // A success also starts the one-hour window, so further calls within that hour
                // return this cached value without binding again.
                lastFailureTime = System.currentTimeMillis();
            } else {
                // 获取失败，记录失败次数
                recordFailure();
            }
        } catch (Exception e) {
            LogUtil.logError(TAG,"get gaid error! "+e);
            // 记录失败次数
            recordFailure();
        }
        return cachedAdIdInfo; // 返回缓存值或null
    }

    public String getGuid() {
        // guid is served only on overseas devices; elsewhere the method returns null without
        // asking the provider.
        if (!DeviceInfo.isOverseas()) return null;
        if (provider == null)
            return null;
        String curGuid = provider.getGuid();
        if (curGuid != null && !TextUtils.isEmpty(curGuid) && !guid.equals(curGuid)) {
            guid = curGuid;
            AppPrefs.CommonParamsPrefs.setGuid(guid);
        }
        return guid;
    }

    public String getOaid() {
        if (provider == null)
            return null;
        String curOaid = provider.getOaid();
        // The same replace-and-persist rule as getAaid applies to oaid and, below, to vaid.
        if (curOaid != null && !TextUtils.isEmpty(curOaid) && !oaid.equals(curOaid)) {
            oaid = curOaid;
            AppPrefs.CommonParamsPrefs.setOaid(oaid);
        }
        return oaid;
    }

    public String getVaid() {
        if (provider == null)
            return null;
        String curVaid = provider.getVaid();
        if (curVaid != null && !TextUtils.isEmpty(curVaid) && !vaid.equals(curVaid)) {
            vaid = curVaid;
            AppPrefs.CommonParamsPrefs.setVaid(vaid);
        }
        return vaid;
    }
}
