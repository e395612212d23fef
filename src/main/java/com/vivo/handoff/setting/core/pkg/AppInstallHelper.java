/*
 * Watches package install, update and uninstall broadcasts and passes them to listeners registered
 * for a given package name or for every package. startObserving registers this object as a
 * receiver. onReceive routes each action to a handler that turns it into a change code of 1
 * (installed), 2 (updated) or 3 (removed) and queues it on the shared executor, which finds the
 * listeners in two concurrent maps: package to listeners, and listener toString() to its packages.
 * dispose unregisters the receiver but keeps listeners; release also drops both maps, after which
 * add, remove and dispatch return early.
 */
package com.vivo.handoff.setting.core.pkg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.easy.logger.L;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.concurrent.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance is both the receiver it registers with the context and the observer callers add
 * listeners to; isRegistered stops it being registered or unregistered twice.
 */
public class AppInstallHelper extends BroadcastReceiver implements AppInstallObserver {
    private final String tag = "AppInstallHelper";
    private ExecutorService executor;
    private Context context;

    private final AtomicBoolean isRegistered = new AtomicBoolean(false);

    /**
     * Maps a package name, or the key all_package for every package, to its listeners;
     * copy-on-write lists let the executor iterate while listeners change.
     */
    private Map<String, List<AppInstallListener>> listenersByPackage = new ConcurrentHashMap<>();
    /**
     * Reverse index from listener.toString() to the packages that listener was added for;
     * listeners with equal toString() share one entry.
     */
    private Map<String, List<String>> packagesByListener = new ConcurrentHashMap<>();

    public AppInstallHelper(@NonNull Context context) {
        this.context = context.getApplicationContext();
        this.executor = AppContext.getInstance().getExecutor();
    }

    /**
     * Creates the listener's entry on first use and skips a package it already holds, so each
     * package appears once per key.
     */
    private void recordPackageForListener(@NonNull String appPackage, @NonNull AppInstallListener listener) {
        String listenerKey = listener.toString();
        List<String> packageList = packagesByListener.get(listenerKey);
        if (packageList == null) {
            packageList = new ArrayList<>();
            packageList.add(appPackage);
            packagesByListener.put(listenerKey, packageList);
        } else if (!packageList.contains(appPackage)) {
            packageList.add(appPackage);
        }
    }

    private void log(String text, Object... args) {
        L.d(tag, text, args);
    }

    /**
     * Runs callbacks on the shared executor so onReceive returns without waiting on listeners.
     */
    private void dispatchChange(String packageName, int changeState) {
        executor.execute(() -> {
            dispatchToListeners(packageName, changeState);
        });
    }

    /**
     * The reverse index is updated only when the listener is actually added; a listener already
     * present for a package is just logged. For packages {a, "", a}, the empty name is skipped and
     * the second a takes the already-added branch.
     */
    private void addPackageListener(String[] appPackages, AppInstallListener listener) {
        log("doAddInstallChangeListener appPackages:%s listener:%s", appPackages == null ? "null" : Arrays.asList(appPackages), listener);

        // listenersByPackage is null only after release, so later registrations are dropped.
        if (listener == null || appPackages == null || listenersByPackage == null) {
            log("doAddInstallChangeListener listener/appPackages/ListenerMaps is null");
            return;
        }
        for (String appPackage : appPackages) {
            if (TextUtils.isEmpty(appPackage)) {
                continue;
            }
            List<AppInstallObserver.AppInstallListener> listeners = listenersByPackage.get(appPackage);
            String listenerKey = listener.toString();
            List<String> packages = packagesByListener.get(listenerKey);

            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                listeners.add(listener);
                listenersByPackage.put(appPackage, listeners);
                recordPackageForListener(appPackage, listener);
            } else {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                    recordPackageForListener(appPackage, listener);
                } else {
                    log("doAddInstallChangeListener appPackage:%s already add listener:%s", appPackage, listener);
                }
            }
        }
    }

    /**
     * Each listener's exception is caught and logged, so the rest of the list is still notified.
     */
    private void notifyListeners(List<AppInstallObserver.AppInstallListener> listeners, String packageName, int changeState) {
        if (listeners == null) {
            return;
        }

        for (AppInstallObserver.AppInstallListener listener : listeners) {
            try {
                listener.onAppInstallChanged(packageName, changeState);
            } catch (Exception e) {
                log("doDispatchOnAppInstallChanged e:%s", e.getMessage());
            }
        }
    }

    /**
     * Wildcard listeners run first, then those for this exact package; a listener added under both
     * is called twice for one event. The local copy keeps the null check and both lookups on one
     * map if release runs meanwhile.
     */
    private void dispatchToListeners(String packageName, int changeState) {
        Map<String, List<AppInstallListener>> listenerMap = listenersByPackage;
        if (listenerMap == null) return;
        List<AppInstallObserver.AppInstallListener> listeners;
        listeners = listenerMap.get("all_package");
        notifyListeners(listeners, packageName, changeState);

        listeners = listenerMap.get(packageName);
        notifyListeners(listeners, packageName, changeState);

    }

    /**
     * The package name is the scheme-specific part of the package: data URI; any exception, such
     * as missing data, is logged and the broadcast ignored.
     */
    private void onPackageAdded(Context context, Intent intent) {
        try {
            String packageName = intent.getData().getSchemeSpecificPart();
            int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            log("onReceiveAdded packageName:%s uid:%s replacing:%s", packageName, uid, replacing);

            // An added broadcast with EXTRA_REPLACING set is part of an update, which the replaced
            // handler reports as code 2, so only fresh installs send code 1.
            if (!replacing) {
                dispatchChange(packageName, 1);
            }
        } catch (Exception e) {
            log("onReceiveAdded e:%s", e.getMessage());
        }
    }

    private void onOtherAction(Context context, Intent intent) {
        log("onReceiveOtherAction action:%s", intent.getAction());
    }

    private void onPackageReplaced(Context context, Intent intent) {
        try {
            String packageName = intent.getData().getSchemeSpecificPart();
            int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
            boolean dataRemoved = intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false);
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                boolean userInitiated = intent.getBooleanExtra(Intent.EXTRA_USER_INITIATED, false);
                log("onReceiveReplaced packageName:%s uid:%s dataRemove:%s replacing:%s userInitiated:%s", packageName, uid, dataRemoved, replacing, userInitiated);
            } else {
                log("onReceiveReplaced packageName:%s uid:%s dataRemove:%s replacing:%s", packageName, uid, dataRemoved, replacing);
            }

            // Only replaced broadcasts flagged as replacing send code 2.
            if (replacing) {
                dispatchChange(packageName, 2);
            }
        } catch (Exception e) {
            log("onReceiveReplaced e:%s", e.getMessage());
        }
    }

    private void onPackageRemoved(Context context, Intent intent) {
        try {
            String packageName = intent.getData().getSchemeSpecificPart();
            int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
            boolean dataRemoved = intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false);
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                boolean userInitiated = intent.getBooleanExtra(Intent.EXTRA_USER_INITIATED, false);
                log("onReceiverRemoved packageName:%s uid:%s dataRemove:%s replacing:%s userInitiated:%s", packageName, uid, dataRemoved, replacing, userInitiated);
            } else {
                log("onReceiverRemoved packageName:%s uid:%s dataRemove:%s replacing:%s", packageName, uid, dataRemoved, replacing);
            }

            // A removed broadcast with EXTRA_REPLACING set is the first step of an update, so only
            // real uninstalls send code 3.
            if (!replacing) {
                dispatchChange(packageName, 3);
            }
        } catch (Exception e) {
            log("onReceiverRemoved e:%s", e.getMessage());
        }
    }

    @Override
    public void dispose() {
        // Without a prior startObserving this only logs; listeners stay, and startObserving can
        // register again.
        if (context != null && isRegistered.get()) {
            context.unregisterReceiver(this);
            isRegistered.set(false);
            log("disposableAppInstall unregisterReceiver isRegister:%s", isRegistered.get());
        } else {
            log("disposableAppInstall isRegister:%s or context is null", isRegistered.get());
        }
    }

    @Override
    public void addListener(AppInstallListener listener, @Nullable String... appPackages) {
        // A null array registers the listener under all_package; a call with no package arguments
        // passes an empty array instead and registers nothing.
        String[] packages = appPackages;
        if (packages == null) {
            packages = new String[]{"all_package"};
        }
        addPackageListener(packages, listener);
    }

    @Override
    public void addListenerFromAnnotation(AppInstallListener listener) {
        if (listener != null) {
            AppPackagesFilter annotation = listener.getClass()
                    .getAnnotation(AppPackagesFilter.class);
            // Packages come from AppPackagesFilter on the listener's runtime class; without it
            // nothing is registered.
            if (annotation == null || annotation.appPackages() == null) {
                log("addAppInstallChangeListenerWithAnnotation animation or appPackages is null");
                return;
            }
            addPackageListener(annotation.appPackages(), listener);
        }
    }

    /**
     * Removes the listener from each package list recorded under its toString() key; the reverse
     * entry stays, so re-adding finds those packages already recorded.
     */
    @Override
    public void removeListener(AppInstallListener listener) {
        Map<String, List<String>> reverseMap = packagesByListener;
        Map<String, List<AppInstallListener>> listenerMap = listenersByPackage;
        if (listener == null || reverseMap == null || listenerMap == null) return;
        String listenerKey = listener.toString();
        List<String> packageList = reverseMap.get(listenerKey);
        if (packageList != null) {
            for (String packageName : packageList) {
                List<AppInstallObserver.AppInstallListener> listenerList = listenerMap.get(packageName);
                if (listenerList != null) {
                    listenerList.remove(listener);
                }
            }
        }
    }

    @Override
    public void startObserving() {
        // compareAndSet allows one registration until dispose resets the flag.
        if (context != null && isRegistered.compareAndSet(false, true)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.setPriority(1000);
            // Package broadcasts carry a package: URI, and a filter with no data scheme would not
            // match intents that have data.
            filter.addDataScheme("package");
            // DELETE_PACKAGES is the broadcast permission: only senders holding it reach this
            // receiver.
            context.registerReceiver(this, filter, android.Manifest.permission.DELETE_PACKAGES, null);
            log("observerAppInstall registerReceiver isRegister:%s", isRegistered.get());
        } else {
            log("observerAppInstall isRegister:%s or context is null", isRegistered.get());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_ADDED:
                onPackageAdded(context, intent);
                break;
            case Intent.ACTION_PACKAGE_REPLACED:
                onPackageReplaced(context, intent);
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                onPackageRemoved(context, intent);
                break;
            default:
                onOtherAction(context, intent);
                break;
        }
    }

    @Override
    public void release() {
        // startObserving also does nothing afterwards, since context is null.
        dispose();
        context = null;
        if(listenersByPackage != null) {
            listenersByPackage.clear();
            listenersByPackage = null;
            packagesByListener.clear();
            packagesByListener = null;
        }
    }
}
