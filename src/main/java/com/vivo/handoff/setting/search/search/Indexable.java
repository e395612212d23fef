package com.vivo.handoff.setting.search.search;

import android.content.Context;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 可被搜索的元素
 */
public interface Indexable {
    /**
     * 提供搜索索引数据
     */
    interface SearchIndexProvider {
        /**
         * 获取搜索xml的资源文件
         *
         * @param context    应用的上下文信息，不要存储它。
         * @param enabled    功能是否启用
         * @return null，或者一系列需要索引的Search xml索引数据
         */
        @Keep
        List<VivoSearchIndexableResource> getXmlResourcesToIndex(Context context,
                                                                 boolean enabled);

        /**
         * 获取资源的原始数据
         *
         * @param context    应用的上下文信息，不要存储它。
         * @param enabled    功能是否启用
         * @return           null，或者一系列需要索引的原始数据
         */
        @Keep
        List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean enabled);

        /**
         * 获取用于搜索跳转的位点地图
         *
         * @param context 应用的上下文信息，不要存储它。
         * @return 返回用于搜索的位点（site）地图
         */
        List<SearchIndexableSite> getSiteMapToIndex(Context context);

        /**
         * 获取不作搜索索引的键。
         *
         * @param context 应用的上下文信息，不要存储它。
         * @return 返回不作搜索索引的键列表
         */
        @Keep
        List<String> getNonIndexableKeys(Context context);
    }
}
