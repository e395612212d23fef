/*
 * Platform SearchIndexableResource for XML-based indexing, with an added public ResultPayload
 * field that ResultPayloadUtils can marshal to bytes.
 */
package com.vivo.handoff.setting.search.search;

import android.content.Context;
import android.provider.SearchIndexableResource;

public class VivoSearchIndexableResource extends SearchIndexableResource {
   public VivoSearchIndexableResource(int rank, int xmlResId, String className, int iconResId) {
        super(rank, xmlResId, className, iconResId);
    }

    public VivoSearchIndexableResource(Context context) {
        super(context);
    }

    public ResultPayload resultPayload;
}
