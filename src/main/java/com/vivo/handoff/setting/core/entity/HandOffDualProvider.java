/*
 * Serves a ContentProvider under a fixed authority through which callers read and write three
 * kinds of cross-device records: per-device switches, per-device app entries and keyed state-share
 * values. Each URI is matched by the static UriMatcher to an integer code, and query, bulkInsert
 * and delete dispatch on that code to a private handler; getType maps the code back to its path
 * pattern. Handlers take the device id, switch names, package names, device type or key from the
 * last path segment or from query parameters, check them through the object from
 * DualDbManager.getInstance, and pass the surviving values to DualDbManager or StateShareStore.
 * Inserts and updates arrive only through bulkInsert, where rows are parsed into beans and
 * existing row ids are copied in so the store updates rather than adds. For switches and apps, a
 * result callback then groups the beans by device, hands them to DualSwitchDaoProvider and stores
 * a comma-joined name list in ConfigDualCache.
 */
package com.vivo.handoff.setting.core.entity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.easy.logger.L;
import com.vivo.handoff.core.network.StateShareStore;
import com.vivo.handoff.core.network.DualAppHelper;
import com.vivo.handoff.core.network.DualDbManager;
import com.vivo.handoff.core.network.DualQueryHelper;
import com.vivo.handoff.core.network.DualSwitchHelper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.config.ConfigDualCache;
import com.vivo.handoff.core.dao.DualSwitchDaoProvider;
import com.vivo.handoff.setting.core.entity.bean.DualApp;
import com.vivo.handoff.setting.core.entity.bean.DualAppDao;
import com.vivo.handoff.setting.core.entity.bean.DualSwitch;
import com.vivo.handoff.setting.core.entity.bean.DualSwitchDao;
import com.vivo.handoff.setting.core.entity.bean.HandOffStateShare;
import com.vivo.handoff.setting.core.entity.bean.HandOffStateShareDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HandOffDualProvider extends ContentProvider {
    /**
     * Top-level path segment of each record family; every sub-path below is built from one of
     * these with String.format, so DUAL_SWITCH_SERVICE_PATH with "%s/all" gives
     * "handoff_dual_switch_service/all".
     */
    private static final String DUAL_APP_SERVICE_PATH = "handoff_dual_app_service";
    private static final String DUAL_SWITCH_SERVICE_PATH = "handoff_dual_switch_service";
    private static final String STATE_SHARE_SERVICE_PATH = "handoff_state_share_service";
    /**
     * Match codes fall in three ranges, 1 to 7 for switches, 101 to 108 for apps and 201 to 204
     * for state shares, and each must stay unique within URI_MATCHER or two routes would collide.
     */
    private static final int DUAL_APP_ALL_CODE = 101;
    private static final int DUAL_APP_DEVICE_CODE = 102;
    private static final int DUAL_APP_DEVICE_PKN_CODE = 103;
    private static final int DUAL_APP_BIND_DEVICE_INIT_CODE = 108;
    private static final String DUAL_APP_BIND_DEVICE_INIT_PATH = String.format("%s/bind_device_init_app", DUAL_APP_SERVICE_PATH);
    private static final int DUAL_APP_DELETE_CODE = 107;
    private static final String DUAL_APP_DELETE_PATH = String.format("%s/d_app_dd", DUAL_APP_SERVICE_PATH);
    private static final int DUAL_APP_DEVICE_TYPE_CODE = 105;
    private static final int DUAL_APP_DEVICE_TYPE_PKN_CODE = 106;
    private static final String DUAL_APP_DEVICE_TYPE_PATH = String.format("%s/dd_dy", DUAL_APP_SERVICE_PATH);
    private static final String DUAL_APP_DEVICE_TYPE_PKN_PATH = String.format("%s/dd_dy_pkn", DUAL_APP_SERVICE_PATH);
    private static final int DUAL_APP_UPDATE_CODE = 104;
    /**
     * Public copy of the same text as DUAL_APP_DEVICE_PKN_PATH for callers building URIs; routing
     * uses the private formatted constant, so the two strings must stay equal for such URIs to
     * match.
     */
    public static final String DUAL_APP_PKN_PATH = "handoff_dual_app_service/dd_pkn";
    private static final String DUAL_APP_DEVICE_PATH = String.format("%s/dd", DUAL_APP_SERVICE_PATH);
    private static final String DUAL_APP_UPDATE_PATH = String.format("%s/update_app", DUAL_APP_SERVICE_PATH);
    private static final String DUAL_APP_ALL_PATH = String.format("%s/all", DUAL_APP_SERVICE_PATH);
    private static final String DUAL_APP_DEVICE_PKN_PATH = String.format("%s/dd_pkn", DUAL_APP_SERVICE_PATH);
    public static final String AUTHORITY = "com.vivo.handoff.dual.settings";
    private static final int DUAL_SWITCH_ALL_CODE = 1;
    private static final String DUAL_SWITCH_ALL_PATH = String.format("%s/all", DUAL_SWITCH_SERVICE_PATH);
    private static final int DUAL_SWITCH_BIND_DEVICE_INIT_CODE = 7;
    private static final String DUAL_SWITCH_BIND_DEVICE_INIT_PATH = String.format("%s/bind_device_init_switch", DUAL_SWITCH_SERVICE_PATH);
    private static final int DUAL_SWITCH_DELETE_CODE = 6;
    private static final String DUAL_SWITCH_DELETE_PATH = String.format("%s/d_switch_dd", DUAL_SWITCH_SERVICE_PATH);
    private static final int DUAL_SWITCH_DEVICE_CODE = 2;
    /**
     * Public copy of the same text as DUAL_SWITCH_DSN_DEVICE_KEY_PATH; the matcher registers the
     * private one, so both must keep the same value.
     */
    public static final String DUAL_SWITCH_DSN_DEVICE_PATH = "handoff_dual_switch_service/dd_dsn";
    private static final String DUAL_SWITCH_DSN_DEVICE_KEY_PATH = String.format("%s/dd_dsn", DUAL_SWITCH_SERVICE_PATH);
    private static final String DUAL_SWITCH_DEVICE_PATH = String.format("%s/dd", DUAL_SWITCH_SERVICE_PATH);
    private static final int DUAL_SWITCH_DSN_DEVICE_CODE = 3;
    private static final int DUAL_SWITCH_NAME_CODE = 5;
    private static final String DUAL_SWITCH_NAME_PATH = String.format("%s/dsn", DUAL_SWITCH_SERVICE_PATH);
    private static final int DUAL_SWITCH_UPDATE_CODE = 4;
    private static final String DUAL_SWITCH_UPDATE_PATH = String.format("%s/update_switch", DUAL_SWITCH_SERVICE_PATH);
    /**
     * Query-parameter names read by the handlers: dd carries a device id, dt a device type, key a
     * state-share key, while pkn and dsn carry comma-separated lists of package or switch names.
     */
    public static final String DEVICE_ID_PARAM = "dd";
    public static final String DEVICE_TYPE_PARAM = "dt";
    public static final String KEY_PARAM = "key";
    public static final String PKG_NAME_PARAM = "pkn";
    public static final String SWITCH_NAME_PARAM = "dsn";
    public static final String STATE_SHARE_DEVICE_KEY_PATH = "handoff_state_share_service/dd_key";
    private static final int STATE_SHARE_DELETE_CODE = 204;
    private static final String STATE_SHARE_DELETE_PATH = String.format("%s/d_state_share", STATE_SHARE_SERVICE_PATH);
    private static final int STATE_SHARE_KEY_CODE = 201;
    private static final String STATE_SHARE_KEY_PATH = String.format("%s/key", STATE_SHARE_SERVICE_PATH);
    private static final int STATE_SHARE_UPDATE_CODE = 203;
    private static final String STATE_SHARE_UPDATE_PATH = String.format("%s/update_state_share", STATE_SHARE_SERVICE_PATH);
    private static final int STATE_SHARE_VD_KEY_CODE = 202;
    private static final String STATE_SHARE_VD_KEY_PATH = String.format("%s/vd_key", STATE_SHARE_SERVICE_PATH);
    /**
     * Public and static so the same patterns can be matched outside this class; it is filled once
     * in the static block below, before any provider call can use it.
     */
    public static final UriMatcher URI_MATCHER;
    private final String tag = "HandOffDualProvider";

    static {
        // Using NO_MATCH as the root code makes match return -1 for any unregistered path, which
        // getType, query, bulkInsert and delete all treat as unsupported.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, DUAL_SWITCH_ALL_PATH, DUAL_SWITCH_ALL_CODE);
        URI_MATCHER.addURI(AUTHORITY, DUAL_SWITCH_DEVICE_PATH + "/*", DUAL_SWITCH_DEVICE_CODE);
        URI_MATCHER.addURI(AUTHORITY, DUAL_SWITCH_DSN_DEVICE_KEY_PATH + "/*", DUAL_SWITCH_DSN_DEVICE_CODE);
        // Update and bind-init paths take no extra segment; they are only targets for bulkInsert
        // and match nothing in query.
        URI_MATCHER.addURI(AUTHORITY, DUAL_SWITCH_UPDATE_PATH, DUAL_SWITCH_UPDATE_CODE);
        URI_MATCHER.addURI(AUTHORITY, DUAL_SWITCH_BIND_DEVICE_INIT_PATH, DUAL_SWITCH_BIND_DEVICE_INIT_CODE);
        URI_MATCHER.addURI(AUTHORITY, DUAL_SWITCH_NAME_PATH + "/*", DUAL_SWITCH_NAME_CODE);
        URI_MATCHER.addURI(AUTHORITY, DUAL_SWITCH_DELETE_PATH + "/*", DUAL_SWITCH_DELETE_CODE);
        URI_MATCHER.addURI(AUTHORITY, DUAL_APP_ALL_PATH, DUAL_APP_ALL_CODE);
        URI_MATCHER.addURI(AUTHORITY, DUAL_APP_DEVICE_PATH + "/*", DUAL_APP_DEVICE_CODE);
        URI_MATCHER.addURI(AUTHORITY, DUAL_APP_DEVICE_PKN_PATH + "/*", DUAL_APP_DEVICE_PKN_CODE);
        URI_MATCHER.addURI(AUTHORITY, DUAL_APP_UPDATE_PATH, DUAL_APP_UPDATE_CODE);
        URI_MATCHER.addURI(AUTHORITY, DUAL_APP_BIND_DEVICE_INIT_PATH, DUAL_APP_BIND_DEVICE_INIT_CODE);
        URI_MATCHER.addURI(AUTHORITY, DUAL_APP_DEVICE_TYPE_PATH + "/*", DUAL_APP_DEVICE_TYPE_CODE);
        URI_MATCHER.addURI(AUTHORITY, DUAL_APP_DEVICE_TYPE_PKN_PATH + "/*", DUAL_APP_DEVICE_TYPE_PKN_CODE);
        URI_MATCHER.addURI(AUTHORITY, DUAL_APP_DELETE_PATH + "/*", DUAL_APP_DELETE_CODE);
        URI_MATCHER.addURI(AUTHORITY, STATE_SHARE_KEY_PATH + "/*", STATE_SHARE_KEY_CODE);
        URI_MATCHER.addURI(AUTHORITY, STATE_SHARE_VD_KEY_PATH + "/*", STATE_SHARE_VD_KEY_CODE);
        URI_MATCHER.addURI(AUTHORITY, STATE_SHARE_UPDATE_PATH, STATE_SHARE_UPDATE_CODE);
        URI_MATCHER.addURI(AUTHORITY, STATE_SHARE_DELETE_PATH + "/*", STATE_SHARE_DELETE_CODE);
    }

    /**
     * Forwards to L.d under this provider's tag; args fill the %s placeholders in format in order.
     */
    private void logDebug(String format, Object... args) {
        L.d(this.tag, format, args);
    }

    @Nullable
    private Cursor queryAllDualSwitches(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection, selection arguments and sort order are accepted to keep one
        // handler signature across all query routes, but the cursor comes wholly from
        // DualDbManager, as in the other query handlers.
        return DualDbManager.getInstance(getContext()).queryAllDualSwitches();
    }

    @Nullable
    private Cursor queryDualSwitchByDeviceId(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The device id is the final path segment, so a path ending in dd/abc asks for device
        // "abc"; an id rejected by isValidDeviceId gives a null cursor rather than an error.
        String deviceId = uri.getLastPathSegment();
        if (DualDbManager.getInstance(getContext()).isValidDeviceId(deviceId)) {
            return DualDbManager.getInstance(getContext()).queryDualSwitchesByDeviceId(deviceId);
        }
        return null;
    }

    @Nullable
    private Cursor queryDualSwitchesByName(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The dsn parameter holds comma-separated switch names; a missing or empty value returns
        // null before any store lookup.
        String switchNameParam = uri.getQueryParameter(SWITCH_NAME_PARAM);
        logDebug("queryDualSwitchBySwitchName dualSwitchNames:%s", switchNameParam);
        if (TextUtils.isEmpty(switchNameParam)) {
            return null;
        }
        // split(",") drops trailing empty strings but keeps inner ones, so "a,,b" gives ["a", "",
        // "b"] and the empty entry is offered to isValidSwitchName like any other name.
        String[] switchNames = switchNameParam.split(",");
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        ArrayList<String> validSwitchNameList = new ArrayList<>();
        for (String switchName : switchNames) {
            // Names that fail validation are dropped one by one instead of failing the whole
            // query; if none pass, an empty array is still passed to the store.
            if (dualDbManager.isValidSwitchName(switchName)) {
                validSwitchNameList.add(switchName);
            }
        }
        // Copies the filtered list into an array in the same order, which is the form the store
        // call takes.
        String[] validSwitchNames = new String[validSwitchNameList.size()];
        for (int i = 0; i < validSwitchNameList.size(); i++) {
            validSwitchNames[i] = validSwitchNameList.get(i);
        }
        return dualDbManager.queryDualSwitchesByNames(validSwitchNames);
    }

    @Nullable
    private Cursor queryDualSwitchByDeviceIdAndNames(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String deviceId = uri.getQueryParameter(DEVICE_ID_PARAM);
        String switchNameParam = uri.getQueryParameter(SWITCH_NAME_PARAM);
        // The names check runs before the device check, so a request lacking both returns null
        // without calling isValidDeviceId.
        if (TextUtils.isEmpty(switchNameParam)) {
            return null;
        }
        String[] switchNames = switchNameParam.split(",");
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        // An invalid device id rejects the whole request, whereas an invalid switch name only
        // drops that name.
        if (!dualDbManager.isValidDeviceId(deviceId)) {
            return null;
        }
        ArrayList<String> validSwitchNameList = new ArrayList<>();
        for (String switchName : switchNames) {
            if (dualDbManager.isValidSwitchName(switchName)) {
                validSwitchNameList.add(switchName);
            }
        }
        String[] validSwitchNames = new String[validSwitchNameList.size()];
        for (int i = 0; i < validSwitchNameList.size(); i++) {
            validSwitchNames[i] = validSwitchNameList.get(i);
        }
        return dualDbManager.queryDualSwitchesByDeviceIdAndNames(deviceId, validSwitchNames);
    }

    @Nullable
    private Cursor queryAllDualApps(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return DualDbManager.getInstance(getContext()).queryAllDualApps();
    }

    @Nullable
    private Cursor queryDualAppByDeviceId(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Same path-segment rule as the switch lookup by device, applied to the app records.
        String deviceId = uri.getLastPathSegment();
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        if (dualDbManager.isValidDeviceId(deviceId)) {
            return dualDbManager.queryDualAppsByDeviceId(deviceId);
        }
        return null;
    }

    @Nullable
    private Cursor queryDualAppByDeviceIdAndType(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String deviceId = uri.getQueryParameter(DEVICE_ID_PARAM);
        String deviceType = uri.getQueryParameter(DEVICE_TYPE_PARAM);
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        // Both checks must pass; on failure each check is run a second time only to log which of
        // the two rejected the request.
        if (dualDbManager.isValidDeviceId(deviceId) && dualDbManager.isValidDeviceType(deviceType)) {
            return dualDbManager.queryDualAppsByDeviceIdAndType(deviceId, deviceType);
        }
        logDebug("queryDualAppByDeviceIdAndDeviceType failed; checkDeviceId:%s checkDeviceType:%s", Boolean.valueOf(dualDbManager.isValidDeviceId(deviceId)), Boolean.valueOf(dualDbManager.isValidDeviceType(deviceType)));
        return null;
    }

    @Nullable
    private Cursor queryDualAppByDeviceIdPkgNamesAndType(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Needs dd, dt and a non-empty pkn; device id and type reject the whole request, while
        // package names are filtered one by one through isValidPkgName.
        String deviceId = uri.getQueryParameter(DEVICE_ID_PARAM);
        String pkgNameParam = uri.getQueryParameter(PKG_NAME_PARAM);
        String deviceType = uri.getQueryParameter(DEVICE_TYPE_PARAM);
        if (TextUtils.isEmpty(pkgNameParam)) {
            return null;
        }
        // Example: pkn "p1,p2" splits into ["p1", "p2"]; if only p2 passes isValidPkgName, the
        // store receives ["p2"].
        String[] pkgNames = pkgNameParam.split(",");
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        if (!dualDbManager.isValidDeviceId(deviceId) || !dualDbManager.isValidDeviceType(deviceType)) {
            return null;
        }
        ArrayList<String> validPkgNameList = new ArrayList<>();
        for (String pkgName : pkgNames) {
            if (dualDbManager.isValidPkgName(pkgName)) {
                validPkgNameList.add(pkgName);
            }
        }
        String[] validPkgNames = new String[validPkgNameList.size()];
        for (int i = 0; i < validPkgNameList.size(); i++) {
            validPkgNames[i] = validPkgNameList.get(i);
        }
        return dualDbManager.queryDualAppsByDeviceIdTypeAndPkgs(deviceId, deviceType, validPkgNames);
    }

    @Nullable
    private Cursor queryDualAppByDeviceIdAndPkgNames(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Like the type-qualified lookup above but without dt; an empty pkn returns null before
        // the device id is checked.
        String deviceId = uri.getQueryParameter(DEVICE_ID_PARAM);
        String pkgNameParam = uri.getQueryParameter(PKG_NAME_PARAM);
        if (TextUtils.isEmpty(pkgNameParam)) {
            return null;
        }
        String[] pkgNames = pkgNameParam.split(",");
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        if (!dualDbManager.isValidDeviceId(deviceId)) {
            return null;
        }
        ArrayList<String> validPkgNameList = new ArrayList<>();
        for (String pkgName : pkgNames) {
            if (dualDbManager.isValidPkgName(pkgName)) {
                validPkgNameList.add(pkgName);
            }
        }
        String[] validPkgNames = new String[validPkgNameList.size()];
        for (int i = 0; i < validPkgNameList.size(); i++) {
            validPkgNames[i] = validPkgNameList.get(i);
        }
        return dualDbManager.queryDualAppsByDeviceIdAndPkgNames(deviceId, validPkgNames);
    }

    @Nullable
    private Cursor queryStateShareByDeviceIdAndKey(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Here key and dd are only checked for being non-empty; none of the DualDbManager
        // validators is applied to state-share lookups.
        String key = uri.getQueryParameter(KEY_PARAM);
        String deviceId = uri.getQueryParameter(DEVICE_ID_PARAM);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(deviceId)) {
            return null;
        }
        return StateShareStore.getInstance(getContext()).queryStateShareByDeviceIdAndKey(deviceId, key);
    }

    @Nullable
    private Cursor queryStateShareByKey(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The key is the final path segment after key/; it is logged before the emptiness check,
        // so empty requests still leave a log line.
        String stateShareKey = uri.getLastPathSegment();
        logDebug("queryStateShareByKey stateShareKey:%s", stateShareKey);
        if (TextUtils.isEmpty(stateShareKey)) {
            return null;
        }
        return StateShareStore.getInstance(getContext()).queryStateSharesByKey(stateShareKey);
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case DUAL_SWITCH_ALL_CODE:
                return DUAL_SWITCH_ALL_PATH;
            case DUAL_SWITCH_DEVICE_CODE:
                return DUAL_SWITCH_DEVICE_PATH + "/*";
            case DUAL_SWITCH_DSN_DEVICE_CODE:
                return DUAL_SWITCH_DSN_DEVICE_KEY_PATH + "/*";
            case DUAL_SWITCH_UPDATE_CODE:
                return DUAL_SWITCH_UPDATE_PATH;
            case DUAL_SWITCH_NAME_CODE:
                return DUAL_SWITCH_NAME_PATH + "/*";
            case DUAL_SWITCH_DELETE_CODE:
                return DUAL_SWITCH_DELETE_PATH + "/*";
            case DUAL_SWITCH_BIND_DEVICE_INIT_CODE:
                return DUAL_SWITCH_BIND_DEVICE_INIT_PATH;
            case DUAL_APP_ALL_CODE:
                return DUAL_APP_ALL_PATH;
            case DUAL_APP_DEVICE_CODE:
                return DUAL_APP_DEVICE_PATH + "/*";
            case DUAL_APP_DEVICE_PKN_CODE:
                return DUAL_APP_DEVICE_PKN_PATH + "/*";
            case DUAL_APP_UPDATE_CODE:
                return DUAL_APP_UPDATE_PATH;
            case DUAL_APP_DEVICE_TYPE_CODE:
                return DUAL_APP_DEVICE_TYPE_PATH + "/*";
            case DUAL_APP_DEVICE_TYPE_PKN_CODE:
                return DUAL_APP_DEVICE_TYPE_PKN_PATH + "/*";
            case DUAL_APP_DELETE_CODE:
                return DUAL_APP_DELETE_PATH + "/*";
            case DUAL_APP_BIND_DEVICE_INIT_CODE:
                return DUAL_APP_BIND_DEVICE_INIT_PATH;
            case STATE_SHARE_KEY_CODE:
                return STATE_SHARE_KEY_PATH + "/*";
            case STATE_SHARE_VD_KEY_CODE:
                return STATE_SHARE_VD_KEY_PATH + "/*";
            case STATE_SHARE_UPDATE_CODE:
                return STATE_SHARE_UPDATE_PATH;
            case STATE_SHARE_DELETE_CODE:
                return STATE_SHARE_DELETE_PATH + "/*";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes for all three families go through bulkInsert; this method stores nothing and
        // returns null for every URI.
        return null;
    }

    @Override
    public boolean onCreate() {
        // Nothing is prepared at creation; each handler obtains its store through
        // getInstance(getContext()) at the time of the call.
        return true;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Routing is split into nested switches by family: switches, apps by device, apps by
        // device type, then state shares. The nesting only groups cases; update, bind-init and
        // delete codes, like NO_MATCH, fall through every level to the final default, which logs
        // and returns null.
        int match = URI_MATCHER.match(uri);
        logDebug("query uri:%s index:%s", uri, match);
        switch (match) {
            case DUAL_SWITCH_ALL_CODE:
                return queryAllDualSwitches(uri, projection, selection, selectionArgs, sortOrder);
            case DUAL_SWITCH_DEVICE_CODE:
                return queryDualSwitchByDeviceId(uri, projection, selection, selectionArgs, sortOrder);
            case DUAL_SWITCH_DSN_DEVICE_CODE:
                return queryDualSwitchByDeviceIdAndNames(uri, projection, selection, selectionArgs, sortOrder);
            case DUAL_SWITCH_NAME_CODE:
                return queryDualSwitchesByName(uri, projection, selection, selectionArgs, sortOrder);
            default:
                switch (match) {
                    case DUAL_APP_ALL_CODE:
                        return queryAllDualApps(uri, projection, selection, selectionArgs, sortOrder);
                    case DUAL_APP_DEVICE_CODE:
                        return queryDualAppByDeviceId(uri, projection, selection, selectionArgs, sortOrder);
                    case DUAL_APP_DEVICE_PKN_CODE:
                        return queryDualAppByDeviceIdAndPkgNames(uri, projection, selection, selectionArgs, sortOrder);
                    default:
                        switch (match) {
                            case DUAL_APP_DEVICE_TYPE_CODE:
                                return queryDualAppByDeviceIdAndType(uri, projection, selection, selectionArgs, sortOrder);
                            case DUAL_APP_DEVICE_TYPE_PKN_CODE:
                                return queryDualAppByDeviceIdPkgNamesAndType(uri, projection, selection, selectionArgs, sortOrder);
                            default:
                                switch (match) {
                                    case STATE_SHARE_KEY_CODE:
                                        return queryStateShareByKey(uri, projection, selection, selectionArgs, sortOrder);
                                    case STATE_SHARE_VD_KEY_CODE:
                                        return queryStateShareByDeviceIdAndKey(uri, projection, selection, selectionArgs, sortOrder);
                                    default:
                                        logDebug("query failed; unSupport index:%s", Integer.valueOf(match));
                                        return null;
                                }
                        }
                }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are handled through bulkInsert instead; this reports zero rows for every URI.
        return 0;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Five codes are accepted, each a path with no trailing segment; a path of
        // handoff_dual_switch_service/update_switch matches code 4 and goes to updateDualSwitches.
        // Any other code, query and delete codes included, returns 0 without reading values.
        int match = URI_MATCHER.match(uri);
        logDebug("bulkInsert index:%s uri:%s", Integer.valueOf(match), uri);
        if (match != DUAL_SWITCH_UPDATE_CODE) {
            if (match != DUAL_SWITCH_BIND_DEVICE_INIT_CODE) {
                if (match != DUAL_APP_UPDATE_CODE) {
                    if (match != DUAL_APP_BIND_DEVICE_INIT_CODE) {
                        if (match != STATE_SHARE_UPDATE_CODE) {
                            return 0;
                        }
                        return updateStateShares(uri, values);
                    }
                    return bindDeviceInitDualApps(uri, values);
                }
                return updateDualApps(uri, values);
            }
            return bindDeviceInitDualSwitches(uri, values);
        }
        return updateDualSwitches(uri, values);
    }

    /**
     * A null array returns 0. Otherwise the method returns values.length. That count
     * includes null entries and duplicates that parsing dropped, and it does not depend on the
     * result passed to the callback.
     */
    private int bindDeviceInitDualSwitches(Uri uri, ContentValues[] values) {
        // A null array is rejected here because parseDualSwitches requires a non-null array.
        if (values == null) {
            return 0;
        }
        // parseDualSwitches drops null rows and equal duplicates, keeping first occurrences in
        // order, so only distinct beans reach the lookups below.
        List<DualSwitch> dualSwitches = parseDualSwitches(values);
        DualSwitchHelper dualDbManager = DualDbManager.getInstance(getContext());
        for (DualSwitch dualSwitch : dualSwitches) {
            // Looks up stored rows with the same device id and switch name; copying the first
            // match's id onto the parsed bean lets insertOrUpdateDualSwitches update that row
            // instead of adding another. With several matches only the first id is used.
            List<DualSwitch> existingSwitches = dualDbManager.findDualSwitches(dualSwitch.getDeviceId(), dualSwitch.getDualSwitchName());
            if (!existingSwitches.isEmpty()) {
                dualSwitch.setId(existingSwitches.get(0).getId());
            }
            logDebug("bindDeviceInitDualSwitch dualSwitch:%s uri:%s", dualSwitch, uri);
        }
        // The lambda captures this same list, so the callback sees the beans with the ids set
        // above; DAO and cache work happens only in handleBindDeviceInitDualSwitchResult.
        dualDbManager.insertOrUpdateDualSwitches(dualSwitches, result -> handleBindDeviceInitDualSwitchResult(dualSwitches, result));
        return values.length;
    }

    /**
     * Supplies computeIfAbsent in the bind-init switch callback with a fresh empty list, so each
     * device id gets its own list.
     */
    private static List createSwitchListForKey(String key) {
        return new ArrayList();
    }

    /**
     * A null array returns 0; otherwise the result is values.length whatever parsing dropped and
     * whatever the callback later receives.
     */
    private int bindDeviceInitDualApps(Uri uri, ContentValues[] values) {
        if (values == null) {
            return 0;
        }
        List<DualApp> dualApps = parseDualApps(values);
        DualAppHelper dualDbManager = DualDbManager.getInstance(getContext());
        for (DualApp dualApp : dualApps) {
            // Stored apps are matched by device vaid and package name, and the first match's id is
            // reused so the write targets that row.
            List<DualApp> existingApps = dualDbManager.findDualApps(dualApp.getDeviceVaid(), dualApp.getPkgName());
            if (!existingApps.isEmpty()) {
                dualApp.setId(existingApps.get(0).getId());
            }
            logDebug("bindDeviceInitDualApp dualApp:%s uri:%s", dualApp, uri);
        }
        // The callback sees this same list with ids filled in; on success it saves through
        // saveDualApps and updates the cached package list.
        dualDbManager.insertOrUpdateDualApps(dualApps, result -> handleBindDeviceInitDualAppResult(dualApps, result));
        return values.length;
    }

    /**
     * State shares are handled row by row with no deduplication: each non-null row is looked up,
     * written and its cache entry reset before the next row is read, so a later row with the same
     * vaid and key is written after the earlier one.
     */
    private int updateStateShares(Uri uri, ContentValues[] values) {
        if (values == null) {
            logDebug("updateStateShare failed; values.isNull uri:%s", uri);
            return 0;
        }
        for (ContentValues stateShareValues : values) {
            HandOffStateShare stateShare = parseHandOffStateShare(stateShareValues);
            if (stateShare != null) {
                // Existing rows are found by vaid and state-share key; reusing the found id makes
                // insertOrUpdateStateShare update that row rather than add one.
                HandOffStateShare existingShare = StateShareStore.getInstance(getContext()).findStateShare(stateShare.getVaid(), stateShare.getStateShareKey());
                if (existingShare != null) {
                    stateShare.setId(existingShare.getId());
                }
                long result = StateShareStore.getInstance(getContext()).insertOrUpdateStateShare(stateShare);
                // Cache work follows the store write: the entry for this vaid and key is cleared
                // first and then refreshed.
                ConfigDualCache.clearStateShare(getContext(), stateShare.getVaid(), stateShare.getStateShareKey());
                ConfigDualCache.refreshStateShare(getContext(), stateShare.getVaid(), stateShare.getStateShareKey());
                logDebug("updateStateShare handOffStateShare:%s result:%s uri:%s", stateShare, Long.valueOf(result), uri);
            } else {
                logDebug("updateStateShare failed; handOffStateShare.isNull uri:%s", uri);
            }
        }
        // The count includes rows that were null and only logged, not only those written.
        return values.length;
    }

    @Nullable
    private HandOffStateShare parseHandOffStateShare(ContentValues contentValues) {
        // Only a null row yields null; an absent key leaves the matching field null, since
        // ContentValues.getAsString returns null for a missing key. Callers must use the column
        // names from HandOffStateShareDao.Properties.
        if (contentValues == null) {
            return null;
        }
        HandOffStateShare handOffStateShare = new HandOffStateShare();
        handOffStateShare.setVaid(contentValues.getAsString(HandOffStateShareDao.Properties.Vaid.columnName));
        handOffStateShare.setDeviceId(contentValues.getAsString(HandOffStateShareDao.Properties.DeviceId.columnName));
        handOffStateShare.setStateShareKey(contentValues.getAsString(HandOffStateShareDao.Properties.StateShareKey.columnName));
        handOffStateShare.setStateShareValue(contentValues.getAsString(HandOffStateShareDao.Properties.StateShareValue.columnName));
        return handOffStateShare;
    }

    private int updateDualSwitches(Uri uri, ContentValues[] values) {
        if (values == null) {
            return 0;
        }
        List<DualSwitch> dualSwitches = parseDualSwitches(values);
        DualSwitchHelper dualDbManager = DualDbManager.getInstance(getContext());
        // Same lookup and id reuse as the bind-init path, keyed by device id and switch name.
        for (DualSwitch dualSwitch : dualSwitches) {
            List<DualSwitch> existingSwitches = dualDbManager.findDualSwitches(dualSwitch.getDeviceId(), dualSwitch.getDualSwitchName());
            if (!existingSwitches.isEmpty()) {
                dualSwitch.setId(existingSwitches.get(0).getId());
            }
            logDebug("updateDualSwitch dualSwitch:%s uri:%s", dualSwitch, uri);
        }
        // Only the callback differs from bind-init: handleUpdateDualSwitchResult ends in
        // replaceDualSwitches rather than saveDualSwitches.
        dualDbManager.insertOrUpdateDualSwitches(dualSwitches, result -> handleUpdateDualSwitchResult(dualSwitches, result));
        return values.length;
    }

    /**
     * Supplies computeIfAbsent in the switch update callback with a fresh empty list per device
     * id.
     */
    private static List createSwitchListForUpdate(String key) {
        return new ArrayList();
    }

    private int updateDualApps(Uri uri, ContentValues[] values) {
        if (values == null) {
            return 0;
        }
        List<DualApp> dualApps = parseDualApps(values);
        DualAppHelper dualDbManager = DualDbManager.getInstance(getContext());
        for (DualApp dualApp : dualApps) {
            // Same lookup and id reuse as bindDeviceInitDualApps, keyed by device vaid and package
            // name.
            List<DualApp> existingApps = dualDbManager.findDualApps(dualApp.getDeviceVaid(), dualApp.getPkgName());
            if (!existingApps.isEmpty()) {
                dualApp.setId(existingApps.get(0).getId());
            }
            logDebug("updateDualApp dualApp:%s uri:%s", dualApp, uri);
        }
        // The result goes to handleUpdateDualAppResult, which uses replaceDualApps where bind-init
        // uses saveDualApps.
        dualDbManager.insertOrUpdateDualApps(dualApps, result -> handleUpdateDualAppResult(dualApps, result));
        return values.length;
    }

    /**
     * Supplies computeIfAbsent in the app update callback with a fresh empty list per device vaid.
     */
    private static List createAppListForUpdate(String key) {
        return new ArrayList();
    }

    private int deleteDualSwitchByDeviceId(Uri uri, String selection, String[] selectionArgs) {
        // The device id is the final segment, so a path ending in d_switch_dd/abc deletes switches
        // for "abc"; an id failing isValidDeviceId deletes nothing and returns 0.
        String deviceId = uri.getLastPathSegment();
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        if (dualDbManager.isValidDeviceId(deviceId)) {
            int deleted = dualDbManager.deleteDualSwitchesByDeviceId(deviceId);
            logDebug("deleteDualSwitchByDeviceId success; dv:%s result:%s", deviceId, Integer.valueOf(deleted));
            return deleted;
        } else {
            logDebug("deleteDualSwitchByDeviceId failed; dv:%s", deviceId);
        }
        return 0;
    }

    private int deleteDualStateShareByDeviceIdAndKey(Uri uri, String selection, String[] selectionArgs) {
        // Both values come from query parameters; the segment after d_state_share is not read.
        // Either one empty returns 0 and deletes nothing.
        String deviceId = uri.getQueryParameter(DEVICE_ID_PARAM);
        String key = uri.getQueryParameter(KEY_PARAM);
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(key)) {
            logDebug("deleteDualStateShareByDeviceIdAndKey failed; dv:%s key:%s", deviceId, key);
            return 0;
        }
        int deleted = StateShareStore.getInstance(getContext()).deleteStateShare(deviceId, key);
        logDebug("deleteDualStateShareByDeviceIdAndKey success; dv:%s key:%s result:%s", deviceId, key, Integer.valueOf(deleted));
        return deleted;
    }

    private int deleteDualAppsByDeviceId(Uri uri, String selection, String[] selectionArgs) {
        // Same rule as the switch delete: the final segment is the device id, validated first, and
        // the store's delete count is returned as is.
        String deviceId = uri.getLastPathSegment();
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        if (dualDbManager.isValidDeviceId(deviceId)) {
            int deleted = dualDbManager.deleteDualAppsByDeviceId(deviceId);
            logDebug("deleteDualAppByDeviceId success; dv:%s result:%s", deviceId, Integer.valueOf(deleted));
            return deleted;
        }
        logDebug("deleteDualAppByDeviceId failed; dv:%s", deviceId);
        return 0;
    }

    private void handleBindDeviceInitDualSwitchResult(List<DualSwitch> dualSwitchList, Boolean result) {
        // Receives the insertOrUpdate outcome; result is unboxed, so it must be non-null, and
        // false leaves the DAO and cache untouched.
        logDebug("bindDeviceInitDualSwitch insertOrUpdateDualSwitch result:%s dualSwitchList.size:%s", result, Integer.valueOf(dualSwitchList.size()));
        if (result.booleanValue()) {
            // Groups the written switches by device id; order within each device follows the input
            // list, but HashMap iteration leaves the order of devices unspecified.
            Map<String, List<DualSwitch>> map = new HashMap<>();
            Iterator<DualSwitch> it = dualSwitchList.iterator();
            while (it.hasNext()) {
                DualSwitch dualSwitch = it.next();
                map.computeIfAbsent(dualSwitch.getDeviceId(), key -> createSwitchListForKey(key)).add(dualSwitch);
            }
            for (String deviceId : map.keySet()) {
                List<DualSwitch> deviceSwitches = map.get(deviceId);
                if (deviceSwitches != null) {
                    // Joins names per device with a comma added only before every name after the
                    // first, so switches a then b for one device give "a,b" with no leading or
                    // trailing comma.
                    StringBuilder sb = new StringBuilder();
                    for (DualSwitch deviceSwitch : deviceSwitches) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(deviceSwitch.getDualSwitchName());
                    }
                    // Both the DAO save and the cache write are per device; the string given to
                    // the cache holds only the names from this batch for that device.
                    DualSwitchDaoProvider.getInstance(getContext()).saveDualSwitches(deviceSwitches);
                    ConfigDualCache.setDualSwitchNames(getContext(), deviceId, sb.toString());
                }
            }
        }
    }

    private void handleBindDeviceInitDualAppResult(List<DualApp> dualAppList, Boolean result) {
        logDebug("bindDeviceInitDualApp insertOrUpdateDualApp setResult:%s dualAppList.size:%s", result, Integer.valueOf(dualAppList.size()));
        // Same grouping and joining as the switch callback, keyed by device vaid and joining
        // package names; success saves through saveDualApps and stores the list with
        // setDualAppPkgNames.
        if (result.booleanValue()) {
            Map<String, List<DualApp>> map = new HashMap<>();
            Iterator<DualApp> it = dualAppList.iterator();
            while (it.hasNext()) {
                DualApp dualApp = it.next();
                map.computeIfAbsent(dualApp.getDeviceVaid(), key -> createAppListForKey(key)).add(dualApp);
            }
            for (String deviceVaid : map.keySet()) {
                List<DualApp> deviceApps = map.get(deviceVaid);
                if (deviceApps != null) {
                    StringBuilder sb = new StringBuilder();
                    for (DualApp deviceApp : deviceApps) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(deviceApp.getPkgName());
                    }
                    DualSwitchDaoProvider.getInstance(getContext()).saveDualApps(deviceApps);
                    ConfigDualCache.setDualAppPkgNames(getContext(), deviceVaid, sb.toString());
                }
            }
        }
    }

    private void handleUpdateDualAppResult(List<DualApp> dualAppList, Boolean result) {
        logDebug("updateDualApp insertOrUpdateDualApp setResult:%s dualAppList.size:%s", result, Integer.valueOf(dualAppList.size()));
        // Update variant of the app callback: identical grouping and joining, but the DAO call is
        // replaceDualApps.
        if (result.booleanValue()) {
            Map<String, List<DualApp>> map = new HashMap<>();
            Iterator<DualApp> it = dualAppList.iterator();
            while (it.hasNext()) {
                DualApp dualApp = it.next();
                map.computeIfAbsent(dualApp.getDeviceVaid(), key -> createAppListForUpdate(key)).add(dualApp);
            }
            for (String deviceVaid : map.keySet()) {
                List<DualApp> deviceApps = map.get(deviceVaid);
                if (deviceApps != null) {
                    StringBuilder sb = new StringBuilder();
                    for (DualApp deviceApp : deviceApps) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(deviceApp.getPkgName());
                    }
                    DualSwitchDaoProvider.getInstance(getContext()).replaceDualApps(deviceApps);
                    ConfigDualCache.setDualAppPkgNames(getContext(), deviceVaid, sb.toString());
                }
            }
        }
    }

    private void handleUpdateDualSwitchResult(List<DualSwitch> dualSwitchList, Boolean result) {
        logDebug("updateDualSwitch insertOrUpdateDualSwitch result:%s dualSwitchList.size:%s", result, Integer.valueOf(dualSwitchList.size()));
        // Update variant of the switch callback: identical grouping and joining, but the DAO call
        // is replaceDualSwitches.
        if (result.booleanValue()) {
            Map<String, List<DualSwitch>> map = new HashMap<>();
            Iterator<DualSwitch> it = dualSwitchList.iterator();
            while (it.hasNext()) {
                DualSwitch dualSwitch = it.next();
                map.computeIfAbsent(dualSwitch.getDeviceId(), key -> createSwitchListForUpdate(key)).add(dualSwitch);
            }
            for (String deviceId : map.keySet()) {
                List<DualSwitch> deviceSwitches = map.get(deviceId);
                if (deviceSwitches != null) {
                    StringBuilder sb = new StringBuilder();
                    for (DualSwitch deviceSwitch : deviceSwitches) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(deviceSwitch.getDualSwitchName());
                    }
                    DualSwitchDaoProvider.getInstance(getContext()).replaceDualSwitches(deviceSwitches);
                    ConfigDualCache.setDualSwitchNames(getContext(), deviceId, sb.toString());
                }
            }
        }
    }

    /**
     * Maps one row onto a DualApp by DualAppDao column names; getAsInteger and getAsLong give null
     * for a missing or unconvertible value, so those fields can arrive null.
     */
    private DualApp parseDualApp(@NonNull ContentValues contentValues) {
        DualApp dualApp = new DualApp();
        dualApp.setPkgName(contentValues.getAsString(DualAppDao.Properties.PkgName.columnName));
        dualApp.setAppName(contentValues.getAsString(DualAppDao.Properties.AppName.columnName));
        dualApp.setDeviceVaid(contentValues.getAsString(DualAppDao.Properties.DeviceVaid.columnName));
        dualApp.setDeviceType(contentValues.getAsInteger(DualAppDao.Properties.DeviceType.columnName));
        dualApp.setOperation(contentValues.getAsInteger(DualAppDao.Properties.Operation.columnName));
        dualApp.setEnableTransfer(contentValues.getAsInteger(DualAppDao.Properties.EnableTransfer.columnName));
        dualApp.setIsWhite(contentValues.getAsInteger(DualAppDao.Properties.IsWhite.columnName));
        dualApp.setUpdateTime(contentValues.getAsLong(DualAppDao.Properties.UpdateTime.columnName));
        return dualApp;
    }

    private DualSwitch parseDualSwitch(@NonNull ContentValues contentValues) {
        DualSwitch dualSwitch = new DualSwitch();
        dualSwitch.setDualSwitchName(contentValues.getAsString(DualSwitchDao.Properties.DualSwitchName.columnName));
        dualSwitch.setSwitchStatus(contentValues.getAsInteger(DualSwitchDao.Properties.SwitchStatus.columnName));
        dualSwitch.setSwitchType(contentValues.getAsInteger(DualSwitchDao.Properties.SwitchType.columnName));
        dualSwitch.setDualSwitch(contentValues.getAsInteger(DualSwitchDao.Properties.DualSwitch.columnName));
        // The switch's device id is read from the DeviceVaid column, so callers must put the id
        // under that column name.
        dualSwitch.setDeviceId(contentValues.getAsString(DualSwitchDao.Properties.DeviceVaid.columnName));
        dualSwitch.setDeviceType(contentValues.getAsInteger(DualSwitchDao.Properties.DeviceType.columnName));
        return dualSwitch;
    }

    @NonNull
    private List<DualApp> parseDualApps(@NonNull ContentValues[] values) {
        // First pass drops null rows; second pass removes duplicates with List.contains, which
        // compares through DualApp.equals and keeps the first of each equal group. Rows A, null,
        // B, A give [A, B]. The contains check makes this quadratic in the row count.
        ArrayList<DualApp> parsedList = new ArrayList<>(values.length);
        for (ContentValues contentValues : values) {
            if (contentValues != null) {
                DualApp dualApp = parseDualApp(contentValues);
                parsedList.add(dualApp);
                logDebug("parseAdFilterSameDualApp parse dualApp:%s", dualApp);
            } else {
                logDebug("parseAdFilterSameDualApp failed; contentValue is null");
            }
        }
        ArrayList<DualApp> distinctList = new ArrayList<>(parsedList.size());
        Iterator<DualApp> it = parsedList.iterator();
        while (it.hasNext()) {
            DualApp dualApp = it.next();
            if (!distinctList.contains(dualApp)) {
                distinctList.add(dualApp);
            } else {
                logDebug("parseAdFilterSameDualApp same dualApp:%s", dualApp);
            }
        }
        return distinctList;
    }

    @NonNull
    private List<DualSwitch> parseDualSwitches(@NonNull ContentValues[] values) {
        // Same two passes as parseDualApps, with equality decided by DualSwitch.equals and first
        // occurrences kept in input order.
        ArrayList<DualSwitch> parsedList = new ArrayList<>(values.length);
        for (ContentValues contentValues : values) {
            if (contentValues != null) {
                DualSwitch dualSwitch = parseDualSwitch(contentValues);
                parsedList.add(dualSwitch);
                logDebug("parseAdFilterSameDualSwitch parse dualSwitch:%s", dualSwitch);
            } else {
                logDebug("parseAdFilterSameDualSwitch failed; contentValue is null");
            }
        }
        ArrayList<DualSwitch> distinctList = new ArrayList<>();
        Iterator<DualSwitch> it = parsedList.iterator();
        while (it.hasNext()) {
            DualSwitch dualSwitch = it.next();
            if (!distinctList.contains(dualSwitch)) {
                distinctList.add(dualSwitch);
            } else {
                logDebug("parseAdFilterSameDualSwitch same dualSwitch:%s", dualSwitch);
            }
        }
        return distinctList;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only three codes delete; any other match, NO_MATCH included, returns 0. The switch and
        // app routes take the device id from the path, the state-share route from query
        // parameters.
        int match = URI_MATCHER.match(uri);
        logDebug("delete index:%s uri:%s", Integer.valueOf(match), uri);
        if (match != DUAL_SWITCH_DELETE_CODE) {
            if (match != DUAL_APP_DELETE_CODE) {
                return match != STATE_SHARE_DELETE_CODE ? 0 : deleteDualStateShareByDeviceIdAndKey(uri, selection, selectionArgs);
            }
            return deleteDualAppsByDeviceId(uri, selection, selectionArgs);
        }
        return deleteDualSwitchByDeviceId(uri, selection, selectionArgs);
    }

    /**
     * Supplies computeIfAbsent in the bind-init app callback with a fresh empty list per device
     * vaid.
     */
    private static List createAppListForKey(String key) {
        return new ArrayList();
    }
}
