package com.vivo.handoff.setting.search.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础类 提供搜索的原始数据
 * {@link Indexable}
 */
public class BaseSearchIndexProvider implements Indexable.SearchIndexProvider {
    /**
     * The defaults are null for xml resources, raw data and site map, and an empty list for
     * non-indexable keys. Callers must handle null, and subclasses override only what they supply.
     */
    private static final String TAG = "BaseSearchIndex";

    /**
     * 提供搜索文件
     *
     * @param context  应用上下文
     * @param enabled  功能是否启用
     * @return 默认返回null
     */
    @Override
    public List<VivoSearchIndexableResource> getXmlResourcesToIndex(Context context,
            boolean enabled) {
        return null;
    }

    /**
     * 提供搜索原始数据
     *
     * @param context 应用上下文
     * @param enabled 功能是否启用
     * @return 默认返回null
     */
    @Override
    public List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean enabled) {
        return null;
    }

    /**
     * 返回不需要做数据搜索的key
     *
     * @param context 应用的上下文信息，不要存储它。
     * @return 不作搜索索引的key列表，默认为空列表
     */
    @Override
    public List<String> getNonIndexableKeys(Context context) {
        // A new list is created on each call, so callers may add to it.
        return new ArrayList<>();
    }

    /**
     * 提供跳转界面的site索引
     *
     * @param context 应用的上下文信息，不要存储它。
     * @return 返回用于搜索的位点（site）地图，默认返回null
     */
    @Override
    public List<SearchIndexableSite> getSiteMapToIndex(Context context) {
        return null;
    }

}
