package com.vivo.handoff.core.web;

/**
 * Base of the per-app event configs (CCEventConfig): holds the package of the app that reports.
 */
public class EventConfig {
    protected String pkg;
}
