/*
 * Collects the classes the search side queries for index providers. The constructor registers the
 * entrance activity chosen for the context and the help activity, and addIndex can add more. A
 * HashSet backs it, so duplicates collapse and order is not fixed; getProviderValues returns the
 * live set.
 */
package com.vivo.handoff.setting.search;

import android.content.Context;

import com.vivo.handoff.setting.help.view.HandOffSettingHelpActivity;
import com.vivo.handoff.setting.search.search.SearchIndexableResources;
import com.vivo.handoff.setting.set.tools.SettingSearchTools;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 搜索索引的提供者集合
 * {@link SearchIndexableResources}
 */
public class SearchIndexableResourcesMobile implements SearchIndexableResources {
    private final Set<Class<?>> mProviders = new HashSet<>();

    public SearchIndexableResourcesMobile(Context context) {
        addIndex(SettingSearchTools.getHandOffEntranceActivityClazz(context));
        //添加帮助搜索
        addIndex(HandOffSettingHelpActivity.class);
    }

    @Override
    public void addIndex(Class clazz) {
        mProviders.add(clazz);
    }

    @Override
    public Collection<Class<?>> getProviderValues() {
        return mProviders;
    }

}
