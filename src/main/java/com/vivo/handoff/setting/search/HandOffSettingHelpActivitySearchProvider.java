/*
 * Supplies settings search with entries that lead to the help screen. getRawDataToIndex builds one
 * raw entry per string in the fixed resource list, each opening the help activity through a fixed
 * intent action and target package. getSiteMapToIndex places the help screen under the entrance
 * screen. When SystemProps.supportsMdc() is false, getNonIndexableKeys rebuilds those same help
 * keys, plus app and setting keys read from the database, so search hides them; otherwise it uses
 * the base class's empty list. Keys are built from localized titles, so the key format must match
 * between the building and hiding code.
 */
package com.vivo.handoff.setting.search;

import android.content.Context;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HandOffSettingHelpActivitySearchProvider extends BaseSearchIndexProvider {
    private static final String ACTION_SETTING_HELP = "vivo.intent.action.ACTION_HANDOFF_SETTING_HELP";
    private static final String APP_PACKAGE = "com.vivo.connbase";
    /**
     * Six string resources; each becomes one searchable entry whose title and keywords are that
     * string's current text.
     */
    private static final List<Integer> SETTING_HELP_SEARCH_RESOURCE = Arrays.asList(
            R.string.handoff,
            R.string.content_data_sync,
            R.string.WLAN,
            R.string.verification_code,
            R.string.handoff_one_touch_throw_title,
            R.string.handoff_one_touch_pass_title
    );

    /**
     * Builds the part shared by every help entry, with screen title, intent and class; callers
     * fill in title, keywords and key afterwards, and each call returns a new object.
     */
    private SearchIndexableRaw providerHelpDefaultSearch(Context context) {
        SearchIndexableRaw searchIndexableRaw = new SearchIndexableRaw(context);
        searchIndexableRaw.screenTitle = context.getString(R.string.user_help);
        searchIndexableRaw.intentAction = ACTION_SETTING_HELP;
        searchIndexableRaw.intentTargetPackage = APP_PACKAGE;
        searchIndexableRaw.className = HandOffSettingHelpActivity.class.getName();
        return searchIndexableRaw;
    }

    /**
     * 添加使用帮助的搜索
     */
    private List<SearchIndexableRaw> providerSettingHelpRawData(Context context, boolean enabled) {
        List<SearchIndexableRaw> mSearchIndexableRawList = new ArrayList<>();
        for (Integer integer : SETTING_HELP_SEARCH_RESOURCE) {
            SearchIndexableRaw searchIndexableRaw = providerHelpDefaultSearch(context);
            searchIndexableRaw.title = context.getResources().getString(integer);
            searchIndexableRaw.keywords = searchIndexableRaw.title;
            // Key comes from the localized title, e.g. a title of "WLAN" gives
            // "providerSettingHelpRawData_WLAN"; the format must match the one used in
            // getNonIndexableKeys, and two resources with the same text yield the same key.
            searchIndexableRaw.key = String.format("providerSettingHelpRawData_%s", searchIndexableRaw.title);
            mSearchIndexableRawList.add(searchIndexableRaw);
        }
        return mSearchIndexableRawList;
    }

    @Override
    public List<String> getNonIndexableKeys(Context context) {
        // Without MDC support, every help entry plus every stored app and setting entry is
        // reported as non-indexable.
        boolean mdc = SystemProps.supportsMdc();
        if (!mdc) {
            List<String> nonIndexables = new ArrayList<>();
            for (Integer integer : SETTING_HELP_SEARCH_RESOURCE) {
                String title = context.getResources().getString(integer);
                nonIndexables.add(String.format("providerSettingHelpRawData_%s", title));
            }
            List<HandOffAppSet> allAppSets = HandOffSetManagerImpl.getInstance().getDBHelper().queryAllHandOffAppSet();
            for (HandOffAppSet allAppSet : allAppSets) {
                CharSequence appName = AppTools.getAppName(context, allAppSet.getAppPackage());
                // A null app name produces the bare key "providerSettingAppRawData_".
                nonIndexables.add(String.format("providerSettingAppRawData_%s", appName == null ? "" : appName.toString()));
            }
            List<HandOffSetting> handOffSettings = HandOffSetManagerImpl.getInstance().getDBHelper().queryAllHandOffSet();
            for (HandOffSetting handOffSetting : handOffSettings) {
                // Setting titles are looked up by resource name through ResourceTools, so the key
                // follows the displayed text.
                nonIndexables.add(String.format("providerSettingSetRawData_%s", ResourceTools.instance().getStringValue(handOffSetting.getTitleResName())));
            }
            return nonIndexables;
        }
        return super.getNonIndexableKeys(context);
    }

    @Override
    public List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean enabled) {
        List<SearchIndexableRaw> mSearchIndexableRawList = new ArrayList<>();
        //添加帮助的搜索
        mSearchIndexableRawList.addAll(providerSettingHelpRawData(context, enabled));
        return mSearchIndexableRawList;
    }

    @Override
    public List<SearchIndexableSite> getSiteMapToIndex(Context context) {
        List<SearchIndexableSite> siteMap = new ArrayList<>();
        SearchIndexableSite searchIndexableSite = new SearchIndexableSite();
        searchIndexableSite.childClass = HandOffSettingHelpActivity.class.getName();
        searchIndexableSite.childTitle = context.getString(R.string.user_help);
        // Parent is whichever entrance activity class SettingSearchTools returns for this context;
        // the child title matches the screen title set on raw entries.
        searchIndexableSite.parentClass = SettingSearchTools.getHandOffEntranceActivityClazz(context).getName();
        searchIndexableSite.parentTitle = context.getString(R.string.multidevice_link);
        siteMap.add(searchIndexableSite);
        return siteMap;
    }

}
