/*
 * Keeps one shared registry of launch callbacks and passes a single onLaunch call on to each
 * registered callback with the application context. addLaunch ignores null and duplicate
 * callbacks, removeLaunch drops one, and onLaunch runs the callbacks in the order they were added.
 * If one callback throws, the stack trace is printed and the loop moves on to the next. The
 * manager implements the same callback interface, so callers can trigger it like any single
 * launch.
 */
package com.vivo.handoff.connectbase.launch;

import android.content.Context;

import androidx.annotation.NonNull;

import app.obvezo.LogDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * app启动时各个注册的方法执行
 */
public final class ConnectBaseLaunchManager implements IConnectBaseLaunch {

    private final String TAG = "ConnectBaseLaunchManager";

    private final AtomicBoolean hasLaunchFromConnectBase = new AtomicBoolean(false);

    private static volatile ConnectBaseLaunchManager sConnectBaseLaunchManager;

    /**
     * Registration order is kept, and onLaunch walks the callbacks in that order.
     */
    private final List<IConnectBaseLaunch> mIConnectBaseLaunches = new ArrayList<>();

    private ConnectBaseLaunchManager() {
    }

    private void debug(String format, Object... args) {
        LogDelegate.debug(TAG, String.format(format, args));
    }

    /**
     * A null context or callback is skipped without a message. Exceptions are caught here so that
     * one failing callback cannot abort the loop in onLaunch.
     */
    private void dispatchOnLaunch(Context context, IConnectBaseLaunch iConnectBase) {
        if (context == null || iConnectBase == null) {
            return;
        }
        try {
            iConnectBase.onLaunch(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking relies on the volatile field, so other threads never see a half-built
     * instance.
     */
    public static ConnectBaseLaunchManager getInstance() {
        if (null == sConnectBaseLaunchManager) {
            synchronized (ConnectBaseLaunchManager.class) {
                if (null == sConnectBaseLaunchManager) {
                    sConnectBaseLaunchManager = new ConnectBaseLaunchManager();
                }
            }
        }
        return sConnectBaseLaunchManager;
    }


    /**
     * contains compares with equals, so a callback that is already registered is kept only once.
     */
    public void addLaunch(IConnectBaseLaunch iConnectBaseLaunch) {
        if (iConnectBaseLaunch != null && !mIConnectBaseLaunches.contains(iConnectBaseLaunch)) {
            mIConnectBaseLaunches.add(iConnectBaseLaunch);
        }
    }


    @Override
    public void onLaunch(@NonNull Context ctx) {
        debug("onLaunch---->");
        for (IConnectBaseLaunch iConnectBaseLaunch : mIConnectBaseLaunches) {
            // Each callback gets the application context rather than the caller's, so a callback
            // that keeps the context is not tied to a shorter-lived component.
            dispatchOnLaunch(ctx.getApplicationContext(), iConnectBaseLaunch);
        }
    }

    public void removeLaunch(IConnectBaseLaunch iConnectBaseLaunch) {
        if (iConnectBaseLaunch != null) {
            mIConnectBaseLaunches.remove(iConnectBaseLaunch);
        }
    }
}
