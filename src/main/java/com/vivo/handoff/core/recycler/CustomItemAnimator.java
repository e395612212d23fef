package com.vivo.handoff.core.recycler;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The bound device list's item animator after its first load: rows changed through a payload are
 * updated in place (no cross-fade), inserts, removals and moves animate as usual.
 */
public class CustomItemAnimator extends DefaultItemAnimator {
    public CustomItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
