package com.vivo.handoff.core.callback;

import androidx.lifecycle.LifecycleObserver;

/**
 * A settings list adapter that follows its screen's lifecycle (added with
 * getLifecycle().addObserver; its @OnLifecycleEvent methods are called).
 */
public interface HandOffCallback extends LifecycleObserver {
}
