package com.vivo.handoff.core.recommend;

import com.torviria.widget.recommend.RecommendItem;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A recommendation under the second-level settings list: its text, and the extras of the details
 * screen it opens.
 */
public class HandOffRecommendItem extends RecommendItem {
    private final Map<String, Serializable> extras = new LinkedHashMap<>();

    public HandOffRecommendItem(int recommendId, String text) {
        setRecommendId(recommendId);
        setRecommendText(text);
    }

    public HandOffRecommendItem putExtra(String key, Serializable value) {
        extras.put(key, value);
        return this;
    }

    public Map<String, Serializable> getExtras() {
        return extras;
    }

    public Serializable getExtra(String key) {
        return extras.get(key);
    }
}
