package com.vivo.handoff.core.accessibility;

import android.view.View;

/** androidx.core's NestedScrollingChildHelper under the name the kit imports. */
public class NestedScrollChildHelper extends androidx.core.view.NestedScrollingChildHelper {
    public NestedScrollChildHelper(View view) {
        super(view);
    }
}
