package com.vivo.handoff.core.accessibility;

/** The nested-scroll parent contract that reports consumed distance; it is androidx.core's NestedScrollingParent3. */
public interface NestedScrollChild2 extends androidx.core.view.NestedScrollingParent3 {
}
