package com.vivo.handoff.core.spring;

public class SpringDefaults {
    /** Share of the fling velocity that an edge rebound keeps. */
    public static final float DEFAULT_NESTED_LAYOUT_REBOUND = 0.5f;
}
