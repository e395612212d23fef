/*
 * Lifecycle callback class whose attachBaseContext, onCreate and onTerminate overrides only
 * delegate to EmptyLifecycleCallback and add no behavior of their own.
 */
package com.vivo.connbase;

import android.app.Application;
import android.content.Context;

import com.vivo.obvezo.app.EmptyLifecycleCallback;

/**
 * Lifecycle callbacks for Application and its attached Context.
 */

public class ObveZoApplication extends EmptyLifecycleCallback {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate(Application application) {
        super.onCreate(application);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
