/*
 * Three hooks matching Application lifecycle steps; LifecycleManager creates implementations
 * reflectively and calls them per process.
 */
package com.vivo.obvezo.app;

import android.app.Application;
import android.content.Context;

/**
 * 应用生命周期的监听回调
 */

public interface LifecycleCallback {
    void onCreate(Application app);

    void attachBaseContext(Context base);

    void onTerminate();
}
