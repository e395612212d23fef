/*
 * Reads, writes and watches three tables that a content provider exposes under AUTHORITY:
 * per-device switches, per-device apps and key/value state entries. Public query methods check
 * their arguments, join any name lists with commas into a query URI, and pass it to a private
 * query method. That method acquires an unstable provider client, steps the cursor through a read
 * method into model objects, and releases the client in a finally block. Writes turn the
 * Parcelable model classes into ContentValues and send them with bulkInsert or delete to fixed
 * action paths. Observers register on a service base URI, filter each changed URI through
 * URI_MATCHER, re-query the affected rows from its query parameters and pass them to a listener
 * until the returned ObserverDisposable is disposed.
 */
package com.vivo.handoff.setting.core.tools;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vivo.core.logger.EasyLog;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reached through getInstance(). The class has no instance fields, so the single instance only
 * groups the methods, and every provider call goes through the ContentResolver of the Context
 * passed to that call.
 */
public final class HandOffVdfsTools {
    private static final String TAG = "HandOffVdfsTools";

    /**
     * Provider authority shared by every URI below and by the URI_MATCHER patterns; changing it
     * moves all reads, writes and observers at once.
     */
    private static final String AUTHORITY = "com.vivo.handoff.dual.settings";

    /**
     * 双发开关服务
     */
    private static final String SWITCH_SERVICE_PATH = "handoff_dual_switch_service";
    /**
     * Base of every switch URI. Switch observers register here with descendants enabled, so a
     * notification on any deeper switch path reaches them.
     */
    private static final String SWITCH_BASE_URI = String.format("content://%s/%s", AUTHORITY, SWITCH_SERVICE_PATH);
    /**
     * The all suffix queries without filters. The dd suffix takes the device id as one more path
     * segment, while dsn and dd_dsn carry their filters as query parameters after a params
     * segment.
     */
    private static final String SWITCH_ALL_URI = String.format("%s/%s", SWITCH_BASE_URI, "all");
    private static final String SWITCH_BY_DEVICE_URI = String.format("%s/%s", SWITCH_BASE_URI, "dd");
    private static final String SWITCH_BY_NAME_URI = String.format("%s/%s", SWITCH_BASE_URI, "dsn");
    private static final String SWITCH_BY_DEVICE_AND_NAME_URI = String.format("%s/%s", SWITCH_BASE_URI, "dd_dsn");
    /**
     * Query-parameter names used both when building query URIs and when reading parameters back
     * from a changed URI in the observer callbacks; a callback only re-queries when the notified
     * URI carries the names it expects.
     */
    private static final String DEVICE_ID_PARAM = "dd";
    private static final String DEVICE_TYPE_PARAM = "dt";
    private static final String SWITCH_NAME_PARAM = "dsn";
    private static final String PKG_NAME_PARAM = "pkn";
    private static final String KEY_PARAM = "key";
    /**
     * Match codes returned by URI_MATCHER; each observer compares the code against its own
     * constant and ignores every other result.
     */
    private static final int MATCH_DUAL_SWITCH = 1;
    private static final String SWITCH_MATCH_PATH = String.format("%s/%s", SWITCH_SERVICE_PATH, DEVICE_ID_PARAM + "_" + SWITCH_NAME_PARAM);
    /**
     * Write paths for switches: update_switch and bind_device_init_switch receive bulkInsert
     * batches, and d_switch_dd receives deletes with the device id as its last segment.
     */
    private static final String UPDATE_SWITCH_URI = String.format("%s/%s", SWITCH_BASE_URI, "update_switch");
    private static final String BIND_DEVICE_INIT_SWITCH_URI = String.format("%s/%s", SWITCH_BASE_URI, "bind_device_init_switch");
    private static final String DELETE_SWITCH_BY_DEVICE_URI = String.format("%s/%s", SWITCH_BASE_URI, "d_switch_dd");
    /**
     * 双发应用服务
     */
    private static final String APP_SERVICE_PATH = "handoff_dual_app_service";
    /**
     * Base of every app URI and the URI that app observers register on, with descendants enabled.
     */
    private static final String APP_BASE_URI = String.format("content://%s/%s", AUTHORITY, APP_SERVICE_PATH);
    private static final String APP_ALL_URI = String.format("%s/%s", APP_BASE_URI, "all");
    /**
     * dd_pkn filters apps by device id and package names, dd_dy by device id and device type, and
     * dd_dy_pkn by device type and package names, with or without a device id; all three carry
     * their filters as query parameters.
     */
    private static final String APP_BY_DEVICE_AND_PKG_URI = String.format("%s/%s", APP_BASE_URI, "dd_pkn");
    private static final String APP_BY_DEVICE_TYPE_URI = String.format("%s/%s", APP_BASE_URI, "dd_dy");
    private static final String APP_BY_DEVICE_TYPE_AND_PKG_URI = String.format("%s/%s", APP_BASE_URI, "dd_dy_pkn");
    private static final int MATCH_DUAL_APP = 2;
    /**
     * Evaluates to "handoff_dual_app_service/dd_pkn" and gets one wildcard segment in URI_MATCHER,
     * the same path the device-and-package query uses.
     */
    private static final String APP_MATCH_PATH = String.format("%s/%s", APP_SERVICE_PATH, DEVICE_ID_PARAM + "_" + PKG_NAME_PARAM);
    /**
     * Write paths for apps: update_app and bind_device_init_app receive bulkInsert batches, and
     * d_app_dd receives deletes with the device id as its last segment.
     */
    private static final String UPDATE_APP_URI = String.format("%s/%s", APP_BASE_URI, "update_app");
    private static final String BIND_DEVICE_INIT_APP_URI = String.format("%s/%s", APP_BASE_URI, "bind_device_init_app");
    private static final String DELETE_APP_BY_DEVICE_URI = String.format("%s/%s", APP_BASE_URI, "d_app_dd");

    /**
     * 状态同步服务
     */
    private static final String STATE_SHARE_SERVICE_PATH = "handoff_state_share_service";
    /**
     * Base of every state-share URI and the registration point for state-share observers.
     */
    private static final String STATE_SHARE_BASE_URI = String.format("content://%s/%s", AUTHORITY, STATE_SHARE_SERVICE_PATH);
    /**
     * The key form takes the key as a path segment; the vd_key form carries dd and key as query
     * parameters after a params segment.
     */
    private static final String STATE_SHARE_BY_KEY_URI = String.format("%s/%s", STATE_SHARE_BASE_URI, "key");
    private static final String STATE_SHARE_BY_DEVICE_AND_KEY_URI = String.format("%s/%s", STATE_SHARE_BASE_URI, "vd_key");
    private static final int MATCH_STATE_SHARE = 3;
    /**
     * State-share change notifications are matched on "handoff_state_share_service/dd_key"
     * followed by one wildcard segment.
     */
    private static final String STATE_SHARE_MATCH_PATH = String.format("%s/%s", STATE_SHARE_SERVICE_PATH, DEVICE_ID_PARAM + "_" + KEY_PARAM);
    /**
     * update_state_share receives one-row bulkInsert batches; d_state_share receives deletes
     * filtered by the dd and key query parameters.
     */
    private static final String UPDATE_STATE_SHARE_URI = String.format("%s/%s", STATE_SHARE_BASE_URI, "update_state_share");
    private static final String DELETE_STATE_SHARE_URI = String.format("%s/%s", STATE_SHARE_BASE_URI, "d_state_share");

    /**
     * 用于区分数据变更通知的Uri类型
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // UriMatcher compares path segments only and ignores the query string. So a change URI
        // with path handoff_state_share_service/dd_key/x and query ?dd=A&key=B matches
        // MATCH_STATE_SHARE through its three segments, and the observer still reads dd and key
        // from the query. Any other path, the base URI itself included, yields NO_MATCH (-1).
        URI_MATCHER.addURI(AUTHORITY, STATE_SHARE_MATCH_PATH + "/*", MATCH_STATE_SHARE);
        URI_MATCHER.addURI(AUTHORITY, APP_MATCH_PATH + "/*", MATCH_DUAL_APP);
        URI_MATCHER.addURI(AUTHORITY, SWITCH_MATCH_PATH + "/*", MATCH_DUAL_SWITCH);
    }

    /**
     * The message is formatted with String.format before the logger sees it, so a literal percent
     * sign in a message would be read as a format specifier; surplus parameters are ignored.
     */
    private static void logDebug(String message, Object... params) {
        EasyLog.d(TAG, String.format(message, params));
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization runs that creation once, even under concurrent first calls.
     */
    private static class InstanceHolder {
        public static HandOffVdfsTools INSTANCE = new HandOffVdfsTools();
    }

    public static HandOffVdfsTools getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Handle returned by every observe and register method. It keeps the observers it must
     * unregister, and merge lets one handle cover several registrations so that a single dispose
     * call removes all of them.
     */
    public static final class ObserverDisposable {
        /**
         * Set only at the end of a dispose that gets past its guard. Later dispose calls then
         * return at once, including for observers merged in after that point.
         */
        private boolean disposed;
        private final List<ContentObserver> observers = new ArrayList<>();

        private ObserverDisposable(ContentObserver observer) {
            observers.add(observer);
        }

        /**
         * Unregisters through the application context's resolver, the same resolver the register
         * methods used, so any Context of the app works here. A null context or an empty list
         * returns without marking the handle disposed.
         */
        public void dispose(Context context) {
            if (context == null || observers.isEmpty() || disposed) {
                return;
            }
            for (ContentObserver observer : observers) {
                // A failure for one observer is logged and the loop goes on with the next, so one
                // bad entry does not leave the others registered.
                try {
                    context.getApplicationContext().getContentResolver().unregisterContentObserver(observer);
                } catch (Exception e) {
                    logDebug("HandOffDisposable dispose failed; e:%s", e.getMessage());
                }
            }
            disposed = true;
        }

        public boolean isDisposed() {
            return disposed;
        }

        /**
         * Copies the other handle's observers into this one and skips any already held, so merging
         * the same handle twice adds nothing. The other handle keeps its own list and its own
         * disposed flag.
         */
        public void merge(ObserverDisposable disposable) {
            for (ContentObserver observer : disposable.observers) {
                if (!observers.contains(observer)) {
                    observers.add(observer);
                }
            }
        }
    }

    /**
     * Receives the rows re-queried after a state-share change. The dispatch paths in this class
     * call it only with a non-empty list.
     */
    public interface StateShareChangeListener {
        void onStateShareChanged(List<DualStateShare> dualStateShareList);
    }

    /**
     * Receives the app rows re-queried for the dd and pkn of a change notification, only when that
     * query found at least one row.
     */
    public interface AppChangeListener {
        void onDualAppChanged(@NonNull List<DualApp> dualAppList);
    }

    /**
     * Receives the switch rows re-queried for the dd and dsn of a change notification, only when
     * that query found at least one row.
     */
    public interface SwitchChangeListener {
        void onDualSwitchChanged(@NonNull List<DualSwitch> dualSwitchList);
    }

    /**
     * Registers an observer on the state-share base URI. Each notification whose path matches
     * MATCH_STATE_SHARE triggers a synchronous provider re-query on the Handler's thread, by the
     * notified dd and key, and any rows found go to the listener. Call dispose on the returned
     * handle to stop it.
     */
    public ObserverDisposable observeStateShare(Context context, Handler handler, StateShareChangeListener onDualStateShareChanged) {
        return registerStateShareObserver(context, new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // Notifications on other paths under the base, such as the base URI itself, give
                // NO_MATCH and are only logged.
                int index = URI_MATCHER.match(uri);
                logDebug("observerDualSwitch onChange index:%s uri:%s", index, uri);
                if (index == MATCH_STATE_SHARE) {
                    onDualStateShareChanged(context, uri, onDualStateShareChanged);
                }
            }
        });
    }

    /**
     * 仅将变更列表中的第一条状态同步值回调给监听者
     */
    public ObserverDisposable observeFirstStateShare(Context context, Handler handler, StateShareChangeListener onDualStateShareChanged) {
        // Wraps the listener in a lambda so that only the first re-queried row is delivered; which
        // row comes first depends on the order of the provider's cursor.
        return observeStateShare(context, handler, dualStateShareList -> notifyFirstStateShare(onDualStateShareChanged, dualStateShareList));
    }

    /**
     * Checks for an empty list before calling get(0), then delivers that one row as an immutable
     * one-element list.
     */
    private void notifyFirstStateShare(StateShareChangeListener onDualStateShareChanged, List<DualStateShare> dualStateShareList) {
        if (!dualStateShareList.isEmpty()) {
            DualStateShare dualStateShare = dualStateShareList.get(0);
            dispatchStateShareChange(onDualStateShareChanged, Collections.singletonList(dualStateShare));
        }
    }

    /**
     * Same flow as observeStateShare for switches. A MATCH_DUAL_SWITCH notification is re-queried
     * by its dd and dsn parameters, and the rows go to the listener.
     */
    public ObserverDisposable observeDualSwitches(Context context, Handler handler, SwitchChangeListener onDualSwitchChanged) {
        return registerDualSwitchObserver(context, new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                int index = URI_MATCHER.match(uri);
                logDebug("observerDualSwitch onChange index:%s uri:%s", index, uri);
                if (index == MATCH_DUAL_SWITCH) {
                    onDualSwitchDeviceIdAndSwitchNameChanged(context, uri, onDualSwitchChanged);
                }
            }
        });

    }

    /**
     * Same flow for apps. A MATCH_DUAL_APP notification is re-queried by its dd and pkn
     * parameters, and the rows go to the listener.
     */
    public ObserverDisposable observeDualApps(Context context, Handler handler, AppChangeListener onDualAppChanged) {
        return registerDualAppObserver(context, new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                int index = URI_MATCHER.match(uri);
                logDebug("observerDualApp onChange index:%s uri:%s", index, uri);
                if (index == MATCH_DUAL_APP) {
                    onDualAppDeviceIdAndPkgNameChanged(context, uri, onDualAppChanged);
                }
            }
        });
    }

    /**
     * Registers on the app base URI and all its descendants through the application context's
     * resolver, so the registration does not follow an Activity's lifetime. A null context or
     * observer skips registration, and a registration error is only logged; a handle wrapping the
     * observer is returned in every case.
     */
    public ObserverDisposable registerDualAppObserver(Context context, ContentObserver observer) {
        if (context != null && observer != null) {
            try {
                Uri uri = Uri.parse(APP_BASE_URI);
                logDebug("observerDualAppService uri:%s", uri);
                context.getApplicationContext().getContentResolver().registerContentObserver(uri, true, observer);
            } catch (Exception e) {
                logDebug("observerDualAppService failed; e:%s", e.getMessage());
            }
        }
        return new ObserverDisposable(observer);
    }

    /**
     * Same registration steps on the state-share base URI, with the same fallbacks for null input
     * and errors.
     */
    public ObserverDisposable registerStateShareObserver(Context context, ContentObserver observer) {
        if (context != null && observer != null) {
            try {
                Uri uri = Uri.parse(STATE_SHARE_BASE_URI);
                logDebug("observerDualStateShareService uri:%s", uri);
                context.getApplicationContext().getContentResolver().registerContentObserver(uri, true, observer);
            } catch (Exception e) {
                logDebug("observerConnectCenterService failed; e:%s", e.getMessage());
            }
        }
        return new ObserverDisposable(observer);
    }

    /**
     * Same registration steps on the switch base URI, with the same fallbacks for null input and
     * errors.
     */
    public ObserverDisposable registerDualSwitchObserver(Context context, ContentObserver observer) {
        if (context != null && observer != null) {
            try {
                Uri uri = Uri.parse(SWITCH_BASE_URI);
                logDebug("observerDualSwitchService uri:%s", uri);
                context.getApplicationContext().getContentResolver().registerContentObserver(uri, true, observer);
            } catch (Exception e) {
                logDebug("observerConnectCenterService failed; e:%s", e.getMessage());
            }
        }
        return new ObserverDisposable(observer);
    }

    /**
     * Maps each DualApp field onto its column name from DualApp.Properties. readDualApp reads the
     * same names back, so the two must change together. Returns null for a null app.
     */
    @Nullable
    private ContentValues buildDualAppValues(DualApp dualApp) {
        if (dualApp == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(DualApp.Properties.AppName, dualApp.getAppName());
        values.put(DualApp.Properties.DeviceId, dualApp.getDeviceId());
        values.put(DualApp.Properties.DeviceType, dualApp.getDeviceType());
        values.put(DualApp.Properties.IsWhite, dualApp.getIsWhite());
        values.put(DualApp.Properties.PkgName, dualApp.getPkgName());
        values.put(DualApp.Properties.EnableTransfer, dualApp.getEnableTransfer());
        values.put(DualApp.Properties.Operation, dualApp.getOperation());
        values.put(DualApp.Properties.UpdateTime, dualApp.getUpdateTime());
        return values;
    }

    /**
     * Builds the four state-share columns. vaid and deviceId are separate columns, filled from the
     * dd and cdd arguments of updateDualStateShare.
     */
    @Nullable
    private ContentValues buildStateShareValues(DualStateShare dualStateShare) {
        if (dualStateShare == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(DualStateShare.Properties.Vaid, dualStateShare.getVaid());
        values.put(DualStateShare.Properties.DeviceId, dualStateShare.getDeviceId());
        values.put(DualStateShare.Properties.StateShareKey, dualStateShare.getStateShareKey());
        values.put(DualStateShare.Properties.StateShareValue, dualStateShare.getStateShareValue());
        return values;
    }

    /**
     * Builds the six switch columns named in DualSwitch.Properties, the same set readDualSwitch
     * reads back.
     */
    @Nullable
    private ContentValues buildDualSwitchValues(DualSwitch dualSwitch) {
        if (dualSwitch == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(DualSwitch.Properties.DualSwitchName, dualSwitch.getSwitchName());
        values.put(DualSwitch.Properties.DualSwitch, dualSwitch.getDualSwitch());
        values.put(DualSwitch.Properties.SwitchStatus, dualSwitch.getSwitchStatus());
        values.put(DualSwitch.Properties.SwitchType, dualSwitch.getSwitchType());
        values.put(DualSwitch.Properties.DeviceId, dualSwitch.getDeviceId());
        values.put(DualSwitch.Properties.DeviceType, dualSwitch.getDeviceType());
        return values;
    }

    /**
     * Produces an array of the same length as the list; a null element leaves its slot null,
     * because buildDualSwitchValues returns null for it. Returns null for a null or empty list.
     */
    @Nullable
    private ContentValues[] buildDualSwitchValuesArray(List<DualSwitch> dualSwitchList) {
        if (dualSwitchList == null || dualSwitchList.isEmpty()) {
            return null;
        }
        ContentValues[] contentValuesArray = new ContentValues[dualSwitchList.size()];
        for (int i = 0; i < dualSwitchList.size(); i++) {
            DualSwitch dualSwitch = dualSwitchList.get(i);
            ContentValues values = buildDualSwitchValues(dualSwitch);
            if (values != null) {
                contentValuesArray[i] = values;
            }
        }
        return contentValuesArray;
    }

    /**
     * Like the other isNonEmpty helpers, this reduces to TextUtils.isEmpty and treats null and ""
     * alike as missing.
     */
    private boolean isNonEmptyKey(String key) {
        return !TextUtils.isEmpty(key);
    }

    /**
     * Shared app query: acquires a client for the URI, reads rows until readDualApp returns null,
     * and returns what was read. A missing provider gives an empty list. An exception part way
     * through is logged, and the rows read before it are kept. The cursor is closed by
     * try-with-resources, which skips a null cursor, and the client is released in finally.
     */
    @NonNull
    private List<DualApp> queryDualApps(@NonNull Context context, @NonNull Uri targetUri) {
        List<DualApp> dualAppList = new ArrayList<>();
        // An unstable client means that a crash of the provider process surfaces here as an
        // exception, not as a crash of this process; the call returns null when no provider
        // matches the authority.
        ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(targetUri);
        logDebug("queryDualApp uri:%s", targetUri);
        if (providerClient != null) {
            try (Cursor cursor = providerClient.query(targetUri, null, null, null)) {
                DualApp dualApp;
                // Each readDualApp call moves the cursor one row forward, so the loop ends at the
                // first call that finds no next row.
                while ((dualApp = readDualApp(cursor)) != null) {
                    logDebug("queryDualApp dualApp:%s", dualApp);
                    dualAppList.add(dualApp);
                }
            } catch (Exception e) {
                logDebug("queryDualSwitch failed; uri:%s e:%s", targetUri, e.getMessage());
            } finally {
                releaseClient(providerClient);
            }
        } else {
            logDebug("queryDualApp failed; providerClient.isNull uri:%s", targetUri);
        }
        return dualAppList;
    }

    /**
     * Same acquire, read and release steps as queryDualApps, with rows read by readStateShare.
     */
    @NonNull
    private List<DualStateShare> queryDualStates(@NonNull Context context, @NonNull Uri targetUri) {
        List<DualStateShare> dualStateShareList = new ArrayList<>();
        ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(targetUri);
        logDebug("queryDualStateShare uri:%s", targetUri);
        if (providerClient != null) {
            try (Cursor cursor = providerClient.query(targetUri, null, null, null)) {
                DualStateShare dualStateShare;
                while ((dualStateShare = readStateShare(cursor)) != null) {
                    logDebug("queryDualStateShare dualStateShare:%s", dualStateShare);
                    dualStateShareList.add(dualStateShare);
                }
            } catch (Exception e) {
                logDebug("queryDualStateShare failed; uri:%s e:%s", targetUri, e.getMessage());
            } finally {
                releaseClient(providerClient);
            }
        } else {
            logDebug("queryDualStateShare failed; providerClient.isNull uri:%s", targetUri);
        }
        return dualStateShareList;
    }

    /**
     * Looks up rows by dd and key through the vd_key path; vaid "A1" and key "k" give
     * .../handoff_state_share_service/vd_key/params?dd=A1&key=k. A null context, or an empty vaid
     * or key, returns an empty list without calling the provider.
     */
    @NonNull
    private List<DualStateShare> queryDualStateShareByVaidAndKey(Context context, String vaid, String key) {
        ArrayList<DualStateShare> dualStateShareList = new ArrayList<>();
        if (context == null || !isNonEmptyDeviceId(vaid) || !isNonEmptyKey(key)) {
            logDebug("queryDualStateShareByVaidAndKey failed; context.isNull:%s dd:%s key:%s", context == null, vaid, key);
            return dualStateShareList;
        }
        logDebug("queryDualStateShareByVaidAndKey dd:%s key:%s", vaid, key);
        return queryDualStates(context, Uri.parse(String.format("%s/params?%s=%s&%s=%s", STATE_SHARE_BY_DEVICE_AND_KEY_URI, DEVICE_ID_PARAM, vaid, KEY_PARAM, key)));
    }

    private boolean isNonEmptyPkgName(String pkgName) {
        return !TextUtils.isEmpty(pkgName);
    }

    /**
     * Same acquire, read and release steps for switches. readDualSwitch is declared to throw, and
     * the catch block below absorbs whatever it throws.
     */
    @NonNull
    private List<DualSwitch> queryDualSwitches(@NonNull Context context, @NonNull Uri targetUri) {
        List<DualSwitch> dualSwitchList = new ArrayList<>();
        ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(targetUri);
        if (providerClient != null) {
            logDebug("queryDualSwitch success; uri:%s", targetUri);
            try (Cursor cursor = providerClient.query(targetUri, null, null, null)) {
                DualSwitch dualSwitch;
                while ((dualSwitch = readDualSwitch(cursor)) != null) {
                    logDebug("queryDualSwitch dualSwitch:%s", dualSwitch);
                    dualSwitchList.add(dualSwitch);
                }
            } catch (Exception e) {
                logDebug("queryDualSwitch failed; uri:%s e:%s", targetUri, e.getMessage());
            } finally {
                releaseClient(providerClient);
            }
        } else {
            logDebug("queryDualSwitch failed; providerClient.isNull uri:%s", targetUri);
        }
        return dualSwitchList;
    }

    /**
     * 查询指定设备的应用列表
     */
    @NonNull
    public List<DualApp> queryDualAppsByDeviceIdAndPkgNames(Context context, String dd, String... appPkgNames) {
        // Empty or null names are dropped and the rest joined with commas, so ("A1", "p1", "",
        // "p2") gives .../dd_pkn/params?dd=A1&pkn=p1,p2. When every name is dropped, the query
        // still runs with an empty pkn value. Names are inserted as they are, without URI
        // encoding.
        ArrayList<DualApp> dualAppList = new ArrayList<>();
        if (context == null || !isNonEmptyDeviceId(dd) || appPkgNames == null) {
            logDebug("queryDualAppByDeviceIdAndPkgName failed; context.isNull:%s dd:%s pkgNames.isNull:%s", context == null, dd, appPkgNames == null);
            return dualAppList;
        }
        StringBuilder packageNameBuilder = new StringBuilder();
        for (String appPkgName : appPkgNames) {
            if (isNonEmptyPkgName(appPkgName)) {
                // A comma goes in only once a name has already been kept, so the joined list never
                // starts or ends with a comma.
                if (packageNameBuilder.length() > 0) {
                    packageNameBuilder.append(",");
                }
                packageNameBuilder.append(appPkgName);
            }
        }
        logDebug("queryDualAppByDeviceIdAndPkgName dd:%s pkgNameParams:%s", dd, packageNameBuilder);
        return queryDualApps(context, Uri.parse(String.format("%s/params?%s=%s&%s=%s", APP_BY_DEVICE_AND_PKG_URI, DEVICE_ID_PARAM, dd, PKG_NAME_PARAM, packageNameBuilder)));
    }

    /**
     * 查询指定设备ID和设备类型下的所有应用列表
     */
    @NonNull
    public List<DualApp> queryDualAppsByDeviceIdAndDeviceType(Context context, String dd, @DeviceType int deviceType) {
        // The device type travels as the dt parameter; dd "A1" and type 2 give
        // .../dd_dy/params?dd=A1&dt=2. deviceType itself is not checked.
        ArrayList<DualApp> dualAppList = new ArrayList<>();
        if (context == null || !isNonEmptyDeviceId(dd)) {
            logDebug("queryDualAppByDeviceIdAndDeviceType failed; context.isNull:%s dd:%s deviceType:%s", context == null, dd, deviceType);
            return dualAppList;
        }
        logDebug("queryDualAppByDeviceIdAndDeviceType dd:%s deviceType:%s", dd, deviceType);
        return queryDualApps(context, Uri.parse(String.format("%s/params?%s=%s&%s=%s", APP_BY_DEVICE_TYPE_URI, DEVICE_ID_PARAM, dd, DEVICE_TYPE_PARAM, deviceType)));
    }

    private boolean isNonEmptySwitchName(String dualSwitchName) {
        return !TextUtils.isEmpty(dualSwitchName);
    }

    /**
     * 查询指定设备ID和开关名称下的开关
     */
    @NonNull
    public List<DualSwitch> queryDualSwitchesByDeviceIdAndSwitchNames(Context context, String dd, String... switchNames) {
        // Joins switch names the same way as the package list in
        // queryDualAppsByDeviceIdAndPkgNames, giving .../dd_dsn/params?dd=A1&dsn=s1,s2. An
        // all-empty name array still queries with an empty dsn value. The switch observer also
        // re-queries through this method.
        ArrayList<DualSwitch> dualSwitchList = new ArrayList<>();
        if (context == null || !isNonEmptyDeviceId(dd) || switchNames == null) {
            logDebug("queryDualSwitchByDeviceIdAndSwitchName failed; context.isNull:%s dd:%s dualSwitchNames:%s", context == null, dd, switchNames);
            return dualSwitchList;
        }
        StringBuilder dualSwitchNameParams = new StringBuilder();
        for (String switchName : switchNames) {
            if (isNonEmptySwitchName(switchName)) {
                if (dualSwitchNameParams.length() > 0) {
                    dualSwitchNameParams.append(",");
                }
                dualSwitchNameParams.append(switchName);
            }
        }
        logDebug("queryDualSwitchByDeviceIdAndSwitchName dd:%s dualSwitchNameParams:%s", dd, dualSwitchNameParams);
        return queryDualSwitches(context, Uri.parse(String.format("%s/params?%s=%s&%s=%s", SWITCH_BY_DEVICE_AND_NAME_URI, DEVICE_ID_PARAM, dd, SWITCH_NAME_PARAM, dualSwitchNameParams)));
    }

    /**
     * 查询指定设备的双发开关
     */
    @NonNull
    public List<DualSwitch> queryDualSwitchesByDeviceId(Context context, String dd) {
        // Unlike the other switch queries, the device id here is a path segment: dd "A1" gives
        // .../handoff_dual_switch_service/dd/A1.
        ArrayList<DualSwitch> dualSwitchList = new ArrayList<>();
        if (context == null || !isNonEmptyDeviceId(dd)) {
            logDebug("queryDualSwitchByDeviceId failed; context.isNull:%s dd:%s", context == null, dd);
            return dualSwitchList;
        }
        return queryDualSwitches(context, Uri.parse(String.format("%s/%s", SWITCH_BY_DEVICE_URI, dd)));
    }

    @NonNull
    public List<DualStateShare> queryDualStateShareByKey(Context context, String key) {
        // The key becomes a path segment, .../key/<key>, and no device filter is sent, so the
        // result holds every row the provider returns for that key.
        ArrayList<DualStateShare> dualStateShareList = new ArrayList<>();
        if (context == null || !isNonEmptyKey(key)) {
            logDebug("queryDualStateShareByKey failed; context.isNull:%s stateShareKey:%s", context == null, key);
            return dualStateShareList;
        }
        logDebug("queryDualStateShareByKey stateShareKey:%s", key);
        return queryDualStates(context, Uri.parse(String.format("%s/%s", STATE_SHARE_BY_KEY_URI, key)));
    }

    /**
     * 查询指定设备的指定状态同步值
     */
    @NonNull
    public List<DualStateShare> queryDualStateShareByDeviceIdAndKey(Context context, String dd, String stateShareKey) {
        // Builds the same vd_key URI as queryDualStateShareByVaidAndKey. This public form backs
        // the single-value lookups such as queryEasyTransferVersionCode.
        ArrayList<DualStateShare> dualStateShareList = new ArrayList<>();
        if (context == null || !isNonEmptyDeviceId(dd) || !isNonEmptyKey(stateShareKey)) {
            logDebug("queryDualStateShareByDeviceIdAndKey failed; context.isNull:%s dd:%s stateShareKey:%s", context == null, dd, stateShareKey);
            return dualStateShareList;
        }
        logDebug("queryDualStateShareByDeviceIdAndKey dd:%s stateShareKey:%s", dd, stateShareKey);
        return queryDualStates(context, Uri.parse(String.format("%s/params?%s=%s&%s=%s", STATE_SHARE_BY_DEVICE_AND_KEY_URI, DEVICE_ID_PARAM, dd, KEY_PARAM, stateShareKey)));
    }

    /**
     * 查询指定双发功能开关小开关信息，每个小开关以DualSwitch对象返回。
     */
    public List<DualSwitch> queryDualSwitchesBySwitchNames(Context context, String... switchNames) {
        // Sends no device filter, only the joined names, as .../dsn/params?dsn=s1,s2. A null
        // context or name array returns an empty list, and an all-empty array still queries with
        // an empty dsn value.
        ArrayList<DualSwitch> dualSwitchList = new ArrayList<>();
        if (context == null || switchNames == null) {
            return dualSwitchList;
        }
        StringBuilder dualSwitchNameParams = new StringBuilder();
        for (String switchName : switchNames) {
            if (isNonEmptySwitchName(switchName)) {
                if (dualSwitchNameParams.length() > 0) {
                    dualSwitchNameParams.append(",");
                }
                dualSwitchNameParams.append(switchName);
            }
        }
        logDebug("queryDualSwitchBySwitchName dualSwitchNameParams:%s", dualSwitchNameParams);
        return queryDualSwitches(context, Uri.parse(String.format("%s/params?%s=%s", SWITCH_BY_NAME_URI, SWITCH_NAME_PARAM, dualSwitchNameParams)));
    }

    private boolean isNonEmptyDeviceId(String deviceId) {
        return !TextUtils.isEmpty(deviceId);
    }

    private boolean isNonEmptyVersionCode(String versionCode) {
        return !TextUtils.isEmpty(versionCode);
    }

    /**
     * Null-safe close of an acquired client; the query, write and delete methods call it from
     * their finally blocks.
     */
    private void releaseClient(ContentProviderClient client) {
        if (client != null) {
            client.close();
        }
    }

    /**
     * Returns the next row as a DualApp, or null once the cursor is null or used up, which is the
     * stop signal for the read loop. Columns are looked up by name, so their order in the cursor
     * does not matter. getColumnIndex returns -1 for a missing column, which is the case the Range
     * lint check flags and this annotation silences.
     */
    @SuppressLint("Range")
    @Nullable
    private DualApp readDualApp(Cursor cursor) {
        if (cursor == null || !cursor.moveToNext()) {
            return null;
        }
        DualApp dualApp = new DualApp();
        dualApp.setAppName(cursor.getString(cursor.getColumnIndex(DualApp.Properties.AppName)));
        dualApp.setPkgName(cursor.getString(cursor.getColumnIndex(DualApp.Properties.PkgName)));
        dualApp.setOperation(cursor.getInt(cursor.getColumnIndex(DualApp.Properties.Operation)));
        dualApp.setIsWhite(cursor.getInt(cursor.getColumnIndex(DualApp.Properties.IsWhite)));
        dualApp.setEnableTransfer(cursor.getInt(cursor.getColumnIndex(DualApp.Properties.EnableTransfer)));
        dualApp.setUpdateTime(cursor.getLong(cursor.getColumnIndex(DualApp.Properties.UpdateTime)));
        dualApp.setDeviceType(cursor.getInt(cursor.getColumnIndex(DualApp.Properties.DeviceType)));
        dualApp.setDeviceId(cursor.getString(cursor.getColumnIndex(DualApp.Properties.DeviceId)));
        return dualApp;
    }

    /**
     * Reads the four state-share columns of the next row by name, returning null at the end of the
     * cursor in the same way as readDualApp.
     */
    @SuppressLint("Range")
    @Nullable
    private DualStateShare readStateShare(Cursor cursor) {
        if (cursor == null || !cursor.moveToNext()) {
            return null;
        }
        DualStateShare dualStateShare = new DualStateShare();
        dualStateShare.setVaid(cursor.getString(cursor.getColumnIndex(DualStateShare.Properties.Vaid)));
        dualStateShare.setDeviceId(cursor.getString(cursor.getColumnIndex(DualStateShare.Properties.DeviceId)));
        dualStateShare.setStateShareKey(cursor.getString(cursor.getColumnIndex(DualStateShare.Properties.StateShareKey)));
        dualStateShare.setStateShareValue(cursor.getString(cursor.getColumnIndex(DualStateShare.Properties.StateShareValue)));
        return dualStateShare;
    }

    /**
     * Reads the six switch columns of the next row by name, returning null at the end of the
     * cursor in the same way as readDualApp.
     */
    @SuppressLint("Range")
    @Nullable
    private DualSwitch readDualSwitch(Cursor cursor) throws Exception {
        if (cursor == null || !cursor.moveToNext()) {
            return null;
        }
        DualSwitch dualSwitch = new DualSwitch();
        dualSwitch.setSwitchName(cursor.getString(cursor.getColumnIndex(DualSwitch.Properties.DualSwitchName)));
        dualSwitch.setDualSwitch(cursor.getInt(cursor.getColumnIndex(DualSwitch.Properties.DualSwitch)));
        dualSwitch.setSwitchType(cursor.getInt(cursor.getColumnIndex(DualSwitch.Properties.SwitchType)));
        dualSwitch.setSwitchStatus(cursor.getInt(cursor.getColumnIndex(DualSwitch.Properties.SwitchStatus)));
        dualSwitch.setDeviceType(cursor.getInt(cursor.getColumnIndex(DualSwitch.Properties.DeviceType)));
        dualSwitch.setDeviceId(cursor.getString(cursor.getColumnIndex(DualSwitch.Properties.DeviceId)));
        return dualSwitch;
    }

    /**
     * Turns an app change notification into a listener call. It reads dd and pkn from the notified
     * URI's query and re-queries with that pkn as one name argument, so a comma-separated pkn
     * reaches the provider unchanged. Only a non-empty result is dispatched. A missing parameter
     * or a null listener logs and stops before any query.
     */
    private void onDualAppDeviceIdAndPkgNameChanged(Context context, Uri uri, AppChangeListener callBack) {
        String paramDD = uri.getQueryParameter(DEVICE_ID_PARAM);
        String paramPKN = uri.getQueryParameter(PKG_NAME_PARAM);
        if (callBack == null || TextUtils.isEmpty(paramPKN) || TextUtils.isEmpty(paramDD)) {
            logDebug("onDualAppDeviceIdAndPkgNameChanged failed; paramDD:%s paramPKN:%s listener:%s", paramDD, paramPKN, callBack);
            return;
        }
        List<DualApp> dualAppList = queryDualAppsByDeviceIdAndPkgNames(context, paramDD, paramPKN);
        if (!dualAppList.isEmpty()) {
            dispatchDualAppChange(callBack, dualAppList);
        }
        logDebug("onDualAppDeviceIdAndPkgNameChanged success; paramDD:%s paramPKN:%s dualAppList.size:%s", paramDD, paramPKN, dualAppList.size());
    }

    /**
     * Reads dd and key from the notified URI and re-queries through the vd_key path. Missing
     * parameters or a null listener end it without logging, and an empty result calls no one.
     */
    private void onDualStateShareChanged(Context context, Uri uri, StateShareChangeListener callBack) {
        String paramDD = uri.getQueryParameter(DEVICE_ID_PARAM);
        String paramKey = uri.getQueryParameter(KEY_PARAM);
        if (callBack == null || TextUtils.isEmpty(paramDD) || TextUtils.isEmpty(paramKey)) {
            return;
        }
        List<DualStateShare> dualStateShareList = queryDualStateShareByVaidAndKey(context, paramDD, paramKey);
        if (!dualStateShareList.isEmpty()) {
            dispatchStateShareChange(callBack, dualStateShareList);
        }
    }

    /**
     * Listener exceptions are caught and logged, so they do not escape into the ContentObserver's
     * onChange on the Handler's thread.
     */
    private void dispatchDualAppChange(AppChangeListener listener, List<DualApp> dualAppList) {
        if (listener != null) {
            try {
                listener.onDualAppChanged(dualAppList);
            } catch (Exception e) {
                logDebug("dispatchOnDualAppChange failed; e:%s", e.getMessage());
            }
        }
    }

    /**
     * Same catch-and-log wrapper around the switch listener.
     */
    private void dispatchSwitchChange(SwitchChangeListener listener, List<DualSwitch> dualSwitchList) {
        if (listener != null) {
            try {
                listener.onDualSwitchChanged(dualSwitchList);
            } catch (Exception e) {
                logDebug("dispatchOnDualSwitchChange failed; e:%s", e.getMessage());
            }
        }
    }

    /**
     * Same catch-and-log wrapper around the state-share listener.
     */
    private void dispatchStateShareChange(StateShareChangeListener listener, List<DualStateShare> dualStateShareList) {
        if (listener != null) {
            try {
                listener.onStateShareChanged(dualStateShareList);
            } catch (Exception e) {
                logDebug("dispatchOnDualSwitchChange failed; e:%s", e.getMessage());
            }
        }
    }

    /**
     * Same flow as the app callback, using the dd and dsn parameters and
     * queryDualSwitchesByDeviceIdAndSwitchNames.
     */
    private void onDualSwitchDeviceIdAndSwitchNameChanged(Context context, Uri uri, SwitchChangeListener callBack) {
        String paramDD = uri.getQueryParameter(DEVICE_ID_PARAM);
        String paramDSN = uri.getQueryParameter(SWITCH_NAME_PARAM);
        logDebug("onDualSwitchDeviceIdAndSwitchNameChanged onChange paramDD:%s paramDSN:%s", paramDD, paramDSN);
        if (callBack == null || TextUtils.isEmpty(paramDD) || TextUtils.isEmpty(paramDSN)) {
            return;
        }
        List<DualSwitch> dualSwitchList = queryDualSwitchesByDeviceIdAndSwitchNames(context, paramDD, paramDSN);
        if (!dualSwitchList.isEmpty()) {
            dispatchSwitchChange(callBack, dualSwitchList);
        }
    }

    private void onDualSwitchDeviceIdChanged(Context context, Uri uri, SwitchChangeListener callBack) {
        String paramDD = uri.getLastPathSegment();
        logDebug("onDualSwitchDeviceIdChanged onChange paramDD:", paramDD);
        if (callBack == null || TextUtils.isEmpty(paramDD)) {
            return;
        }
        List<DualSwitch> dualSwitchList = queryDualSwitchesByDeviceId(context, paramDD);
        if (!dualSwitchList.isEmpty()) {
            dispatchSwitchChange(callBack, dualSwitchList);
        }
    }

    /**
     * Sends one state-share row to the given action URI. The count the provider returns is only
     * logged. A null row, or no provider, only logs.
     */
    private void bulkUpdateStateShare(@NonNull Context context, @NonNull Uri uri, DualStateShare dualStateShare) {
        ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (providerClient != null && dualStateShare != null) {
            try {
                // Wrapping the single row in a one-element array lets bulkInsert act as a one-row
                // write to the action path.
                int updateCount = providerClient.bulkInsert(uri, new ContentValues[]{buildStateShareValues(dualStateShare)});
                logDebug("updateDualStateShare result:%s dualStateShare:%s", updateCount, dualStateShare);
            } catch (Exception e) {
                logDebug("updateDualStateShare failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                releaseClient(providerClient);
            }
        } else {
            logDebug("updateDualStateShare failed; providerClient.isNull:%s uri:%s dualStateShare:%s", providerClient == null, uri, dualStateShare);
        }
    }

    /**
     * Builds one ContentValues per app, in list order, and sends all of them in one bulkInsert
     * call, so the provider receives the whole batch at once. The count is only logged, and an
     * exception is logged and swallowed, so callers get no result either way.
     */
    private void bulkUpdateDualApps(@NonNull Context context, @NonNull Uri uri, List<DualApp> dualAppList) {
        ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (providerClient != null && dualAppList != null && !dualAppList.isEmpty()) {
            try {
                ContentValues[] contentValues = new ContentValues[dualAppList.size()];
                for (int i = 0; i < dualAppList.size(); i++) {
                    DualApp dualApp = dualAppList.get(i);
                    contentValues[i] = buildDualAppValues(dualApp);
                    logDebug("updateDualApp dualApp:%s", dualApp);
                }
                int updateCount = providerClient.bulkInsert(uri, contentValues);
                logDebug("updateDualApp result:%s dualAppList.size:%s", updateCount, dualAppList.size());
            } catch (Exception e) {
                logDebug("updateDualApp failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                releaseClient(providerClient);
            }
        } else {
            logDebug("updateDualApp failed; providerClient.isNull:%s uri:%s dualAppList.isEmpty:%s", providerClient == null, uri, dualAppList == null || dualAppList.isEmpty());
        }
    }

    /**
     * Same batch write as bulkUpdateDualApps, for switches, using buildDualSwitchValues for each
     * element.
     */
    private void bulkUpdateDualSwitches(@NonNull Context context, @NonNull Uri uri, List<DualSwitch> dualSwitchList) {
        ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (providerClient != null && dualSwitchList != null && !dualSwitchList.isEmpty()) {
            try {
                ContentValues[] contentValues = new ContentValues[dualSwitchList.size()];
                for (int i = 0; i < dualSwitchList.size(); i++) {
                    DualSwitch dualSwitch = dualSwitchList.get(i);
                    contentValues[i] = buildDualSwitchValues(dualSwitch);
                    logDebug("updateDualSwitch dualSwitch:%s", dualSwitch);
                }
                int updateCount = providerClient.bulkInsert(uri, contentValues);
                logDebug("updateDualSwitch result:%s dualSwitchList.size:%s", updateCount, dualSwitchList.size());
            } catch (Exception e) {
                logDebug("updateDualSwitch failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                releaseClient(providerClient);
            }
        } else {
            logDebug("updateDualSwitch failed; providerClient.isNull:%s uri:%s dualSwitchList.isEmpty:%s", providerClient == null, uri, dualSwitchList == null || dualSwitchList.isEmpty());
        }
    }

    private void insertDualSwitch(@NonNull Context context, @NonNull Uri uri, List<DualSwitch> dualSwitchList) {
        ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (providerClient != null && dualSwitchList != null && !dualSwitchList.isEmpty()) {
            try {
                int insertResult = providerClient.bulkInsert(uri, buildDualSwitchValuesArray(dualSwitchList));
                logDebug("insertDualSwitch insertResult:%s", uri, insertResult);
            } catch (Exception e) {
                logDebug("insertDualSwitch failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                releaseClient(providerClient);
            }
        } else {
            logDebug("insertDualSwitch failed; providerClient.isNull:%s uri:%s dualSwitchList.isEmpty:%s", providerClient == null, uri, dualSwitchList == null || dualSwitchList.isEmpty());
        }
    }

    /**
     * Fixes the target to the update_state_share path before delegating the one-row write.
     */
    private void saveDualStateShare(Context context, DualStateShare dualStateShare) {
        if (context != null && dualStateShare != null) {
            bulkUpdateStateShare(context, Uri.parse(UPDATE_STATE_SHARE_URI), dualStateShare);
        }
    }

    /**
     * insertDualApps and replaceDualApps both arrive here and send the same bulkInsert to
     * update_app; how an existing row is handled is up to the provider.
     */
    private void updateDualApps(Context context, List<DualApp> dualAppList) {
        if (context != null && dualAppList != null && !dualAppList.isEmpty()) {
            bulkUpdateDualApps(context, Uri.parse(UPDATE_APP_URI), dualAppList);
        }
    }

    /**
     * insertDualSwitches and replaceDualSwitches both arrive here and send the same bulkInsert to
     * update_switch; empty input is logged and writes nothing.
     */
    private void updateDualSwitches(Context context, List<DualSwitch> dualSwitchList) {
        if (context == null || dualSwitchList == null || dualSwitchList.isEmpty()) {
            logDebug("insertOrUpdateDualSwitch failed; context.isNull:%s dualSwitchList.isEmpty:%s", context == null, dualSwitchList == null || dualSwitchList.isEmpty());
            return;
        }
        bulkUpdateDualSwitches(context, Uri.parse(UPDATE_SWITCH_URI), dualSwitchList);
    }

    /**
     * Deletes by URI alone. Selection and arguments are null, so the dd and key query parameters
     * in the URI are the only filter. The DualStateShare argument serves only the null check and
     * the log.
     */
    private void deleteStateShare(Context context, Uri uri, DualStateShare dualStateShare) {
        ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (providerClient != null && dualStateShare != null) {
            try {
                int deleteCount = providerClient.delete(uri, null, null);
                logDebug("deleteDualStateShare result:%s dualStateShare:%s", deleteCount, dualStateShare);
            } catch (Exception e) {
                logDebug("deleteDualStateShare failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                releaseClient(providerClient);
            }
        } else {
            logDebug("deleteDualStateShare failed; providerClient.isNull:%s uri:%s dualStateShare:%s", providerClient == null, uri, dualStateShare);
        }
    }

    /**
     * Returns the provider's delete count, or 0 when no provider is found or the delete throws;
     * the return inside try still runs the finally block that releases the client.
     */
    private int deleteDualApp(Context context, Uri uri) {
        ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (providerClient != null) {
            try {
                int deleteResult = providerClient.delete(uri, null, null);
                logDebug("deleteDualApp success; uri:%s result:%s", uri, deleteResult);
                return deleteResult;
            } catch (Exception e) {
                logDebug("deleteDualApp failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                releaseClient(providerClient);
            }
        } else {
            logDebug("deleteDualApp failed; providerClient.isNull uri:%s", uri);
        }
        return 0;
    }

    /**
     * Same delete-and-count steps as deleteDualApp, for switch URIs, with 0 on a missing provider
     * or an exception.
     */
    private int deleteDualSwitch(Context context, Uri uri) {
        ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (providerClient != null) {
            try {
                int deleteResult = providerClient.delete(uri, null, null);
                logDebug("deleteDualSwitch success; uri:%s result:%s", uri, deleteResult);
                return deleteResult;
            } catch (Exception e) {
                logDebug("deleteDualSwitch failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                releaseClient(providerClient);
            }
        } else {
            logDebug("deleteDualSwitch failed; providerClient.isNull uri:%s", uri);
        }
        return 0;
    }

    @NonNull
    public List<DualApp> queryAllDualApps(Context context) {
        // A null context gives a fresh empty list; otherwise every row that the all path returns.
        if (context != null) {
            return queryDualApps(context, Uri.parse(APP_ALL_URI));
        }
        return new ArrayList<>();
    }

    @NonNull
    public List<DualSwitch> queryAllDualSwitches(Context context) {
        // A null context gives a fresh empty list; otherwise every switch row that the all path
        // returns.
        if (context != null) {
            return queryDualSwitches(context, Uri.parse(SWITCH_ALL_URI));
        }
        return new ArrayList<>();
    }

    /**
     * Returns every row stored under EASY_TRANSFER_VERSION_CODE, across all devices, since the key
     * query sends no device filter.
     */
    @NonNull
    public List<DualStateShare> queryEasyTransferVersionCodes(Context context) {
        return queryDualStateShareByKey(context, StateShareKey.EASY_TRANSFER_VERSION_CODE);
    }

    /**
     * Returns the value of the first matching row, or null when the context is null, the device id
     * is empty, the provider is missing or nothing matches.
     */
    @Nullable
    public String queryEasyTransferVersionCode(Context context, String deviceId) {
        List<DualStateShare> dualStateShareList = queryDualStateShareByDeviceIdAndKey(context, deviceId, StateShareKey.EASY_TRANSFER_VERSION_CODE);
        if (!dualStateShareList.isEmpty()) {
            return dualStateShareList.get(0).getStateShareValue();
        }
        return null;
    }

    /**
     * 查询指定设备ID和设备类型下的指定应用列表
     */
    public List<DualApp> queryDualAppsByDeviceIdDeviceTypeAndPkgNames(Context context, String dd, @DeviceType int deviceType, String... pkgNames) {
        // Drops empty names like the other list queries but, unlike
        // queryDualAppsByDeviceIdAndPkgNames, returns early when none remain. Otherwise ("A1", 1,
        // "p1", null, "p2") gives .../dd_dy_pkn/params?dd=A1&dt=1&pkn=p1,p2.
        ArrayList<DualApp> dualAppList = new ArrayList<>();
        if (context == null || !isNonEmptyDeviceId(dd) || pkgNames == null) {
            logDebug("queryDualAppByDeviceIdAdDeviceTypeAdPkgName failed; context.isNull:%s dd:%s deviceType:%s pkgNames:%s", context == null, dd, deviceType, pkgNames);
            return dualAppList;
        }
        StringBuilder packageNameBuilder = new StringBuilder();
        for (String appPkgName : pkgNames) {
            if (isNonEmptyPkgName(appPkgName)) {
                if (packageNameBuilder.length() > 0) {
                    packageNameBuilder.append(",");
                }
                packageNameBuilder.append(appPkgName);
            }
        }
        // TextUtils.isEmpty accepts any CharSequence, so the builder itself is tested and no
        // string is made for the check.
        if (TextUtils.isEmpty(packageNameBuilder)) {
            logDebug("queryDualAppByDeviceIdAdDeviceTypeAdPkgName failed; dd:%s deviceType:%s pkgNames:%s", dd, deviceType, Arrays.toString(pkgNames));
            return dualAppList;
        }
        logDebug("queryDualAppByDeviceIdAdDeviceTypeAdPkgName dd:%s deviceType:%s pkgNameParams:%s", dd, deviceType, packageNameBuilder);
        return queryDualApps(context, Uri.parse(String.format("%s/params?%s=%s&%s=%s&%s=%s", APP_BY_DEVICE_TYPE_AND_PKG_URI, DEVICE_ID_PARAM, dd, DEVICE_TYPE_PARAM, deviceType, PKG_NAME_PARAM, packageNameBuilder)));
    }

    public List<DualApp> queryDualAppsByDeviceTypeAndPkgNames(Context context, @DeviceType int deviceType, String... pkgNames) {
        // Sends dt and pkn, without dd, to the dd_dy_pkn path, e.g.
        // .../dd_dy_pkn/params?dt=2&pkn=p1. At least one non-empty package name is needed before
        // the provider is called.
        ArrayList<DualApp> dualAppList = new ArrayList<>();
        if (context == null || pkgNames == null) {
            logDebug("queryDualAppByDeviceTypeAdPkgName failed; context.isNull:%s deviceType:%s pkgNames:%s", context == null, deviceType, pkgNames);
            return dualAppList;
        }
        StringBuilder packageNameBuilder = new StringBuilder();
        for (String appPkgName : pkgNames) {
            if (isNonEmptyPkgName(appPkgName)) {
                if (packageNameBuilder.length() > 0) {
                    packageNameBuilder.append(",");
                }
                packageNameBuilder.append(appPkgName);
            }
        }
        if (TextUtils.isEmpty(packageNameBuilder)) {
            logDebug("queryDualAppByDeviceTypeAdPkgName failed; deviceType:%s pkgNames:%s", deviceType, Arrays.toString(pkgNames));
            return dualAppList;
        }
        logDebug("queryDualAppByDeviceTypeAdPkgName deviceType:%s pkgNameParams:%s", deviceType, packageNameBuilder);
        return queryDualApps(context, Uri.parse(String.format("%s/params?%s=%s&%s=%s", APP_BY_DEVICE_TYPE_AND_PKG_URI, DEVICE_TYPE_PARAM, deviceType, PKG_NAME_PARAM, packageNameBuilder)));
    }

    public void insertDualApps(Context context, List<DualApp> dualAppList) {
        updateDualApps(context, dualAppList);
    }

    public void replaceDualApps(Context context, List<DualApp> dualAppList) {
        updateDualApps(context, dualAppList);
    }

    /**
     * 更新指定设备Id的指定状态同步值。
     */
    public void updateDualStateShare(@NonNull Context context, @NonNull String dd, @Nullable String cdd, @StateShareKey String stateShareKey, @NonNull String stateShareValue) {
        // dd becomes the row's vaid and cdd its deviceId, which matches the dd and cdd labels in
        // DualStateShare.toString. A null cdd is written as a null column value. A null context,
        // or an empty dd, key or value, logs and writes nothing.
        if (context == null || !isNonEmptyDeviceId(dd) || TextUtils.isEmpty(stateShareKey) || TextUtils.isEmpty(stateShareValue)) {
            logDebug("updateDualStateShare failed; context:%s, deviceId:%s, key:%s value:%s", context, dd, stateShareKey, stateShareValue);
            return;
        }
        DualStateShare dualStateShare = new DualStateShare();
        dualStateShare.setVaid(dd);
        dualStateShare.setDeviceId(cdd);
        dualStateShare.setStateShareKey(stateShareKey);
        dualStateShare.setStateShareValue(stateShareValue);
        saveDualStateShare(context, dualStateShare);
        logDebug("updateDualStateShare success; context:%s, deviceId:%s, key:%s value:%s", context, dd, stateShareKey, stateShareValue);
    }

    /**
     * 查询指定设备的iPhone机型。
     */
    @Nullable
    public String queryIphoneModel(Context context, String deviceId) {
        // Same first-row lookup as queryEasyTransferVersionCode, for the IPHONE_MODEL key.
        List<DualStateShare> dualStateShareList = queryDualStateShareByDeviceIdAndKey(context, deviceId, StateShareKey.IPHONE_MODEL);
        if (!dualStateShareList.isEmpty()) {
            return dualStateShareList.get(0).getStateShareValue();
        }
        return null;
    }

    /**
     * 查询指定设备的操作系统版本号。
     */
    @Nullable
    public String queryIosOsVersion(Context context, String deviceId) {
        // Same first-row lookup, for the IOS_OS_VERSION key.
        List<DualStateShare> dualStateShareList = queryDualStateShareByDeviceIdAndKey(context, deviceId, StateShareKey.IOS_OS_VERSION);
        if (!dualStateShareList.isEmpty()) {
            return dualStateShareList.get(0).getStateShareValue();
        }
        return null;
    }

    /**
     * 删除指定设备的应用列表信息。
     */
    public int deleteDualAppsByDeviceId(Context context, String dd) {
        // The device id becomes the last path segment, so "A1" deletes through .../d_app_dd/A1;
        // returns the provider's count, or 0.
        logDebug("deleteDualAppByDeviceId dd:%s", dd);
        return deleteDualApp(context, Uri.parse(String.format("%s/%s", DELETE_APP_BY_DEVICE_URI, dd)));
    }

    public void bindDeviceInitApps(Context context, List<DualApp> dualAppList) {
        // Sends the batch to bind_device_init_app instead of update_app; null or empty input skips
        // the call without logging.
        if (context != null && dualAppList != null && !dualAppList.isEmpty()) {
            bulkUpdateDualApps(context, Uri.parse(BIND_DEVICE_INIT_APP_URI), dualAppList);
        }
    }

    /**
     * 更新指定设备Id的易传输版本号。
     */
    public void updateEasyTransferVersionCode(@NonNull Context context, @NonNull String deviceId, @Nullable String vaid, @NonNull String vcode) {
        // deviceId is passed on as dd and so becomes the row's vaid, while the vaid argument goes
        // in as cdd and becomes the row's deviceId. An empty deviceId or version code stops here,
        // before updateDualStateShare runs its own checks.
        if (context == null || !isNonEmptyDeviceId(deviceId) || !isNonEmptyVersionCode(vcode)) {
            logDebug("updateEasyTransferVersionCode failed; context:%s, deviceId:%s, versionCode:%s", context, deviceId, vcode);
            return;
        }
        updateDualStateShare(context, deviceId, vaid, StateShareKey.EASY_TRANSFER_VERSION_CODE, vcode);
        logDebug("updateEasyTransferVersionCode success; context:%s, deviceId:%s, versionCode:%s", context, deviceId, vcode);
    }

    public void insertDualSwitches(Context context, List<DualSwitch> dualSwitchList) {
        updateDualSwitches(context, dualSwitchList);
    }

    public void replaceDualSwitches(Context context, List<DualSwitch> dualSwitchList) {
        updateDualSwitches(context, dualSwitchList);
    }

    public void bindDeviceInitSwitches(Context context, List<DualSwitch> dualSwitchList) {
        // Bind-time counterpart of updateDualSwitches: the same checks and batch write, posted to
        // bind_device_init_switch.
        if (context == null || dualSwitchList == null || dualSwitchList.isEmpty()) {
            logDebug("insertOrUpdateDualSwitch failed; context.isNull:%s dualSwitchList.isEmpty:%s", context == null, dualSwitchList == null || dualSwitchList.isEmpty());
            return;
        }
        bulkUpdateDualSwitches(context, Uri.parse(BIND_DEVICE_INIT_SWITCH_URI), dualSwitchList);
    }

    /**
     * 删除指定设备的双发开关。
     */
    public int deleteDualSwitchesByDeviceId(Context context, String deviceId) {
        // The device id becomes the last path segment, so "A1" deletes through .../d_switch_dd/A1;
        // returns the provider's count, or 0.
        logDebug("deleteDualSwitchByDeviceId dd:%s", deviceId);
        return deleteDualSwitch(context, Uri.parse(String.format("%s/%s", DELETE_SWITCH_BY_DEVICE_URI, deviceId)));
    }

    /**
     * 删除指定设备的状态同步值。
     */
    public void deleteDualStateShareByDeviceIdAndKey(Context context, String deviceId, String key) {
        // The checks mean that the delete URI always carries both dd and key, e.g.
        // .../d_state_share/params?dd=A1&key=k. The DualStateShare built here only feeds the null
        // check and the log in deleteStateShare.
        if (context == null || !isNonEmptyDeviceId(deviceId) || !isNonEmptyKey(key)) {
            logDebug("deleteDualStateShareByDeviceIdAndKey failed; context.isNull:%s deviceId:%s key:%s", context == null, deviceId, key);
            return;
        }
        DualStateShare dualStateShare = new DualStateShare();
        dualStateShare.setVaid(deviceId);
        dualStateShare.setStateShareKey(key);
        logDebug("deleteDualStateShareByDeviceIdAndKey; deviceId:%s key:%s", deviceId, key);
        deleteStateShare(context, Uri.parse(String.format("%s/params?%s=%s&%s=%s", DELETE_STATE_SHARE_URI, DEVICE_ID_PARAM, deviceId, KEY_PARAM, key)), dualStateShare);
    }

    /**
     * Mutable row for one app entry. It is the value built from cursor rows, the source of
     * bulkInsert values, and a Parcelable for passing between components.
     */
    public static final class DualApp implements Parcelable {
        /**
         * CREATOR rebuilds a DualApp through the Parcel constructor, which reads the fields in the
         * order that writeToParcel writes them.
         */
        public static final Parcelable.Creator<DualApp> CREATOR = new Parcelable.Creator<DualApp>() {
            @Override
            public DualApp createFromParcel(Parcel parcel) {
                return new DualApp(parcel);
            }

            @Override
            public DualApp[] newArray(int size) {
                return new DualApp[size];
            }
        };
        /**
         * Fields hold whatever they are given; the int fields are meant to carry the constants of
         * their annotation types, but nothing here enforces that.
         */
        private String pkgName;
        private String appName;
        @EnableTransfer
        private int enableTransfer;
        @DeviceType
        private int deviceType;
        private long updateTime;
        @Operation
        private int operation;
        @WhiteState
        private int isWhite;
        private String deviceId;

        public DualApp() {}

        /**
         * Arguments map one to one onto the fields, with no checks.
         */
        public DualApp(String pkgName, String appName, int enableTransfer, int deviceType, long updateTime, int operation, int isWhite, String deviceId) {
            this.pkgName = pkgName;
            this.appName = appName;
            this.enableTransfer = enableTransfer;
            this.deviceType = deviceType;
            this.updateTime = updateTime;
            this.operation = operation;
            this.isWhite = isWhite;
            this.deviceId = deviceId;
        }

        /**
         * The read order must match writeToParcel exactly: pkgName, appName, enableTransfer,
         * deviceType, updateTime, operation, isWhite, deviceId. A mismatch shifts every later
         * value.
         */
        protected DualApp(Parcel parcel) {
            pkgName = parcel.readString();
            appName = parcel.readString();
            enableTransfer = parcel.readInt();
            deviceType = parcel.readInt();
            updateTime = parcel.readLong();
            operation = parcel.readInt();
            isWhite = parcel.readInt();
            deviceId = parcel.readString();
        }

        public String getAppName() {
            return appName;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public String getDeviceId() {
            return deviceId;
        }

        @EnableTransfer
        public int getEnableTransfer() {
            return enableTransfer;
        }

        /**
         * Zero, because no field is a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @WhiteState
        public int getIsWhite() {
            return isWhite;
        }

        @Operation
        public int getOperation() {
            return operation;
        }

        public String getPkgName() {
            return pkgName;
        }

        @DeviceType
        public long getUpdateTime() {
            return updateTime;
        }

        /**
         * Refills an existing instance in the same order as the Parcel constructor; both must
         * follow writeToParcel.
         */
        public void readFromParcel(Parcel parcel) {
            pkgName = parcel.readString();
            appName = parcel.readString();
            enableTransfer = parcel.readInt();
            deviceType = parcel.readInt();
            updateTime = parcel.readLong();
            operation = parcel.readInt();
            isWhite = parcel.readInt();
            deviceId = parcel.readString();
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setDeviceType(@DeviceType int deviceType) {
            this.deviceType = deviceType;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setEnableTransfer(@EnableTransfer int enableTransfer) {
            this.enableTransfer = enableTransfer;
        }

        public void setIsWhite(@WhiteState int isWhite) {
            this.isWhite = isWhite;
        }

        public void setOperation(@Operation int operation) {
            this.operation = operation;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        /**
         * Prints deviceId under the label dv.
         */
        @Override
        public String toString() {
            return "DualApp{pkgName='" + pkgName + "', appName='" + appName + "', enableTransfer=" + enableTransfer + ", deviceType=" + deviceType
                    + ", updateTime=" + updateTime + ", operation=" + operation + ", isWhite=" + isWhite + ", dv='" + deviceId + "'}";
        }

        /**
         * The write order here defines the Parcel layout that both the Parcel constructor and
         * readFromParcel read.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(pkgName);
            parcel.writeString(appName);
            parcel.writeInt(enableTransfer);
            parcel.writeInt(deviceType);
            parcel.writeLong(updateTime);
            parcel.writeInt(operation);
            parcel.writeInt(isWhite);
            parcel.writeString(deviceId);
        }

        /**
         * Column names for app rows. buildDualAppValues and readDualApp both use them, so they
         * must match the columns of the provider's app table.
         */
        private static class Properties {
            private static final String AppName = "app_name";
            private static final String DeviceId = "device_id";
            private static final String DeviceType = "device_type";
            private static final String EnableTransfer = "enable_transfer";
            private static final String IsWhite = "is_white";
            private static final String Operation = "operation";
            private static final String PkgName = "pkg_name";
            private static final String UpdateTime = "update_time";
        }
    }

    /**
     * Marker annotation whose constants are the int values for the is_white column, 1 and 0; it
     * declares no retention or value checks of its own.
     */
    public @interface WhiteState {
        int WHITE = 1;
        int NOT_WHITE = 0;
    }

    /**
     * Constants for the operation column and field, 1 and 0.
     */
    public @interface Operation {
        int ON = 1;
        int OFF = 0;
    }

    /**
     * Constants for the enable_transfer column and field, 1 and 0.
     */
    public @interface EnableTransfer {
        int ENABLE = 1;
        int DISABLE = 0;
    }

    /**
     * Mutable row for one switch entry, used like DualApp for cursor reads, bulkInsert values and
     * Parcel transport.
     */
    public static final class DualSwitch implements Parcelable {
        /**
         * CREATOR rebuilds a DualSwitch through the Parcel constructor, in the field order that
         * writeToParcel uses.
         */
        public static final Parcelable.Creator<DualSwitch> CREATOR = new Parcelable.Creator<DualSwitch>() {
            @Override
            public DualSwitch createFromParcel(Parcel parcel) {
                return new DualSwitch(parcel);
            }

            @Override
            public DualSwitch[] newArray(int size) {
                return new DualSwitch[size];
            }
        };
        private String switchName;
        @DualSwitchState
        private int dualSwitch;
        @SwitchStatus
        private int switchStatus;
        @SwitchType
        private int switchType;
        private String deviceId;
        @DeviceType
        private int deviceType;

        public DualSwitch() {}

        public DualSwitch(String switchName, int dualSwitch, int switchStatus, int switchType, String deviceId, int deviceType) {
            this.switchName = switchName;
            this.dualSwitch = dualSwitch;
            this.switchStatus = switchStatus;
            this.switchType = switchType;
            this.deviceId = deviceId;
            this.deviceType = deviceType;
        }

        /**
         * The read order must match writeToParcel: switchName, dualSwitch, switchStatus,
         * switchType, deviceId, deviceType.
         */
        protected DualSwitch(Parcel parcel) {
            switchName = parcel.readString();
            dualSwitch = parcel.readInt();
            switchStatus = parcel.readInt();
            switchType = parcel.readInt();
            deviceId = parcel.readString();
            deviceType = parcel.readInt();
        }

        @DeviceType
        public int getDeviceType() {
            return deviceType;
        }

        public String getDeviceId() {
            return deviceId;
        }

        @DualSwitchState
        public int getDualSwitch() {
            return dualSwitch;
        }

        public String getSwitchName() {
            return switchName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @SwitchStatus
        public int getSwitchStatus() {
            return switchStatus;
        }

        @SwitchType
        public int getSwitchType() {
            return switchType;
        }

        /**
         * Refills an existing instance in the same order as the Parcel constructor.
         */
        public void readFromParcel(Parcel parcel) {
            switchName = parcel.readString();
            dualSwitch = parcel.readInt();
            switchStatus = parcel.readInt();
            switchType = parcel.readInt();
            deviceId = parcel.readString();
            deviceType = parcel.readInt();
        }

        public void setDeviceType(@DeviceType int deviceType) {
            this.deviceType = deviceType;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDualSwitch(@DualSwitchState int dualSwitch) {
            this.dualSwitch = dualSwitch;
        }

        public void setSwitchName(String switchName) {
            this.switchName = switchName;
        }

        public void setSwitchStatus(@SwitchStatus int switchStatus) {
            this.switchStatus = switchStatus;
        }

        public void setSwitchType(@SwitchType int switchType) {
            this.switchType = switchType;
        }

        /**
         * Prints switchName under the label dualSwitchName and deviceId under dd.
         */
        @Override
        public String toString() {
            return new StringBuffer("DualSwitch{").append("dualSwitchName='").append(switchName).append('\'')
                    .append(", dualSwitch=").append(dualSwitch).append(", switchStatus=").append(switchStatus).append(", switchType=")
                    .append(switchType).append(", dd='").append(deviceId).append('\'').append(", deviceType=").append(deviceType).append('}')
                    .toString();
        }

        /**
         * Defines the Parcel layout that both the Parcel constructor and readFromParcel read.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(switchName);
            parcel.writeInt(dualSwitch);
            parcel.writeInt(switchStatus);
            parcel.writeInt(switchType);
            parcel.writeString(deviceId);
            parcel.writeInt(deviceType);
        }

        /**
         * Column names for switch rows, shared by buildDualSwitchValues and readDualSwitch.
         */
        private static class Properties {
            private static final String DeviceId = "device_id";
            private static final String DeviceType = "device_type";
            private static final String DualSwitch = "dual_switch";
            private static final String DualSwitchName = "dual_switch_name";
            private static final String SwitchStatus = "switch_status";
            private static final String SwitchType = "switch_type";
        }
    }

    /**
     * Constants for the dual_switch column and field, 0 and 1.
     */
    public @interface DualSwitchState {
        int OFF = 0;
        int ON = 1;
    }

    /**
     * Constants for the switch_type column and field, 0 to 3.
     */
    public @interface SwitchType {
        int TYPE_0 = 0;
        int TYPE_1 = 1;
        int TYPE_2 = 2;
        int TYPE_3 = 3;
    }

    /**
     * Constants for the device_type columns of both tables and for the dt query parameter.
     */
    public @interface DeviceType {
        int TYPE_2 = 2;
        int TYPE_1 = 1;
    }

    /**
     * Constants for the switch_status column and field, 1 and 2.
     */
    public @interface SwitchStatus {
        int STATUS_1 = 1;
        int STATUS_2 = 2;
    }

    /**
     * Row for one key/value state entry. vaid and deviceId are separate identifiers, and
     * updateDualStateShare stores its dd argument in vaid and its cdd argument in deviceId.
     */
    public static final class DualStateShare implements Parcelable {
        /**
         * CREATOR rebuilds a DualStateShare through the Parcel constructor, in the field order
         * that writeToParcel uses.
         */
        public static final Parcelable.Creator<DualStateShare> CREATOR = new Parcelable.Creator<DualStateShare>() {
            @Override
            public DualStateShare createFromParcel(Parcel parcel) {
                return new DualStateShare(parcel);
            }

            @Override
            public DualStateShare[] newArray(int size) {
                return new DualStateShare[size];
            }
        };
        private String vaid;
        private String deviceId;
        @StateShareKey
        private String stateShareKey;
        private String stateShareValue;

        public DualStateShare() {}

        public DualStateShare(String vaid, String deviceId, String stateShareKey, String stateShareValue) {
            this.vaid = vaid;
            this.deviceId = deviceId;
            this.stateShareKey = stateShareKey;
            this.stateShareValue = stateShareValue;
        }

        /**
         * The read order must match writeToParcel: vaid, deviceId, stateShareKey, stateShareValue.
         */
        protected DualStateShare(Parcel parcel) {
            vaid = parcel.readString();
            deviceId = parcel.readString();
            stateShareKey = parcel.readString();
            stateShareValue = parcel.readString();
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getVaid() {
            return vaid;
        }

        @StateShareKey
        public String getStateShareKey() {
            return stateShareKey;
        }

        public String getStateShareValue() {
            return stateShareValue;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Refills an existing instance in the same order as the Parcel constructor.
         */
        public void readFromParcel(Parcel parcel) {
            vaid = parcel.readString();
            deviceId = parcel.readString();
            stateShareKey = parcel.readString();
            stateShareValue = parcel.readString();
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setVaid(String vaid) {
            this.vaid = vaid;
        }

        public void setStateShareKey(@StateShareKey String stateShareKey) {
            this.stateShareKey = stateShareKey;
        }

        public void setStateShareValue(String stateShareValue) {
            this.stateShareValue = stateShareValue;
        }

        /**
         * Labels vaid as dd and deviceId as cdd, matching the argument names of
         * updateDualStateShare.
         */
        @Override
        public String toString() {
            return new StringBuffer("DualStateShare{").append("dd='").append(vaid).append('\'').append(", cdd='").append(deviceId)
                    .append('\'').append(", stateShareKey='").append(stateShareKey).append('\'').append(", stateShareValue='")
                    .append(stateShareValue).append('\'').append('}').toString();
        }

        /**
         * Defines the Parcel layout that both the Parcel constructor and readFromParcel read.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(vaid);
            parcel.writeString(deviceId);
            parcel.writeString(stateShareKey);
            parcel.writeString(stateShareValue);
        }

        /**
         * These column names are camelCase, unlike the snake_case names of the app and switch
         * tables, and must match the provider's state-share columns exactly.
         */
        private static class Properties {
            private static final String DeviceId = "deviceId";
            private static final String StateShareKey = "stateShareKey";
            private static final String StateShareValue = "stateShareValue";
            private static final String Vaid = "vaid";
        }
    }

    /**
     * Known key strings. They are stored in the stateShareKey column and appear as the key query
     * parameter or key path segment of state-share URIs.
     */
    public @interface StateShareKey {
        String EASY_TRANSFER_VERSION_CODE = "easy_transfer_version_code";
        String IOS_OS_VERSION = "ios_os_version";
        String IPHONE_MODEL = "iphone_model";
    }

}
