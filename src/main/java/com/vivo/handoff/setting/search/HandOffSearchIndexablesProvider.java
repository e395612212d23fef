/*
 * Exposes the app's settings search data to system search through the SearchIndexablesProvider
 * content-provider contract. Each query method gathers items from every provider class listed by a
 * lazily created SearchIndexableResourcesMobile. It resolves each class to an
 * Indexable.SearchIndexProvider through DatabaseIndexingUtils and skips classes that yield none.
 * It then copies the items into a MatrixCursor with the contract's column layout. XML resources,
 * raw entries, non-indexable keys and site-map pairs each have their own gather helper, but all
 * helpers share the one cached resources object in mSearchIndexableResources.
 */
package com.vivo.handoff.setting.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;

import com.vivo.handoff.setting.search.search.DatabaseIndexingUtils;
import com.vivo.handoff.setting.search.search.Indexable;
import com.vivo.handoff.setting.search.search.ResultPayloadUtils;
import com.vivo.handoff.setting.search.search.SearchIndexableRaw;
import com.vivo.handoff.setting.search.search.SearchIndexableResources;
import com.vivo.handoff.setting.search.search.SearchIndexableSite;
import com.vivo.handoff.setting.search.search.VivoSearchIndexableResource;
import com.vivo.handoff.setting.set.tools.SettingSearchTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class HandOffSearchIndexablesProvider extends SearchIndexablesProvider {

    private static final String TAG = "SettingsSearchProvider";
    /**
     * Keys stripped from every provider's non-indexable list before they are returned: null and
     * the empty string.
     */
    private static final Collection<String> INVALID_KEYS = new ArraySet<>();

    static {
        INVALID_KEYS.add(null);
        INVALID_KEYS.add("");
    }

    public static final boolean DEBUG = false;
    /**
     * Name of the Java system property checked when a provider throws; if it is set to any value,
     * the error is rethrown instead of being logged.
     */
    public static final String SYSPROP_CRASH_ON_ERROR
            = "debug.com.android.settings.search.crash_on_error";
    /**
     * Created on first use by getSearchIndexableResources and reused by every later query on this
     * provider instance.
     */
    private SearchIndexableResources mSearchIndexableResources;

    private Handler mHandler = new Handler();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        final List<VivoSearchIndexableResource> rList = getSearchIndexableResourcesFromProvider(
                getContext());
        if (rList == null) return null;
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
        for (VivoSearchIndexableResource resource : rList) {
            Object[] row = new Object[SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS.length];
            // Each row's rank is taken from SettingSearchTools for the current context, not from
            // the resource item itself.
            row[SearchIndexablesContract.COLUMN_INDEX_XML_RES_RANK] = SettingSearchTools.getSettingSearchTypeId(getContext());
            row[SearchIndexablesContract.COLUMN_INDEX_XML_RES_RESID] = resource.xmlResId;
            row[SearchIndexablesContract.COLUMN_INDEX_XML_RES_CLASS_NAME] = resource.className;
            row[SearchIndexablesContract.COLUMN_INDEX_XML_RES_ICON_RESID] = resource.iconResId;
            row[SearchIndexablesContract.COLUMN_INDEX_XML_RES_INTENT_ACTION] = resource.intentAction;
            row[SearchIndexablesContract.COLUMN_INDEX_XML_RES_INTENT_TARGET_PACKAGE] = resource.intentTargetPackage;
            // XML rows never name a target class; only the intent action and target package are
            // set.
            row[SearchIndexablesContract.COLUMN_INDEX_XML_RES_INTENT_TARGET_CLASS] = null;
            row[7] = ResultPayloadUtils.marshall(resource.resultPayload);
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        // The helper returns an empty list rather than null, so an empty source simply yields a
        // cursor with no rows.
        List<SearchIndexableRaw> rList = getSearchIndexableRawFromProvider(getContext());

        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        for (SearchIndexableRaw raw : rList) {
            Object[] row = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
            // Same rank rule as queryXmlResources: the raw item's own rank field is not read here.
            row[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = SettingSearchTools.getSettingSearchTypeId(getContext());
            row[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] = raw.title;
            row[SearchIndexablesContract.COLUMN_INDEX_RAW_SUMMARY_ON] = raw.summaryOn;
            row[SearchIndexablesContract.COLUMN_INDEX_RAW_SUMMARY_OFF] = raw.summaryOff;
            row[SearchIndexablesContract.COLUMN_INDEX_RAW_ENTRIES] = raw.entries;
            row[SearchIndexablesContract.COLUMN_INDEX_RAW_KEYWORDS] = raw.keywords;
            row[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] = raw.screenTitle;
            row[SearchIndexablesContract.COLUMN_INDEX_RAW_ICON_RESID] = raw.iconResId;
            row[SearchIndexablesContract.COLUMN_INDEX_RAW_CLASS_NAME] = raw.className;
            row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = raw.intentAction;
            row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = raw.intentTargetPackage;
            row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] = raw.intentTargetClass;
            row[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = raw.key;
            row[SearchIndexablesContract.COLUMN_INDEX_RAW_USER_ID] = raw.userId;
            row[SearchIndexablesContract.COLUMN_INDEX_RAW_PAYLOAD] = ResultPayloadUtils.marshall(
                    raw.resultPayload);
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {

        final Context context = getContext();
        final List<String> values = getNonIndexableKeysFromProvider(context);

        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS);
        // One single-column row per key; the helper has already removed null and empty keys.
        for (String key : values) {
            Object[] row = new Object[SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS.length];
            row[SearchIndexablesContract.COLUMN_INDEX_NON_INDEXABLE_KEYS_KEY_VALUE] = key;
            cursor.addRow(row);
        }
        return cursor;
    }


    /**
     * Site-map values are added by column name through RowBuilder.add, so each one lands in
     * parent_class, child_class, parent_title or child_title regardless of column order.
     */
    @TargetApi(android.os.Build.VERSION_CODES.P)
    @Override
    public Cursor querySiteMapPairs() {
        List<SearchIndexableSite> rList = getSearchIndexableSiteFromProvider(getContext());
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.SITE_MAP_COLUMNS);
        for (SearchIndexableSite data : rList) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add("parent_class", data.parentClass);
            row.add("child_class", data.childClass);
            row.add("parent_title", data.parentTitle);
            row.add("child_title", data.childTitle);
        }
        return cursor;
    }

    /**
     * Concatenates the raw entries of all provider classes in iteration order. Each entry's
     * className is overwritten with the name of the provider class that returned it, replacing any
     * value the provider set; XML resources, by contrast, keep a non-empty className.
     */
    private List<SearchIndexableRaw> getSearchIndexableRawFromProvider(final Context context) {
        List<SearchIndexableRaw> result = new ArrayList<>();
        final SearchIndexableResources sir = getSearchIndexableResources();
        if (sir == null) {
            return result;
        }

        Collection<Class<?>> providerValues = sir.getProviderValues();
        for (Iterator<Class<?>> i = providerValues.iterator(); i.hasNext(); ) {

            final Class<?> providerClass = i.next();

            final Indexable.SearchIndexProvider provider
                    = DatabaseIndexingUtils.getSearchIndexProvider(providerClass);
            // A class that yields no provider is skipped silently and contributes no rows.
            if (provider == null) {
                continue;
            }
            final String className = providerClass.getName();


            final List<SearchIndexableRaw> rawList
                    = provider.getRawDataToIndex(context, true);

            // A null list from a provider counts as no entries.
            if (rawList != null) {
                final int rawSize = rawList.size();
                for (int j = 0; j < rawSize; j++) {
                    SearchIndexableRaw raw = rawList.get(j);
                    raw.className = className;
                }
                result.addAll(rawList);
            }

        }

        return result;
    }

    /**
     * The first call builds SearchIndexableResourcesMobile from the provider's context and caches
     * it; later calls return the cached object.
     */
    private SearchIndexableResources getSearchIndexableResources() {
        if (mSearchIndexableResources == null) {
            mSearchIndexableResources = new SearchIndexableResourcesMobile(getContext());
        }

        return mSearchIndexableResources;
    }

    /**
     * Site-map pairs are added exactly as each provider returns them, with no filtering or
     * renaming.
     */
    private List<SearchIndexableSite> getSearchIndexableSiteFromProvider(final Context context) {
        List<SearchIndexableSite> result = new ArrayList<>();

        final SearchIndexableResources sir = getSearchIndexableResources();
        if (sir == null) {
            return result;
        }
        Collection<Class<?>> providerValues = sir.getProviderValues();
        for (Iterator<Class<?>> i = providerValues.iterator(); i.hasNext(); ) {

            final Class<?> providerClass = i.next();

            final Indexable.SearchIndexProvider provider
                    = DatabaseIndexingUtils.getSearchIndexProvider(providerClass);
            if (provider == null) {
                continue;
            }

            final List<SearchIndexableSite> siteList = provider.getSiteMapToIndex(context);

            if (siteList != null) {
                result.addAll(siteList);
            }

        }

        return result;
    }

    /**
     * Gathers XML resources from every provider. An item whose className is null or empty takes
     * the provider class name, so a resource with no className from provider class Foo is indexed
     * under Foo's fully qualified name.
     */
    private List<VivoSearchIndexableResource> getSearchIndexableResourcesFromProvider(
            final Context context) {
        List<VivoSearchIndexableResource> result = new ArrayList<>();

        final SearchIndexableResources sir = getSearchIndexableResources();
        if (sir == null) {
            return result;
        }
        final Collection<Class<?>> providerValues = sir.getProviderValues();
        for (Iterator<Class<?>> i = providerValues.iterator(); i.hasNext(); ) {

            final Class<?> providerClass = i.next();

            final Indexable.SearchIndexProvider provider
                    = DatabaseIndexingUtils.getSearchIndexProvider(providerClass);
            if (provider == null) {
                continue;
            }

            final List<VivoSearchIndexableResource> resList
                    = provider.getXmlResourcesToIndex(context, true);

            if (resList != null) {
                final int resListSize = resList.size();
                for (int j = 0; j < resListSize; j++) {
                    VivoSearchIndexableResource item = resList.get(j);
                    if (TextUtils.isEmpty(item.className)) {
                        item.className = providerClass.getName();
                    }
                }
                result.addAll(resList);
            }

        }

        return result;
    }

    /**
     * A provider that throws is logged and skipped. If the crash-on-error system property is set,
     * the exception is instead wrapped in a RuntimeException and the whole query fails.
     */
    private List<String> getNonIndexableKeysFromProvider(final Context context) {
        List<String> nonIndexables = new ArrayList<>();

        final SearchIndexableResources sir = getSearchIndexableResources();
        if (sir == null) {
            return nonIndexables;
        }
        final Collection<Class<?>> providerValues = sir.getProviderValues();
        for (Iterator<Class<?>> i = providerValues.iterator(); i.hasNext(); ) {

            final Class<?> providerClass = i.next();

            System.currentTimeMillis();
            final Indexable.SearchIndexProvider provider
                    = DatabaseIndexingUtils.getSearchIndexProvider(providerClass);
            if (provider == null) {
                continue;
            }

            final List<String> providerNonIndexables;
            try {
                providerNonIndexables = provider.getNonIndexableKeys(context);
            } catch (Exception e) {
                if (System.getProperty(SYSPROP_CRASH_ON_ERROR) != null) {
                    throw new RuntimeException(e);
                } else {
                    Log.e(TAG, "Error trying to get non-indexable keys from: " + providerClass.getName(),
                            e);
                    continue;
                }
            }

            // Null and empty-string keys are removed in place from the provider's own list before
            // merging; removeAll returns true only when something was removed, and that case is
            // logged. For example, a provider returning ["a", "", null] contributes only ["a"].
            if (providerNonIndexables != null && !providerNonIndexables.isEmpty()) {
                if (providerNonIndexables.removeAll(INVALID_KEYS)) {
                    Log.v(TAG, provider + " tried to add an empty non-indexable key");
                }
                nonIndexables.addAll(providerNonIndexables);
            }

        }

        return nonIndexables;
    }
}
