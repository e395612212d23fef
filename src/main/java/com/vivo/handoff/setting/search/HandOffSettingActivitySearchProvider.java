/*
 * Supplies this app's entries to settings search. getRawDataToIndex builds one raw entry per
 * stored app set and per stored setting from the handoff database, each naming the entrance
 * activity class with ACTION_SETTING in APP_PACKAGE, and appends a first-level entry when
 * SettingSearchTools allows it. getSiteMapToIndex places the help screen under the entrance
 * screen. When SystemProps.supportsMdc() is false, getNonIndexableKeys rebuilds the same key
 * strings so that search excludes those entries; otherwise it defers to the base class.
 */
package com.vivo.handoff.setting.search;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import device.props.SystemProps;

import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.tools.AppTools;
import com.vivo.handoff.setting.core.tools.ResourceTools;
import com.vivo.handoff.setting.help.view.HandOffSettingHelpActivity;
import com.vivo.handoff.setting.search.search.BaseSearchIndexProvider;
import com.vivo.handoff.setting.search.search.SearchIndexableRaw;
import com.vivo.handoff.setting.search.search.SearchIndexableSite;
import com.vivo.handoff.setting.set.tools.SettingSearchTools;
import com.vivo.handoff.setting.set.view.HandOffFirstLevelSettingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class HandOffSettingActivitySearchProvider extends BaseSearchIndexProvider {
    /**
     * App id whose app-set entries are left out of the raw data on pads.
     */
    private static final String PHONE_APP_ID = "90001";
    private static final String ACTION_SETTING = "vivo.intent.action.ACTION_HANDOFF_SETTING";
    private static final String APP_PACKAGE = "com.vivo.connbase";
    /**
     * String resources whose text forms help-entry keys; used only to exclude those keys when
     * supportsMdc() is false.
     */
    private static final List<Integer> SETTING_HELP_SEARCH_RESOURCE = Arrays.asList(
            R.string.handoff,
            R.string.content_data_sync,
            R.string.view_across_devices,
            R.string.WLAN,
            R.string.verification_code,
            R.string.album,
            R.string.file_manager
    );

    @Override
    public List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean enabled) {
        final List<SearchIndexableRaw> result = new ArrayList<>();
        // Result order: app-set entries first, then setting entries, then the optional first-level
        // entry.
        result.addAll(providerSettingRawData(context, enabled));

        if (SettingSearchTools.checkSettingSupportFirstLevel(context)) {
            // The first-level entry uses the multidevice_link string as its key, title and screen
            // title. It names HandOffFirstLevelSettingActivity as its class, rather than the
            // entrance activity class used by the other entries.
            SearchIndexableRaw raw = new SearchIndexableRaw(context);
            raw.key = context.getResources().getString(R.string.multidevice_link);
            raw.title = context.getResources().getString(R.string.multidevice_link);
            raw.screenTitle = context.getResources().getString(R.string.multidevice_link);
            raw.className = HandOffFirstLevelSettingActivity.class.getName();
            raw.intentAction = ACTION_SETTING;
            raw.intentTargetPackage = APP_PACKAGE;
            raw.rank = SettingSearchTools.getSettingSearchTypeId(context);
            result.add(raw);
        }

        return result;
    }

    private List<SearchIndexableRaw> providerSettingRawData(Context context, boolean enabled) {
        List<SearchIndexableRaw> searchIndexableRaws = new ArrayList<>();
        searchIndexableRaws.addAll(providerSettingAppRawData(context, enabled));
        searchIndexableRaws.addAll(providerSettingSetRawData(context, enabled));
        return searchIndexableRaws;
    }

    /**
     * Needs API N because it filters with streams. On a pad, app sets whose app id equals
     * PHONE_APP_ID are dropped before any entry is built.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private List<SearchIndexableRaw> providerSettingAppRawData(Context context, boolean enabled) {
        List<HandOffAppSet> handOffAppSetList = HandOffSetManagerImpl.getInstance().getDBHelper().queryAllHandOffAppSet();
        if (SystemProps.isPad) {
            handOffAppSetList = handOffAppSetList.stream().filter(item -> !item.getAppId().equals(PHONE_APP_ID)).collect(Collectors.toList());
        }
        List<SearchIndexableRaw> searchIndexableRaws = new ArrayList<>();
        for (HandOffAppSet handOffAppSet : handOffAppSetList) {
            SearchIndexableRaw searchIndexableRaw = providerSetDefaultSearch(context);
            CharSequence charSequence = AppTools.getAppName(context, handOffAppSet.getAppPackage());
            // A package with no resolvable name gives an empty title and the key
            // "providerSettingAppRawData_". Because the key comes from the name alone, two app
            // sets with the same name produce the same key, and getNonIndexableKeys rebuilds this
            // exact format. Example: the app name "Notes" gives the key
            // "providerSettingAppRawData_Notes".
            String appName = charSequence == null ? "" : charSequence.toString();
            searchIndexableRaw.title = appName;
            searchIndexableRaw.keywords = appName;
            searchIndexableRaw.key = String.format("providerSettingAppRawData_%s", appName);
            searchIndexableRaws.add(searchIndexableRaw);
        }
        return searchIndexableRaws;
    }

    private List<SearchIndexableRaw> providerSettingSetRawData(Context context, boolean enabled) {
        List<HandOffSetting> handOffSettingList = HandOffSetManagerImpl.getInstance().getDBHelper().queryAllHandOffSet();
        List<SearchIndexableRaw> searchIndexableRaws = new ArrayList<>();
        for (HandOffSetting handOffSetting : handOffSettingList) {
            SearchIndexableRaw searchIndexableRaw = providerSetDefaultSearch(context);
            // The title is looked up by resource name through ResourceTools, and the key uses the
            // same prefix-plus-title scheme that getNonIndexableKeys rebuilds.
            String title = ResourceTools.instance().getStringValue(handOffSetting.getTitleResName());
            searchIndexableRaw.title = title;
            searchIndexableRaw.keywords = title;
            searchIndexableRaw.key = String.format("providerSettingSetRawData_%s", title);
            searchIndexableRaws.add(searchIndexableRaw);
        }
        return searchIndexableRaws;
    }

    /**
     * Shared defaults for app and setting entries: the ACTION_SETTING action in APP_PACKAGE, the
     * multidevice_link screen title, and the entrance activity class that SettingSearchTools picks
     * for this context.
     */
    private SearchIndexableRaw providerSetDefaultSearch(Context context) {
        SearchIndexableRaw searchIndexableRaw = new SearchIndexableRaw(context);
        searchIndexableRaw.screenTitle = context.getString(R.string.multidevice_link);
        searchIndexableRaw.intentAction = ACTION_SETTING;
        searchIndexableRaw.intentTargetPackage = APP_PACKAGE;
        searchIndexableRaw.className = SettingSearchTools.getHandOffEntranceActivityClazz(context).getName();
        return searchIndexableRaw;
    }

    @Override
    public List<SearchIndexableSite> getSiteMapToIndex(Context context) {
        List<SearchIndexableSite> result = new ArrayList<>();
        // A single pair: the help activity as child of the entrance activity, each with its own
        // title string.
        SearchIndexableSite site = new SearchIndexableSite();
        site.childClass = HandOffSettingHelpActivity.class.getName();
        site.childTitle = context.getString(R.string.user_help);
        site.parentClass = SettingSearchTools.getHandOffEntranceActivityClazz(context).getName();
        site.parentTitle = context.getString(R.string.multidevice_link);
        result.add(site);
        return result;
    }

    @Override
    public List<String> getNonIndexableKeys(Context context) {
        // Returns every app and setting key this provider would index, plus the help keys built
        // from SETTING_HELP_SEARCH_RESOURCE. App-set keys come from all stored sets, without the
        // pad filter, and the first-level entry's key is not included.
        if (!SystemProps.supportsMdc()) {
            List<String> nonIndexables = new ArrayList<>();
            for (Integer stringId : SETTING_HELP_SEARCH_RESOURCE) {
                nonIndexables.add(String.format("providerSettingHelpRawData_%s", context.getResources().getString(stringId)));
            }
            for (HandOffAppSet handOffAppSet : HandOffSetManagerImpl.getInstance().getDBHelper().queryAllHandOffAppSet()) {
                CharSequence charSequence = AppTools.getAppName(context, handOffAppSet.getAppPackage());
                String appName = charSequence == null ? "" : charSequence.toString();
                nonIndexables.add(String.format("providerSettingAppRawData_%s", appName));
            }
            for (HandOffSetting handOffSetting : HandOffSetManagerImpl.getInstance().getDBHelper().queryAllHandOffSet()) {
                String title = ResourceTools.instance().getStringValue(handOffSetting.getTitleResName());
                nonIndexables.add(String.format("providerSettingSetRawData_%s", title));
            }
            return nonIndexables;
        }
        // Otherwise the base class decides which keys, if any, to exclude.
        return super.getNonIndexableKeys(context);
    }
}
