package com.vivo.handoff.core.accessibility;

/** The nested-scroll parent contract; it is androidx.core's NestedScrollingParent. */
public interface NestedScrollParent extends androidx.core.view.NestedScrollingParent {
}
