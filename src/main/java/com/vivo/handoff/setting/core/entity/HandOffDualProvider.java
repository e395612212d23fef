package com.vivo.handoff.setting.core.entity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.easy.logger.L;
import com.vivo.handoff.core.network.AbsWebView;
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

/**
 * Content provider for dual switches, dual apps and state shares under AUTHORITY. Reads go through
 * query, writes through bulkInsert, and removals through delete. insert and update do nothing and
 * report null and 0.
 */
public class HandOffDualProvider extends ContentProvider {
    private static final String DUAL_APP_SERVICE_PATH = "handoff_dual_app_service";
    private static final String DUAL_SWITCH_SERVICE_PATH = "handoff_dual_switch_service";
    private static final String STATE_SHARE_SERVICE_PATH = "handoff_state_share_service";
    private static final int DUAL_APP_ALL_CODE = 101;
    private static final int DUAL_APP_DEVICE_CODE = 102;
    private static final int DUAL_APP_DEVICE_PKN_CODE = 103;
    private static final int DUAL_APP_BIND_DEVICE_INIT_CODE = 108;
    private static final String DUAL_APP_BIND_DEVICE_INIT_PATH = String.format("%s/bind_device_init_app", new Object[]{DUAL_APP_SERVICE_PATH});
    private static final int DUAL_APP_DELETE_CODE = 107;
    private static final String DUAL_APP_DELETE_PATH = String.format("%s/d_app_dd", new Object[]{DUAL_APP_SERVICE_PATH});
    private static final int DUAL_APP_DEVICE_TYPE_CODE = 105;
    private static final int DUAL_APP_DEVICE_TYPE_PKN_CODE = 106;
    private static final String DUAL_APP_DEVICE_TYPE_PATH = String.format("%s/dd_dy", new Object[]{DUAL_APP_SERVICE_PATH});
    private static final String DUAL_APP_DEVICE_TYPE_PKN_PATH = String.format("%s/dd_dy_pkn", new Object[]{DUAL_APP_SERVICE_PATH});
    private static final int DUAL_APP_UPDATE_CODE = 104;
    /**
     * Holds the same string as DUAL_APP_DEVICE_PKN_PATH. Change the two together, or URIs built
     * from this constant stop matching code 103.
     */
    public static final String DUAL_APP_PKN_PATH = "handoff_dual_app_service/dd_pkn";
    private static final String DUAL_APP_DEVICE_PATH = String.format("%s/dd", new Object[]{DUAL_APP_SERVICE_PATH});
    private static final String DUAL_APP_UPDATE_PATH = String.format("%s/update_app", new Object[]{DUAL_APP_SERVICE_PATH});
    private static final String DUAL_APP_ALL_PATH = String.format("%s/all", new Object[]{DUAL_APP_SERVICE_PATH});
    private static final String DUAL_APP_DEVICE_PKN_PATH = String.format("%s/dd_pkn", new Object[]{DUAL_APP_SERVICE_PATH});
    public static final String AUTHORITY = "com.vivo.handoff.dual.settings";
    private static final int DUAL_SWITCH_ALL_CODE = 1;
    private static final String DUAL_SWITCH_ALL_PATH = String.format("%s/all", new Object[]{DUAL_SWITCH_SERVICE_PATH});
    private static final int DUAL_SWITCH_BIND_DEVICE_INIT_CODE = 7;
    private static final String DUAL_SWITCH_BIND_DEVICE_INIT_PATH = String.format("%s/bind_device_init_switch", new Object[]{DUAL_SWITCH_SERVICE_PATH});
    private static final int DUAL_SWITCH_DELETE_CODE = 6;
    private static final String DUAL_SWITCH_DELETE_PATH = String.format("%s/d_switch_dd", new Object[]{DUAL_SWITCH_SERVICE_PATH});
    private static final int DUAL_SWITCH_DEVICE_CODE = 2;
    /**
     * Holds the same string as DUAL_SWITCH_DSN_DEVICE_KEY_PATH, which is registered under code 3,
     * so the two must stay equal.
     */
    public static final String DUAL_SWITCH_DSN_DEVICE_PATH = "handoff_dual_switch_service/dd_dsn";
    private static final String DUAL_SWITCH_DSN_DEVICE_KEY_PATH = String.format("%s/dd_dsn", new Object[]{DUAL_SWITCH_SERVICE_PATH});
    private static final String DUAL_SWITCH_DEVICE_PATH = String.format("%s/dd", new Object[]{DUAL_SWITCH_SERVICE_PATH});
    private static final int DUAL_SWITCH_DSN_DEVICE_CODE = 3;
    private static final int DUAL_SWITCH_NAME_CODE = 5;
    private static final String DUAL_SWITCH_NAME_PATH = String.format("%s/dsn", new Object[]{DUAL_SWITCH_SERVICE_PATH});
    private static final int DUAL_SWITCH_UPDATE_CODE = 4;
    private static final String DUAL_SWITCH_UPDATE_PATH = String.format("%s/update_switch", new Object[]{DUAL_SWITCH_SERVICE_PATH});
    /**
     * Query parameter names read from incoming URIs. Codes 3, 103, 105, 106, 202 and 204 take
     * their arguments from these parameters, not from the trailing path segment.
     */
    public static final String DEVICE_ID_PARAM = "dd";
    public static final String DEVICE_TYPE_PARAM = "dt";
    public static final String KEY_PARAM = "key";
    public static final String PKG_NAME_PARAM = "pkn";
    public static final String SWITCH_NAME_PARAM = "dsn";
    public static final String STATE_SHARE_DEVICE_KEY_PATH = "handoff_state_share_service/dd_key";
    private static final int STATE_SHARE_DELETE_CODE = 204;
    private static final String STATE_SHARE_DELETE_PATH = String.format("%s/d_state_share", new Object[]{STATE_SHARE_SERVICE_PATH});
    private static final int STATE_SHARE_KEY_CODE = 201;
    private static final String STATE_SHARE_KEY_PATH = String.format("%s/key", new Object[]{STATE_SHARE_SERVICE_PATH});
    private static final int STATE_SHARE_UPDATE_CODE = 203;
    private static final String STATE_SHARE_UPDATE_PATH = String.format("%s/update_state_share", new Object[]{STATE_SHARE_SERVICE_PATH});
    private static final int STATE_SHARE_VD_KEY_CODE = 202;
    private static final String STATE_SHARE_VD_KEY_PATH = String.format("%s/vd_key", new Object[]{STATE_SHARE_SERVICE_PATH});
    public static final UriMatcher URI_MATCHER;
    private final String tag = "HandOffDualProvider";

    static {
        // -1 is UriMatcher.NO_MATCH. Any unregistered URI matches as -1 and falls into the default
        // branches of query, bulkInsert, delete and getType.
        UriMatcher uriMatcher = new UriMatcher(-1);
        URI_MATCHER = uriMatcher;
        uriMatcher.addURI(AUTHORITY, DUAL_SWITCH_ALL_PATH, 1);
        uriMatcher.addURI(AUTHORITY, DUAL_SWITCH_DEVICE_PATH + "/*", 2);
        uriMatcher.addURI(AUTHORITY, DUAL_SWITCH_DSN_DEVICE_KEY_PATH + "/*", 3);
        uriMatcher.addURI(AUTHORITY, DUAL_SWITCH_UPDATE_PATH, 4);
        uriMatcher.addURI(AUTHORITY, DUAL_SWITCH_BIND_DEVICE_INIT_PATH, 7);
        uriMatcher.addURI(AUTHORITY, DUAL_SWITCH_NAME_PATH + "/*", 5);
        uriMatcher.addURI(AUTHORITY, DUAL_SWITCH_DELETE_PATH + "/*", 6);
        uriMatcher.addURI(AUTHORITY, DUAL_APP_ALL_PATH, 101);
        uriMatcher.addURI(AUTHORITY, DUAL_APP_DEVICE_PATH + "/*", 102);
        uriMatcher.addURI(AUTHORITY, DUAL_APP_DEVICE_PKN_PATH + "/*", 103);
        uriMatcher.addURI(AUTHORITY, DUAL_APP_UPDATE_PATH, 104);
        uriMatcher.addURI(AUTHORITY, DUAL_APP_BIND_DEVICE_INIT_PATH, 108);
        uriMatcher.addURI(AUTHORITY, DUAL_APP_DEVICE_TYPE_PATH + "/*", 105);
        uriMatcher.addURI(AUTHORITY, DUAL_APP_DEVICE_TYPE_PKN_PATH + "/*", 106);
        uriMatcher.addURI(AUTHORITY, DUAL_APP_DELETE_PATH + "/*", 107);
        uriMatcher.addURI(AUTHORITY, STATE_SHARE_KEY_PATH + "/*", 201);
        uriMatcher.addURI(AUTHORITY, STATE_SHARE_VD_KEY_PATH + "/*", 202);
        uriMatcher.addURI(AUTHORITY, STATE_SHARE_UPDATE_PATH, 203);
        uriMatcher.addURI(AUTHORITY, STATE_SHARE_DELETE_PATH + "/*", 204);
    }

    private void logDebug(String str, Object... objArr) {
        L.d(this.tag, str, objArr);
    }

    /**
     * Returns every dual switch. Projection, selection and sort arguments are ignored here and in
     * every other query helper.
     */
    @Nullable
    private Cursor queryAllDualSwitches(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        return DualDbManager.getInstance(getContext()).queryAllDualSwitches();
    }

    /**
     * The device id is the last path segment. An id that isValidDeviceId rejects gives a null
     * cursor, not an empty one.
     */
    @Nullable
    private Cursor queryDualSwitchByDeviceId(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        String lastPathSegment = uri.getLastPathSegment();
        if (DualDbManager.getInstance(getContext()).isValidDeviceId(lastPathSegment)) {
            return DualDbManager.getInstance(getContext()).queryDualSwitchesByDeviceId(lastPathSegment);
        }
        return null;
    }

    /**
     * Code 5 reads a comma-separated list from SWITCH_NAME_PARAM and ignores the path segment. A
     * missing or empty parameter gives null.
     */
    @Nullable
    private Cursor queryDualSwitchesByName(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        String queryParameter = uri.getQueryParameter(SWITCH_NAME_PARAM);
        logDebug("queryDualSwitchBySwitchName dualSwitchNames:%s", queryParameter);
        if (TextUtils.isEmpty(queryParameter)) {
            return null;
        }
        // String.split keeps inner empty entries and drops trailing ones, so "a,,b," becomes ["a",
        // "", "b"]. Each entry is then kept only if isValidSwitchName accepts it.
        String[] split = queryParameter.split(",");
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        ArrayList arrayList = new ArrayList();
        for (String str3 : split) {
            if (dualDbManager.isValidSwitchName(str3)) {
                arrayList.add(str3);
            }
        }
        // If every name is rejected, the method still passes an empty array down instead of
        // returning null.
        String[] strArr4 = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            strArr4[i] = (String) arrayList.get(i);
        }
        return dualDbManager.queryDualSwitchesByNames(strArr4);
    }

    /**
     * Code 3 needs both DEVICE_ID_PARAM and SWITCH_NAME_PARAM, and the segment after dd_dsn is not
     * read. An empty name parameter or a rejected device id gives null.
     */
    @Nullable
    private Cursor queryDualSwitchByDeviceIdAndNames(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        String queryParameter = uri.getQueryParameter(DEVICE_ID_PARAM);
        String queryParameter2 = uri.getQueryParameter(SWITCH_NAME_PARAM);
        if (TextUtils.isEmpty(queryParameter2)) {
            return null;
        }
        String[] split = queryParameter2.split(",");
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        if (!dualDbManager.isValidDeviceId(queryParameter)) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (String str3 : split) {
            if (dualDbManager.isValidSwitchName(str3)) {
                arrayList.add(str3);
            }
        }
        String[] strArr3 = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            strArr3[i] = (String) arrayList.get(i);
        }
        return dualDbManager.queryDualSwitchesByDeviceIdAndNames(queryParameter, strArr3);
    }

    @Nullable
    private Cursor queryAllDualApps(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        return DualDbManager.getInstance(getContext()).queryAllDualApps();
    }

    @Nullable
    private Cursor queryDualAppByDeviceId(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        String lastPathSegment = uri.getLastPathSegment();
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        if (dualDbManager.isValidDeviceId(lastPathSegment)) {
            return dualDbManager.queryDualAppsByDeviceId(lastPathSegment);
        }
        return null;
    }

    /**
     * Both the device id and the device type must pass validation. On failure the log repeats both
     * checks, so it shows which one failed.
     */
    @Nullable
    private Cursor queryDualAppByDeviceIdAndType(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        String queryParameter = uri.getQueryParameter(DEVICE_ID_PARAM);
        String queryParameter2 = uri.getQueryParameter(DEVICE_TYPE_PARAM);
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        if (dualDbManager.isValidDeviceId(queryParameter) && dualDbManager.isValidDeviceType(queryParameter2)) {
            return dualDbManager.queryDualAppsByDeviceIdAndType(queryParameter, queryParameter2);
        }
        logDebug("queryDualAppByDeviceIdAndDeviceType failed; checkDeviceId:%s checkDeviceType:%s", Boolean.valueOf(dualDbManager.isValidDeviceId(queryParameter)), Boolean.valueOf(dualDbManager.isValidDeviceType(queryParameter2)));
        return null;
    }

    /**
     * Needs a non-empty PKG_NAME_PARAM plus a valid device id and device type. Package names are
     * filtered one by one with isValidPkgName, so a list with no valid names reaches the query as
     * an empty array.
     */
    @Nullable
    private Cursor queryDualAppByDeviceIdPkgNamesAndType(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        String queryParameter = uri.getQueryParameter(DEVICE_ID_PARAM);
        String queryParameter2 = uri.getQueryParameter(PKG_NAME_PARAM);
        String queryParameter3 = uri.getQueryParameter(DEVICE_TYPE_PARAM);
        if (TextUtils.isEmpty(queryParameter2)) {
            return null;
        }
        String[] split = queryParameter2.split(",");
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        if (!dualDbManager.isValidDeviceId(queryParameter) || !dualDbManager.isValidDeviceType(queryParameter3)) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (String str3 : split) {
            if (dualDbManager.isValidPkgName(str3)) {
                arrayList.add(str3);
            }
        }
        String[] strArr3 = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            strArr3[i] = (String) arrayList.get(i);
        }
        return dualDbManager.queryDualAppsByDeviceIdTypeAndPkgs(queryParameter, queryParameter3, strArr3);
    }

    /**
     * Same rules as the typed variant, without the device type check.
     */
    @Nullable
    private Cursor queryDualAppByDeviceIdAndPkgNames(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        String queryParameter = uri.getQueryParameter(DEVICE_ID_PARAM);
        String queryParameter2 = uri.getQueryParameter(PKG_NAME_PARAM);
        if (TextUtils.isEmpty(queryParameter2)) {
            return null;
        }
        String[] split = queryParameter2.split(",");
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        if (!dualDbManager.isValidDeviceId(queryParameter)) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (String str3 : split) {
            if (dualDbManager.isValidPkgName(str3)) {
                arrayList.add(str3);
            }
        }
        String[] strArr3 = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            strArr3[i] = (String) arrayList.get(i);
        }
        return dualDbManager.queryDualAppsByDeviceIdAndPkgNames(queryParameter, strArr3);
    }

    /**
     * Code 202. KEY_PARAM and DEVICE_ID_PARAM must both be non-empty, and the call below takes the
     * device id first and the key second.
     */
    @Nullable
    private Cursor queryStateShareByDeviceIdAndKey(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        String queryParameter = uri.getQueryParameter(KEY_PARAM);
        String queryParameter2 = uri.getQueryParameter(DEVICE_ID_PARAM);
        if (TextUtils.isEmpty(queryParameter) || TextUtils.isEmpty(queryParameter2)) {
            return null;
        }
        return AbsWebView.getInstance(getContext()).queryStateShareByDeviceIdAndKey(queryParameter2, queryParameter);
    }

    /**
     * Code 201 takes the key from the last path segment, unlike code 202, which reads query
     * parameters.
     */
    @Nullable
    private Cursor queryStateShareByKey(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        String lastPathSegment = uri.getLastPathSegment();
        logDebug("queryStateShareByKey stateShareKey:%s", lastPathSegment);
        if (TextUtils.isEmpty(lastPathSegment)) {
            return null;
        }
        return AbsWebView.getInstance(getContext()).queryStateSharesByKey(lastPathSegment);
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return DUAL_SWITCH_ALL_PATH;
            case 2:
                return DUAL_SWITCH_DEVICE_PATH + "/*";
            case 3:
                return DUAL_SWITCH_DSN_DEVICE_KEY_PATH + "/*";
            case 4:
                return DUAL_SWITCH_UPDATE_PATH;
            case 5:
                return DUAL_SWITCH_NAME_PATH + "/*";
            case 6:
                return DUAL_SWITCH_DELETE_PATH + "/*";
            case 7:
                return DUAL_SWITCH_BIND_DEVICE_INIT_PATH;
            case 101:
                return DUAL_APP_ALL_PATH;
            case 102:
                return DUAL_APP_DEVICE_PATH + "/*";
            case 103:
                return DUAL_APP_DEVICE_PKN_PATH + "/*";
            case 104:
                return DUAL_APP_UPDATE_PATH;
            case 105:
                return DUAL_APP_DEVICE_TYPE_PATH + "/*";
            case 106:
                return DUAL_APP_DEVICE_TYPE_PKN_PATH + "/*";
            case 107:
                return DUAL_APP_DELETE_PATH + "/*";
            case 108:
                return DUAL_APP_BIND_DEVICE_INIT_PATH;
            case 201:
                return STATE_SHARE_KEY_PATH + "/*";
            case 202:
                return STATE_SHARE_VD_KEY_PATH + "/*";
            case 203:
                return STATE_SHARE_UPDATE_PATH;
            case 204:
                return STATE_SHARE_DELETE_PATH + "/*";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    /**
     * Nothing is built here. Each call gets DualDbManager.getInstance(getContext()) when it needs
     * it.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void onTrimMemory(int i) {
        super.onTrimMemory(i);
    }

    /**
     * Only codes 1, 2, 3, 5, 101, 102, 103, 105, 106, 201 and 202 can be read. Write and delete
     * codes such as 4, 104 or 204 reach the last default branch, which logs and returns null.
     */
    @Override
    public Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        int match = URI_MATCHER.match(uri);
        logDebug("query uri:%s index:%s", uri, match);
        switch (match) {
            case 1:
                return queryAllDualSwitches(uri, strArr, str, strArr2, str2);
            case 2:
                return queryDualSwitchByDeviceId(uri, strArr, str, strArr2, str2);
            case 3:
                return queryDualSwitchByDeviceIdAndNames(uri, strArr, str, strArr2, str2);
            case 5:
                return queryDualSwitchesByName(uri, strArr, str, strArr2, str2);
            default:
                switch (match) {
                    case 101:
                        return queryAllDualApps(uri, strArr, str, strArr2, str2);
                    case 102:
                        return queryDualAppByDeviceId(uri, strArr, str, strArr2, str2);
                    case 103:
                        return queryDualAppByDeviceIdAndPkgNames(uri, strArr, str, strArr2, str2);
                    default:
                        switch (match) {
                            case 105:
                                return queryDualAppByDeviceIdAndType(uri, strArr, str, strArr2, str2);
                            case 106:
                                return queryDualAppByDeviceIdPkgNamesAndType(uri, strArr, str, strArr2, str2);
                            default:
                                switch (match) {
                                    case 201:
                                        return queryStateShareByKey(uri, strArr, str, strArr2, str2);
                                    case 202:
                                        return queryStateShareByDeviceIdAndKey(uri, strArr, str, strArr2, str2);
                                    default:
                                        logDebug("query failed; unSupport index:%s", Integer.valueOf(match));
                                        return null;
                                }
                        }
                }
        }
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        return 0;
    }

    /**
     * Codes 4 and 104 update switches and apps, codes 7 and 108 bind a device's initial switches
     * and apps, and code 203 writes state shares. Any other URI writes nothing and returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValuesArr) {
        int match = URI_MATCHER.match(uri);
        logDebug("bulkInsert index:%s uri:%s", Integer.valueOf(match), uri);
        if (match != 4) {
            if (match != 7) {
                if (match != 104) {
                    if (match != 108) {
                        if (match != 203) {
                            return 0;
                        }
                        return updateStateShares(uri, contentValuesArr);
                    }
                    return bindDeviceInitDualApps(uri, contentValuesArr);
                }
                return updateDualApps(uri, contentValuesArr);
            }
            return bindDeviceInitDualSwitches(uri, contentValuesArr);
        }
        return updateDualSwitches(uri, contentValuesArr);
    }

    /**
     * A null array returns 0. Otherwise the method returns contentValuesArr.length. That count
     * includes null entries and duplicates that parsing dropped, and it does not depend on the
     * result passed to the callback.
     */
    private int bindDeviceInitDualSwitches(Uri uri, ContentValues[] contentValuesArr) {
        if (contentValuesArr == null) {
            return 0;
        }
        List<DualSwitch> parseDualSwitches = parseDualSwitches(contentValuesArr);
        DualSwitchHelper dualDbManager = DualDbManager.getInstance(getContext());
        // If a row already exists for the same device id and switch name, the id of the first
        // match is copied onto the parsed switch, so insertOrUpdateDualSwitches addresses that
        // row. With no match, the id stays as parsing left it.
        for (DualSwitch dualSwitch : parseDualSwitches) {
            List<DualSwitch> findDualSwitches = dualDbManager.findDualSwitches(dualSwitch.getDeviceId(), dualSwitch.getDualSwitchName());
            if (!findDualSwitches.isEmpty()) {
                dualSwitch.setId(findDualSwitches.get(0).getId());
            }
            logDebug("bindDeviceInitDualSwitch dualSwitch:%s uri:%s", dualSwitch, uri);
        }
        // The callback receives the deduplicated list, not the raw input.
        dualDbManager.insertOrUpdateDualSwitches(parseDualSwitches, result -> handleBindDeviceInitDualSwitchResult(parseDualSwitches, result));
        return contentValuesArr.length;
    }

    /**
     * Factory for computeIfAbsent, so each device key gets its own new list.
     */
    private static List createSwitchListForKey(String str) {
        return new ArrayList();
    }

    /**
     * Same flow as bindDeviceInitDualSwitches, matched by device vaid and package name.
     */
    private int bindDeviceInitDualApps(Uri uri, ContentValues[] contentValuesArr) {
        if (contentValuesArr == null) {
            return 0;
        }
        List<DualApp> parseDualApps = parseDualApps(contentValuesArr);
        DualAppHelper dualDbManager = DualDbManager.getInstance(getContext());
        for (DualApp dualApp : parseDualApps) {
            List<DualApp> findDualApps = dualDbManager.findDualApps(dualApp.getDeviceVaid(), dualApp.getPkgName());
            if (!findDualApps.isEmpty()) {
                dualApp.setId(findDualApps.get(0).getId());
            }
            logDebug("bindDeviceInitDualApp dualApp:%s uri:%s", dualApp, uri);
        }
        dualDbManager.insertOrUpdateDualApps(parseDualApps, result -> handleBindDeviceInitDualAppResult(parseDualApps, result));
        return contentValuesArr.length;
    }

    /**
     * Each entry is handled on its own, so a null entry is logged and skipped without stopping the
     * rest. The return value is the input length even when entries were skipped.
     */
    private int updateStateShares(Uri uri, ContentValues[] contentValuesArr) {
        if (contentValuesArr == null) {
            logDebug("updateStateShare failed; values.isNull uri:%s", new Object[]{uri});
            return 0;
        }
        for (ContentValues parseHandOffStateShare : contentValuesArr) {
            HandOffStateShare parseHandOffStateShare2 = parseHandOffStateShare(parseHandOffStateShare);
            if (parseHandOffStateShare2 != null) {
                // An existing share is matched by vaid and state share key, and its id is reused.
                HandOffStateShare findStateShare = AbsWebView.getInstance(getContext()).findStateShare(parseHandOffStateShare2.getVaid(), parseHandOffStateShare2.getStateShareKey());
                if (findStateShare != null) {
                    parseHandOffStateShare2.setId(findStateShare.getId());
                }
                long insertOrUpdateStateShare = AbsWebView.getInstance(getContext()).insertOrUpdateStateShare(parseHandOffStateShare2);
                // Cache work runs only after the write, and the clear comes before the refresh for
                // the same vaid and key.
                ConfigDualCache.clearStateShare(getContext(), parseHandOffStateShare2.getVaid(), parseHandOffStateShare2.getStateShareKey());
                ConfigDualCache.refreshStateShare(getContext(), parseHandOffStateShare2.getVaid(), parseHandOffStateShare2.getStateShareKey());
                logDebug("updateStateShare handOffStateShare:%s result:%s uri:%s", parseHandOffStateShare2, Long.valueOf(insertOrUpdateStateShare), uri);
            } else {
                logDebug("updateStateShare failed; handOffStateShare.isNull uri:%s", uri);
            }
        }
        return contentValuesArr.length;
    }

    /**
     * Returns null only for a null entry. ContentValues.getAsString returns null for absent keys,
     * so missing columns become null fields.
     */
    @Nullable
    private HandOffStateShare parseHandOffStateShare(ContentValues contentValues) {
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

    /**
     * Same lookup and counting rules as bindDeviceInitDualSwitches. The only difference is the
     * callback, which replaces stored switches instead of saving them.
     */
    private int updateDualSwitches(Uri uri, ContentValues[] contentValuesArr) {
        if (contentValuesArr == null) {
            return 0;
        }
        List<DualSwitch> parseDualSwitches = parseDualSwitches(contentValuesArr);
        DualSwitchHelper dualDbManager = DualDbManager.getInstance(getContext());
        for (DualSwitch dualSwitch : parseDualSwitches) {
            List<DualSwitch> findDualSwitches = dualDbManager.findDualSwitches(dualSwitch.getDeviceId(), dualSwitch.getDualSwitchName());
            if (!findDualSwitches.isEmpty()) {
                dualSwitch.setId(findDualSwitches.get(0).getId());
            }
            logDebug("updateDualSwitch dualSwitch:%s uri:%s", dualSwitch, uri);
        }
        dualDbManager.insertOrUpdateDualSwitches(parseDualSwitches, result -> handleUpdateDualSwitchResult(parseDualSwitches, result));
        return contentValuesArr.length;
    }

    private static List createSwitchListForUpdate(String str) {
        return new ArrayList();
    }

    /**
     * Same lookup and counting rules as bindDeviceInitDualApps. The callback replaces stored apps
     * instead of saving them.
     */
    private int updateDualApps(Uri uri, ContentValues[] contentValuesArr) {
        if (contentValuesArr == null) {
            return 0;
        }
        List<DualApp> parseDualApps = parseDualApps(contentValuesArr);
        DualAppHelper dualDbManager = DualDbManager.getInstance(getContext());
        for (DualApp dualApp : parseDualApps) {
            List<DualApp> findDualApps = dualDbManager.findDualApps(dualApp.getDeviceVaid(), dualApp.getPkgName());
            if (!findDualApps.isEmpty()) {
                dualApp.setId(findDualApps.get(0).getId());
            }
            logDebug("updateDualApp dualApp:%s uri:%s", dualApp, uri);
        }
        dualDbManager.insertOrUpdateDualApps(parseDualApps, result -> handleUpdateDualAppResult(parseDualApps, result));
        return contentValuesArr.length;
    }

    private static List createAppListForUpdate(String str) {
        return new ArrayList();
    }

    /**
     * Code 6 takes the device id from the last path segment, and a rejected id is only logged.
     */
    private int deleteDualSwitchByDeviceId(Uri uri, String str, String[] strArr) {
        String lastPathSegment = uri.getLastPathSegment();
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        if (dualDbManager.isValidDeviceId(lastPathSegment)) {
            int deleteDualSwitchesByDeviceId = dualDbManager.deleteDualSwitchesByDeviceId(lastPathSegment);
            logDebug("deleteDualSwitchByDeviceId success; dv:%s result:%s", lastPathSegment, Integer.valueOf(deleteDualSwitchesByDeviceId));
            return deleteDualSwitchesByDeviceId;
        } else {
            logDebug("deleteDualSwitchByDeviceId failed; dv:%s", lastPathSegment);
        }
        return 0;
    }

    /**
     * Code 204 reads the device id and key from query parameters. If either is empty, it returns 0
     * without touching storage.
     */
    private int deleteDualStateShareByDeviceIdAndKey(Uri uri, String str, String[] strArr) {
        String queryParameter = uri.getQueryParameter(DEVICE_ID_PARAM);
        String queryParameter2 = uri.getQueryParameter(KEY_PARAM);
        if (TextUtils.isEmpty(queryParameter) || TextUtils.isEmpty(queryParameter2)) {
            logDebug("deleteDualStateShareByDeviceIdAndKey failed; dv:%s key:%s", queryParameter, queryParameter2);
            return 0;
        }
        int deleteStateShare = AbsWebView.getInstance(getContext()).deleteStateShare(queryParameter, queryParameter2);
        logDebug("deleteDualStateShareByDeviceIdAndKey success; dv:%s key:%s result:%s", queryParameter, queryParameter2, Integer.valueOf(deleteStateShare));
        return deleteStateShare;
    }

    /**
     * Code 107 returns the count reported by deleteDualAppsByDeviceId, or 0 when the id is
     * rejected.
     */
    private int deleteDualAppsByDeviceId(Uri uri, String str, String[] strArr) {
        String lastPathSegment = uri.getLastPathSegment();
        DualQueryHelper dualDbManager = DualDbManager.getInstance(getContext());
        if (dualDbManager.isValidDeviceId(lastPathSegment)) {
            int deleteDualAppsByDeviceId = dualDbManager.deleteDualAppsByDeviceId(lastPathSegment);
            logDebug("deleteDualAppByDeviceId success; dv:%s result:%s", lastPathSegment, Integer.valueOf(deleteDualAppsByDeviceId));
            return deleteDualAppsByDeviceId;
        }
        logDebug("deleteDualAppByDeviceId failed; dv:%s", lastPathSegment);
        return 0;
    }

    /**
     * The result must be non-null because it is unboxed. On false, storage and cache are left
     * untouched. On true, switches are grouped by device id, each group is saved, and its names
     * are stored as one comma-joined string.
     */
    private void handleBindDeviceInitDualSwitchResult(List list, Boolean bool) {
        logDebug("bindDeviceInitDualSwitch insertOrUpdateDualSwitch result:%s dualSwitchList.size:%s", bool, Integer.valueOf(list.size()));
        if (bool.booleanValue()) {
            Map<String, List<DualSwitch>> map = new HashMap<>();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                DualSwitch dualSwitch = (DualSwitch) it.next();
                // Example: switches a and b for device X and c for device Y give "a,b" for X and
                // "c" for Y. Within one device the order follows the deduplicated input. The order
                // across devices follows HashMap and is unspecified.
                map.computeIfAbsent(dualSwitch.getDeviceId(), key -> createSwitchListForKey(key)).add(dualSwitch);
            }
            for (String str : map.keySet()) {
                List<DualSwitch> list2 = map.get(str);
                if (list2 != null) {
                    StringBuilder sb = new StringBuilder();
                    for (DualSwitch dualSwitch2 : list2) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(dualSwitch2.getDualSwitchName());
                    }
                    // Each device's switches go to DualSwitchDaoProvider before its name string
                    // goes to ConfigDualCache.
                    DualSwitchDaoProvider.getInstance(getContext()).saveDualSwitches(list2);
                    ConfigDualCache.setDualSwitchNames(getContext(), str, sb.toString());
                }
            }
        }
    }

    /**
     * Same grouping as the switch variant, keyed by device vaid and joining package names, and it
     * calls saveDualApps.
     */
    private void handleBindDeviceInitDualAppResult(List list, Boolean bool) {
        logDebug("bindDeviceInitDualApp insertOrUpdateDualApp setResult:%s dualAppList.size:%s", bool, Integer.valueOf(list.size()));
        if (bool.booleanValue()) {
            Map<String, List<DualApp>> map = new HashMap<>();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                DualApp dualApp = (DualApp) it.next();
                map.computeIfAbsent(dualApp.getDeviceVaid(), key -> createAppListForKey(key)).add(dualApp);
            }
            for (String str : map.keySet()) {
                List<DualApp> list2 = map.get(str);
                if (list2 != null) {
                    StringBuilder sb = new StringBuilder();
                    for (DualApp dualApp2 : list2) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(dualApp2.getPkgName());
                    }
                    DualSwitchDaoProvider.getInstance(getContext()).saveDualApps(list2);
                    ConfigDualCache.setDualAppPkgNames(getContext(), str, sb.toString());
                }
            }
        }
    }

    /**
     * Same grouping as handleBindDeviceInitDualAppResult, but it calls replaceDualApps.
     */
    private void handleUpdateDualAppResult(List list, Boolean bool) {
        logDebug("updateDualApp insertOrUpdateDualApp setResult:%s dualAppList.size:%s", bool, Integer.valueOf(list.size()));
        if (bool.booleanValue()) {
            Map<String, List<DualApp>> map = new HashMap<>();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                DualApp dualApp = (DualApp) it.next();
                map.computeIfAbsent(dualApp.getDeviceVaid(), key -> createAppListForUpdate(key)).add(dualApp);
            }
            for (String str : map.keySet()) {
                List<DualApp> list2 = map.get(str);
                if (list2 != null) {
                    StringBuilder sb = new StringBuilder();
                    for (DualApp dualApp2 : list2) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(dualApp2.getPkgName());
                    }
                    DualSwitchDaoProvider.getInstance(getContext()).replaceDualApps(list2);
                    ConfigDualCache.setDualAppPkgNames(getContext(), str, sb.toString());
                }
            }
        }
    }

    /**
     * Same grouping as handleBindDeviceInitDualSwitchResult, but it calls replaceDualSwitches.
     */
    private void handleUpdateDualSwitchResult(List list, Boolean bool) {
        logDebug("updateDualSwitch insertOrUpdateDualSwitch result:%s dualSwitchList.size:%s", bool, Integer.valueOf(list.size()));
        if (bool.booleanValue()) {
            Map<String, List<DualSwitch>> map = new HashMap<>();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                DualSwitch dualSwitch = (DualSwitch) it.next();
                map.computeIfAbsent(dualSwitch.getDeviceId(), key -> createSwitchListForUpdate(key)).add(dualSwitch);
            }
            for (String str : map.keySet()) {
                List<DualSwitch> list2 = map.get(str);
                if (list2 != null) {
                    StringBuilder sb = new StringBuilder();
                    for (DualSwitch dualSwitch2 : list2) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(dualSwitch2.getDualSwitchName());
                    }
                    DualSwitchDaoProvider.getInstance(getContext()).replaceDualSwitches(list2);
                    ConfigDualCache.setDualSwitchNames(getContext(), str, sb.toString());
                }
            }
        }
    }

    /**
     * Maps one row to a DualApp. ContentValues.getAsInteger and getAsLong return null for missing
     * or unconvertible values, so absent columns reach the setters as null.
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
        // The switch's device id is read from the DeviceVaid column, so callers must fill that
        // column.
        dualSwitch.setDeviceId(contentValues.getAsString(DualSwitchDao.Properties.DeviceVaid.columnName));
        dualSwitch.setDeviceType(contentValues.getAsInteger(DualSwitchDao.Properties.DeviceType.columnName));
        return dualSwitch;
    }

    /**
     * Null entries are skipped with a log. Duplicates are found with List.contains, which follows
     * DualApp.equals. The first occurrence is kept and later ones are only logged. The cost grows
     * with the square of the entry count.
     */
    @NonNull
    private List<DualApp> parseDualApps(@NonNull ContentValues[] contentValuesArr) {
        ArrayList arrayList = new ArrayList(contentValuesArr.length);
        for (ContentValues contentValues : contentValuesArr) {
            if (contentValues != null) {
                DualApp parseDualApp = parseDualApp(contentValues);
                arrayList.add(parseDualApp);
                logDebug("parseAdFilterSameDualApp parse dualApp:%s", parseDualApp);
            } else {
                logDebug("parseAdFilterSameDualApp failed; contentValue is null", new Object[0]);
            }
        }
        ArrayList arrayList2 = new ArrayList(arrayList.size());
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            DualApp dualApp = (DualApp) it.next();
            if (!arrayList2.contains(dualApp)) {
                arrayList2.add(dualApp);
            } else {
                logDebug("parseAdFilterSameDualApp same dualApp:%s", dualApp);
            }
        }
        return arrayList2;
    }

    /**
     * Same rules as parseDualApps, using DualSwitch.equals.
     */
    @NonNull
    private List<DualSwitch> parseDualSwitches(@NonNull ContentValues[] contentValuesArr) {
        ArrayList arrayList = new ArrayList(contentValuesArr.length);
        for (ContentValues contentValues : contentValuesArr) {
            if (contentValues != null) {
                DualSwitch parseDualSwitch = parseDualSwitch(contentValues);
                arrayList.add(parseDualSwitch);
                logDebug("parseAdFilterSameDualSwitch parse dualSwitch:%s", parseDualSwitch);
            } else {
                logDebug("parseAdFilterSameDualSwitch failed; contentValue is null", new Object[0]);
            }
        }
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            DualSwitch dualSwitch = (DualSwitch) it.next();
            if (!arrayList2.contains(dualSwitch)) {
                arrayList2.add(dualSwitch);
            } else {
                logDebug("parseAdFilterSameDualSwitch same dualSwitch:%s", dualSwitch);
            }
        }
        return arrayList2;
    }

    /**
     * Only codes 6, 107 and 204 delete. Every other URI returns 0.
     */
    @Override
    public int delete(Uri uri, String str, String[] strArr) {
        int match = URI_MATCHER.match(uri);
        logDebug("delete index:%s uri:%s", Integer.valueOf(match), uri);
        if (match != 6) {
            if (match != 107) {
                return match != 204 ? 0 : deleteDualStateShareByDeviceIdAndKey(uri, str, strArr);
            }
            return deleteDualAppsByDeviceId(uri, str, strArr);
        }
        return deleteDualSwitchByDeviceId(uri, str, strArr);
    }

    private static List createAppListForKey(String str) {
        return new ArrayList();
    }
}
