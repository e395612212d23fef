package com.vivo.connbase;

import android.app.Application;
import android.content.Context;

import com.vivo.obvezo.app.EmptyLifecycleCallback;

/**
 * Each lifecycle override only delegates to EmptyLifecycleCallback and adds no behaviour of its own.
 */
public class VivoConnectSubApplication extends EmptyLifecycleCallback {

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
