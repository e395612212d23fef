package com.vivo.handoff.core.accessibility;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;

import com.vivo.handoff.core.nodeinfo.AccessibilityNodeInfoCompat;

/**
 * androidx.core's AccessibilityDelegateCompat whose node callback hands the node on as the
 * project's AccessibilityNodeInfoCompat: the host's default info is filled first, then the
 * overridable onInitializeAccessibilityNodeInfo(View, AccessibilityNodeInfoCompat) adds to it.
 */
public class AccessibilityDelegate extends AccessibilityDelegateCompat {
    @Override
    public final void onInitializeAccessibilityNodeInfo(View host,
            androidx.core.view.accessibility.AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        onInitializeAccessibilityNodeInfo(host, new AccessibilityNodeInfoCompat(info.unwrap()));
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
    }
}
