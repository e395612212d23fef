package com.vivo.handoff.core.accessibility;

/** The nested-scroll parent contract with scroll types; it is androidx.core's NestedScrollingParent2. */
public interface NestedScrollChild extends androidx.core.view.NestedScrollingParent2 {
}
