/*
 * Implements LifecycleCallback with empty bodies, so every lifecycle call on it does nothing; it
 * has the public no-arg constructor that reflective creation needs.
 */
package com.vivo.obvezo.app;

import android.app.Application;
import android.content.Context;

/**
 * 空的模块Callback实现
 */

public class EmptyLifecycleCallback implements LifecycleCallback {
    @Override
    public void onCreate(Application app) {

    }

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void onTerminate() {

    }
}
