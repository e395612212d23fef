/*
 * Read-only content provider that reports whether a hand-off app entry or a hand-off setting
 * should be shown as enabled, and answers two call methods for a settings host. query routes by
 * URI pattern to a handler that validates the last path segment and loads the record and its
 * enabled-state cursor from the manager's database helper. The handler then attaches extras
 * holding the permission-and-visibility result and the parent group's enabled state. onCreate must
 * run init first, because every query reads the manager and permission helper that init stores.
 * Insert, delete and update change nothing.
 */
package com.vivo.handoff.setting.core.entity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.obvezo.LogDelegate;

import device.props.SystemProps;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.tools.ConnectBasePermissionHelper;
import com.vivo.handoff.setting.core.tools.ResourceTools;
import com.vivo.handoff.setting.set.tools.HandOffBaseSetHelper;

import java.util.ArrayList;
import java.util.List;

public class HandOffSetContentProvider extends ContentProvider {
    private static final String AUTHORITIES = "com.vivo.handoff.settings";
    private static final String BUNDLE_KEY_CONNECT_BASE_PERMISSION = "key_connect_base_permission";
    private static final String BUNDLE_KEY_PARENT_ENABLE = "key_parent_enable";
    /**
     * The # wildcard matches one numeric segment, so handoff_app_setting/12 maps to index 1, while
     * * in HANDOFF_SETTING matches any single segment.
     */
    private static final String HANDOFF_APP_SETTING = "handoff_app_setting/#";
    private static final int HANDOFF_APP_SETTING_INDEX = 1;
    private static final String HANDOFF_APP_SETTING_TYPE = "vnd.android.cursor.dir/handoff_app_setting";
    private static final String HANDOFF_SETTING = "handoff_setting/*";
    private static final int HANDOFF_SETTING_INDEX = 2;
    private static final String HANDOFF_SETTING_TYPE = "vnd.android.cursor.dir/handoff_setting";
    /**
     * Keys under which call returns its summary string and its support flag.
     */
    private static final String META_DATA_PREFERENCE_SUMMARY = "com.android.settings.summary";
    private static final String META_DATA_PREFERENCE_SUPPORT = "vivo.settings.support";
    private static final String METHOD_JOVI_CAR_SUMMARY = "getDynamicSummary";
    private static final String METHOD_JOVI_CAR_SUPPORT = "isSupport";
    /**
     * Unmatched URIs give -1.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private final String TAG = HandOffSetContentProvider.class.getSimpleName();
    private ConnectBasePermissionHelper mConnectBasePermissionHelper;
    private HandOffSetManagerImpl mHandOffSetManager;

    static {
    URI_MATCHER.addURI(AUTHORITIES, HANDOFF_APP_SETTING, HANDOFF_APP_SETTING_INDEX);
    URI_MATCHER.addURI(AUTHORITIES, HANDOFF_SETTING, HANDOFF_SETTING_INDEX);
    }

    /**
     * Extras travel with the cursor, so a reader gets the row plus two flags: whether the item may
     * be enabled and whether its parent group is enabled.
     */
    private void appendItemEnable2Cursor(Cursor cursor, boolean connectBasePermission, boolean parentEnable) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_CONNECT_BASE_PERMISSION, connectBasePermission);
        bundle.putBoolean(BUNDLE_KEY_PARENT_ENABLE, parentEnable);
        cursor.setExtras(bundle);
    }

    /**
     * Accepts digit-only segments: "42" passes, while "", "4a" and "-1" fail, so the id query runs
     * only for all-digit values.
     */
    private boolean checkAppId(String appId) {
        if (TextUtils.isEmpty(appId))
          return false;
        return appId.matches("^[0-9]+$");
    }

    /**
     * Enabled only when the connect-base permission is granted and the helper reports the app item
     * as enabled; a null app set counts as not visible, so the result is false.
     */
    private boolean checkHandOffAppEnable(HandOffAppSet appSet) {
        boolean connectBasePermission = this.mConnectBasePermissionHelper.tryGetConnectBasePermissionStatus();
        boolean appItemVisible = false;
        if (appSet != null) {
            HandOffBaseSetHelper handOffBaseSetHelper = HandOffBaseSetHelper.getInstance();
            Context context = getContext();
            appItemVisible = handOffBaseSetHelper.checkEnableHandOffAppItem(context, appSet);
        }
        boolean enable = false;
        if (connectBasePermission) {
            if (appItemVisible) {
                enable = true;
            }
        }
        debug("testQuery checkHandOffAppEnable appItemVisible:%s connectBasePermission:%s", Boolean.valueOf(appItemVisible), Boolean.valueOf(enable));
        return enable;
    }

    /**
     * Level-1 settings are group headers and are enabled only if permission is granted and the
     * group is visible given its children. Any other level follows the permission alone, and a
     * null setting gives false.
     */
    private boolean checkHandOffSettingEnable(HandOffSetting setting) {
        boolean connectBasePermission = this.mConnectBasePermissionHelper.tryGetConnectBasePermissionStatus();
        boolean enable = false;
        if (setting == null)
          return false;
        if (setting.getLevel() == 1L) {
            // The group's children are its app sets plus its level-2 settings, merged into one
            // list for the visibility check.
            ArrayList<HandoffBaseSet> groupChildren = new ArrayList();
            List<HandOffAppSet> groupAppSets = this.mHandOffSetManager.getDBHelper().queryHandOffAppSetByGroupId(setting.getGroupId());
            List<HandOffSetting> levelTwoSettings = this.mHandOffSetManager.getDBHelper().queryHandOffSetByGroupIdAndLevel(setting.getGroupId(), 2);
            groupChildren.addAll(groupAppSets);
            groupChildren.addAll(levelTwoSettings);
            HandOffBaseSetHelper handOffBaseSetHelper = HandOffBaseSetHelper.getInstance();
            Context context = getContext();
            boolean groupItemVisible = handOffBaseSetHelper.checkVisibleHandOffGroupItem(context, setting, groupChildren);
            debug("testQuery checkHandOffSettingEnable childHandOffAppSetEnable:%s connectBasePermission:%s", Boolean.valueOf(groupItemVisible), Boolean.valueOf(connectBasePermission));
            if (groupItemVisible && connectBasePermission) {
                enable = true;
            }
        } else {
            enable = connectBasePermission;
        }
        return enable;
    }

    /**
     * The \w+ pattern allows only letters, digits and underscore, so "auto_sync" passes while
     * "a.b" or "a/b" fails.
     */
    private boolean checkKeyName(String keyName) {
        if (TextUtils.isEmpty(keyName))
          return false;
        return keyName.matches("^\\w+$");
    }

    /**
     * The message is formatted here, before LogDelegate.debug is called.
     */
    private void debug(String format, Object... args) {
        String message = String.format(format, args);
        LogDelegate.debug(this.TAG, message);
    }

    private String getSummary(Context context) {
        return "";
    }

    /**
     * The manager singleton is initialized before it is fetched, and query relies on both fields
     * being set here.
     */
    private void init() {
        HandOffSetManagerImpl.initManager(getContext());
        this.mHandOffSetManager = HandOffSetManagerImpl.getInstance();
        this.mConnectBasePermissionHelper = this.mHandOffSetManager.getConnectBasePermissionHelper();
        ResourceTools.init(getContext());
        debug("provider init--->");
    }

    /**
     * Support rests on the system property check alone; call also forces false on pads.
     */
    private boolean isSupport(Context context) {
        return SystemProps.supportsMdc();
    }

    /**
     * Projection, selection and sort order are ignored. An id that fails checkAppId returns null
     * instead of a cursor.
     */
    private Cursor queryHandoffAppSetting(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String lastPathSegment = uri.getLastPathSegment();
        debug("testQuery queryHandoffAppSetting lastPathArgument:%s", lastPathSegment);
        if (checkAppId(lastPathSegment)) {
            HandOffAppSet handOffAppSet = this.mHandOffSetManager.getDBHelper().queryHandOffAppSet(lastPathSegment);
            boolean enable = checkHandOffAppEnable(handOffAppSet);
            // The cursor comes from a separate query by the same id, not from handOffAppSet; a
            // missing row gives a null app set and so enable is false.
            Cursor cursor = this.mHandOffSetManager.getDBHelper().queryHandOffAppSetEnable(lastPathSegment);
            appendItemEnable2Cursor(cursor, enable, queryParentEnable(handOffAppSet));
            return cursor;
        }
        return null;
    }

    /**
     * Follows the same flow as the app path, keyed by a setting name instead of a numeric id; an
     * invalid name returns null.
     */
    private Cursor queryHandoffSetting(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String lastPathSegment = uri.getLastPathSegment();
        debug("testQuery queryHandoffSetting lastPathArgument:%s", lastPathSegment);
        if (checkKeyName(lastPathSegment)) {
            HandOffSetting handOffSetting = this.mHandOffSetManager.getDBHelper().queryHandOffSet(lastPathSegment);
            boolean enable = checkHandOffSettingEnable(handOffSetting);
            Cursor cursor = this.mHandOffSetManager.getDBHelper().queryHandOffSetEnable(lastPathSegment);
            appendItemEnable2Cursor(cursor, enable, queryParentEnable(handOffSetting));
            return cursor;
        }
        return null;
    }

    /**
     * Only level-2 items have a parent, and the first level-1 setting in the same group decides.
     * For example, a disabled level-1 header in group 3 makes its level-2 child report false. Null
     * items, other levels and groups without a header report true.
     */
    private boolean queryParentEnable(HandoffBaseSet baseSet) {
        if (baseSet != null)
            if (baseSet.getLevel() == 2L) {
                List<HandOffSetting> list = this.mHandOffSetManager.getDBHelper().queryHandOffSetByGroupIdAndLevel(baseSet.getGroupId(), 1);
                if (!list.isEmpty())
                    return list.get(0).isEnable();
            }
        return true;
    }

    @Override
    @Nullable
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Bundle bundle = new Bundle();
        if ("isSupport".equals(method)) {
            boolean support;
            // Pads are reported as unsupported whatever the system property says.
            if (SystemProps.isPad) {
                support = false;
            } else {
                support = isSupport(getContext());
            }
            bundle.putBoolean(META_DATA_PREFERENCE_SUPPORT, support);
            debug("call METHOD_JOVI_CAR_SUPPORT result:%s", Boolean.valueOf(support));
        } else if ("getDynamicSummary".equals(method)) {
            String summary = getSummary(getContext());
            bundle.putString(META_DATA_PREFERENCE_SUMMARY, summary);
        }
        // An unknown method gets an empty bundle, not null.
        return bundle;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // No rows are ever deleted, and -1 is returned in place of a row count.
        return -1;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        // Mirrors the routing in query so that each pattern reports its directory MIME type;
        // unmatched URIs give null.
        int match = URI_MATCHER.match(uri);
        if (match != HANDOFF_APP_SETTING_INDEX) {
            if (match != HANDOFF_SETTING_INDEX)
                return null;
            return HANDOFF_SETTING_TYPE;
        }
        return HANDOFF_APP_SETTING_TYPE;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Setup runs here so that the manager and permission helper are set before any query or
        // call arrives.
        init();
        return true;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Index 1 goes to the app handler, index 2 to the setting handler, and anything else
        // yields null.
        int match = URI_MATCHER.match(uri);
        if (match != HANDOFF_APP_SETTING_INDEX) {
            if (match != HANDOFF_SETTING_INDEX)
                return null;
            return queryHandoffSetting(uri, projection, selection, selectionArgs, sortOrder);
        }
        return queryHandoffAppSetting(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Updates are not supported: the values are ignored and -1 is returned.
        return -1;
    }
}
