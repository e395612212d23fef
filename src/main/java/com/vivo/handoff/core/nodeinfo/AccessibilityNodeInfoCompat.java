package com.vivo.handoff.core.nodeinfo;

import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

/** androidx.core's AccessibilityNodeInfoCompat over a platform node, with its action type under the names the code uses. */
public class AccessibilityNodeInfoCompat extends androidx.core.view.accessibility.AccessibilityNodeInfoCompat {
    @SuppressWarnings("deprecation")
    public AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
        super(info);
    }

    /** The node's state in words ("on", "off"...), read out after its name. */
    public void setStateDescription(CharSequence description) {
        ((AccessibilityNodeInfo) unwrap()).setStateDescription(description);
    }

    /** An action of a node: an id (AccessibilityNodeInfo.ACTION_*) and a label. */
    public static class AccessibilityAction extends AccessibilityActionCompat {
        public static final AccessibilityAction ACTION_CLICK = new AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null);

        public AccessibilityAction(int actionId, CharSequence label) {
            super(actionId, label);
        }
    }
}
