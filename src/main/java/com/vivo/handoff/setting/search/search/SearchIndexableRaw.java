package com.vivo.handoff.setting.search.search;

import android.content.Context;
import android.provider.SearchIndexableData;

/**
 * One search result the settings screens give Settings search without an XML resource: its texts
 * and where it leads.
 */
public class SearchIndexableRaw extends SearchIndexableData {
    public String title;
    public String summaryOn;
    public String summaryOff;
    public String entries;
    public String keywords;
    public String screenTitle;
    public ResultPayload resultPayload;

    public SearchIndexableRaw(Context context) {
        super(context);
    }
}
