/*
 * Keeps one stored handoff app set in step with a system on/off switch and passes switch changes
 * on to listeners. After init stores a context, a ContentObserver on the Settings.System switch
 * key re-reads the switch, rewrites the enable flag of the stored set "50002" when it differs, and
 * calls each live listener. A package-data-cleared broadcast for one package instead forces that
 * flag off on a background executor. setServiceEnabled writes the switch only when the privacy
 * state in Settings.Secure is 1. release undoes both registrations and drops the singleton, so
 * getInstance afterwards builds a new helper.
 */
package com.vivo.handoff.setting.set.model;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.easy.logger.L;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.core.executor.AppContext;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.entity.db.HandOffSetDBHelper;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("StaticFieldLeak")
public final class AnyWhereControlHelper extends BroadcastReceiver {
    public static final String SWITCH_STATUS_KEY = "ANYWHERE_CONTROL_SWITCH_STATUS";
    public static final String PRIVACY_STATE_KEY = "PRIVACY_STATE";
    public static final String PRIVACY_URI = "anywherecontrol://privacy";
    public static final int DISABLED = 0;
    public static final int ENABLED = 1;
    /**
     * Published by double-checked locking in getInstance; volatile so no thread sees a partly
     * built helper, and release sets it back to null.
     */
    private static volatile AnyWhereControlHelper instance;
    private static final String TAG = "AnyWhereControlHelper";
    private final int enabledState = ENABLED;
    private final int disabledState = DISABLED;
    /**
     * Guards the clear-data receiver so registerReceiver and unregisterReceiver each run at most
     * once per registration, even when called twice or from two threads.
     */
    private final AtomicBoolean registered = new AtomicBoolean(false);
    /**
     * Keyed by listener.toString() and holding listeners weakly, so a caller must keep its own
     * strong reference or its entry is pruned on the next notification.
     */
    private final Map<String, WeakReference<EnableListener>> listeners = new ConcurrentHashMap<>();
    private Context context;
    /**
     * Runs on the handler taken from AppContext; release nulls it, so a helper registers it at
     * most once.
     */
    private ContentObserver settingObserver = new ContentObserver(
            AppContext.getInstance().getHandler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // A change that arrives after release finds context null and is ignored.
            if (context != null) {
                final boolean isEnable = readServiceEnabled(context);
                // The stored set is synced from the switch first, then listeners get the value
                // read just above.
                refreshHandOffEnable();
                notifyListeners(isEnable);
                log("onChange selfChange is %s", isEnable);
            }
        }
    };

    private AnyWhereControlHelper() {
    }

    /**
     * Walks the map with its iterator so entries whose listener was collected can be removed
     * mid-walk, which ConcurrentHashMap allows alongside concurrent add and remove; an exception
     * from one listener is printed and the rest are still called.
     */
    private void notifyListeners(final boolean isEnable) {
        final Iterator<Map.Entry<String, WeakReference<EnableListener>>> iterator = listeners.entrySet().iterator();
        while (iterator.hasNext()) {
            final WeakReference<EnableListener> listenerWeakReference = iterator.next().getValue();
            if (listenerWeakReference == null) {
                iterator.remove();
                continue;
            }
            final EnableListener listener = listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            try {
                listener.onEnableChanged(isEnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing key reads as 0, so the service counts as disabled; any positive value counts as
     * enabled, e.g. 1 or 2 give true, 0 or -1 give false.
     */
    private boolean readServiceEnabled(@NonNull Context context) {
        int isEnabled = Settings.System.getInt(
                context.getContentResolver(),
                SWITCH_STATUS_KEY, 0);
        L.d(TAG, "isAnywhereControlServiceEnable result:%s", isEnabled);
        return isEnabled > 0;
    }

    public static AnyWhereControlHelper getInstance() {
        if (instance == null) {
            synchronized (AnyWhereControlHelper.class) {
                if (instance == null) {
                    instance = new AnyWhereControlHelper();
                }
            }
        }
        return instance;
    }

    private void registerObserver(@NonNull Context context,
                                  ContentObserver observer) {
        // notifyForDescendants is true, so changes to URIs under the key's URI also reach
        // onChange.
        Uri uri = Settings.System.getUriFor(SWITCH_STATUS_KEY);
        context.getContentResolver().registerContentObserver(uri, true, observer);
    }

    /**
     * Moves the database write off the broadcast thread; if the task cannot be submitted the
     * failure is only logged and the stored flag stays as it was.
     */
    private void handleClearDataAsync() {
        try {
            AppContext.getInstance().getExecutor().execute(this::resetAppSetEnable);
        } catch (Exception e) {
            log("onReceiverAnyWhereClearData e:%s", e.getMessage());
        }
    }

    /**
     * The receiver is registered with a required permission, so only senders holding
     * DELETE_PACKAGES reach onReceive; the "package" data scheme is needed because this action
     * carries the package as a package: URI.
     */
    private void registerClearDataReceiver() {
        if (context != null && registered.compareAndSet(false, true)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
            filter.addDataScheme("package");
            context.registerReceiver(this, filter, "android.permission.DELETE_PACKAGES", null);
            log("registerClearData ACTION_PACKAGE_DATA_CLEARED");
        } else {
            log("registerClearData context is null or isRegisterBroad:%s", registered.get());
        }
    }

    private void unregisterObserver(Context context,
                                    ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    public static boolean openPrivacyPage(@NonNull Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(PRIVACY_URI));
        return ComponentChecker.startActivitySafely(
                context,
                intent);
    }

    /**
     * compareAndSet(true, false) skips the call when nothing is registered, which avoids the
     * IllegalArgumentException unregisterReceiver throws for an unknown receiver.
     */
    private void unregisterClearDataReceiver() {
        if (context != null && registered.compareAndSet(true, false)) {
            context.unregisterReceiver(this);
            log("unregisterReceiver ACTION_PACKAGE_DATA_CLEARED");
        } else {
            log("unRegisterClearData context is null or isRegisterBroad:%s", registered.get());
        }
    }

    private void refreshHandOffEnable() {
        updateAppSetEnable(false);
    }

    private void log(String msg, Object... args) {
        L.d(TAG, msg, args);
    }

    /**
     * resetEnable true forces the target flag to false; otherwise the target is the current switch
     * value. The stored set is written only when its flag differs, e.g. switch 1 with the set
     * disabled gives setEnable(true) and a save, while switch 0 with the set disabled only logs.
     */
    private void updateAppSetEnable(final boolean resetEnable) {
        if (context == null) {
            log("updateAnyWhereControlEnable mContext is null");
            return;
        }
        HandOffSetManagerImpl.initManager(context);
        HandOffSetDBHelper handOffSetDBHelper
                = HandOffSetManagerImpl.getInstance().getDBHelper();
        if (handOffSetDBHelper != null) {
            final HandoffBaseSet handOffAppSet
                    = handOffSetDBHelper.queryHandOffAppSet("50002");
            final boolean isEnable = resetEnable ? false : isServiceEnabled();
            if (handOffAppSet != null && handOffAppSet.isEnable() != isEnable) {
                handOffAppSet.setEnable(isEnable);
                HandOffSetManagerImpl.getInstance().setHandOffSetsEnable(null, handOffAppSet);
                log("updateAnyWhereControlEnable updateHandOffAppSetEnable isEnable:%s", handOffAppSet.isEnable());
                return;
            }
            log("updateAnyWhereControlEnable handOffAppSet is null or same enable:%s", isEnable);
        } else {
            log("updateAnyWhereControlEnable handOffSetDBHelper is null");
        }
    }

    private void resetAppSetEnable() {
        updateAppSetEnable(true);
    }

    public void addListener(final EnableListener listener) {
        if (listener != null) {
            final String name = listener.toString();
            //不会覆盖，只依靠toString方法区分
            if (!listeners.containsKey(name)) {
                listeners.put(name, new WeakReference<>(listener));
            }
        }
    }

    /**
     * Reads through the context stored by init, so it needs init to have run and release not yet.
     */
    public boolean isServiceEnabled() {
        return readServiceEnabled(context);
    }

    @Override
    public void onReceive(Context context,
                          Intent intent) {
        try {
            log("onReceive action:%s package:%s", intent.getAction(),
                    intent.getData().getSchemeSpecificPart());
            if (TextUtils.equals(intent.getData().getSchemeSpecificPart(),
                    "com.vivo.anywherecontrol")) {
                handleClearDataAsync();
            }
        } catch (Exception e) {
            log("onReceive e:%s", e.getMessage());
        }
    }

    /**
     * The receiver is unregistered first because that step needs the context cleared below; when
     * context is already null nothing is unregistered and the singleton is kept.
     */
    public void release() {
        unregisterClearDataReceiver();
        if (context != null) {
            unregisterObserver(context, settingObserver);
            context = null;
            settingObserver = null;
            instance = null;
        }
    }

    /**
     * Removes by toString key, so it drops whichever listener was stored under that string.
     */
    public void removeListener(final EnableListener listener) {
        if (listener != null) {
            final String name = listener.toString();
            listeners.remove(name);
        }
    }

    /**
     * Only the first call takes effect until release. The context must be stored before
     * refreshHandOffEnable, which returns early on a null context, and before the observer and
     * receiver are registered, since both use it.
     */
    public void init(final Context context) {
        if (this.context == null) {
            this.context = context;
            refreshHandOffEnable();
            registerObserver(this.context, settingObserver);
            registerClearDataReceiver();
        }
    }

    /**
     * Returns true when the switch already holds the requested value or the write succeeds, and
     * false without writing when the privacy state is anything but 1 (a missing value reads as 0).
     * Once init has registered the observer, a successful write reaches onChange, which syncs the
     * stored set and notifies listeners.
     */
    public boolean setServiceEnabled(@NonNull Context context, boolean isEnabled) {
        final int agreePrivacyState = Settings.Secure.getInt(context.getContentResolver(),
                PRIVACY_STATE_KEY, 0);
        if (agreePrivacyState == 1) {
            boolean isSuccess = false;
            if (readServiceEnabled(context) != isEnabled) {
                isSuccess = Settings.System.putInt(context.getContentResolver(), SWITCH_STATUS_KEY,
                        isEnabled ? enabledState : disabledState);
                log("updateAnyWhereControlServiceEnable result:%s; setEnable:%s", isSuccess, isEnabled);
            } else {
                log("updateAnyWhereControlServiceEnable success; same enable:%s", isEnabled);
                isSuccess = true;
            }
            return isSuccess;
        }

        log("updateAnyWhereControlServiceEnable failed; agreePrivacyState:%s or same enable:%s",
                agreePrivacyState, isEnabled);
        return false;
    }

    /**
     * Called from the settings observer's onChange with the switch value it just read.
     */
    public interface EnableListener {
        void onEnableChanged(final boolean isEnable);
    }
}
