package com.vivo.obvezo.common.utils;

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

import com.vivo.easy.logger.EasyLog;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 *  双系统VDFS工具类
 */
public final class HandOffVdfsTools {
    // region constants
    private static final String TAG = "HandOffVdfsTools";
    /**
     * Authority shared by every URI built in this class and by the three URI_MATCHER patterns, so
     * changing it moves all reads, writes and observations to a different provider at once.
     */
    private static final String AUTHORITY = "com.vivo.handoff.dual.settings";
    /**
     * Uri path of the dual switch service.
     */
    private static final String SWITCH_SERVICE_PATH = "handoff_dual_switch_service";
    /**
     * Match code for the switch pattern; the switch observer compares URI_MATCHER.match against it
     * and ignores every other result, including UriMatcher.NO_MATCH (-1).
     */
    private static final int SWITCH_INDEX = 1;
    /**
     * Uri path of the dual app service.
     */
    private static final String APP_SERVICE_PATH = "handoff_dual_app_service";
    /**
     * Match code for the app pattern; only change URIs that match it lead the app observer to
     * re-query.
     */
    private static final int APP_INDEX = 2;
    /**
     * Uri path of the state share service.
     */
    private static final String STATE_SHARE_SERVICE_PATH = "handoff_state_share_service";
    /**
     * Match code for the state-share pattern; the state-share observer acts only when a change URI
     * matches it.
     */
    private static final int STATE_SHARE_INDEX = 3;
    // region switch URI
    private static final String SWITCH_BASE_URI = String.format("content://%s/%s", AUTHORITY, SWITCH_SERVICE_PATH);
    /**
     * Switch service URIs; each public method either appends one path segment to one of these
     * (e.g. SWITCH_DEVICE_ID_URI + "/abc") or appends "/params?" plus query parameters, while
     * SWITCH_BASE_URI itself is where the switch observer registers.
     */
    private static final String SWITCH_ALL_URI = SWITCH_BASE_URI + "/all";
    private static final String SWITCH_DEVICE_ID_URI = SWITCH_BASE_URI + "/dd";
    private static final String SWITCH_NAME_URI = SWITCH_BASE_URI + "/dsn";
    private static final String SWITCH_DD_DSN_URI = SWITCH_BASE_URI + "/dd_dsn";
    private static final String SWITCH_UPDATE_URI = SWITCH_BASE_URI + "/update_switch";
    private static final String SWITCH_BIND_INIT_URI = SWITCH_BASE_URI + "/bind_device_init_switch";
    private static final String SWITCH_DELETE_URI = SWITCH_BASE_URI + "/d_switch_dd";
    // endregion
    // region App URI
    private static final String APP_BASE_URI = String.format("content://%s/%s", AUTHORITY, APP_SERVICE_PATH);
    /**
     * App service URIs, used the same way as the switch ones; APP_BASE_URI is the registration
     * point for app observers and APP_UPDATE_URI the target of the plain save methods.
     */
    private static final String APP_ALL_URI = APP_BASE_URI + "/all";
    private static final String APP_DD_PKN_URI = APP_BASE_URI + "/dd_pkn";
    /**
     * APP_DD_URI carries the "/dd_dy" suffix and is used by queryDualAppsByDeviceIdAndType with dd
     * and dt query parameters, while APP_DD_DY_PKN_URI additionally takes pkn.
     */
    private static final String APP_DD_URI = APP_BASE_URI + "/dd_dy";
    private static final String APP_DD_DY_PKN_URI = APP_BASE_URI + "/dd_dy_pkn";
    private static final String APP_UPDATE_URI = APP_BASE_URI + "/update_app";
    private static final String APP_BIND_INIT_URI = APP_BASE_URI + "/bind_device_init_app";
    private static final String APP_DELETE_URI = APP_BASE_URI + "/d_app_dd";
    // endregion
    // region KVstate share URI
    private static final String STATE_SHARE_BASE_URI = String.format("content://%s/%s", AUTHORITY, STATE_SHARE_SERVICE_PATH);
    /**
     * queryStateSharesByKey appends the key as a path segment to STATE_SHARE_KEY_URI, whereas
     * STATE_SHARE_VD_KEY_URI takes dd and key as query parameters.
     */
    private static final String STATE_SHARE_KEY_URI = STATE_SHARE_BASE_URI + "/key";
    private static final String STATE_SHARE_VD_KEY_URI = STATE_SHARE_BASE_URI + "/vd_key";
    /**
     * Write targets for state-share rows: updates go to update_state_share as a one-row
     * bulkInsert, deletes go to d_state_share with dd and key in the query.
     */
    private static final String STATE_SHARE_UPDATE_URI = STATE_SHARE_BASE_URI + "/update_state_share";
    private static final String STATE_SHARE_DELETE_URI = STATE_SHARE_BASE_URI + "/d_state_share";
    // endregion
    // endregion

    /// region DualSwitch的注册路径，用于匹配
    private static final String SWITCH_DD_DSN_PATH = SWITCH_SERVICE_PATH + "/dd_dsn";
    // endregion
    /// region DualApp的注册路径，用于匹配
    private static final String APP_DD_PKN_PATH = APP_SERVICE_PATH + "/dd_pkn";
    // endregion
    /// region DualStateShare的注册路径，用于匹配
    private static final String STATE_SHARE_DD_KEY_PATH = STATE_SHARE_SERVICE_PATH + "/dd_key";
    // endregion

    /**
     * VDFS Uri 匹配器
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    // region 查询参数名
    private static final String PARAM_KEY = "key";
    /**
     * Query parameter names shared by the URIs built here and by the change handlers, which read
     * dd, pkn, dsn and key back out of notified URIs with getQueryParameter; renaming one side
     * breaks the observers.
     */
    private static final String PARAM_DEVICE_ID = "dd";
    private static final String PARAM_PKG_NAME = "pkn";
    private static final String PARAM_DEVICE_TYPE = "dt";
    private static final String PARAM_DUAL_SWITCH_NAME = "dsn";

    static {
        URI_MATCHER.addURI(AUTHORITY, SWITCH_DD_DSN_PATH + "/*", SWITCH_INDEX);
        URI_MATCHER.addURI(AUTHORITY, APP_DD_PKN_PATH + "/*", APP_INDEX);
        URI_MATCHER.addURI(AUTHORITY, STATE_SHARE_DD_KEY_PATH + "/*", STATE_SHARE_INDEX);
    }
    // endregion

    // region 初始化
    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first touched, which happens on the first getInstance
         * call; class initialization guarantees a single instance without explicit locking.
         */
        public static HandOffVdfsTools instance = new HandOffVdfsTools();
    }

    /**
     * 获取单例的HandOffVdfsTools对象
     *
     * @return HandOffVdfsTools对象
     */
    public static HandOffVdfsTools getInstance() {
        // The instance has no fields, so every method works only from its arguments and the static
        // constants.
        return SingletonHolder.instance;
    }
    // endregion

    /**
     * 保存应用缓存至VDFS中
     *
     * @param context 上下文
     * @param dualAppList 缓存
     */
    public void saveDualApps(final Context context, final List<DualApp> dualAppList) {
        // Same path as storeDualApps: a null context or a null or empty list is dropped without a
        // log line, otherwise the whole list is sent to update_app in one bulkInsert.
        updateDualApps(context, dualAppList);
    }

    /**
     * 保存联动开关缓存至VDFS中
     *
     * @param context 上下文
     * @param dualSwitchList 缓存
     */
    public void saveDualSwitches(final Context context, final List<DualSwitch> dualSwitchList) {
        // Same path as storeDualSwitches: the list goes to update_switch in one bulkInsert, and a
        // null context or empty list only produces a log line.
        insertOrUpdateDualSwitches(context, dualSwitchList);
    }

    /**
     * 监听应用变化
     *
     * @param context 上下文
     * @param handler 异步线程的Handler实例
     * @param dualAppListener DualApp变化监听器
     * @return HandOffDisposable 通知
     */
    public HandOffDisposable observeDualApps(final Context context, final Handler handler,
                                             final DualAppListener dualAppListener) {
        // The anonymous observer captures context and listener. Its onChange is delivered on the
        // given handler's thread, so the follow-up provider query and the listener call run there
        // too; with a null handler the platform calls onChange on a binder thread instead.
        return registerDualAppObserver(context, new ContentObserver(handler) {
            @Override
            public void onChange(final boolean selfChange, final Uri uri) {
                super.onChange(selfChange, uri);
                // Because registration includes descendants, every change under the app service
                // path arrives here; only URIs of the dd_pkn/<segment> form lead to a re-query,
                // and the rest are only logged.
                final int index = URI_MATCHER.match(uri);
                logDebug("observerDualApp onChange index:%s uri:%s", index, uri);
                if (index == APP_INDEX) {
                    onDualAppChanged(context, uri, dualAppListener);
                }
            }
        });
    }

    /**
     * 注册联动应用变化监听器
     *
     * @param context 上下文
     * @param dualAppObserver 联动应用数据变化监听器
     * @return HandOffDisposable 通知
     */
    public HandOffDisposable registerDualAppObserver(final Context context,
                                                     final ContentObserver dualAppObserver) {
        try {
            // Nothing is registered when context or observer is null, yet a handle is still
            // returned below.
            if ((context != null) && (dualAppObserver != null)) {
                final Uri uri = Uri.parse(APP_BASE_URI);
                logDebug("observerDualAppService uri:%s", uri);
                // Registers through the application context's resolver, which is the same resolver
                // HandOffDisposable.dispose later unregisters from; notifyForDescendants=true
                // makes every URI under handoff_dual_app_service reach the observer.
                context.getApplicationContext().getContentResolver().registerContentObserver(uri, true, dualAppObserver);
            }
        } catch (Exception e) {
            logDebug("observerDualAppService failed; e:%s", e.getMessage());
        }
        // The handle is returned even when registration was skipped or threw, so a handle does not
        // prove the observer is registered; it simply holds whatever observer was passed in.
        return new HandOffDisposable(dualAppObserver);
    }

    /**
     * 监听vdfs中跨屏数据的变化
     *
     * @param context 上下文
     * @param handler 异步线程的Handler实例
     * @param stateShareListener 监听器
     * @return HandOffDisposable 通知
     */
    public HandOffDisposable observeStateShare(final Context context, final Handler handler,
                                               final StateShareListener stateShareListener) {
        // Same shape as observeDualApps, but for the state-share service and its listener.
        return registerStateShareObserver(context, new ContentObserver(handler) {
            @Override
            public void onChange(final boolean selfChange, final Uri uri) {
                super.onChange(selfChange, uri);
                final int index = URI_MATCHER.match(uri);
                logDebug("observerDualSwitch onChange index:%s uri:%s", index, uri);
                // Only change URIs of the form handoff_state_share_service/dd_key/<segment> pass
                // this check, and the notifying side must also put dd and key in the query for
                // onStateShareUriChanged to act.
                if (index == STATE_SHARE_INDEX) {
                    onStateShareUriChanged(context, uri, stateShareListener);
                }
            }
        });
    }

    /**
     * 注册跨系统数据变化监听器
     *
     * @param context 上下文
     * @param dualStateShareObserver 跨屏数据变化监听器
     * @return HandOffDisposable 通知
     */
    public HandOffDisposable registerStateShareObserver(final Context context,
                                                        final ContentObserver dualStateShareObserver) {
        try {
            if ((context != null) && (dualStateShareObserver != null)) {
                final Uri uri = Uri.parse(STATE_SHARE_BASE_URI);
                logDebug("observerDualStateShareService uri:%s", uri);
                // Descendant notifications are included, so changes to the key, vd_key and update
                // paths under the state-share base URI all reach the observer before matching.
                context.getApplicationContext().getContentResolver().registerContentObserver(uri, true, dualStateShareObserver);
            }
        } catch (Exception e) {
            logDebug("observerConnectCenterService failed; e:%s", e.getMessage());
        }
        // As with the other register methods, the handle comes back whether or not registration
        // succeeded.
        return new HandOffDisposable(dualStateShareObserver);
    }

    /**
     * 监听联动开关变化
     *
     * @param context 上下文
     * @param handler 异步线程的Handler实例
     * @param dualSwitchListener DualSwitch变化监听器
     * @return HandOffDisposable 通知
     */
    public HandOffDisposable observeDualSwitches(final Context context, final Handler handler,
                                                 final DualSwitchListener dualSwitchListener) {
        // Same shape as observeDualApps, but for the switch service and DualSwitchListener.
        return registerDualSwitchObserver(context, new ContentObserver(handler) {
            @Override
            public void onChange(final boolean selfChange, final Uri uri) {
                super.onChange(selfChange, uri);
                final int index = URI_MATCHER.match(uri);
                logDebug("observerDualSwitch onChange index:%s uri:%s", index, uri);
                // Only dd_dsn/<segment> changes are handled; the switches are re-queried using the
                // dd and dsn values from the notified URI's query.
                if (index == SWITCH_INDEX) {
                    onDualSwitchNameChanged(context, uri, dualSwitchListener);
                }
            }
        });
    }

    /**
     * 注册双系统联动开关变化监听器
     *
     * @param context 上下文
     * @param dualSwitchObserver 联动开关数据变化监听器
     * @return HandOffDisposable 通知
     */
    public HandOffDisposable registerDualSwitchObserver(final Context context,
                                                        final ContentObserver dualSwitchObserver) {
        try {
            if ((context != null) && (dualSwitchObserver != null)) {
                final Uri uri = Uri.parse(SWITCH_BASE_URI);
                logDebug("observerDualSwitchService uri:%s", uri);
                // Registers on SWITCH_BASE_URI with descendants, so update, bind-init and delete
                // notifications for switches all arrive and are then filtered by the matcher.
                context.getApplicationContext().getContentResolver().registerContentObserver(uri, true, dualSwitchObserver);
            }
        } catch (Exception e) {
            logDebug("observerConnectCenterService failed; e:%s", e.getMessage());
        }
        return new HandOffDisposable(dualSwitchObserver);
    }

    /**
     * 监听vdfs中跨屏数据的变化，只回调第一条数据
     *
     * @param context 上下文
     * @param handler 异步线程的Handler实例
     * @param stateShareKeyListener 监听器
     * @return HandOffDisposable 通知
     */
    public HandOffDisposable observeStateShareChanges(final Context context, final Handler handler,
                                                      final StateShareListener stateShareKeyListener) {
        // Wraps the caller's listener in a lambda that forwards only the first record of each
        // change as a one-element list, so a re-query yielding [A, B] reaches the caller as [A].
        // Empty results never reach it, because onStateShareUriChanged already skips them.
        return observeStateShare(context, handler, stateShareList -> notifyStateShareListener(stateShareKeyListener, stateShareList));
    }

    /**
     * 查询全部的Dual应用
     *
     * @param context 上下文
     * @return 应用列表，查询失败时为空List
     */
    @NonNull
    public List<DualApp> queryAllDualApps(final Context context) {
        // Results are copied into a fresh mutable list, so a null context yields an empty list
        // without touching the provider.
        final List<DualApp> dualAppList = new ArrayList<>();
        if (context != null) {
            final List<DualApp> results = queryDualApps(context, Uri.parse(APP_ALL_URI));
            dualAppList.addAll(results);
        }
        return dualAppList;
    }

    /**
     * 查询所有联动开关
     *
     * @param context 上下文
     * @return 联动开关
     */
    @NonNull
    public List<DualSwitch> queryAllDualSwitches(final Context context) {
        final List<DualSwitch> dualSwitchList = new ArrayList<>();
        if (context != null) {
            // Same pattern as queryAllDualApps: a null context skips the provider and returns an
            // empty list.
            final List<DualSwitch> reslts = querySwitches(context, Uri.parse(SWITCH_ALL_URI));
            dualSwitchList.addAll(reslts);
        }
        return dualSwitchList;
    }

    /**
     * 查询完美转移版本号对应的跨屏数据
     *
     * @param context 上下文
     * @return 跨屏数据列表，查询失败时为空List
     */
    @NonNull
    public List<DualStateShare> queryStateSharesForEasyTransfer(final Context context) {
        // Uses the key path form, STATE_SHARE_KEY_URI plus "/" plus
        // KEY_EASY_TRANSFER_VERSION_CODE's value, so no device id is sent, unlike
        // getEasyTransferVersionCode, which also filters by dd.
        return queryStateSharesByKey(context, StateShareKey.KEY_EASY_TRANSFER_VERSION_CODE);
    }

    /**
     * 根据设备id、设备类型和包名查询应用信息
     *
     * @param context 上下文
     * @param deviceId 设备id
     * @param deviceType 设备类型
     * @param pkgNames 应用包名
     * @return 应用列表，查询失败时为空List
     */
    public List<DualApp> queryDualAppsByDeviceIdTypeAndPkgNames(final Context context,
                                                                final String deviceId, @DeviceType final int deviceType, final String... pkgNames) {
        final List<DualApp> list = new ArrayList<>();
        // The do-while(false) block lets each failed check break straight to the return of the
        // empty list.
        do {
            // region 参数检查
            if ((context == null) || !isDeviceIdValid(deviceId) || (pkgNames == null)) {
                logDebug("queryDualAppByDeviceIdAdDeviceTypeAdPkgName failed; context.isNull:%s dd:%s deviceType:%s pkgNames:%s", context == null, deviceId, deviceType, pkgNames);
                break;
            }
            // pkg names
            final StringBuilder pkgNameParams = new StringBuilder();
            // Skips null and empty names and joins the rest with commas, so {"a", "", null, "b"}
            // becomes "a,b". Names are not URL-encoded, so a name containing & or = would be split
            // differently when the query is parsed.
            for (final String eachPkgName : pkgNames) {
                if (isPkgNameValid(eachPkgName)) {
                    if (pkgNameParams.length() > 0) {
                        pkgNameParams.append(",");
                    }
                    pkgNameParams.append(eachPkgName);
                }
            }
            // If every name was dropped, the query is skipped rather than sent with an empty pkn.
            if (TextUtils.isEmpty(pkgNameParams)) {
                logDebug("queryDualAppByDeviceIdAdDeviceTypeAdPkgName failed; dd:%s deviceType:%s pkgNames:%s", deviceId, deviceType, Arrays.toString(pkgNames));
                break;
            }
            // endregion
            logDebug("queryDualAppByDeviceIdAdDeviceTypeAdPkgName dd:%s deviceType:%s pkgNameParams:%s", deviceId, deviceType, pkgNameParams);
            final Uri uri = Uri.parse(APP_DD_DY_PKN_URI + "/params?"
                + PARAM_DEVICE_ID + "=" + deviceId
                + "&" + PARAM_DEVICE_TYPE + "=" + deviceType
                + "&" + PARAM_PKG_NAME + "=" + pkgNameParams);
            final List<DualApp> results = queryDualApps(context, uri);
            list.addAll(results);
        } while (false);
        return list;
    }

    /**
     * 根据设备id和设备类型查询应用信息
     *
     * @param context 上下文
     * @param deviceId 设备id
     * @param deviceType 设备类型
     * @return 应用列表，查询失败时为空List
     */
    @NonNull
    public List<DualApp> queryDualAppsByDeviceIdAndType(final Context context,
                                                        final String deviceId, @DeviceType final int deviceType) {
        final List<DualApp> dualAppList = new ArrayList<>();
        // Needs a non-null context and a non-empty deviceId; deviceType is sent as given with no
        // range check, e.g. dd=abc&dt=2 for SECONDARY.
        if ((context != null) && isDeviceIdValid(deviceId)) {
            logDebug("queryDualAppByDeviceIdAndDeviceType dd:%s deviceType:%s", deviceId, deviceType);
            final Uri uri = Uri.parse(APP_DD_URI + "/params?"
                + PARAM_DEVICE_ID + "=" + deviceId
                + "&" + PARAM_DEVICE_TYPE + "=" + deviceType);
            final List<DualApp> reslts = queryDualApps(context, uri);
            dualAppList.addAll(reslts);
        } else {
            logDebug("queryDualAppByDeviceIdAndDeviceType failed; context.isNull:%s dd:%s deviceType:%s", context == null, deviceId, deviceType);
        }
        return dualAppList;
    }

    /**
     * 根据设备id和包名查询应用信息
     *
     * @param context 上下文
     * @param deviceId 设备id
     * @param pkgNames 包名列表
     * @return 应用列表，查询失败时为空List
     */
    @NonNull
    public List<DualApp> queryDualAppsByDeviceIdAndPkgNames(final Context context,
                                                            final String deviceId, final String... pkgNames) {
        final List<DualApp> dualAppList = new ArrayList<>();
        do {
            // region 参数校验
            if ((context == null) || !isDeviceIdValid(deviceId) || (pkgNames == null)) {
                logDebug("queryDualAppByDeviceIdAndPkgName failed; context.isNull:%s dd:%s pkgNames.isNull:%s", context == null, deviceId, pkgNames == null);
                // The log records only whether pkgNames is null, not its contents.
                break;
            }
            final StringBuilder pkgNameParams = new StringBuilder();
            // Same comma join as the other pkn queries; onDualAppChanged passes the notified pkn
            // value as one name, so an already comma-separated "a,b" passes through unchanged.
            for (final String eachPkgName : pkgNames) {
                if (isPkgNameValid(eachPkgName)) {
                    if (pkgNameParams.length() > 0) {
                        pkgNameParams.append(",");
                    }
                    pkgNameParams.append(eachPkgName);
                }
            }
            // endregion
            logDebug("queryDualAppByDeviceIdAndPkgName dd:%s pkgNameParams:%s", deviceId, pkgNameParams);
            // Unlike the device-type variants, no emptiness check follows the join, so when every
            // name was null or empty the request still goes out as ...dd_pkn/params?dd=abc&pkn=
            // with an empty value.
            final Uri uri = Uri.parse(APP_DD_PKN_URI + "/params?"
                + PARAM_DEVICE_ID + "=" + deviceId
                + "&" + PARAM_PKG_NAME + "=" + pkgNameParams);
            final List<DualApp> reslts = queryDualApps(context, uri);
            dualAppList.addAll(reslts);
        } while (false);
        return dualAppList;
    }

    /**
     * 根据设备类型和包名查询应用信息
     *
     * @param context 上下文
     * @param deviceType 设备类型
     * @param pkgNames 包名列表
     * @return 应用列表，查询失败时为空List
     */
    public List<DualApp> queryDualAppsByDeviceTypeAndPkgNames(final Context context, @DeviceType final int deviceType, final String... pkgNames) {
        final List<DualApp> list = new ArrayList<>();
        do {
            // region 参数检查
            if ((context == null) || (pkgNames == null)) {
                logDebug("queryDualAppByDeviceTypeAdPkgName failed; context.isNull:%s deviceType:%s pkgNames:%s", context == null, deviceType, pkgNames);
                break;
            }
            // pkg names
            final StringBuilder pkgNameParams = new StringBuilder();
            for (final String eachPkgName : pkgNames) {
                if (isPkgNameValid(eachPkgName)) {
                    if (pkgNameParams.length() > 0) {
                        pkgNameParams.append(",");
                    }
                    pkgNameParams.append(eachPkgName);
                }
            }
            // An array holding only null or empty names stops here instead of reaching the
            // provider.
            if (TextUtils.isEmpty(pkgNameParams)) {
                logDebug("queryDualAppByDeviceTypeAdPkgName failed; deviceType:%s pkgNames:%s", deviceType, Arrays.toString(pkgNames));
                break;
            }
            // endregion
            logDebug("queryDualAppByDeviceTypeAdPkgName deviceType:%s pkgNameParams:%s", deviceType, pkgNameParams);
            // Uses the same dd_dy_pkn path as queryDualAppsByDeviceIdTypeAndPkgNames, just without
            // the dd parameter, e.g. ...dd_dy_pkn/params?dt=1&pkn=a,b.
            final Uri uri = Uri.parse(APP_DD_DY_PKN_URI + "/params?"
                + PARAM_DEVICE_TYPE + "=" + deviceType
                + "&" + PARAM_PKG_NAME + "=" + pkgNameParams);
            final List<DualApp> results = queryDualApps(context, uri);
            list.addAll(results);
        } while (false);
        return list;
    }

    /**
     * 绑定时的Dual app缓存
     *
     * @param context 上下文
     * @param dualAppList 缓存
     */
    public void bindDeviceInitApps(final Context context, final List<DualApp> dualAppList) {
        // A null context or a null or empty list is dropped without logging; otherwise the list
        // goes to bind_device_init_app instead of update_app, through the same bulkUpdateDualApps
        // conversion.
        if ((context != null) && (dualAppList != null) && !dualAppList.isEmpty()) {
            final Uri uri = Uri.parse(APP_BIND_INIT_URI);
            bulkUpdateDualApps(context, uri, dualAppList);
        }
    }

    /**
     * 根据设备id和key查询跨屏数据，使用查询参数的方式，路径为{@link #STATE_SHARE_VD_KEY_URI}
     *
     * @param context 上下文
     * @param deviceId 设备id
     * @param key 数据key
     * @return 跨屏数据列表，查询失败时为空List
     */
    @NonNull
    public List<DualStateShare> queryStateSharesByDeviceIdAndKey(final Context context,
                                                                 final String deviceId, final String key) {
        final List<DualStateShare> dualStateShareList = new ArrayList<>();
        do {
            // Context, device id and key must all be present; any failure returns the empty list,
            // which the get... helpers turn into null.
            if ((context == null) || !isDeviceIdValid(deviceId) || !isKeyValid(key)) {
                logDebug("queryDualStateShareByDeviceIdAndKey failed; context.isNull:%s dd:%s stateShareKey:%s", context == null, deviceId, key);
                break;
            }
            logDebug("queryDualStateShareByDeviceIdAndKey dd:%s stateShareKey:%s", deviceId, key);
            // With deviceId "abc" and key KEY_IPHONE_MODEL this becomes STATE_SHARE_VD_KEY_URI +
            // "/params?dd=abc&key=" + the key's value; neither value is encoded.
            final Uri uri = Uri.parse(String.format("%s/params?%s=%s&%s=%s",
                STATE_SHARE_VD_KEY_URI, PARAM_DEVICE_ID, deviceId, PARAM_KEY, key));
            final List<DualStateShare> reslts = queryDualStateShares(context, uri);
            dualStateShareList.addAll(reslts);
        } while (false);
        return dualStateShareList;
    }

    /**
     * 根据vaid和key查询跨屏数据，使用查询参数的方式，路径为{@link #STATE_SHARE_VD_KEY_URI}
     *
     * @param context 上下文
     * @param deviceId 虚拟id
     * @param key 数据key
     * @return 跨屏数据列表，查询失败时为空List
     */
    @NonNull
    private List<DualStateShare> queryStateSharesByVaidAndKey(final Context context,
                                                              final String deviceId, final String key) {
        final List<DualStateShare> dualStateShareList = new ArrayList<>();
        do {
            if ((context == null) || !isDeviceIdValid(deviceId) || !isKeyValid(key)) {
                logDebug("queryDualStateShareByVaidAndKey failed; context.isNull:%s dd:%s key:%s", context == null, deviceId, key);
                break;
            }
            logDebug("queryDualStateShareByVaidAndKey dd:%s key:%s", deviceId, key);
            // Builds the same URI as queryStateSharesByDeviceIdAndKey. onStateShareUriChanged
            // calls this with the dd value taken from a notified URI, which is sent back as the dd
            // parameter.
            final Uri uri = Uri.parse(String.format("%s/params?%s=%s&%s=%s",
                STATE_SHARE_VD_KEY_URI, PARAM_DEVICE_ID, deviceId, PARAM_KEY, key));
            final List<DualStateShare> reslts = queryDualStateShares(context, uri);
            dualStateShareList.addAll(reslts);
        } while (false);
        return dualStateShareList;
    }

    /**
     * 保存跨屏数据
     *
     * @param context 上下文
     * @param deviceId 设备id
     * @param vaid 关联的设备id
     * @param key 数据key
     * @param value 数据的值
     */
    public void updateStateShare(@NonNull final Context context, @NonNull final String deviceId,
                                 @Nullable final String vaid, @StateShareKey final String key, @NonNull final String value) {
        do {
            // The @NonNull annotations are only hints, so nulls are still checked here. An empty
            // value is refused, so a key cannot be stored with an empty value through this method.
            if (context == null || !isDeviceIdValid(deviceId) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                logDebug("updateDualStateShare failed; context:%s, deviceId:%s, key:%s value:%s",
                    context, deviceId, key, value);
                break;
            }
            // vaid may be null and is set as given; stateShareToValues later writes it into the
            // deviceId column and writes deviceId into the vaid column.
            final DualStateShare StateShare = new DualStateShare();
            StateShare.setDeviceId(deviceId);
            StateShare.setVaid(vaid);
            StateShare.setStateShareKey(key);
            StateShare.setStateShareValue(value);
            // writeStateShare sends one row to update_state_share. The success log below runs
            // whenever the checks passed, even if the provider call then failed and was only
            // logged inside.
            writeStateShare(context, StateShare);
            logDebug("updateDualStateShare success; context:%s, deviceId:%s, key:%s value:%s",
                context, deviceId, key, value);
        } while (false);
    }

    /**
     * 更新完美转移版本
     *
     * @param context 上下文
     * @param deviceId 设备id
     * @param vaid 关联的设备id
     * @param versionCode 完美转移版本
     */
    public void updateEasyTransferVersionCode(@NonNull final Context context,
                                              @NonNull final String deviceId, @Nullable final String vaid, @NonNull final String versionCode) {
        do {
            // The key is fixed to KEY_EASY_TRANSFER_VERSION_CODE, so once this check has required
            // a non-empty versionCode, the checks inside updateStateShare cannot fail for the same
            // arguments.
            if (context == null || !isDeviceIdValid(deviceId) || !isVersionCodeValid(versionCode)) {
                logDebug("updateEasyTransferVersionCode failed; context:%s, deviceId:%s, versionCode:%s",
                    context, deviceId, versionCode);
                break;
            }
            updateStateShare(context, deviceId, vaid, StateShareKey.KEY_EASY_TRANSFER_VERSION_CODE, versionCode);
            logDebug("updateEasyTransferVersionCode success; context:%s, deviceId:%s, versionCode:%s",
                context, deviceId, versionCode);
        } while (false);
    }

    /**
     * 绑定时的联动开关缓存
     *
     * @param context 上下文
     * @param dualSwitchList 缓存
     */
    public void bindDeviceInitSwitches(final Context context, final List<DualSwitch> dualSwitchList) {
        // Mirrors bindDeviceInitApps for switches, but logs when context is null or the list is
        // null or empty.
        if ((context != null) && (dualSwitchList != null) && !dualSwitchList.isEmpty()) {
            final Uri uri = Uri.parse(SWITCH_BIND_INIT_URI);
            bulkUpdateSwitches(context, uri, dualSwitchList);
        } else {
            logDebug("insertOrUpdateDualSwitch failed; context.isNull:%s dualSwitchList.isEmpty:%s", context == null, dualSwitchList == null || dualSwitchList.isEmpty());
        }
    }

    /**
     * 根据key查询跨屏数据
     *
     * @param context 上下文
     * @param key 数据key
     * @return 跨屏数据列表，查询失败时为空List
     */
    @NonNull
    public List<DualStateShare> queryStateSharesByKey(final Context context, final String key) {
        final List<DualStateShare> dualStateShareList = new ArrayList<>();
        do {
            // An empty or null key, or a null context, skips the provider call.
            if ((context == null) || !isKeyValid(key)) {
                logDebug("queryDualStateShareByKey failed; context.isNull:%s stateShareKey:%s", context == null, key);
                break;
            }
            logDebug("queryDualStateShareByKey stateShareKey:%s", key);
            // The key goes in as an unencoded path segment, e.g. STATE_SHARE_KEY_URI + "/" + key;
            // a key containing "/" would add further segments.
            final Uri uri = Uri.parse(String.format("%s/%s", STATE_SHARE_KEY_URI, key));
            final List<DualStateShare> reslts = queryDualStateShares(context, uri);
            dualStateShareList.addAll(reslts);
        } while (false);
        return dualStateShareList;
    }

    /**
     * 根据设备id查询
     *
     * @param context 上下文
     * @param deviceId 设备id
     * @return 联动开关
     */
    @NonNull
    public List<DualSwitch> querySwitchesByDeviceId(final Context context, final String deviceId) {
        final List<DualSwitch> dualSwitchList = new ArrayList<>();
        do {
            if ((context == null) || !isDeviceIdValid(deviceId)) {
                logDebug("queryDualSwitchByDeviceId failed; context.isNull:%s dd:%s", context == null, deviceId);
                break;
            }
            // The device id becomes a path segment, e.g. SWITCH_DEVICE_ID_URI + "/abc".
            final Uri uri = Uri.parse(String.format("%s/%s", SWITCH_DEVICE_ID_URI, deviceId));
            final List<DualSwitch> reslts = querySwitches(context, uri);
            dualSwitchList.addAll(reslts);
        } while (false);
        return dualSwitchList;
    }

    /**
     * 根据设备id和联动开关名称查询
     *
     * @param context 上下文
     * @param deviceId 设备id
     * @param dualSwitchNames 联动开关名称列表
     * @return 联动开关
     */
    @NonNull
    public List<DualSwitch> querySwitchesByDeviceIdAndSwitchNames(final Context context, final String deviceId, final String... dualSwitchNames) {
        final List<DualSwitch> dualSwitchList = new ArrayList<>();
        do {
            // region 参数检查
            if ((context == null) || !isDeviceIdValid(deviceId) || (dualSwitchNames == null)) {
                logDebug("queryDualSwitchByDeviceIdAndSwitchName failed; context.isNull:%s dd:%s dualSwitchNames:%s", context == null, deviceId, dualSwitchNames);
                break;
            }
            // dual switch names
            final StringBuilder dualSwitchNameParams = new StringBuilder();
            // Null and empty switch names are skipped and the rest are joined with commas, so
            // {"x", null, "y"} becomes "x,y".
            for (final String eachDualSwitchName : dualSwitchNames) {
                if (isSwitchNameValid(eachDualSwitchName)) {
                    if (dualSwitchNameParams.length() > 0) {
                        dualSwitchNameParams.append(",");
                    }
                    dualSwitchNameParams.append(eachDualSwitchName);
                }
            }
            // endregion
            logDebug("queryDualSwitchByDeviceIdAndSwitchName dd:%s dualSwitchNameParams:%s", deviceId, dualSwitchNameParams);
            // No emptiness check follows the join, so all-empty names still send dsn with an empty
            // value, e.g. ...dd_dsn/params?dd=abc&dsn=.
            final Uri uri = Uri.parse(SWITCH_DD_DSN_URI + "/params?"
                + PARAM_DEVICE_ID + "=" + deviceId
                + "&" + PARAM_DUAL_SWITCH_NAME + "=" + dualSwitchNameParams);
            final List<DualSwitch> reslts = querySwitches(context, uri);
            dualSwitchList.addAll(reslts);
        } while (false);
        return dualSwitchList;
    }

    /**
     * 根据联动开关名称查询
     *
     * @param context 上下文
     * @param dualSwitchNames 联动开关名称列表
     * @return 联动开关
     */
    public List<DualSwitch> querySwitchesBySwitchNames(final Context context, final String... dualSwitchNames) {
        final List<DualSwitch> list = new ArrayList<>();
        do {
            // region 参数检查
            if ((context == null) || (dualSwitchNames == null)) {
                break;
            }
            // switch names
            final StringBuilder dualSwitchNameParams = new StringBuilder();
            for (final String eachDualSwitchName : dualSwitchNames) {
                if (isSwitchNameValid(eachDualSwitchName)) {
                    if (dualSwitchNameParams.length() > 0) {
                        dualSwitchNameParams.append(",");
                    }
                    dualSwitchNameParams.append(eachDualSwitchName);
                }
            }
            // endregion
            logDebug("queryDualSwitchBySwitchName dualSwitchNameParams:%s", dualSwitchNameParams);
            // Only the dsn parameter is sent, e.g. SWITCH_NAME_URI + "/params?dsn=x,y"; no device
            // id filter is applied.
            final Uri uri = Uri.parse(SWITCH_NAME_URI + "/params?"
                + PARAM_DUAL_SWITCH_NAME + "=" + dualSwitchNameParams);
            final List<DualSwitch> results = querySwitches(context, uri);
            list.addAll(results);
        } while (false);
        return list;
    }

    /**
     * 获取iphone型号
     *
     * @param context 上下文
     * @param deviceId device id
     * @return 设备型号名，失败时为null
     */
    @Nullable
    public String getIphoneModel(final Context context, final String deviceId) {
        // An invalid context or device id and an empty result all yield null; when several rows
        // match, only the first in cursor order is used.
        final List<DualStateShare> list = queryStateSharesByDeviceIdAndKey(context, deviceId, StateShareKey.KEY_IPHONE_MODEL);
        if (!list.isEmpty()) {
            return list.get(0).getStateShareValue();
        }
        return null;
    }

    /**
     * 获取ios系统版本号
     *
     * @param context 上下文
     * @param deviceId device id
     * @return ios版本号，失败时为null
     */
    @Nullable
    public String getIosOsVersion(final Context context, final String deviceId) {
        // Same lookup as getIphoneModel with KEY_IOS_OS_VERSION: the first row's value, or null
        // when nothing matched or an argument was invalid.
        final List<DualStateShare> list = queryStateSharesByDeviceIdAndKey(context, deviceId, StateShareKey.KEY_IOS_OS_VERSION);
        if (!list.isEmpty()) {
            return list.get(0).getStateShareValue();
        }
        return null;
    }

    /**
     * 根据device id删除应用信息
     *
     * @param context 上下文
     * @param deviceId 设备id
     * @return 删除的条数
     */
    public int deleteDualAppsByDeviceId(final Context context, final String deviceId) {
        // Nothing is checked here: context must be non-null, because deleteDualApps calls
        // getContentResolver on it, and deviceId is appended as the last path segment exactly as
        // given.
        logDebug("deleteDualAppByDeviceId dd:%s", deviceId);
        final Uri uri = Uri.parse(String.format("%s/%s", APP_DELETE_URI, deviceId));
        // Returns the provider's delete count, or 0 when the provider is missing or the delete
        // threw.
        return deleteDualApps(context, uri);
    }

    /**
     * 获取完美转移版本号
     *
     * @param context 上下文
     * @param deviceId device id
     * @return 完美转移版本号，查询失败时为null
     */
    @Nullable
    public String getEasyTransferVersionCode(final Context context, final String deviceId) {
        // The first row's value for KEY_EASY_TRANSFER_VERSION_CODE for this device, or null on
        // invalid input or no match.
        final List<DualStateShare> list = queryStateSharesByDeviceIdAndKey(context, deviceId, StateShareKey.KEY_EASY_TRANSFER_VERSION_CODE);
        if (!list.isEmpty()) {
            return list.get(0).getStateShareValue();
        }
        return null;
    }

    /**
     * 保存联动开关缓存至VDFS中
     *
     * @param context 上下文
     * @param dualSwitchList 缓存
     */
    public void storeDualSwitches(final Context context, final List<DualSwitch> dualSwitchList) {
        // Identical to saveDualSwitches; both end in insertOrUpdateDualSwitches.
        insertOrUpdateDualSwitches(context, dualSwitchList);
    }

    /**
     * 删除跨屏数据
     *
     * @param context 上下文
     * @param deviceId 设备id
     * @param key 数据key
     */
    public void deleteDualStateShareByDeviceIdAndKey(final Context context, final String deviceId, final String key) {
        do {
            // region 参数检查
            if ((context == null) || !isDeviceIdValid(deviceId) || !isKeyValid(key)) {
                // Any missing argument ends the method after this log line; nothing is deleted.
                logDebug("deleteDualStateShareByDeviceIdAndKey failed; context.isNull:%s deviceId:%s key:%s", context == null, deviceId, key);
                break;
            }
            // endregion
            final DualStateShare dualStateShare = new DualStateShare();
            dualStateShare.setDeviceId(deviceId);
            dualStateShare.setStateShareKey(key);
            logDebug("deleteDualStateShareByDeviceIdAndKey; deviceId:%s key:%s", deviceId, key);
            // E.g. deviceId "abc" and key k give STATE_SHARE_DELETE_URI + "/params?dd=abc&key=" +
            // k.
            final Uri uri = Uri.parse(String.format("%s/params?%s=%s&%s=%s",
                STATE_SHARE_DELETE_URI, PARAM_DEVICE_ID, deviceId, PARAM_KEY, key));
            deleteDualStateShare(context, uri, dualStateShare);
        } while (false);
    }

    /**
     * 根据device id删除开关信息
     *
     * @param context 上下文
     * @param deviceId 设备id
     * @return 删除的条数
     */
    public int deleteSwitchesByDeviceId(final Context context, final String deviceId) {
        logDebug("deleteDualSwitchByDeviceId dd:%s", deviceId);
        // Like deleteDualAppsByDeviceId: no argument checks, a non-null context is required, and
        // the count is returned, with 0 for a missing provider or a failed delete.
        final Uri uri = Uri.parse(String.format("%s/%s", SWITCH_DELETE_URI, deviceId));
        return deleteDualSwitches(context, uri);
    }

    /**
     * 保存应用缓存至VDFS中
     *
     * @param context 上下文
     * @param dualAppList 缓存
     */
    public void storeDualApps(final Context context, final List<DualApp> dualAppList) {
        // Identical to saveDualApps; both end in updateDualApps.
        updateDualApps(context, dualAppList);
    }

    /**
     * Reads dd and key from the notified URI's query rather than its path, so a change URI without
     * both is ignored. The rows are re-queried instead of being taken from the notification, and
     * an empty re-query calls no listener.
     */
    private void onStateShareUriChanged(final Context context, final Uri uri,
                                        final StateShareListener stateShareListener) {
        final String deviceId = uri.getQueryParameter(PARAM_DEVICE_ID);
        final String key = uri.getQueryParameter(PARAM_KEY);
        do {
            if ((stateShareListener == null) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(key)) {
                break;
            }
            final List<DualStateShare> stateShareList = queryStateSharesByVaidAndKey(context, deviceId, key);
            if (!stateShareList.isEmpty()) {
                dispatchStateShareChange(stateShareListener, stateShareList);
            }
        } while (false);
    }

    /**
     * Acquires an unstable client, so if the provider process dies the call fails with an
     * exception that the catch below logs, instead of this process being killed along with it.
     */
    private int deleteDualApps(final Context context, final Uri uri) {
        final ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (providerClient != null) {
            try {
                final int result = providerClient.delete(uri, null, null);
                logDebug("deleteDualApp success; uri:%s result:%s", uri, result);
                // Returning from inside the try still runs the finally block, which closes the
                // client.
                return result;
            } catch (Exception e) {
                logDebug("deleteDualApp failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                closeClient(providerClient);
            }
        } else {
            logDebug("deleteDualApp failed; providerClient.isNull uri:%s", uri);
        }
        // 0 covers a missing provider, a failed delete and zero matching rows alike, so callers
        // cannot tell these apart.
        return 0;
    }

    /**
     * ContentProviderClient.close releases the reference taken by
     * acquireUnstableContentProviderClient; the query, insert and delete helpers call this from
     * their finally blocks.
     */
    private void closeClient(final ContentProviderClient client) {
        if (client != null) {
            client.close();
        }
    }

    /**
     * The delete count is only logged, not returned; the record argument serves as a non-null
     * guard and as log context.
     */
    private void deleteDualStateShare(final Context context, final Uri uri, final DualStateShare dualStateShare) {
        do {
            final ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if ((providerClient == null) || (dualStateShare == null)) {
                logDebug("deleteDualStateShare failed; providerClient.isNull:%s uri:%s dualStateShare:%s", providerClient == null, uri, dualStateShare);
                break;
            }
            try {
                final int result = providerClient.delete(uri, null, null);
                logDebug("deleteDualStateShare result:%s dualStateShare:%s", result, dualStateShare);
            } catch (Exception e) {
                logDebug("deleteDualStateShare failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                closeClient(providerClient);
            }
        } while (false);
    }

    /**
     * Same flow as deleteDualApps for the switch delete URI: the count on success, 0 otherwise.
     */
    private int deleteDualSwitches(final Context context, final Uri uri) {
        final ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (providerClient != null) {
            try {
                final int result = providerClient.delete(uri, null, null);
                logDebug("deleteDualSwitch success; uri:%s result:%s", uri, result);
                return result;
            } catch (Exception e) {
                logDebug("deleteDualSwitch failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                closeClient(providerClient);
            }
        } else {
            logDebug("deleteDualSwitch failed; providerClient.isNull uri:%s", uri);
        }
        return 0;
    }

    /**
     * Converts each record with appToValues into an array in list order and sends all of them in
     * one bulkInsert; the provider's returned count is only logged. A null element leaves a null
     * slot in the array.
     */
    private void bulkUpdateDualApps(@NonNull final Context context, @NonNull final Uri uri,
                                    final List<DualApp> dualAppList) {
        final ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if ((providerClient == null) || (dualAppList == null) || dualAppList.isEmpty()) {
            logDebug("updateDualApp failed; providerClient.isNull:%s uri:%s dualAppList.isEmpty:%s", providerClient == null, uri, dualAppList == null || dualAppList.isEmpty());
            return;
        }
        try {
            int result = -1;
            final ContentValues[] valuesList = new ContentValues[dualAppList.size()];
            for (int i = 0; i < dualAppList.size(); i++) {
                final DualApp dualApp = dualAppList.get(i);
                final ContentValues values = appToValues(dualApp);
                valuesList[i] = values;
                logDebug("updateDualApp dualApp:%s", dualApp);
            }
            result = providerClient.bulkInsert(uri, valuesList);
            logDebug("updateDualApp result:%s dualAppList.size:%s", result, dualAppList.size());
        } catch (Exception e) {
            logDebug("updateDualApp failed; uri:%s e:%s", uri, e.getMessage());
        } finally {
            closeClient(providerClient);
        }
    }

    /**
     * Sends the whole list through switchesToValues in a single bulkInsert to whatever URI it is
     * given.
     */
    private void insertDualSwitches(@NonNull final Context context, @NonNull final Uri uri,
                                    final List<DualSwitch> dualSwitchList) {
        final ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if ((providerClient == null) || (dualSwitchList == null) || dualSwitchList.isEmpty()) {
            logDebug("insertDualSwitch failed; providerClient.isNull:%s uri:%s dualSwitchList.isEmpty:%s", providerClient == null, uri, dualSwitchList == null || dualSwitchList.isEmpty());
            return;
        }
        try {
            logDebug("insertDualSwitch insertResult:%s", uri, providerClient.bulkInsert(uri, switchesToValues(dualSwitchList)));
        } catch (Exception e) {
            logDebug("insertDualSwitch failed; uri:%s e:%s", uri, e.getMessage());
        } finally {
            closeClient(providerClient);
        }
    }

    /**
     * Both dd and pkn must be present in the notified URI's query, and the listener must be
     * non-null, otherwise only a log line is written.
     */
    private void onDualAppChanged(final Context context, final Uri uri,
                                  final DualAppListener dualAppListener) {
        final String paramDD = uri.getQueryParameter(PARAM_DEVICE_ID);
        final String paramPKN = uri.getQueryParameter(PARAM_PKG_NAME);
        if ((dualAppListener == null) || TextUtils.isEmpty(paramPKN) || TextUtils.isEmpty(paramDD)) {
            logDebug("onDualAppDeviceIdAndPkgNameChanged failed; paramDD:%s paramPKN:%s listener:%s", paramDD, paramPKN, dualAppListener);
            return;
        }
        // The pkn value is passed as a single name, so the provider receives exactly what the
        // notifier put in pkn.
        final List<DualApp> dualAppList = queryDualAppsByDeviceIdAndPkgNames(context, paramDD, paramPKN);
        if (!dualAppList.isEmpty()) {
            dispatchDualAppChange(dualAppListener, dualAppList);
        }
        // This log line is written even when the re-query returned nothing and no listener was
        // called.
        logDebug("onDualAppDeviceIdAndPkgNameChanged success; paramDD:%s paramPKN:%s dualAppList.size:%s", paramDD, paramPKN, dualAppList.size());
    }

    /**
     * Exceptions thrown by the listener are caught and logged, so they do not propagate into the
     * ContentObserver callback.
     */
    private void dispatchDualAppChange(final DualAppListener dualAppChangeListener, final List<DualApp> dualAppList) {
        if (dualAppChangeListener != null) {
            try {
                dualAppChangeListener.onDualAppChanged(dualAppList);
            } catch (Exception e) {
                logDebug("dispatchOnDualAppChange failed; e:%s", e.getMessage());
            }
        }
    }

    /**
     * Wraps the single record in a one-element array and sends it with bulkInsert to the given
     * URI.
     */
    private void bulkUpdateStateShare(@NonNull final Context context, @NonNull final Uri uri,
                                      final DualStateShare dualStateShare) {
        do {
            final ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if ((providerClient == null) || (dualStateShare == null)) {
                logDebug("updateDualStateShare failed; providerClient.isNull:%s uri:%s dualStateShare:%s", providerClient == null, uri, dualStateShare);
                break;
            }
            try {
                final ContentValues values = stateShareToValues(dualStateShare);
                final int result = providerClient.bulkInsert(uri, new ContentValues[]{values});
                logDebug("updateDualStateShare result:%s dualStateShare:%s", result, dualStateShare);
            } catch (Exception e) {
                logDebug("updateDualStateShare failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                closeClient(providerClient);
            }
        } while (false);
    }

    /**
     * Always targets update_state_share; a null context or record does nothing and writes no log
     * line.
     */
    private void writeStateShare(final Context context, final DualStateShare dualStateShare) {
        if ((context != null) && (dualStateShare != null)) {
            final Uri uri = Uri.parse(STATE_SHARE_UPDATE_URI);
            bulkUpdateStateShare(context, uri, dualStateShare);
        }
    }

    /**
     * Listener exceptions are caught and logged, so a failing callback cannot break the observer
     * that triggered it.
     */
    private void dispatchStateShareChange(final StateShareListener stateShareChangeListener,
                                          final List<DualStateShare> stateShareList) {
        if (stateShareChangeListener != null) {
            try {
                stateShareChangeListener.onStateShareChanged(stateShareList);
            } catch (Exception e) {
                logDebug("dispatchOnDualSwitchChange failed; e:%s", e.getMessage());
            }
        }
    }

    /**
     * Same guard as the other dispatchers: a null listener is skipped and exceptions from it are
     * only logged.
     */
    private void dispatchDualSwitchChange(final DualSwitchListener dualSwitchChangeListener, final List<DualSwitch> dualSwitchList) {
        if (dualSwitchChangeListener != null) {
            try {
                dualSwitchChangeListener.onDualSwitchChanged(dualSwitchList);
            } catch (Exception e) {
                logDebug("dispatchOnDualSwitchChange failed; e:%s", e.getMessage());
            }
        }
    }

    /**
     * Takes the device id from the last path segment rather than from a query parameter, and
     * re-queries every switch for that device.
     */
    private void onDualSwitchDeviceIdChanged(final Context context, final Uri uri,
                                             final DualSwitchListener dualSwitchListener) {
        final String paramDD = uri.getLastPathSegment();
        logDebug("onDualSwitchDeviceIdChanged onChange paramDD:", paramDD);
        do {
            if ((dualSwitchListener == null) || TextUtils.isEmpty(paramDD)) {
                break;
            }
            final List<DualSwitch> dualSwitches = querySwitchesByDeviceId(context, paramDD);
            if (!dualSwitches.isEmpty()) {
                dispatchDualSwitchChange(dualSwitchListener, dualSwitches);
            }
        } while (false);
    }

    /**
     * Needs both dd and dsn in the notified URI's query; the dsn value is passed as one name, so a
     * comma-separated list in it reaches the provider unchanged.
     */
    private void onDualSwitchNameChanged(final Context context, final Uri uri,
                                         final DualSwitchListener dualSwitchListener) {
        final String paramDD = uri.getQueryParameter(PARAM_DEVICE_ID);
        final String paramDSN = uri.getQueryParameter(PARAM_DUAL_SWITCH_NAME);
        logDebug("onDualSwitchDeviceIdAndSwitchNameChanged onChange paramDD:%s paramDSN:%s", paramDD, paramDSN);
        do {
            if ((dualSwitchListener == null) || TextUtils.isEmpty(paramDD) || TextUtils.isEmpty(paramDSN)) {
                break;
            }
            final List<DualSwitch> dualSwitches = querySwitchesByDeviceIdAndSwitchNames(context, paramDD, paramDSN);
            if (!dualSwitches.isEmpty()) {
                dispatchDualSwitchChange(dualSwitchListener, dualSwitches);
            }
        } while (false);
    }

    /**
     * Formats the message with String.format before calling EasyLog.d, so the formatting work is
     * done on every call.
     */
    private static void logDebug(final String format, final Object... args) {
        EasyLog.d(TAG, String.format(format, args));
    }

    /**
     * All five validators accept any non-null, non-empty string, so a whitespace-only value such
     * as " " passes.
     */
    private boolean isPkgNameValid(final String pkgName) {
        return !TextUtils.isEmpty(pkgName);
    }

    private boolean isKeyValid(final String key) {
        return !TextUtils.isEmpty(key);
    }

    private boolean isDeviceIdValid(final String deviceId) {
        return !TextUtils.isEmpty(deviceId);
    }

    private boolean isSwitchNameValid(final String switchName) {
        return !TextUtils.isEmpty(switchName);
    }

    private boolean isVersionCodeValid(final String versionCode) {
        return !TextUtils.isEmpty(versionCode);
    }

    /**
     * The ids are written crosswise: getDeviceId goes into the vaid column and getVaid into the
     * deviceId column, and readDualStateShare crosses them back. Changing only one side would swap
     * the two ids after a write and read.
     */
    @Nullable
    private ContentValues stateShareToValues(final DualStateShare stateShare) {
        ContentValues values = null;
        do {
            if (stateShare == null) {
                break;
            }
            values = new ContentValues();
            values.put(DualStateShare.Properties.Vaid, stateShare.getDeviceId());
            values.put(DualStateShare.Properties.DeviceId, stateShare.getVaid());
            values.put(DualStateShare.Properties.StateShareKey, stateShare.getStateShareKey());
            values.put(DualStateShare.Properties.StateShareValue, stateShare.getStateShareValue());
        } while (false);
        return values;
    }

    /**
     * SWITCH_UPDATE_URI is parsed before the guard; only a non-null context together with a
     * non-empty list reaches the provider.
     */
    private void insertOrUpdateDualSwitches(final Context context, final List<DualSwitch> dualSwitchList) {
        final Uri uri = Uri.parse(SWITCH_UPDATE_URI);
        if ((context != null) && (dualSwitchList != null) && !dualSwitchList.isEmpty()) {
            bulkUpdateSwitches(context, uri, dualSwitchList);
        } else {
            logDebug("insertOrUpdateDualSwitch failed; context.isNull:%s dualSwitchList.isEmpty:%s", context == null, dualSwitchList == null || dualSwitchList.isEmpty());
        }
    }

    /**
     * Converts each switch with switchToValues into an array in list order and sends one
     * bulkInsert; the returned count is only logged, and a null element leaves a null slot.
     */
    private void bulkUpdateSwitches(@NonNull final Context context, @NonNull final Uri uri,
                                    final List<DualSwitch> dualSwitchList) {
        final ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if ((providerClient == null) || (dualSwitchList == null) || dualSwitchList.isEmpty()) {
            logDebug("updateDualSwitch failed; providerClient.isNull:%s uri:%s dualSwitchList.isEmpty:%s", providerClient == null, uri, dualSwitchList == null || dualSwitchList.isEmpty());
            return;
        }
        try {
            int result = -1;
            final ContentValues[] contentValues = new ContentValues[dualSwitchList.size()];
            for (int i = 0; i < dualSwitchList.size(); i++) {
                final DualSwitch dualSwitch = dualSwitchList.get(i);
                final ContentValues values = switchToValues(dualSwitch);
                contentValues[i] = values;
                logDebug("updateDualSwitch dualSwitch:%s", dualSwitch);
            }
            result = providerClient.bulkInsert(uri, contentValues);
            logDebug("updateDualSwitch result:%s dualSwitchList.size:%s", result, dualSwitchList.size());
        } catch (Exception e) {
            logDebug("updateDualSwitch failed; uri:%s e:%s", uri, e.getMessage());
        } finally {
            closeClient(providerClient);
        }
    }

    /**
     * Guards context and list, then sends to update_app; a null or empty list writes nothing and
     * logs nothing.
     */
    private void updateDualApps(final Context context, final List<DualApp> dualAppList) {
        if ((context != null) && (dualAppList != null) && !dualAppList.isEmpty()) {
            final Uri uri = Uri.parse(APP_UPDATE_URI);
            bulkUpdateDualApps(context, uri, dualAppList);
        }
    }

    /**
     * The emptiness check keeps shares.get(0) from failing. The forwarded list comes from
     * Collections.singletonList and is immutable, so listeners cannot add to or remove from it.
     */
    private void notifyStateShareListener(final StateShareListener stateShareListener,
                                          final List<DualStateShare> shares) {
        if (!shares.isEmpty()) {
            final DualStateShare share = shares.get(0);
            dispatchStateShareChange(stateShareListener, Collections.singletonList(share));
        }
    }

    /**
     * Reads rows until readDualApp returns null, which happens at the end of the cursor or when
     * the cursor is null. Try-with-resources closes the cursor before the finally block closes the
     * client, and it skips close for a null cursor.
     */
    @NonNull
    private List<DualApp> queryDualApps(@NonNull final Context context, @NonNull final Uri uri) {
        final List<DualApp> list = new ArrayList<>();

        final ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        logDebug("queryDualApp uri:%s", uri);
        if (providerClient != null) {
            try (final Cursor cursor = providerClient.query(uri, null, null, null)) {
                DualApp dualApp = null;
                do {
                    dualApp = readDualApp(cursor);
                    if (dualApp != null) {
                        logDebug("queryDualApp dualApp:%s", dualApp);
                        list.add(dualApp);
                    }
                } while (dualApp != null);
            } catch (Exception e) {
                logDebug("queryDualSwitch failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                closeClient(providerClient);
            }
        } else {
            logDebug("queryDualApp failed; providerClient.isNull uri:%s", uri);
        }
        return list;
    }

    /**
     * Same read loop as queryDualApps, producing DualStateShare records; a missing provider or a
     * failed query gives an empty or shortened list.
     */
    @NonNull
    private List<DualStateShare> queryDualStateShares(@NonNull final Context context, @NonNull final Uri uri) {
        final List<DualStateShare> list = new ArrayList<>();

        final ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        logDebug("queryDualStateShare uri:%s", uri);
        if (providerClient != null) {
            try (final Cursor cursor = providerClient.query(uri, null, null, null)) {
                DualStateShare dualStateShare = null;
                do {
                    dualStateShare = readDualStateShare(cursor);
                    if (dualStateShare != null) {
                        logDebug("queryDualStateShare dualStateShare:%s", dualStateShare);
                        list.add(dualStateShare);
                    }
                } while (dualStateShare != null);
            } catch (Exception e) {
                logDebug("queryDualStateShare failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                closeClient(providerClient);
            }
        } else {
            logDebug("queryDualStateShare failed; providerClient.isNull uri:%s", uri);
        }
        return list;
    }

    /**
     * Same read loop for switches; readDualSwitch declares a checked exception, which the catch
     * below absorbs along with query failures.
     */
    @NonNull
    private List<DualSwitch> querySwitches(@NonNull final Context context, @NonNull final Uri uri) {
        final List<DualSwitch> list = new ArrayList<>();
        final ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (providerClient != null) {
            logDebug("queryDualSwitch success; uri:%s", uri);
            try (final Cursor cursor = providerClient.query(uri, null, null, null)) {
                DualSwitch dualSwitch = null;
                do {
                    dualSwitch = readDualSwitch(cursor);
                    if (dualSwitch != null) {
                        logDebug("queryDualSwitch dualSwitch:%s", dualSwitch);
                        list.add(dualSwitch);
                    }
                } while (dualSwitch != null);
            } catch (Exception e) {
                logDebug("queryDualSwitch failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                closeClient(providerClient);
            }
        } else {
            logDebug("queryDualSwitch failed; providerClient.isNull uri:%s", uri);
        }
        return list;
    }

    /**
     * Column names come from DualApp.Properties and match those readDualApp reads back; a null
     * record yields null instead of empty values.
     */
    @Nullable
    private ContentValues appToValues(final DualApp app) {
        ContentValues values = null;
        do {
            if (app == null) {
                break;
            }

            values = new ContentValues();
            values.put(DualApp.Properties.AppName, app.getAppName());
            values.put(DualApp.Properties.DeviceId, app.getDeviceId());
            values.put(DualApp.Properties.DeviceType, app.getDeviceType());
            values.put(DualApp.Properties.IsWhite, app.getIsWhite());
            values.put(DualApp.Properties.PkgName, app.getPkgName());
            values.put(DualApp.Properties.EnableTransfer, app.getEnableTransfer());
            values.put(DualApp.Properties.Operation, app.getOperation());
            values.put(DualApp.Properties.UpdateTime, app.getUpdateTime());
        } while (false);
        return values;
    }

    /**
     * Writes the six switch fields under the DualSwitch.Properties column names that
     * readDualSwitch reads; a null record yields null.
     */
    @Nullable
    private ContentValues switchToValues(final DualSwitch dualSwitch) {
        ContentValues values = null;
        do {
            if (dualSwitch == null) {
                break;
            }

            values = new ContentValues();
            values.put(DualSwitch.Properties.DualSwitchName, dualSwitch.getDualSwitchName());
            values.put(DualSwitch.Properties.DualSwitch, dualSwitch.getDualSwitch());
            values.put(DualSwitch.Properties.SwitchStatus, dualSwitch.getSwitchStatus());
            values.put(DualSwitch.Properties.SwitchType, dualSwitch.getSwitchType());
            values.put(DualSwitch.Properties.DeviceId, dualSwitch.getDeviceId());
            values.put(DualSwitch.Properties.DeviceType, dualSwitch.getDeviceType());
        } while (false);
        return values;
    }

    /**
     * A null or empty list yields null rather than an empty array. Null elements leave null slots,
     * because the null check only skips the assignment and the array keeps its full size.
     */
    @Nullable
    private ContentValues[] switchesToValues(final List<DualSwitch> dualSwitchList) {
        ContentValues[] values = null;
        do {
            if ((dualSwitchList == null) || dualSwitchList.isEmpty()) {
                break;
            }
            values = new ContentValues[dualSwitchList.size()];
            for (int i = 0; i < dualSwitchList.size(); i++) {
                final DualSwitch dualSwitch = dualSwitchList.get(i);
                final ContentValues value = switchToValues(dualSwitch);
                if (value != null) {
                    values[i] = value;
                }
            }
        } while (false);
        return values;
    }

    @SuppressLint("Range")
    @Nullable
    private DualApp readDualApp(final Cursor cursor) {
        DualApp dualApp = null;
        do {
            if ((cursor == null) || !cursor.moveToNext()) {
                break;
            }
            dualApp = new DualApp();
            dualApp.setAppName(cursor.getString(cursor.getColumnIndex(DualApp.Properties.AppName)));
            dualApp.setPkgName(cursor.getString(cursor.getColumnIndex(DualApp.Properties.PkgName)));
            dualApp.setOperation(cursor.getInt(cursor.getColumnIndex(DualApp.Properties.Operation)));
            dualApp.setIsWhite(cursor.getInt(cursor.getColumnIndex(DualApp.Properties.IsWhite)));
            dualApp.setEnableTransfer(cursor.getInt(cursor.getColumnIndex(DualApp.Properties.EnableTransfer)));
            dualApp.setUpdateTime(cursor.getLong(cursor.getColumnIndex(DualApp.Properties.UpdateTime)));
            dualApp.setDeviceType(cursor.getInt(cursor.getColumnIndex(DualApp.Properties.DeviceType)));
            dualApp.setDeviceId(cursor.getString(cursor.getColumnIndex(DualApp.Properties.DeviceId)));
        } while (false);
        return dualApp;
    }

    /**
     * Reads the vaid column into deviceId and the deviceId column into vaid, mirroring the
     * crosswise write in stateShareToValues.
     */
    @SuppressLint("Range")
    @Nullable
    private DualStateShare readDualStateShare(final Cursor cursor) {
        DualStateShare dualStateShare = null;
        do {
            if ((cursor == null) || !cursor.moveToNext()) {
                break;
            }
            dualStateShare = new DualStateShare();
            dualStateShare.setDeviceId(cursor.getString(cursor.getColumnIndex(DualStateShare.Properties.Vaid)));
            dualStateShare.setVaid(cursor.getString(cursor.getColumnIndex(DualStateShare.Properties.DeviceId)));
            dualStateShare.setStateShareKey(cursor.getString(cursor.getColumnIndex(DualStateShare.Properties.StateShareKey)));
            dualStateShare.setStateShareValue(cursor.getString(cursor.getColumnIndex(DualStateShare.Properties.StateShareValue)));
        } while (false);
        return dualStateShare;
    }

    /**
     * Reads one switch row by column name per call and returns null once moveToNext reports no
     * further row.
     */
    @SuppressLint("Range")
    @Nullable
    private DualSwitch readDualSwitch(final Cursor cursor) throws Exception {
        DualSwitch dualSwitch = null;
        do {
            if ((cursor == null) || !cursor.moveToNext()) {
                break;
            }
            dualSwitch = new DualSwitch();
            dualSwitch.setDualSwitchName(cursor.getString(cursor.getColumnIndex(DualSwitch.Properties.DualSwitchName)));
            dualSwitch.setDualSwitch(cursor.getInt(cursor.getColumnIndex(DualSwitch.Properties.DualSwitch)));
            dualSwitch.setSwitchType(cursor.getInt(cursor.getColumnIndex(DualSwitch.Properties.SwitchType)));
            dualSwitch.setSwitchStatus(cursor.getInt(cursor.getColumnIndex(DualSwitch.Properties.SwitchStatus)));
            dualSwitch.setDeviceType(cursor.getInt(cursor.getColumnIndex(DualSwitch.Properties.DeviceType)));
            dualSwitch.setDeviceId(cursor.getString(cursor.getColumnIndex(DualSwitch.Properties.DeviceId)));
        } while (false);
        return dualSwitch;
    }

    /**
     * 双系统跨屏数据变化监听器
     */
    public interface StateShareListener {
        /**
         * 跨屏数据变化回调
         *
         * @param stateShareList 跨屏数据列表
         */
        void onStateShareChanged(List<DualStateShare> stateShareList);
    }

    /**
     * 双系统联动应用数据变化监听器
     */
    public interface DualAppListener {
        /**
         * 联动应用数据变化回调
         *
         * @param dualAppList 与监听器关联的联动应用数据列表
         */
        void onDualAppChanged(@NonNull List<DualApp> dualAppList);
    }

    /**
     * 双系统联动开关变化监听器
     */
    public interface DualSwitchListener {
        /**
         * 联动开关数据变化回调
         *
         * @param dualSwitchList 与监听器关联的联动开关列表
         */
        void onDualSwitchChanged(@NonNull List<DualSwitch> dualSwitchList);
    }

    /**
     * 设备类型
     */
    public @interface DeviceType {
        int PRIMARY = 0x1;
        int SECONDARY = 0x2;
    }

    /**
     * 映射StateShare的key值
     */
    public @interface StateShareKey {
        /**
         * Key values sent verbatim, in the key query parameter or as a path segment, when reading,
         * writing or deleting shared-state rows.
         */
        String KEY_EASY_TRANSFER_VERSION_CODE = "easy_transfer_version_code";

        String KEY_IPHONE_MODEL = "iphone_model";

        String KEY_IOS_OS_VERSION = "ios_os_version";
    }

    /**
     * 联动服务开关标记
     */
    public @interface SwitchFlag {
        /**
         * Stored in DualSwitch.dualSwitch and written to the dual_switch column; 1 and 0 are the
         * only values named here.
         */
        int ON = 0x1;
        int OFF = 0x0;
    }

    public @interface OperationType {
        /**
         * Values for DualApp.operation, stored in the operation column.
         */
        int ENABLE = 1;

        int DISABLE = 0;
    }

    /**
     * 开关状态
     */
    public @interface SwitchStatus {
        /**
         * OPEN is 1 and CLOSED is 2, so the 0 left in a DualSwitch built with the no-argument
         * constructor matches neither status.
         */
        int STATUS_OPEN = 0x1;
        int STATUS_CLOSED = 0x2;
    }

    /**
     * 开关类型
     */
    public @interface SwitchType {
        /**
         * Values for DualSwitch.switchType, from 0 to 3, stored in the switch_type column.
         */
        int TYPE_DEFAULT = 0x0;
        int TYPE_ONE = 0x1;
        int TYPE_TWO = 0x2;
        int TYPE_THREE = 0x3;
    }

    public @interface TransferFlag {
        /**
         * Values for DualApp.enableTransfer, stored in the enable_transfer column.
         */
        int ENABLED = 1;

        int DISABLED = 0;
    }

    /**
     * 是否为白名单
     */
    public @interface WhiteState {
        /**
         * Values for DualApp.isWhite, stored in the is_white column.
         */
        int WHITE = 1;

        int NOT_WHITE = 0;
    }

    /**
     * 应用
     */
    public static final class DualApp implements Parcelable {
        /**
         * Lets Parcel rebuild a DualApp through the Parcel constructor, and allocate typed arrays
         * of it.
         */
        public static final Parcelable.Creator<DualApp> CREATOR = new Parcelable.Creator<DualApp>() {
            @Override
            public DualApp createFromParcel(final Parcel source) {
                return new DualApp(source);
            }

            @Override
            public DualApp[] newArray(final int size) {
                return new DualApp[size];
            }
        };
        private String pkgName;
        private String appName;
        @TransferFlag
        private int enableTransfer;
        @DeviceType
        private int deviceType;
        private long updateTime;
        @OperationType
        private int operation;
        @WhiteState
        private int isWhite;
        private String deviceId;

        public DualApp() {
        }

        /**
         * Reads in the same order that writeToParcel writes: pkgName, appName, enableTransfer,
         * deviceType, updateTime, operation, isWhite, deviceId. Adding a field means changing
         * writeToParcel, this constructor and readFromParcel together.
         */
        protected DualApp(final Parcel in) {
            pkgName = in.readString();
            appName = in.readString();
            enableTransfer = in.readInt();
            deviceType = in.readInt();
            updateTime = in.readLong();
            operation = in.readInt();
            isWhite = in.readInt();
            deviceId = in.readString();
        }

        /**
         * Sets every field directly, with no validation of the flag or type values.
         */
        public DualApp(final String pkgName, final String appName, final int enableTransfer,
                       final int deviceType, final long updateTime, final int operation, final int isWhite, final String deviceId) {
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
         * @return 应用名
         */
        public String getAppName() {
            return appName;
        }

        /**
         * @return 设备标记
         */
        public int getDeviceType() {
            return deviceType;
        }

        /**
         * @return 应用是否开启转移标记
         */
        @TransferFlag
        public int getEnableTransfer() {
            return enableTransfer;
        }

        /**
         * @return 是否为白名单应用
         */
        @WhiteState
        public int getIsWhite() {
            return isWhite;
        }

        /**
         * @return 最新操作
         */
        @OperationType
        public int getOperation() {
            return operation;
        }

        /**
         * @return 应用包名
         */
        public String getPkgName() {
            return pkgName;
        }

        /**
         * @return 最新操作时间
         */
        @DeviceType
        public long getUpdateTime() {
            return updateTime;
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written into the parcel.
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Write order must stay in step with the Parcel constructor and readFromParcel, since
            // a Parcel stores values by position, not by name.
            dest.writeString(pkgName);
            dest.writeString(appName);
            dest.writeInt(enableTransfer);
            dest.writeInt(deviceType);
            dest.writeLong(updateTime);
            dest.writeInt(operation);
            dest.writeInt(isWhite);
            dest.writeString(deviceId);
        }

        /**
         * 从Parcel中逐一读取{@link DualApp}的属性值，属性读取顺序与写入一致
         *
         * @param in 序列化实例
         */
        public void readFromParcel(final Parcel in) {
            // Overwrites this instance's fields from the parcel in the same order writeToParcel
            // used.
            pkgName = in.readString();
            appName = in.readString();
            enableTransfer = in.readInt();
            deviceType = in.readInt();
            updateTime = in.readLong();
            operation = in.readInt();
            isWhite = in.readInt();
            deviceId = in.readString();
        }

        /**
         * 设置应用名
         *
         * @param appName 应用名
         */
        public void setAppName(final String appName) {
            this.appName = appName;
        }

        /**
         * 设置设备标记
         *
         * @param deviceType 设备标记
         */
        public void setDeviceType(@DeviceType final int deviceType) {
            this.deviceType = deviceType;
        }

        /**
         * 设置应用转移标记
         *
         * @param enableTransfer 是否转移
         */
        public void setEnableTransfer(@TransferFlag final int enableTransfer) {
            this.enableTransfer = enableTransfer;
        }

        /**
         * 设置是否为白名单
         *
         * @param isWhite 是否白名单
         */
        public void setIsWhite(@WhiteState final int isWhite) {
            this.isWhite = isWhite;
        }

        /**
         * 设置最新操作
         *
         * @param operation 最新操作
         */
        public void setOperation(@OperationType final int operation) {
            this.operation = operation;
        }

        /**
         * 设置应用包名
         *
         * @param pkgName 包名
         */
        public void setPkgName(final String pkgName) {
            this.pkgName = pkgName;
        }

        /**
         * 设置最新操作时间
         *
         * @param updateTime 最新操作时间
         */
        public void setUpdateTime(final long updateTime) {
            this.updateTime = updateTime;
        }

        @Override
        public String toString() {
            return "DualApp{" + "pkgName='" + pkgName + '\''
                + ", appName='" + appName + '\'' + ", enableTransfer=" + enableTransfer
                + ", deviceType=" + deviceType + ", updateTime=" + updateTime
                + ", operation=" + operation + ", isWhite=" + isWhite + ", dv='" + deviceId + '\'' + '}';
        }

        /**
         * @return 设备id
         */
        public String getDeviceId() {
            return deviceId;
        }

        /**
         * 设置设备id
         *
         * @param deviceId 设备id
         */
        public void setDeviceId(final String deviceId) {
            this.deviceId = deviceId;
        }

        /**
         * Column names shared by appToValues and readDualApp; they must match the column names the
         * provider returns for app rows.
         */
        private static class Properties {
            private static final String PkgName = "pkg_name";
            private static final String AppName = "app_name";
            private static final String EnableTransfer = "enable_transfer";
            private static final String UpdateTime = "update_time";
            private static final String IsWhite = "is_white";
            private static final String Operation = "operation";
            private static final String DeviceType = "device_type";
            private static final String DeviceId = "device_id";
        }
    }

    /**
     * 联动开关
     */
    public static final class DualSwitch implements Parcelable {
        /**
         * Lets Parcel rebuild a DualSwitch through the Parcel constructor.
         */
        public static final Parcelable.Creator<DualSwitch> CREATOR = new Parcelable.Creator<DualSwitch>() {
            @Override
            public DualSwitch createFromParcel(final Parcel source) {
                return new DualSwitch(source);
            }

            @Override
            public DualSwitch[] newArray(final int size) {
                return new DualSwitch[size];
            }
        };
        private String dualSwitchName;
        @SwitchFlag
        private int dualSwitch;
        @SwitchStatus
        private int switchStatus;
        @SwitchType
        private int switchType;
        private String deviceId;
        @DeviceType
        private int deviceType;

        public DualSwitch() {
        }

        /**
         * 构造函数
         *
         * @param dualSwitchName 联动开关名称
         * @param dualSwitch     联动开关标记
         * @param switchStatus   开关状态
         * @param switchType     开关类型
         * @param deviceId       设备id
         * @param deviceType     设备类型
         */
        public DualSwitch(final String dualSwitchName, final int dualSwitch, final int switchStatus, final int switchType, final String deviceId, final int deviceType) {
            this.dualSwitchName = dualSwitchName;
            this.dualSwitch = dualSwitch;
            this.switchStatus = switchStatus;
            this.switchType = switchType;
            this.deviceId = deviceId;
            this.deviceType = deviceType;
        }

        /**
         * Reads in writeToParcel's order: dualSwitchName, dualSwitch, switchStatus, switchType,
         * deviceId, deviceType.
         */
        protected DualSwitch(final Parcel in) {
            dualSwitchName = in.readString();
            dualSwitch = in.readInt();
            switchStatus = in.readInt();
            switchType = in.readInt();
            deviceId = in.readString();
            deviceType = in.readInt();
        }

        /**
         * @return 设备类型
         */
        @DeviceType
        public int getDeviceType() {
            return deviceType;
        }

        /**
         * @return 设备id
         */
        public String getDeviceId() {
            return deviceId;
        }

        /**
         * @return 联动开关标记
         */
        @SwitchFlag
        public int getDualSwitch() {
            return dualSwitch;
        }

        /**
         * @return 联动开关名称
         */
        public String getDualSwitchName() {
            return dualSwitchName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * @return 开关状态
         */
        @SwitchStatus
        public int getSwitchStatus() {
            return switchStatus;
        }

        /**
         * @return 开关类型
         */
        @SwitchType
        public int getSwitchType() {
            return switchType;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Order must match the Parcel constructor and readFromParcel.
            dest.writeString(dualSwitchName);
            dest.writeInt(dualSwitch);
            dest.writeInt(switchStatus);
            dest.writeInt(switchType);
            dest.writeString(deviceId);
            dest.writeInt(deviceType);
        }

        /**
         * 从Parcel中逐一读取{@link DualSwitch}的属性值，属性读取顺序与写入一致
         *
         * @param in 序列化实例
         */
        public void readFromParcel(final Parcel in) {
            // Refills this instance in the same order writeToParcel used.
            dualSwitchName = in.readString();
            dualSwitch = in.readInt();
            switchStatus = in.readInt();
            switchType = in.readInt();
            deviceId = in.readString();
            deviceType = in.readInt();
        }

        /**
         * 设置设备类型
         *
         * @param deviceType 设备类型
         */
        public void setDeviceType(@DeviceType final int deviceType) {
            this.deviceType = deviceType;
        }

        /**
         * 设置设备id
         *
         * @param deviceId 设备id
         */
        public void setDeviceId(final String deviceId) {
            this.deviceId = deviceId;
        }

        /**
         * 设置联动开关标记
         *
         * @param dualSwitch 联动开关标记
         */
        public void setDualSwitch(@SwitchFlag final int dualSwitch) {
            this.dualSwitch = dualSwitch;
        }

        /**
         * 设置联动开关名称
         *
         * @param dualSwitchName 联动开关名称
         */
        public void setDualSwitchName(final String dualSwitchName) {
            this.dualSwitchName = dualSwitchName;
        }

        /**
         * 设置开关状态
         *
         * @param switchStatus 开关状态
         */
        public void setSwitchStatus(@SwitchStatus final int switchStatus) {
            this.switchStatus = switchStatus;
        }

        /**
         * 设置开关类型
         *
         * @param switchType 开关类型
         */
        public void setSwitchType(@SwitchType final int switchType) {
            this.switchType = switchType;
        }

        @Override
        public String toString() {
            return "DualSwitch{"
                + "dualSwitchName='" + dualSwitchName + '\''
                + ", dualSwitch=" + dualSwitch
                + ", switchStatus=" + switchStatus
                + ", switchType=" + switchType
                + ", dd='" + deviceId + '\''
                + ", deviceType=" + deviceType
                + '}';
        }

        /**
         * Column names shared by switchToValues and readDualSwitch; device_id and device_type are
         * spelled the same as in DualApp.Properties.
         */
        private static class Properties {
            private static final String DualSwitchName = "dual_switch_name";
            private static final String DualSwitch = "dual_switch";
            private static final String SwitchStatus = "switch_status";
            private static final String SwitchType = "switch_type";
            private static final String DeviceId = "device_id";
            private static final String DeviceType = "device_type";
        }
    }

    /**
     * 状态共享数据
     */
    public static final class DualStateShare implements Parcelable {
        /**
         * Lets Parcel rebuild a DualStateShare through the Parcel constructor.
         */
        public static final Parcelable.Creator<DualStateShare> CREATOR = new Parcelable.Creator<DualStateShare>() {
            @Override
            public DualStateShare createFromParcel(final Parcel source) {
                return new DualStateShare(source);
            }

            @Override
            public DualStateShare[] newArray(final int size) {
                return new DualStateShare[size];
            }
        };
        /**
         * deviceIdValue is stored in the provider's vaid column and vaid in its deviceId column;
         * see stateShareToValues and readDualStateShare.
         */
        private String deviceIdValue;
        private String vaid;
        @StateShareKey
        private String stateShareKey;
        private String stateShareValue;

        public DualStateShare() {
        }

        /**
         * 构造函数
         *
         * @param deviceId 设备id
         * @param vaid 设备id，映射为deviceId属性
         * @param stateShareKey 跨屏共享数据对应的key值
         * @param stateShareValue 跨屏共享数据的Value值
         */
        public DualStateShare(final String deviceId, final String vaid, final String stateShareKey,
                              final String stateShareValue) {
            // Fields are assigned as named; the column crossover happens only when converting to
            // and from provider rows.
            this.deviceIdValue = deviceId;
            this.vaid = vaid;
            this.stateShareKey = stateShareKey;
            this.stateShareValue = stateShareValue;
        }

        /**
         * Reads in writeToParcel's order: deviceIdValue, vaid, stateShareKey, stateShareValue.
         */
        protected DualStateShare(final Parcel in) {
            deviceIdValue = in.readString();
            vaid = in.readString();
            stateShareKey = in.readString();
            stateShareValue = in.readString();
        }

        /**
         * @return 设备id，映射为{@link Properties#DeviceId}列的值
         */
        public String getVaid() {
            return vaid;
        }

        /**
         * @return 设备id，映射为{@link Properties#Vaid}列的值
         */
        public String getDeviceId() {
            return deviceIdValue;
        }

        /**
         * @return key值
         */
        @StateShareKey
        public String getStateShareKey() {
            return stateShareKey;
        }

        /**
         * @return value值
         */
        public String getStateShareValue() {
            return stateShareValue;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * 从Parcel中逐一读取{@link DualStateShare}的属性值，属性读取顺序与写入一致
         *
         * @param in 序列化实例
         */
        public void readFromParcel(final Parcel in) {
            deviceIdValue = in.readString();
            vaid = in.readString();
            stateShareKey = in.readString();
            stateShareValue = in.readString();
        }

        /**
         * 设置设备id
         *
         * @param deviceId 设备id
         */
        public void setVaid(final String deviceId) {
            // Although the parameter is called deviceId, it sets the vaid field.
            this.vaid = deviceId;
        }

        /**
         * 设置跨屏数据关联的设备id
         *
         * @param deviceId 设备id
         */
        public void setDeviceId(final String deviceId) {
            this.deviceIdValue = deviceId;
        }

        /**
         * 设置跨屏数据的key节点名称
         *
         * @param stateShareKey key节点名称，如{@link StateShareKey#KEY_EASY_TRANSFER_VERSION_CODE}
         */
        public void setStateShareKey(@StateShareKey final String stateShareKey) {
            this.stateShareKey = stateShareKey;
        }

        /**
         * 设置跨屏数据的value值
         *
         * @param stateShareValue value节点值
         */
        public void setStateShareValue(final String stateShareValue) {
            this.stateShareValue = stateShareValue;
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("DualStateShare{");
            sb.append("dd='").append(deviceIdValue).append('\'');
            sb.append(", cdd='").append(vaid).append('\'');
            sb.append(", stateShareKey='").append(stateShareKey).append('\'');
            sb.append(", stateShareValue='").append(stateShareValue).append('\'');
            sb.append('}');
            return sb.toString();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // The parcel keeps the fields as named, without the column crossover used for provider
            // rows.
            dest.writeString(deviceIdValue);
            dest.writeString(vaid);
            dest.writeString(stateShareKey);
            dest.writeString(stateShareValue);
        }

        /**
         * Column names used crosswise by stateShareToValues and readDualStateShare.
         */
        private static class Properties {
            private static final String Vaid = "vaid";
            private static final String DeviceId = "deviceId";
            private static final String StateShareKey = "stateShareKey";
            private static final String StateShareValue = "stateShareValue";
        }
    }

    /**
     * 监听句柄，维护多个可注销{@link ContentObserver}列表；实现多次监听，集中销毁；
     *
     * @see #observeDualApps(Context, Handler, DualAppListener)
     * @see #observeDualSwitches(Context, Handler, com.vivo.obvezo.common.utils.HandOffVdfsTools.DualSwitchListener)
     * @see #observeStateShareChanges(Context, Handler, StateShareListener)
     */
    public static final class HandOffDisposable {
        /**
         * Observers this handle will unregister; the list grows only through the constructor and
         * merge.
         */
        private final List<ContentObserver> observers = new ArrayList<>();
        /**
         * Set once dispose has completed its unregister pass; it is never cleared afterward.
         */
        private boolean disposed;

        /**
         * 构造函数，将监听器加入维护列表
         *
         * @param observer 需要维护的监听器
         */
        private HandOffDisposable(final ContentObserver observer) {
            // Adds the observer even when it is null, since the register methods pass along
            // whatever they were given.
            observers.add(observer);
        }

        /**
         * 解注册全部的{@link ContentObserver}，防止{@link ContentObserver}泄漏
         */
        public void dispose(final Context context) {
            do {
                // Runs at most once: after a completed pass, disposed is set and later calls do
                // nothing, even for observers merged in afterward. A null context leaves the
                // handle undisposed, so dispose can be called again.
                if ((context == null) || observers.isEmpty() || disposed) {
                    break;
                }
                for (final ContentObserver observer : observers) {
                    try {
                        // Each unregister is tried separately, so one failure does not stop the
                        // rest; disposed still becomes true even if some of them threw.
                        context.getApplicationContext().getContentResolver().unregisterContentObserver(observer);
                    } catch (Exception e) {
                        logDebug("HandOffDisposable dispose failed; e:%s", e.getMessage());
                    }
                }
                disposed = true;
            } while (false);
        }

        /**
         * @return 是否销毁
         */
        public boolean isDisposed() {
            return disposed;
        }

        /**
         * 合并,{@link ContentObserver}监听复用，并去重
         *
         * @param localDisposable 维护更多的{@link ContentObserver}对象
         */
        public void merge(final HandOffDisposable localDisposable) {
            // Copies the other handle's observers, skipping any already present by equals, so the
            // same instance is held only once. The other handle is left unchanged, and
            // localDisposable must be non-null.
            for (final ContentObserver observer : localDisposable.observers) {
                if (!observers.contains(observer)) {
                    observers.add(observer);
                }
            }
        }
    }
}
