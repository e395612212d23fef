package com.vivo.handoff.core.accessibility;

import android.view.ViewGroup;

/** androidx.core's NestedScrollingParentHelper under the name the kit imports. */
public class NestedScrollParentHelper extends androidx.core.view.NestedScrollingParentHelper {
    public NestedScrollParentHelper(ViewGroup viewGroup) {
        super(viewGroup);
    }
}
