/*
 * Supplies the settings search index with entries for the privacy-policy screen, and tells it
 * which of those entries to hide. getRawDataToIndex first merges either the call-share or the
 * phone-handoff title pair into the shared static map. Then, for the system user only, it builds
 * one entry per remaining map key, after dropping phone-handoff items on devices without new
 * handoff support. Every entry key is "providerSettingMoreRawData_" plus the map key, and
 * getNonIndexableKeys builds the same strings so the index can match them. Because the merged map
 * is static, its contents persist across calls and across instances.
 */
package com.vivo.handoff.setting.search;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.core.SystemProperties;
import com.vivo.easy.logger.L;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.phone.PhoneCallSupport;
import com.vivo.handoff.core.capability.DeviceCapability;
import com.vivo.handoff.core.util.DeviceNameHelper;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.more.view.HandOffMoreSettingActivity;
import com.vivo.handoff.setting.search.search.BaseSearchIndexProvider;
import com.vivo.handoff.setting.search.search.SearchIndexableRaw;
import com.vivo.handoff.setting.search.search.SearchIndexableSite;
import com.vivo.handoff.setting.set.model.AnyWhereControlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class HandOffSettingMoreSearchProvider extends BaseSearchIndexProvider {
    private static final String ACTION_PRIVACY_POLICY = "vivo.intent.action.ACTION_HANDOFF_SETTING_MORE";

    /**
     * Shared, mutable map from search key to title string resource. It starts with keys 1013 and
     * 1016 and gains 1014 and 1015 on each getRawDataToIndex call, where a later merge overwrites
     * the earlier values for those keys.
     */
    private static Map<String, Integer> SETTING_MORE_SEARCH_RESOURCE_MAP = new HashMap<>();

    private static Map<String, Integer> SETTING_MORE_PHONE_HANDOFF_SEARCH_RESOURCE_MAP = new HashMap<>();

    private static Map<String, Integer> SETTING_MORE_CALL_SHARE_SEARCH_RESOURCE_MAP = new HashMap<>();

    /**
     * Resource ids whose entries are removed when new handoff is unsupported; matching is by
     * resource id, not by key.
     */
    private static Map<String, Integer> FILTER_NEW_PHONE_HANDOFF_SEARCH_RESOURCE_MAP = new HashMap<>();

    static {
        SETTING_MORE_SEARCH_RESOURCE_MAP.put("SETTING_SEARCH_RESOURCE_1013",
                R.string.privacy_policy);
        SETTING_MORE_SEARCH_RESOURCE_MAP.put("SETTING_SEARCH_RESOURCE_1016",
                R.string.handoff_anywhere_privacy_policy);

        SETTING_MORE_PHONE_HANDOFF_SEARCH_RESOURCE_MAP.put("SETTING_SEARCH_RESOURCE_1014",
                R.string.handoff_phone_privacy_policy);
        SETTING_MORE_PHONE_HANDOFF_SEARCH_RESOURCE_MAP.put("SETTING_SEARCH_RESOURCE_1015",
                R.string.handoff_phone_privacy_policy_special);

        SETTING_MORE_CALL_SHARE_SEARCH_RESOURCE_MAP.put("SETTING_SEARCH_RESOURCE_1014",
                R.string.handoff_call_share_privacy_policy);
        SETTING_MORE_CALL_SHARE_SEARCH_RESOURCE_MAP.put("SETTING_SEARCH_RESOURCE_1015",
                R.string.handoff_call_share_privacy_policy_special);

        FILTER_NEW_PHONE_HANDOFF_SEARCH_RESOURCE_MAP.put("SETTING_SEARCH_RESOURCE_1014",
                R.string.handoff_phone_privacy_policy);
        FILTER_NEW_PHONE_HANDOFF_SEARCH_RESOURCE_MAP.put("SETTING_SEARCH_RESOURCE_1015",
                R.string.handoff_phone_privacy_policy_special);
    }

    private String mScreenTitle;
    private String mClassName;

    private void debug(String msg, Object... args) {
        L.d("HandOffSettingMoreSearchProvider", msg, args);
    }

    /**
     * 不支持新接续时，移除手机接续相关的搜索项
     */
    private Map<String, Integer> filterSettingDetailsRawData(Context context, Map<String, Integer> resources) {
        // Works on a copy so that removals here never change the shared static map.
        Map<String, Integer> resourceMap = new HashMap<>();
        resourceMap.putAll(resources);

        boolean isRemoveKey = !DeviceCapability.getInstance(context).isSupportNewHandOff();
        if (isRemoveKey) {
            for (Map.Entry<String, Integer> entry : FILTER_NEW_PHONE_HANDOFF_SEARCH_RESOURCE_MAP.entrySet()) {
                // For each filtered id, a fresh iterator scans the copy and removes at most the
                // first entry holding that id. Keys 1014 and 1015 merged from the call-share map
                // hold different ids, so they stay.
                Iterator<Map.Entry<String, Integer>> iterator = resourceMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> mapEntry = iterator.next();
                    if (Objects.equals(mapEntry.getValue(), entry.getValue())) {
                        iterator.remove();
                        // Stopping after the first match means the iterator is not used again
                        // after remove; the outer loop starts a new one for the next id.
                        break;
                    }
                }
            }
        }
        return resourceMap;
    }

    private String getExpandKeyWords(Context context) {
        return context.getString(R.string.privacy_policy);
    }

    private SearchIndexableRaw providerHelpDefaultSearch(Context context) {
        SearchIndexableRaw searchIndexableRaw = new SearchIndexableRaw(context);

        // Title and class name are cached on the instance after the first lookup.
        // getRawDataToIndex clears only mScreenTitle, so the title is re-read from each new
        // context while the class name stays fixed.
        if (TextUtils.isEmpty(mScreenTitle)) {
            mScreenTitle = context.getString(R.string.handoff_policy);
        }
        searchIndexableRaw.screenTitle = mScreenTitle;
        searchIndexableRaw.intentAction = ACTION_PRIVACY_POLICY;
        searchIndexableRaw.intentTargetPackage = "com.vivo.connbase";
        if (TextUtils.isEmpty(mClassName)) {
            mClassName = HandOffMoreSettingActivity.class.getName();
        }
        searchIndexableRaw.className = mClassName;

        return searchIndexableRaw;
    }

    private List<SearchIndexableRaw> providerSettingMoreRawData(Context context, boolean enabled) {
        List<SearchIndexableRaw> searchIndexableRaws = new ArrayList<>();
        Map<String, Integer> searchResources = filterSettingDetailsRawData(context,
                SETTING_MORE_SEARCH_RESOURCE_MAP);
        // Each map entry gets a fresh default item. HashMap iteration order is unspecified, so the
        // entries come out in no fixed order.
        searchResources.entrySet()
                .forEach(entry -> {
                    SearchIndexableRaw searchIndexableRaw = providerHelpDefaultSearch(context);
                    searchIndexableRaw.title = context.getResources().getString(entry.getValue());
                    // Only the 1015 item carries extra keywords, the general privacy-policy
                    // string, so a search for that term also finds this item.
                    if (TextUtils.equals("SETTING_SEARCH_RESOURCE_1015", entry.getKey())) {
                        searchIndexableRaw.keywords = getExpandKeyWords(context);
                        debug("  providerSettingMoreRawData_ add %s", searchIndexableRaw.keywords);
                    }
                    // Example: key SETTING_SEARCH_RESOURCE_1013 becomes
                    // "providerSettingMoreRawData_SETTING_SEARCH_RESOURCE_1013", the same string
                    // getNonIndexableKeys emits.
                    searchIndexableRaw.key = String.format("providerSettingMoreRawData_%s", entry.getKey());
                    searchIndexableRaws.add(searchIndexableRaw);
                    debug("  providerSettingMoreRawData_ add %s", searchIndexableRaw.title);
                });

        for (SearchIndexableRaw searchIndexableRaw : searchIndexableRaws) {
            debug("getRawDataToIndex searchIndexableRaw.title:%s key:%s",
                    searchIndexableRaw.title, searchIndexableRaw.key);
        }
        return searchIndexableRaws;
    }

    @NonNull
    private AccountSession tryGetHandOffSetManager(@NonNull Context context) {
        return AccountSession.getInstance(context);
    }

    @Override
    public List<String> getNonIndexableKeys(Context context) {
        List<String> nonIndexables = new ArrayList<>();
        boolean enabled = SystemProperties.isHandOffEnable();
        // When handoff is disabled, every key currently in the shared map is hidden. Before any
        // getRawDataToIndex call that is only 1013 and 1016; afterwards 1014 and 1015 are hidden
        // too.
        if (!enabled) {
            Map<String, Integer> searchResources = SETTING_MORE_SEARCH_RESOURCE_MAP;
            searchResources.entrySet()
                    .forEach(entry -> {
                        String title = context.getResources().getString(entry.getValue());
                        nonIndexables.add(String.format("providerSettingMoreRawData_%s", entry.getKey()));
                    });
        }
        // The 1016 key is hidden whenever the service is off. If handoff is also disabled, the key
        // is added a second time, so the list can hold duplicates.
        if (!AnyWhereControlHelper.getInstance().isServiceEnabled()) {
            nonIndexables.add(String.format("providerSettingMoreRawData_%s", "SETTING_SEARCH_RESOURCE_1016"));
        }

        return nonIndexables;
    }

    @Override
    public List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean enabled) {
        // Clearing the cached title makes providerHelpDefaultSearch reload it from this context.
        mScreenTitle = null;
        debug("getRawDataToIndex context:%s", context);
        // Decides which title pair fills keys 1014 and 1015. putAll replaces the previous pair, so
        // the map holds four keys after this step.
        if (PhoneCallSupport.isCallShareSupported(context)) {
            debug("providerSettingMoreRawData_ getRawDataToIndex SETTING_MORE_CALL_SHARE_SEARCH_RESOURCE_MAP");
            SETTING_MORE_SEARCH_RESOURCE_MAP.putAll(SETTING_MORE_CALL_SHARE_SEARCH_RESOURCE_MAP);
        } else {
            debug("providerSettingMoreRawData_ getRawDataToIndex SETTING_MORE_PHONE_HANDOFF_SEARCH_RESOURCE_MAP");
            SETTING_MORE_SEARCH_RESOURCE_MAP.putAll(SETTING_MORE_PHONE_HANDOFF_SEARCH_RESOURCE_MAP);
        }

        List<SearchIndexableRaw> searchIndexableRaws = new ArrayList<>();
        // Non-system users get an empty list, so nothing from this screen is indexed for them.
        if (tryGetHandOffSetManager(context).isSystemUser()) {
            searchIndexableRaws.addAll(providerSettingMoreRawData(context, enabled));
        } else {
            debug("getRawDataToIndex failed; isSystemUser:%s",
                    tryGetHandOffSetManager(context).isSystemUser());
        }
        debug("getRawDataToIndex searchIndexableRaws.size:%s", searchIndexableRaws.size());
        for (SearchIndexableRaw searchIndexableRaw : searchIndexableRaws) {
            debug("getRawDataToIndex title:%s key:%s",
                    searchIndexableRaw.title, searchIndexableRaw.key);
        }
        return searchIndexableRaws;
    }

    @Override
    public List<SearchIndexableSite> getSiteMapToIndex(Context context) {
        List<SearchIndexableSite> searchIndexableSites = new ArrayList<>();
        // A single site record links the policy activity to the parent screen and title that
        // DeviceNameHelper picks for this device.
        SearchIndexableSite site = new SearchIndexableSite();
        site.childClass = HandOffMoreSettingActivity.class.getName();
        site.childTitle = context.getString(R.string.handoff_policy);
        site.parentClass = DeviceNameHelper.getParentActivityClass(context).getName();
        site.parentTitle = context.getString(DeviceNameHelper.getParentTitleRes(context));
        searchIndexableSites.add(site);
        return searchIndexableSites;
    }

}
