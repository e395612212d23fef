/*
 * Builds the settings-search entries for the handoff detail screen, and the list of keys the
 * search host must hide. getRawDataToIndex reads the handoff sets from AccountSession and passes
 * them to providerSettingRawData. That turns app sets, setting entries and the fixed one-touch
 * resources into SearchIndexableRaw records that share the defaults from providerSetDefaultSearch,
 * then adds keywords from RELATED_SEARCH_MAPS. getNonIndexableKeys rebuilds the same "prefix_id"
 * key strings: a short list when handoff is enabled, permitted and online, otherwise a key for
 * every app set, setting and one-touch entry. mScreenTitle and mClassName are cached across calls,
 * and mScreenTitle is cleared at the start of each indexing pass.
 */
package com.vivo.handoff.setting.search;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.core.SystemProperties;
import com.vivo.easy.logger.L;
import com.vivo.handoff.core.filter.HandOffAppSetFilter;
import com.vivo.handoff.core.util.HandOffSetFilter;
import com.vivo.handoff.core.util.DeviceNameHelper;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.phone.PhoneCallSupport;
import com.vivo.handoff.core.config.ResourceProvider;
import com.vivo.handoff.core.clipboard.ClipboardSupport;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.core.network.NetworkUtils2;
import com.vivo.handoff.core.sync.ContentSyncManager;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.tools.AppTools;
import com.vivo.handoff.setting.core.nfc.VivoNfcAdapter;
import com.vivo.handoff.setting.search.search.BaseSearchIndexProvider;
import com.vivo.handoff.setting.search.search.SearchIndexableRaw;
import com.vivo.handoff.setting.search.search.SearchIndexableSite;
import com.vivo.handoff.setting.set.view.HandOffSettingDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class HandOffSettingDetailsSearchProvider extends BaseSearchIndexProvider {
    private static final String ACTION_SETTING = "vivo.intent.action.ACTION_HANDOFF_SETTING_DETAILS";
    /**
     * Maps a custom key to the title resources of a one-touch entry. providerSettingRouseRawData
     * builds one search entry per resource, and filterSettingDetailsRawData drops entries by
     * matching these value lists.
     */
    private static Map<String, List<Integer>> SETTING_SEARCH_RESOURCE_MAP = new HashMap<>();
    /**
     * Holds the same two keys as the map above. getNonIndexableKeys reads only its keys, to hide
     * both one-touch entries when handoff is unavailable.
     */
    private static Map<String, Integer> FILTER_NO_SUPPORT_NFC_SEARCH_RESOURCE_MAP = new HashMap<>();
    /**
     * Maps a key suffix to extra keyword resources. Matching uses endsWith on the raw key, so
     * "providerSettingDetailsAppRawData_50002" picks up all five strings listed for "50002".
     */
    private static final Map<String, List<Integer>> RELATED_SEARCH_MAPS =  new HashMap<>();
    /**
     * Lists key suffixes whose entries must not get the generic handoff_dec keyword in
     * appendRelatedSetRawData.
     */
    private static final List<String> FILTER_APPEND_HANOFF_SEARCH = new ArrayList<>();
    private final String TAG = "HandOffSettingDetailsSearchProvider";
    private String mScreenTitle;
    private String mClassName;
    static {
        // Both one-touch keys carry a single title each, which makes every value list unique for
        // the equality match in filterSettingDetailsRawData.
        SETTING_SEARCH_RESOURCE_MAP.put("CUSTOM_SETTING_SEARCH_RESOURCE_1008",
                Collections.singletonList(R.string.handoff_one_touch_pass_title));
        SETTING_SEARCH_RESOURCE_MAP.put("CUSTOM_SETTING_SEARCH_RESOURCE_1009",
                Collections.singletonList(R.string.handoff_one_touch_throw_title));
        FILTER_NO_SUPPORT_NFC_SEARCH_RESOURCE_MAP.put("CUSTOM_SETTING_SEARCH_RESOURCE_1008",
                R.string.handoff_one_touch_pass_title);
        FILTER_NO_SUPPORT_NFC_SEARCH_RESOURCE_MAP.put("CUSTOM_SETTING_SEARCH_RESOURCE_1009",
                R.string.handoff_one_touch_throw_title);
        RELATED_SEARCH_MAPS.put("50002", Arrays.asList(R.string.handoff_search_screen_key4,
                R.string.handoff_setting_any_where_control_search, R.string.handoff_setting_keyboard_search,
                R.string.handoff_setting_mouse_search, R.string.handoff_setting_keyboard_and_mouse_search));
        RELATED_SEARCH_MAPS.put("40001",
                Collections.singletonList(R.string.handoff_email_search_key1));
        RELATED_SEARCH_MAPS.put("vdfs_comm_auto_connect",
                Arrays.asList(R.string.handoff_comm_auto_connect_search_key1,
                        R.string.handoff_comm_auto_connect_search_key2,
                        R.string.handoff_comm_auto_connect_search_key3));

        FILTER_APPEND_HANOFF_SEARCH.addAll(
                Arrays.asList("50002", "hoffsetting_app",
                        "hoffsetting_view_across_devices", "hoffsetting_content_syn",
                        "CUSTOM_SETTING_SEARCH_RESOURCE_1008", "CUSTOM_SETTING_SEARCH_RESOURCE_1009"));
    }

    private void debug(String format, Object... args) {
        L.d(TAG, format, args);
    }

    private void debug(Throwable tr, String format, Object... args) {
        L.d(TAG, tr, format, args);
    }

    /**
     * Overwrites the raw's keywords with its title followed by each resource string, each after a
     * space. handoff_dec is the exception: it adds the title joined to the string. For title "T"
     * and dec text "D" the result is "T TD".
     */
    private void appendRelatedSearchTitle(SearchIndexableRaw searchIndexableRaw,
                                          List<Integer> searchTitleList, Context context) {
        StringBuilder searchText = new StringBuilder(searchIndexableRaw.title);
        for (Integer resId : searchTitleList) {
            String resString = context.getString(resId);
            // resId is unboxed here, so the comparison is by value, not by Integer identity.
            if (resId == R.string.handoff_dec) {
                searchText.append(" ").append(searchIndexableRaw.title + resString);
            } else {
                searchText.append(" ").append(resString);
            }
        }
        debug("HandOffSettingDetailsSearchProvider appendRelatedSearchTitle key:%s title:%s searchText:%s",
                searchIndexableRaw.key, searchIndexableRaw.title, searchText.toString());
        searchIndexableRaw.keywords = searchText.toString();
    }

    /**
     * Runs over every collected raw in turn. It gathers the resources of each RELATED_SEARCH_MAPS
     * entry whose key is a suffix of the raw key, then adds handoff_dec unless the key has a
     * filtered suffix or the title is empty. Raws that gather nothing keep their keywords. For
     * example, the one-touch entries end in a filtered suffix and match no related key, so the
     * keywords set by getExpandKeyWords survive.
     */
    private void appendRelatedSetRawData(List<SearchIndexableRaw> searchIndexableRaws,
                                         Context context, boolean searchEnabled) {
        for (SearchIndexableRaw searchIndexableRaw : searchIndexableRaws) {
            List<Integer> searchTitleList = new ArrayList<>();
            for (Map.Entry<String, List<Integer>> mapEntry : RELATED_SEARCH_MAPS.entrySet()) {
                // An empty key matches no related suffix; inFilterHandOffSearch below, however,
                // dereferences the key directly.
                if (!TextUtils.isEmpty(searchIndexableRaw.key)
                        && searchIndexableRaw.key.endsWith(mapEntry.getKey())) {
                    searchTitleList.addAll(mapEntry.getValue());
                }
            }

            if (!inFilterHandOffSearch(searchIndexableRaw.key)) {
                if (!TextUtils.isEmpty(searchIndexableRaw.title)) {
                    searchTitleList.add(R.string.handoff_dec);
                }
            }

            // Only raws with at least one collected resource get their keywords rebuilt.
            if (!searchTitleList.isEmpty()) {
                appendRelatedSearchTitle(searchIndexableRaw, searchTitleList, context);
                debug("appendRelatedSetRawData key:%s title:%s searchText:%s",
                        searchIndexableRaw.key, searchIndexableRaw.title, searchIndexableRaw.keywords);
            }
        }
    }

    /**
     * Returns a new list of the items the filter accepts, in input order, and leaves the input
     * list unchanged.
     */
    private List<HandOffAppSet> filterHandOffAppSetList(List<HandOffAppSet> list, HandOffAppSetFilter<HandOffAppSet> filter) {
        List<HandOffAppSet> filterList = new ArrayList<>();
        for (HandOffAppSet item : list) {
            if (filter.accept(item)) {
                filterList.add(item);
            }
        }
        return filterList;
    }


    /**
     * Works on a copy, so the static map passed in is never modified.
     */
    private Map<String, List<Integer>> filterSettingDetailsRawData(@NonNull Context context,
                                              @NonNull Map<String, List<Integer>> originalSearchMaps) {
        Map<String, List<Integer>> filterSearchMaps = new HashMap<>();
        filterSearchMaps.putAll(originalSearchMaps);
        boolean isSupportNFCOrNFCTag = isSupportNFCOrNFCTag(context);
        // On a device with neither NFC nor NFC tag support, each SETTING_SEARCH_RESOURCE_MAP value
        // list removes the first copy entry whose list is equal. Passing that same map therefore
        // removes both one-touch entries and returns an empty map.
        if (!isSupportNFCOrNFCTag) {
            for (Map.Entry<String, List<Integer>> mapEntry : SETTING_SEARCH_RESOURCE_MAP.entrySet()) {
                for (Iterator<Map.Entry<String, List<Integer>>> it = filterSearchMaps.entrySet().iterator();
                     it.hasNext(); ) {
                    Map.Entry<String, List<Integer>> item = it.next();
                    // Objects.equals on two lists compares their elements in order, so different
                    // map keys holding equal resource lists count as a match.
                    if (Objects.equals(item.getValue(), mapEntry.getValue())) {
                        it.remove();
                        // Stops after one removal, so each resource list drops at most one entry.
                        break;
                    }
                }
            }
        }
        return filterSearchMaps;
    }

    /**
     * Only the push-NFC entry gets keywords: four search strings separated by single spaces. Every
     * other case gets an empty string, not null.
     */
    private String getExpandKeyWords(Context context, boolean isPushNFC) {
        StringBuilder expandKeywords = new StringBuilder();
        if (isPushNFC) {
            expandKeywords.append(context.getString(R.string.handoff_search_screen_key1)).append(" ")
                    .append(context.getString(R.string.handoff_search_screen_key2)).append(" ")
                    .append(context.getString(R.string.handoff_search_screen_key3)).append(" ")
                    .append(context.getString(R.string.handoff_search_screen_key4));
        }
        return expandKeywords.toString();
    }

    /**
     * Matches by suffix, so a full key such as "providerSettingDetailsAppRawData_hoffsetting_app"
     * hits the "hoffsetting_app" entry.
     */
    private boolean inFilterHandOffSearch(String key) {
        for (String inFilterSearchKey : FILTER_APPEND_HANOFF_SEARCH) {
            if (key.endsWith(inFilterSearchKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The adapter is initialised with the context before each lookup. Either NFC or NFC tag
     * support is enough to keep the one-touch entries.
     */
    private boolean isSupportNFCOrNFCTag(Context context) {
        VivoNfcAdapter.init(context);
        return VivoNfcAdapter.getInstance().isSupportNfc() || VivoNfcAdapter.getInstance().isSupportNfcTag();
    }

    /**
     * Serves as the stream filter on pads that lack phone-call support. It rejects only app id
     * "90001", which providerSettingDetailsAppRawData titles as the phone or call-share entry.
     */
    public static boolean isNotPhoneAppSet(HandOffAppSet appSet) {
        return !appSet.getAppId().equals("90001");
    }

    private List<String> providerNewPhoneHandoffNonIndexableKeys(@NonNull Context context,
                                                         @NonNull List<HandoffBaseSet> originalHandoffBaseSetList) {
        List<String> filterSearchKeyList = new ArrayList<>();
        // Iterates a copy of the shared static map rather than the map itself.
        Map<String, List<Integer>> resMaps = new HashMap<>(SETTING_SEARCH_RESOURCE_MAP);
        Iterator<Map.Entry<String, List<Integer>>> it = resMaps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<Integer>> item = it.next();
            if (Objects.equals(item.getKey(), SystemProperties.IS_PAD
                    ? "SETTING_SEARCH_RESOURCE_1011" : "SETTING_SEARCH_RESOURCE_1012")) {
                String filterSearchKey = it.next().getKey();
                filterSearchKeyList.add(filterSearchKey);
                debug("providerNewPhoneHandoffNonIndexableKeys filterSearchKey:%s", filterSearchKey);
                break;
            }
        }
        // A clipboard setting on a device without clipboard support gives
        // "providerSettingDetailsSetRawData_handoff_clipboard", the same key
        // providerSettingDetailsSetRawData would index. Other setting keys and app sets are not
        // added here.
        for (HandoffBaseSet baseSet : originalHandoffBaseSetList) {
            if (baseSet instanceof HandOffSetting) {
                HandOffSetting handOffSetting = (HandOffSetting) baseSet;
                if (TextUtils.equals(handOffSetting.getKey(), "handoff_clipboard")
                        && !ClipboardSupport.isSupported(context.getApplicationContext())) {
                    String filterSearchKey = String.format("%s_%s", "providerSettingDetailsSetRawData",
                            handOffSetting.getKey());
                    filterSearchKeyList.add(filterSearchKey);
                    debug("providerNewPhoneHandoffNonIndexableKeys filterSearchKey:%s", filterSearchKey);
                }
            }
        }
        return filterSearchKeyList;
    }

    /**
     * 当前设备不支持的设定应标记为不可索引
     */
    private List<String> providerNotSupportHandOffItemIndexableKeys(@NonNull Context context,
                                                            @NonNull List<HandoffBaseSet> originalHandoffBaseSetList) {
        // Builds keys in the same formats the raw-data builders use: a setting key under the
        // SetRawData prefix, and an app id under the AppRawData prefix. Unsupported sets of any
        // other subclass add nothing.
        List<String> filterSearchKeyList = new ArrayList<>();
        HandOffSetFilter filter = HandOffSetFilter.getInstance();
        List<HandoffBaseSet> filterBaseSetList = filter.getNotSupportedSets(context, originalHandoffBaseSetList);
        for (HandoffBaseSet baseSet : filterBaseSetList) {
            if (baseSet instanceof HandOffSetting) {
                HandOffSetting handOffSetting = (HandOffSetting) baseSet;
                String filterSearchKey = String.format("%s_%s", "providerSettingDetailsSetRawData",
                        handOffSetting.getKey());
                filterSearchKeyList.add(filterSearchKey);
                debug("providerNotSupportHandOffItemIndexableKeys filterSearchKey:%s", filterSearchKey);
            } else if (baseSet instanceof HandOffAppSet) {
                HandOffAppSet handOffAppSet = (HandOffAppSet) baseSet;
                String filterSearchKey = String.format("%s_%s", "providerSettingDetailsAppRawData",
                        handOffAppSet.getAppId());
                filterSearchKeyList.add(filterSearchKey);
                debug("providerNotSupportHandOffItemIndexableKeys filterSearchKey:%s", filterSearchKey);
            }
        }
        return filterSearchKeyList;
    }

    /**
     * Creates a raw with the shared screen title, intent action, target package and class name.
     * The title comes from the device-dependent parent title resource and, like the class name, is
     * looked up only when its cached field is empty. Callers may then override intentAction.
     */
    private SearchIndexableRaw providerSetDefaultSearch(Context context) {
        SearchIndexableRaw searchIndexableRaw = new SearchIndexableRaw(context);
        // getRawDataToIndex clears this field, so the device-name title is read again once per
        // indexing pass and reused for every entry in it.
        if (TextUtils.isEmpty(mScreenTitle)) {
            mScreenTitle = context.getString(DeviceNameHelper.getParentTitleRes(context));
        }
        searchIndexableRaw.screenTitle = mScreenTitle;
        searchIndexableRaw.intentAction = ACTION_SETTING;
        searchIndexableRaw.intentTargetPackage = "com.vivo.connbase";
        if (TextUtils.isEmpty(mClassName)) {
            mClassName = HandOffSettingDetailsActivity.class.getName();
        }
        searchIndexableRaw.className = mClassName;
        return searchIndexableRaw;
    }


    private List<SearchIndexableRaw> providerSettingDetailsAppRawData(Context context,
                                                                      List<HandoffBaseSet> originalHandoffAppSetList,
                                                                      boolean enabled) {
        // Keeps only HandOffAppSet instances; settings in the same list are handled by
        // providerSettingDetailsSetRawData.
        List<HandOffAppSet> filterHandOffAppSetList = new ArrayList<>();
        for (HandoffBaseSet baseSet : originalHandoffAppSetList) {
            if (baseSet instanceof HandOffAppSet) {
                filterHandOffAppSetList.add((HandOffAppSet) baseSet);
            }
        }
        Stream<HandOffAppSet> stream;
        // On a pad without phone-call support, the phone app set "90001" gets no search entry.
        if (SystemProperties.IS_PAD
                && !PhoneCallSupport.isSupported(context)) {
            stream = filterHandOffAppSetList.stream().filter(HandOffSettingDetailsSearchProvider::isNotPhoneAppSet);
        } else {
            stream = filterHandOffAppSetList.stream();
        }
        List<SearchIndexableRaw> searchIndexableRaws = new ArrayList<>();
        List<HandOffAppSet> filterHandOffList = stream.collect(Collectors.toList());
        for (HandOffAppSet appSet : filterHandOffList) {
            SearchIndexableRaw searchIndexableRaw = providerSetDefaultSearch(context);
            CharSequence title = AppTools.getAppName(context, appSet.getAppPackage());
            // An app whose name cannot be resolved still gets an entry, with an empty title,
            // unless it is "90001", which is retitled below.
            if (title == null) {
                title = "";
            }
            // App "50002" opens through its own launcher action instead of the detail-screen
            // action.
            if (TextUtils.equals(appSet.getAppId(), "50002")) {
                searchIndexableRaw.intentAction = "com.vivo.anywherecontrol.launcher";
            }
            // The phone entry's title depends on call-share support, not on the package name.
            if (TextUtils.equals(appSet.getAppId(), "90001")) {
                title = PhoneCallSupport.isCallShareSupported(context)
                        ? context.getString(R.string.handoff_call_share)
                        : context.getString(R.string.handoff_set_phone_app_name);
            }
            searchIndexableRaw.title = title.toString();
            // The key is "providerSettingDetailsAppRawData_<appId>", the same form
            // getNonIndexableKeys builds for app sets.
            searchIndexableRaw.key = String.format("%s_%s", "providerSettingDetailsAppRawData",
                    appSet.getAppId());
            searchIndexableRaws.add(searchIndexableRaw);
            debug("providerSettingDetailsAppRawData title:%s key:%s", searchIndexableRaw.title,
                    searchIndexableRaw.key);
        }
        return searchIndexableRaws;
    }

    private List<SearchIndexableRaw> providerSettingDetailsSetRawData(Context context,
                                                                      List<HandoffBaseSet> originalHandoffSetList,
                                                                      boolean enabled) {
        List<HandOffSetting> filterHandOffSettingList = new ArrayList<>();
        for (HandoffBaseSet baseSet : originalHandoffSetList) {
            if (baseSet instanceof HandOffSetting) {
                filterHandOffSettingList.add((HandOffSetting) baseSet);
            }
        }
        // On pads with content sync enabled, a built content-sync setting is added, since it is
        // appended to the list here rather than taken from the session list.
        if (SystemProperties.IS_PAD && ContentSyncManager.getInstance(context).isContentSyncEnabled()) {
            filterHandOffSettingList.add(ContentSyncManager.createContentSyncSetting(context));
        }

        List<SearchIndexableRaw> searchIndexableRaws = new ArrayList<>();
        for (HandOffSetting handOffSetting : filterHandOffSettingList) {
            //多设备互联及一级设定不建立搜索索引
            if (TextUtils.equals(handOffSetting.getKey(), "multi_device_link")
                    || handOffSetting.getLevel() == 1L) {
                continue;
            }
            // Checks content sync once per setting. When it is off, the content-sync entry is
            // dropped and the verification-code entry is given the "verification_code" title
            // resource on the setting object in the list.
            if (!ContentSyncManager.getInstance(context).isContentSyncEnabled()) {
                if (TextUtils.equals(handOffSetting.getKey(), "hoffsetting_content_syn")) {
                    continue;
                }
                if (TextUtils.equals(handOffSetting.getKey(), "hoffsetting_verification_code_content_syn")) {
                    handOffSetting.setTitleResName("verification_code");
                }
            }
            SearchIndexableRaw searchIndexableRaw = providerSetDefaultSearch(context);
            // The title is resolved by resource name through ResourceProvider, not by resource id.
            String title = ResourceProvider.getInstance(context).getString(handOffSetting.getTitleResName());
            searchIndexableRaw.title = title;
            searchIndexableRaw.key = String.format("%s_%s", "providerSettingDetailsSetRawData",
                    handOffSetting.getKey());
            searchIndexableRaws.add(searchIndexableRaw);
            debug("providerSettingDetailsSetRawData title:%s key:%s", searchIndexableRaw.title,
                    searchIndexableRaw.key);
        }
        return searchIndexableRaws;
    }

    /**
     * Collects app entries, then setting entries, then one-touch entries. Keyword enrichment runs
     * last, so it sees all of them together.
     */
    private List<SearchIndexableRaw> providerSettingRawData(Context context,
                                                            List<HandoffBaseSet> originalHandoffBaseSetList,
                                                            boolean enabled) {
        List<SearchIndexableRaw> searchIndexableRaws = new ArrayList<>();
        searchIndexableRaws.addAll(providerSettingDetailsAppRawData(
                context, originalHandoffBaseSetList, enabled));
        searchIndexableRaws.addAll(providerSettingDetailsSetRawData(
                context, originalHandoffBaseSetList, enabled));
        searchIndexableRaws.addAll(providerSettingRouseRawData(context, enabled));
        appendRelatedSetRawData(searchIndexableRaws, context, enabled);
        return searchIndexableRaws;
    }

    /**
     * Creates one raw per title resource in the filtered map. With NFC support that is one entry
     * each for 1008 and 1009; without it, none.
     */
    private List<SearchIndexableRaw> providerSettingRouseRawData(Context context, boolean enabled) {
        List<SearchIndexableRaw> searchIndexableRaws = new ArrayList<>();
        Map<String, List<Integer>> filterResMaps = filterSettingDetailsRawData(context, SETTING_SEARCH_RESOURCE_MAP);
        for (Map.Entry<String, List<Integer>> mapEntry : filterResMaps.entrySet()) {
            for (Integer resId : mapEntry.getValue()) {
                SearchIndexableRaw searchIndexableRaw = providerSetDefaultSearch(context);
                String title = context.getResources().getString(resId);
                // The 1009 entry opens NfcTouchPushActivity only when that activity exists in
                // com.vivo.upnpserver; otherwise it keeps the default action.
                if (ComponentChecker.hasActivity(context,
                        "com.vivo.upnpserver",
                        "com.vivo.upnpserver.activity.NfcTouchPushActivity")
                        && TextUtils.equals(mapEntry.getKey(), "CUSTOM_SETTING_SEARCH_RESOURCE_1009")) {
                    searchIndexableRaw.intentAction = "com.vivo.upnpserver.activity.NfcTouchPushActivity";
                }
                searchIndexableRaw.title = title;
                // Only 1009 gets the four expanded keywords; 1008 gets an empty keyword string.
                searchIndexableRaw.keywords = getExpandKeyWords(context,
                        TextUtils.equals(mapEntry.getKey(), "CUSTOM_SETTING_SEARCH_RESOURCE_1009"));
                // Keys look like
                // "providerSettingDetailsRouseRawData_CUSTOM_SETTING_SEARCH_RESOURCE_1009", the
                // form getNonIndexableKeys hides when handoff is unavailable.
                searchIndexableRaw.key = String.format("%s_%s", "providerSettingDetailsRouseRawData",
                        mapEntry.getKey());
                searchIndexableRaws.add(searchIndexableRaw);
                debug("providerSettingRouseRawData title:%s key:%s", searchIndexableRaw.title,
                        searchIndexableRaw.key);
            }
        }
        return searchIndexableRaws;
    }

    /**
     * Returns the AccountSession singleton for the context; callers fetch it again at each use
     * instead of keeping a reference.
     */
    @NonNull
    private AccountSession tryGetHandOffSetManager(@NonNull Context context) {
        return AccountSession.getInstance(context);
    }

    /**
     * Returns the keys of entries the search host must not show, built from the current handoff
     * sets.
     */
    @Override
    public List<String> getNonIndexableKeys(Context context) {
        List<HandoffBaseSet> originalHandoffBaseSetList = tryGetHandOffSetManager(context).getHandOffSets();
        // Handoff must be enabled, the configuration must grant permission and the network must be
        // available. Only then are the narrower device-specific key lists used.
        if (SystemProperties.isHandOffEnable()
                && tryGetHandOffSetManager(context).getHandOffConfig().hasPermission()
                && NetworkUtils2.isAvailable(context)) {
            List<String> filterSearchKeyList = providerNewPhoneHandoffNonIndexableKeys(context,
                    originalHandoffBaseSetList);
            filterSearchKeyList.addAll(providerNotSupportHandOffItemIndexableKeys(
                    context, originalHandoffBaseSetList));
            return filterSearchKeyList;
        } else {
            // Otherwise this hides both one-touch keys and adds a key for every app set and every
            // setting in the session list.
            List<String> filterSearchKeyList = new ArrayList<>();
            Iterator<Map.Entry<String, Integer>> it = FILTER_NO_SUPPORT_NFC_SEARCH_RESOURCE_MAP.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Integer> item = it.next();
                String filterSearchKey = String.format("%s_%s", "providerSettingDetailsRouseRawData",
                        item.getKey());
                filterSearchKeyList.add(filterSearchKey);
                debug("getNonIndexableKeys filterSearchKey:%s", filterSearchKey);
            }
            for (HandoffBaseSet baseSet : originalHandoffBaseSetList) {
                if (baseSet instanceof HandOffAppSet) {
                    HandOffAppSet handOffAppSet = (HandOffAppSet) baseSet;
                    String filterSearchKey = String.format("%s_%s", "providerSettingDetailsAppRawData",
                            handOffAppSet.getAppId());
                    filterSearchKeyList.add(filterSearchKey);
                    debug("getNonIndexableKeys filterSearchKey:%s", filterSearchKey);
                } else if (baseSet instanceof HandOffSetting) {
                    HandOffSetting handOffSetting = (HandOffSetting) baseSet;
                    String filterSearchKey = String.format("%s_%s", "providerSettingDetailsSetRawData",
                            handOffSetting.getKey());
                    filterSearchKeyList.add(filterSearchKey);
                    debug("getNonIndexableKeys filterSearchKey:%s", filterSearchKey);
                }
            }
            return filterSearchKeyList;
        }
    }

    /**
     * Builds this provider's full set of index entries for the context. The enabled flag is passed
     * down to the builders.
     */
    @Override
    public List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean enabled) {
        // Clears the cached screen title so providerSetDefaultSearch reads it again for this pass.
        mScreenTitle = null;
        debug("getRawDataToIndex context:%s", context);
        List<SearchIndexableRaw> searchIndexableRaws = new ArrayList<>();
        try {
            // Only the system user gets entries; any other user receives an empty list.
            if (!tryGetHandOffSetManager(context).isSystemUser()) {
                debug("getRawDataToIndex failed; isSystemUser:%s", tryGetHandOffSetManager(context).isSystemUser());
            } else {
                searchIndexableRaws.addAll(providerSettingRawData(context,
                        tryGetHandOffSetManager(context).getHandOffSets(), enabled));
            }
        } catch (Exception e) {
            // On an exception the result stays empty, because addAll runs only after
            // providerSettingRawData has returned the whole list.
            debug(e, "getRawDataToIndex failed; e:");
        }
        debug("getRawDataToIndex searchIndexableRaws.size:%s", searchIndexableRaws.size());
        for (SearchIndexableRaw searchIndexableRaw : searchIndexableRaws) {
            debug("getRawDataToIndex title:%s key:%s", searchIndexableRaw.title, searchIndexableRaw.key);
        }
        return searchIndexableRaws;
    }

    /**
     * Returns one site entry that links the detail activity to the same device-dependent parent
     * title used for the raw entries.
     */
    @Override
    public List<SearchIndexableSite> getSiteMapToIndex(Context context) {
        List<SearchIndexableSite> siteMap = new ArrayList<>();
        SearchIndexableSite searchIndexableSite = new SearchIndexableSite();
        searchIndexableSite.parentClass = HandOffSettingDetailsActivity.class.getName();
        searchIndexableSite.parentTitle = context.getString(DeviceNameHelper.getParentTitleRes(context));
        siteMap.add(searchIndexableSite);
        return siteMap;
    }
}
