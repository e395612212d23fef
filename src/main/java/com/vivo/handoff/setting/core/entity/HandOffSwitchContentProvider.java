/*
 * Exposes handoff switch settings to other apps through a content provider: one app entry or
 * setting by id, every entry at once, device and shared-state lookups, and enable/disable updates.
 * A query loads stored items from the settings database helper, then passes them through the check
 * methods. These clear the enable flag when the base permission is missing, multi-device handoff
 * is off, the user is not the system user, the item is unsupported, or the first level-1 parent of
 * its group is off. An update writes the requested flag, pulls in linked parent or child items of
 * the same group, and applies the write gates to each item. Shared managers are never cached: each
 * getter resolves them again through the handoff manager singleton.
 */
package com.vivo.handoff.setting.core.entity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.easy.logger.L;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.config.CallerResolver;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.core.config.ComponentUpdater;
import com.vivo.handoff.core.config.CursorFactory;
import com.vivo.handoff.core.config.PackageFeatureReader;
import com.vivo.handoff.core.manager.HandOffManager;
import com.vivo.handoff.core.network.ShareStateManager;
import com.vivo.handoff.core.network.ShareStateManagers;
import com.vivo.handoff.core.util.HandOffSetFilter;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.entity.db.HandOffSetDBHelper;
import com.vivo.handoff.setting.core.tools.ConnectBasePermissionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * 接续开关设置内容提供器
 * <p>
 * 提供接续开关状态查询和更新功能
 * 管理接续设置的开关状态获取和修改
 * <p>
 * URI模式:
 * - handoff_switch_app_setting/{appId}: 应用设置开关状态
 * - handoff_switch_setting/{key}: 设置项开关状态
 *
 */
public final class HandOffSwitchContentProvider extends DefaultContentProvider {

    /**
     * Column names that update reads from the caller's ContentValues: aid names the app entry,
     * set_key the setting, and enable the new boolean state.
     */
    public static final String keyColumn = "key";
    public static final String aidColumn = "aid";
    public static final String setKeyColumn = "set_key";
    public static final String enableColumn = "enable";

    /**
     * Authority that every URI in the matcher below is registered under.
     */
    public static final String authority = "com.vivo.handoff.settings.switch";
    private static final String switchAppSettingPath = "handoff_switch_app_setting/*";
    private static final int codeAppSettingAlt = 1;
    /**
     * Holds the same value as codeAppSettingAlt, so URIs registered with the alternate code still
     * match the app-setting branches in query and getType.
     */
    private static final int codeAppSetting = 1;
    private static final String switchSettingPath = "handoff_switch_setting/*";
    private static final int codeSetting = 2;
    private static final String allAppSetPath = "handoff_all_app_set";
    private static final int codeAllAppSet = 3;

    private static final String appSettingCursorType = "vnd.android.cursor.dir/handoff_switch_app_setting";
    private static final String settingCursorType = "vnd.android.cursor.dir/handoff_switch_setting";
    private static final String updateAppSettingPath = "handoff_update_switch_app_setting";
    private static final int codeUpdateAppSetting = 6;
    private static final String updateSettingPath = "handoff_update_switch_setting";
    private static final int codeUpdateSetting = 7;
    private static final int codeNone = 0;
    private static final int codeDevice = 4;
    public static final String allDevicesPath = "handoff_device/all";
    public static final String vdKey = "vd";
    public static final String sdKey = "sd";
    private static final int codeStateShare = 5;
    /**
     * Holds the same value as codeStateShare, which query and getType test, so share-state URIs
     * registered with this code reach those branches.
     */
    private static final int codeStateShareAlt = 5;
    public static final String stateShareKeyPath = "handoff_state_share/key";
    /**
     * Unmatched URIs yield NO_MATCH (-1), which matches none of the codes, so query returns null
     * and update returns codeNone for them.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each wildcard path matches any single last segment, which the query methods then read as
        // the id or key.
        uriMatcher.addURI(authority, switchAppSettingPath, codeAppSettingAlt);
        uriMatcher.addURI(authority, switchSettingPath, codeSetting);
        uriMatcher.addURI(authority, updateAppSettingPath, codeUpdateAppSetting);
        uriMatcher.addURI(authority, updateSettingPath, codeUpdateSetting);
        uriMatcher.addURI(authority, allAppSetPath, codeAllAppSet);
        uriMatcher.addURI(authority, allDevicesPath, codeDevice);
        // The state-share key goes in one extra segment after the fixed path, for example
        // handoff_state_share/key/someKey.
        uriMatcher.addURI(authority, stateShareKeyPath + "/*", codeStateShareAlt);
    }
    private final String tag = "HandOffSwitchContentProvider";
    /**
     * Each supplier is created on first use and calls its load method on every get(), so the
     * object is looked up again on every access and never stored.
     */
    private Supplier<HandOffManager> settingsSupplier;
    private Supplier<HandOffSetDBHelper> baseSetSupplier;
    private Supplier<ShareStateManager> shareStateSupplier;
    private Supplier<ConnectBasePermissionHelper> switchStateSupplier;

    /**
     * Looks up one app entry by the last path segment and returns it as a single-row cursor with
     * its enable flag adjusted. It returns null when the id fails validation or no entry exists.
     */
    private Cursor queryAppSet(Uri uri, String[] projection, String selection, String[] selectionArgs,
                               String sortOrder) {
        String appId = uri.getLastPathSegment();
        if (isValidId(appId)) {
            HandOffAppSet handOffAppSet = getBaseSetManager().queryHandOffAppSet(appId);
            if (handOffAppSet != null) {
                // All three gate values are read fresh on every query, so a cursor reflects the
                // permission, multi-device and user state at the moment of the call.
                boolean obvezoPermission = getSwitchState().tryGetConnectBasePermissionStatus();
                boolean multiDeviceHandOffEnable = ComponentChecker.isMultiDeviceHandOffEnabled(getContext());
                boolean isSystemUser = getSettingsManager().isSystemUser();
                // Changes only the in-memory object; the stored enable value stays as it is.
                checkAppSetEnable(obvezoPermission, multiDeviceHandOffEnable, isSystemUser, handOffAppSet);
                return CursorFactory.fromAppSets(Collections.singletonList(handOffAppSet));
            } else {
                logDebug("query queryHandOffApp not find appId:%s", appId);
            }
        } else {
            logDebug("query queryHandOffApp appId:%s is not validity", appId);
        }
        return null;
    }

    /**
     * Looks up one setting by the last path segment and returns it as a single-row cursor with its
     * enable flag adjusted, or null when the key is invalid or missing.
     */
    private Cursor querySetting(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                String sortOrder) {
        String setKey = uri.getLastPathSegment();
        if (isValidId(setKey)) {
            HandOffSetting handOffSetting = getBaseSetManager().queryHandOffSet(setKey);
            if (handOffSetting != null) {
                boolean obvezoPermission = getSwitchState().tryGetConnectBasePermissionStatus();
                boolean multiDeviceHandOffEnable = ComponentChecker.isMultiDeviceHandOffEnabled(getContext());
                boolean isSystemUser = getSettingsManager().isSystemUser();
                // Only when both the key and the calling package pass
                // isAcrossDeviceClipboardSupported does the result follow the clipboard setting.
                // Every other query uses the normal setting checks.
                if (isAcrossDeviceClipboardSupported(CallerResolver.resolveCallPkg(this), setKey)) {
                    checkClipboardEnable(obvezoPermission, multiDeviceHandOffEnable, isSystemUser, handOffSetting);
                } else {
                    checkSettingEnable(obvezoPermission, multiDeviceHandOffEnable, isSystemUser, handOffSetting);
                }
                return CursorFactory.fromSettings(Collections.singletonList(handOffSetting));
            } else {
                logDebug("queryHandOffApp not find setKey:%s", setKey);
            }
        } else {
            logDebug("queryHandOffSetByKey setKey:%s is not validity", setKey);
        }
        return null;
    }

    @Nullable
    private Cursor queryShareState(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                   String sortOrder) {
        // The key must be word characters only; anything else, including an empty last segment,
        // gives a null cursor.
        String stateShareKey = uri.getLastPathSegment();
        if (isValidStateKey(stateShareKey)) {
            return ShareStateManagers.getInstance(getContext()).queryStateShare(stateShareKey);
        } else {
            logDebug("query queryHandOffShareStateByKey stateShareKey:%s is not validity", stateShareKey);
        }
        return null;
    }

    /**
     * Reads the app id and new flag from values, writes the flag onto the stored entry, and adds
     * the linked parent or child items found by getChangeEnableItems. The list is then passed to
     * applyEnableChanges. It returns 0 when the id is invalid, enable is absent or the entry does
     * not exist.
     */
    private int updateAppSet(String callPkg, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String updateAppId = values.getAsString(aidColumn);
        Boolean updateEnable = values.getAsBoolean(enableColumn);
        logDebug("updateHandOffAppSet getChangeEnableOfChildOrParentItem updateAppId:%s updateEnable:%s",
                updateAppId, updateEnable);
        if (isValidId(updateAppId) && updateEnable != null) {
            HandoffBaseSet updateHandOffAppSet = getBaseSetManager().queryHandOffAppSet(updateAppId);
            if (updateHandOffAppSet != null) {
                boolean obvezoPermission = getSwitchState().tryGetConnectBasePermissionStatus();
                boolean multiDeviceHandOffEnable = ComponentChecker.isMultiDeviceHandOffEnabled(getContext());
                boolean isSystemUser = getSettingsManager().isSystemUser();
                // The flag must be set before getChangeEnableItems runs, because that method reads
                // the item's new isEnable to decide which linked items to change.
                updateHandOffAppSet.setEnable(updateEnable);
                List<HandoffBaseSet> changeEnableItemList = new ArrayList<>();
                changeEnableItemList.add(updateHandOffAppSet);
                changeEnableItemList.addAll(getChangeEnableItems(updateHandOffAppSet));
                applyEnableChanges(obvezoPermission, multiDeviceHandOffEnable, isSystemUser, changeEnableItemList);
                // Returns 1 once the entry was found, whether or not the per-item writes in
                // applyEnableChanges succeeded.
                return 1;
            } else {
                logDebug("update updateHandOffAppSet failed; updateAppId:%s "
                        + "updateHandOffAppSet is null or updateEnable:%s not change", updateAppId, updateEnable);
            }
        } else {
            logDebug("update updateHandOffAppSet failed; updateAppId:%s", updateAppId);
        }
        return 0;
    }

    /**
     * Same flow as updateAppSet, but keyed by set_key and starting from a setting. A level-1
     * setting turned on switches on every level-2 item of its group.
     */
    private int updateSetting(String callPkg, Uri uri, ContentValues values, String selection,
                              String[] selectionArgs) {
        String updateSetKey = values.getAsString(setKeyColumn);
        Boolean updateEnable = values.getAsBoolean(enableColumn);
        if (isValidId(updateSetKey) && updateEnable != null) {
            HandoffBaseSet updateHandOffSetting = getBaseSetManager().queryHandOffSet(updateSetKey);
            if (updateHandOffSetting != null) {
                boolean obvezoPermission = getSwitchState().tryGetConnectBasePermissionStatus();
                boolean multiDeviceHandOffEnable = ComponentChecker.isMultiDeviceHandOffEnabled(getContext());
                boolean isSystemUser = getSettingsManager().isSystemUser();
                updateHandOffSetting.setEnable(updateEnable);
                List<HandoffBaseSet> changeEnableItemList = new ArrayList<>();
                changeEnableItemList.add(updateHandOffSetting);
                changeEnableItemList.addAll(getChangeEnableItems(updateHandOffSetting));
                applyEnableChanges(obvezoPermission, multiDeviceHandOffEnable, isSystemUser, changeEnableItemList);
                return 1;
            } else {
                logDebug("update updateHandOffSet failed; updateSetKey:%s "
                        + "updateHandOffSetting is null or updateEnable:%s not change", updateSetKey, updateEnable);
            }
        } else {
            logDebug("update updateHandOffSet checkValidityOfAppIdOrSettingKey failed; "
                    + "updateSetKey:%s updateEnable:%s", updateSetKey, updateEnable);
        }
        return 0;
    }

    /**
     * Writes one setting's enable flag and sends the matching change notifications. It returns 1
     * only when the database write reports success.
     */
    private int checkUpdateSetting(boolean obvezoPermission, boolean multiDeviceHandOffEnable,
                                   boolean isSystemUser, HandOffSetting updateItem) {
        boolean isSupportHandOff = HandOffSetFilter.getInstance().isSettingSupported(getContext(), updateItem, null);
        int ret = 0;
        // Permission, system user and support are required for every key. The multi-device flag is
        // checked only for keys other than multi_device_link. For example, with multi-device off,
        // an update to multi_device_link still writes, while any other key is only logged.
        if (obvezoPermission && isSystemUser && isSupportHandOff) {
            // This key triggers the four link-level notifications instead of the per-setting pair
            // used in the branch below.
            if (TextUtils.equals(updateItem.getKey(), "multi_device_link")) {
                boolean result = getBaseSetManager().updateHandoffSetEnable(updateItem);
                if (result) {
                    ret = 1;
                    ComponentUpdater.notifyLinkChanged(getContext());
                    ComponentUpdater.syncLinkState(getContext());
                    ComponentUpdater.refreshLinkComponents(getContext());
                    ComponentUpdater.broadcastLinkChanged(getContext());
                }
                logDebug("update checkUpdateHandOffSetting key:%s enable:%s result:%s",
                        updateItem.getKey(), updateItem.isEnable(), result);
            } else if (multiDeviceHandOffEnable) {
                boolean result = getBaseSetManager().updateHandoffSetEnable(updateItem);
                if (result) {
                    ret = 1;
                    ComponentUpdater.notifySettingChanged(getContext(), updateItem.getKey());
                    ComponentUpdater.syncSettingState(getContext(), updateItem.getKey());
                }
                logDebug("update checkUpdateHandOffSetting key:%s enable:%s result:%s",
                        updateItem.getKey(), updateItem.isEnable(), result);
            } else {
                logDebug("update checkUpdateHandOffSetting failed;"
                        + " obvezoPermission:%s isSystemUser:%s multiDeviceHandOffEnable:%s",
                        obvezoPermission, isSystemUser, multiDeviceHandOffEnable);
            }
        } else {
            logDebug("update checkUpdateHandOffSetting failed;"
                    + " obvezoPermission:%s isSystemUser:%s", obvezoPermission, isSystemUser);
        }
        return ret;
    }

    /**
     * Clears the app entry's flag when any gate fails or the app set is unsupported. Otherwise it
     * clears the flag only when the first level-1 setting of the entry's group is off. The stored
     * value is kept when the group has no parent.
     */
    private void checkAppSetEnable(boolean obvezoPermission, boolean multiDeviceHandOffEnable,
                                   boolean isSystemUser, @NonNull HandOffAppSet handOffAppSet) {
        boolean isSupportHandOff = HandOffSetFilter.getInstance().isAppSetSupported(getContext(), handOffAppSet);
        //开关关闭或不支持接续设置时，统一返回设置未开启
        if (!obvezoPermission || !multiDeviceHandOffEnable || !isSystemUser || !isSupportHandOff) {
            handOffAppSet.setEnable(false);
            logDebug("query checkHandOffAppSetEnable obvezoPermission:%s multiDeviceHandOffEnable:%s"
                            + " isSystemUser:%s isSupportHandOff:%s handOffAppSet:%s",
                    obvezoPermission, multiDeviceHandOffEnable, isSystemUser, isSupportHandOff, handOffAppSet);
            return;
        }
        //查应用所属分组的父级开关
        List<HandOffSetting> parentItemList = getBaseSetManager().queryHandOffSetByGroupIdAndLevel(handOffAppSet.getGroupId(),
                1);
        // Only the first level-1 setting is consulted; any others in the same group are ignored.
        if (!parentItemList.isEmpty()) {
            //取第一个父级开关
            HandOffSetting parentItem = parentItemList.get(0);
            if (!parentItem.isEnable()) {
                handOffAppSet.setEnable(false);
            }
            logDebug("query checkHandOffAppSetEnable parentKey:%s "
                            + " parentEnable:%s handOffAppSet:%s",
                    parentItem.getKey(), parentItem.isEnable(), handOffAppSet);
        } else {
            logDebug("query checkHandOffAppSetEnable handOffAppSet:%s", handOffAppSet);
        }
    }

    /**
     * Adjusts a setting's flag in memory. Level-1 settings are judged by support together with
     * their children. Other levels are judged by their own support and then by the first level-1
     * parent of their group.
     */
    private void checkSettingEnable(boolean obvezoPermission, boolean multiDeviceHandOffEnable,
                                    boolean isSystemUser, @NonNull HandOffSetting queryHandOffSetting) {
        //开关关闭时，统一返回设置未开启
        if (!obvezoPermission || !multiDeviceHandOffEnable || !isSystemUser) {
            queryHandOffSetting.setEnable(false);
            logDebug("query checkHandOffSettingEnable obvezoPermission:%s "
                    + "multiDeviceHandOffEnable:%s handOffSetting:%s", obvezoPermission,
                    multiDeviceHandOffEnable, queryHandOffSetting);
            return;
        }
        //父级开关需联合同分组的子项判断是否支持
        if (queryHandOffSetting.getLevel() == 1L) {
            // Children are the group's app entries plus its level-2 settings, passed together to
            // the parent support check.
            List<HandoffBaseSet> allChildItem = new ArrayList<>();
            allChildItem.addAll(getBaseSetManager().queryHandOffAppSetByGroupId(queryHandOffSetting.getGroupId()));
            allChildItem.addAll(getBaseSetManager().queryHandOffSetByGroupIdAndLevel(queryHandOffSetting.getGroupId(),
                    2));
            // A supported parent keeps its stored flag; this branch never looks up a parent above
            // a level-1 setting.
            boolean isParentSupportHandOff = HandOffSetFilter.getInstance()
                    .isParentSettingSupported(getContext(), queryHandOffSetting, allChildItem);
            //父级不支持则置为未开启
            if (!isParentSupportHandOff) {
                queryHandOffSetting.setEnable(false);
            }
            logDebug("query checkHandOffSettingEnable parentItem isSupportHandOff:%s handOffSetting:%s",
                    isParentSupportHandOff, queryHandOffSetting);
            return;
        }
        // Passes null where the parent check passes the children list.
        boolean isSupportHandOff = HandOffSetFilter.getInstance()
                .isSettingSupported(getContext(), queryHandOffSetting, null);
        //此项设置不支持接续直接返回不支持
        if (!isSupportHandOff) {
            queryHandOffSetting.setEnable(false);
            logDebug("query checkHandOffSettingEnable childItem isSupportHandOff:%s handOffSetting:%s",
                    isSupportHandOff, queryHandOffSetting);
            return;
        }
        //查当前设置所属分组的父级开关是否开启
        List<HandOffSetting> parentItemList = getBaseSetManager().queryHandOffSetByGroupIdAndLevel(queryHandOffSetting.getGroupId(),
                1);
        // A setting with no level-1 parent in its group keeps its stored flag once it is
        // supported.
        if (parentItemList.isEmpty()) {
            logDebug("query checkHandOffSettingEnable childItem noParent isSupportHandOff:%s "
                    + "handOffSetting:%s", isSupportHandOff, queryHandOffSetting);
            return;
        }
        // An example: a level-2 setting stored as on, whose parent is off, is reported as off.
        HandOffSetting parentItem = parentItemList.get(0);
        if (!parentItem.isEnable()) {
            queryHandOffSetting.setEnable(false);
        }
        logDebug("query checkHandOffSettingEnable childItem isSupportHandOff:%s parentKey:%s "
                        + "parentEnable:%s handOffSetting:%s",
                isSupportHandOff, parentItem.getKey(), parentItem.isEnable(), queryHandOffSetting);
    }

    /**
     * Runs the normal checks on both the stored clipboard setting and the queried one. If the
     * clipboard setting is still on afterwards, the queried setting is forced on even when its own
     * checks turned it off.
     */
    private void checkClipboardEnable(boolean obvezoPermission, boolean multiDeviceHandOffEnable,
                                      boolean isSystemUser, @NonNull HandOffSetting queryHandOffSetting) {
        HandOffSetting clipboardSetting =
                getBaseSetManager().queryHandOffSet("handoff_clipboard");
        // If the clipboard setting is missing, no check runs and the queried setting keeps its raw
        // stored flag.
        if (clipboardSetting != null) {
            checkSettingEnable(obvezoPermission, multiDeviceHandOffEnable, isSystemUser, clipboardSetting);
            checkSettingEnable(obvezoPermission, multiDeviceHandOffEnable, isSystemUser, queryHandOffSetting);
            if (clipboardSetting.isEnable()) {
                queryHandOffSetting.setEnable(true);
            }
        }
    }

    /**
     * Conditions are tested left to right, so the database write happens only after every gate and
     * the support check pass. The two notifications are sent only when the write succeeds. It
     * returns 1 on success, otherwise 0.
     */
    private int updateAppSetEnable(boolean obvezoPermission, boolean multiDeviceHandOffEnable,
                                   boolean isSystemUser, HandOffAppSet updateHandOffAppSet) {
        //开关关闭或不支持接续设置时不更新
        if (obvezoPermission && multiDeviceHandOffEnable && isSystemUser
                && HandOffSetFilter.getInstance().isAppSetSupported(getContext(), updateHandOffAppSet)
                && getBaseSetManager().updateHandOffAppSetEnable(updateHandOffAppSet)) {
            ComponentUpdater.notifyAppSetChanged(getContext(), updateHandOffAppSet.getAppId());
            ComponentUpdater.syncAppSetState(getContext(), updateHandOffAppSet.getAppId());
            return 1;
        }
        return 0;
    }

    /**
     * Applies writes in list order, so the requested item is written before its linked items.
     * Entries of any other subtype are skipped, and the per-item results are discarded.
     */
    private void applyEnableChanges(boolean obvezoPermission, boolean multiDeviceHandOffEnable,
                                    boolean isSystemUser, List<HandoffBaseSet> changeEnableItemList) {
        for (HandoffBaseSet item : changeEnableItemList) {
            if (item instanceof HandOffAppSet) {
                updateAppSetEnable(obvezoPermission, multiDeviceHandOffEnable, isSystemUser, ((HandOffAppSet) item));
            } else if (item instanceof HandOffSetting) {
                checkUpdateSetting(obvezoPermission, multiDeviceHandOffEnable, isSystemUser, ((HandOffSetting) item));
            }
        }
    }

    /**
     * Accepts one or more ASCII letters, digits or underscores. For example, "123" and "app_1"
     * pass, while "a-b", "a.b" and null fail.
     */
    private boolean isValidId(String updateId) {
        return !TextUtils.isEmpty(updateId) && (updateId.matches("^[0-9]+$") || (updateId.matches("^\\w+$")));
    }

    /**
     * Same character rule as isValidId; used only for share-state keys.
     */
    private boolean isValidStateKey(String updateId) {
        return !TextUtils.isEmpty(updateId) && (updateId.matches("^\\w+$"));
    }

    private void logDebug(String msg, Object... arg) {
        L.d(tag, msg, arg);
    }

    private void logThrowable(Throwable t, String format, Object... arg) {
        L.d(tag, t, format, arg);
    }

    /**
     * Returns the linked items whose flags were changed in memory; the caller is responsible for
     * writing them. It reloads every app entry and setting from the database, so the returned
     * objects are distinct from the one passed in.
     */
    private List<HandoffBaseSet> getChangeEnableItems(HandoffBaseSet updateHandOff) {
        //父子级开关联动修改
        List<HandoffBaseSet> changeEnableItemList = new ArrayList<>();
        List<HandoffBaseSet> allItems = new ArrayList<>();
        allItems.addAll(getBaseSetManager().queryAllHandOffAppSet());
        allItems.addAll(getBaseSetManager().queryAllHandOffSet());
        // Turning a level-1 item on sets every level-2 item of the same group on, including ones
        // already on. Turning it off returns an empty list, so children keep their state.
        if (updateHandOff.getLevel() == 1L) {
            long groupId = updateHandOff.getGroupId();
            if (updateHandOff.isEnable()) {
                for (HandoffBaseSet item : allItems) {
                    if (item != null && item.getGroupId() == groupId && item.getLevel() == 2L) {
                        item.setEnable(updateHandOff.isEnable());
                        logDebug("getChangeEnableOfChildOrParentItem doSetHandOffSetsEnable "
                                + "changeItemName:%s", item);
                        changeEnableItemList.add(item);
                    } else {
                        logDebug("getChangeEnableOfChildOrParentItem ignore changeItemName:%s", item);
                    }
                }
            } else {
                logDebug("getChangeEnableOfChildOrParentItem parent.isEnable:false");
            }
        } else if (updateHandOff.isEnable()) {
            // Turning on any item that is not level 1 switches on each level-1 item of its group
            // that is currently off. Turning such an item off changes no parent.
            long groupId = updateHandOff.getGroupId();
            for (HandoffBaseSet item : allItems) {
                // The isEnable comparison keeps parents that are already on out of the list, so
                // they are not written again.
                if (item != null && item.getLevel() == 1L
                        && item.getGroupId() == groupId && item.isEnable() != updateHandOff.isEnable()) {
                    item.setEnable(updateHandOff.isEnable());
                    logDebug("getChangeEnableOfChildOrParentItem childChange name:%s "
                            + "changeItemName:%s", updateHandOff, item);
                    changeEnableItemList.add(item);
                }
            }
        } else {
            logDebug("getChangeEnableOfChildOrParentItem childChange isEnable:false");
        }
        return changeEnableItemList;
    }

    /**
     * Resolves the permission helper through the settings manager every time, because the supplier
     * does not keep its result.
     */
    private ConnectBasePermissionHelper getSwitchState() {
        if (switchStateSupplier == null) {
            switchStateSupplier = () -> loadSwitchState();
        }
        return switchStateSupplier.get();
    }

    private ShareStateManager getShareStateManager() {
        if (shareStateSupplier == null) {
            shareStateSupplier = () -> loadShareState();
        }
        return shareStateSupplier.get();
    }

    /**
     * Every database access goes through this getter, which asks the handoff manager singleton for
     * its helper on each call.
     */
    private HandOffSetDBHelper getBaseSetManager() {
        if (baseSetSupplier == null) {
            baseSetSupplier = () -> loadBaseSetManager();
        }
        return baseSetSupplier.get();
    }
    private HandOffManager getSettingsManager() {
        if (settingsSupplier == null) {
            settingsSupplier = () -> loadSettingsManager();
        }
        return settingsSupplier.get();
    }

    @SuppressLint("SecDev_Quality_03_3")
    private boolean isAcrossDeviceClipboardSupported(String callPkg, String key) {
        // Stays false unless the key and caller both match and the caller's version feature is at
        // least 5. For example, a version of 4 yields false.
        boolean value = false;
        try {
            if (TextUtils.equals("hoffsetting_view_across_devices", key)
                    && TextUtils.equals(callPkg, "com.vivo.vdfs")) {
                Object vdVersionObject = PackageFeatureReader.readFeature(getContext(), "com.vivo.vdfs",
                        "vivo.vdfs.service.version");
                if (vdVersionObject != null) {
                    // A feature value that is not an Integer throws here; the catch below logs it
                    // and the method returns false.
                    int vdVersion = (Integer) vdVersionObject;
                    if (vdVersion >= 5) {
                        value = true;
                    }
                }
            }
        } catch (Exception e) {
            logThrowable(e, "query isAcrossDeviceSupportClipboard failed; e:");
        }
        return value;
    }

    private ConnectBasePermissionHelper loadSwitchState() {
        return getSettingsManager().getSwitchState();
    }

    private ShareStateManager loadShareState() {
        return ShareStateManagers.getInstance(getContext());
    }

    /**
     * The helper comes from the same singleton that loadSettingsManager returns.
     */
    private HandOffSetDBHelper loadBaseSetManager() {
        return HandOffManager.getInstance(getContext()).getBaseSetManager();
    }

    private HandOffManager loadSettingsManager() {
        return HandOffManager.getInstance(getContext());
    }

    /**
     * Returns every app entry followed by every setting in one cursor, each adjusted in memory by
     * its check method. Parent lookups inside those checks read stored values, not the adjusted
     * values of this list.
     */
    @Nullable
    private Cursor queryAllBaseSets(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                    String sortOrder) {
        List<HandoffBaseSet> handoffBaseSets = new ArrayList<>();
        handoffBaseSets.addAll(getBaseSetManager().queryAllHandOffAppSet());
        handoffBaseSets.addAll(getBaseSetManager().queryAllHandOffSet());
        boolean obvezoPermission = getSwitchState().tryGetConnectBasePermissionStatus();
        boolean multiDeviceHandOffEnable = ComponentChecker.isMultiDeviceHandOffEnabled(getContext());
        boolean isSystemUser = getSettingsManager().isSystemUser();
        HandOffAppSet handOffAppSet;
        HandOffSetting handOffSetting;
        // Items of any other subtype are still included in the cursor, unadjusted.
        for (HandoffBaseSet item : handoffBaseSets) {
            if (item instanceof HandOffAppSet) {
                handOffAppSet = (HandOffAppSet) item;
                checkAppSetEnable(obvezoPermission, multiDeviceHandOffEnable, isSystemUser, handOffAppSet);
                logDebug("queryAllHandOffBaseSets handOffAppSet:%s", handOffAppSet);
            } else if (item instanceof HandOffSetting) {
                handOffSetting = (HandOffSetting) item;
                checkSettingEnable(obvezoPermission, multiDeviceHandOffEnable, isSystemUser, handOffSetting);
                logDebug("queryAllHandOffBaseSets handOffAppSet:%s", handOffSetting);
            }
        }
        logDebug("queryAllHandOffBaseSets handoffBaseSets.size:%s", handoffBaseSets.size());
        // An empty database still produces a cursor built from an empty list rather than null.
        return CursorFactory.fromBaseSets(handoffBaseSets);
    }

    /**
     * Ignores all query arguments and returns the device list from the shared-state manager
     * singleton.
     */
    @Nullable
    private Cursor queryDeviceAll(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                  String sortOrder) {
        return ShareStateManagers.getInstance(getContext()).queryDevices();
    }

    @Override
    public String getType(Uri uri) {
        // The two dir cursor types are returned for the single-item queries. The update, all-sets,
        // device and state-share codes return path strings, and unmatched URIs return null.
        int match = uriMatcher.match(uri);
        if (match == codeAppSetting) {
            return appSettingCursorType;
        } else if (match == codeSetting) {
            return settingCursorType;
        } else if (match == codeUpdateAppSetting) {
            return updateAppSettingPath;
        } else if (match == codeUpdateSetting) {
            return updateSettingPath;
        } else if (match == codeAllAppSet) {
            return allAppSetPath;
        } else if (match == codeDevice) {
            return allDevicesPath + "/*";
        } else if (match == codeStateShare) {
            return stateShareKeyPath + "/*";
        }
        return null;
    }

    /**
     * Nothing is created here; every manager is resolved lazily on first use through the getters.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        logDebug("query uri:%s index:%s", uri, match);
        // Projection, selection, selection arguments and sort order are passed along, but none of
        // the query methods read them. Update codes and unmatched URIs return null.
        switch (match) {
            case codeSetting:
                return querySetting(uri, projection, selection, selectionArgs, sortOrder);
            case codeAppSetting:
                return queryAppSet(uri, projection, selection, selectionArgs, sortOrder);
            case codeAllAppSet:
                return queryAllBaseSets(uri, projection, selection, selectionArgs, sortOrder);
            case codeDevice:
                return queryDeviceAll(uri, projection, selection, selectionArgs, sortOrder);
            case codeStateShare:
                return queryShareState(uri, projection, selection, selectionArgs, sortOrder);
            default:
                return null;
        }
    }

    /**
     * Dispatches only the two update paths, and returns 1 when the target item was found and 0
     * otherwise.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int index = uriMatcher.match(uri);
        // The caller package is resolved before dispatch and logged, then handed to the update
        // methods.
        String callPkg = CallerResolver.resolveCallPkg(this);
        logDebug("update callPkg:%s uri:%s index:%s", callPkg, uri, index);
        switch (index) {
            case codeUpdateAppSetting:
                return updateAppSet(callPkg, uri, values, selection, selectionArgs);
            case codeUpdateSetting:
                return updateSetting(callPkg, uri, values, selection, selectionArgs);
            default:
                // Returns 0 so that callers of unsupported URIs see no rows changed.
                return codeNone;
        }
    }
}
