/*
 * Decides which hand-off setting entries are visible or enabled, and filters the settings list to
 * match. The single instance, created lazily by getInstance, builds a map from app id to checker
 * by reading the HandOffItemAnnotation of three checker classes. A checker whose annotation lists
 * no app ids becomes the common checker. Each check runs the common checker, if any, first with
 * true as the prior result, then hands that result to the checker for the entry's app id.
 * filterVisibleHandOffItems removes invisible app entries first and then removes level-1 group
 * headers left without level-2 entries.
 */
package com.vivo.handoff.setting.set.tools;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.obvezo.LogDelegate;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.set.tools.filteritem.CommonCheckAppItem;
import com.vivo.handoff.setting.set.tools.filteritem.DialerCheckAppItem;
import com.vivo.handoff.setting.set.tools.filteritem.HandOffItemAnnotation;
import com.vivo.handoff.setting.set.tools.filteritem.ICheckHandOffAppItem;
import com.vivo.handoff.setting.set.tools.filteritem.ViewAcrossDeviceCheckAppItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * HandOffBaseSet帮助类
 */
public final class HandOffBaseSetHelper {
    // 日志Tag
    private final String TAG = "HandOffBaseSetHelper";

    // 单例类引用对象
    private static volatile HandOffBaseSetHelper sHandOffBaseSetHelper;

    // 存储接力APP的Item判断
    private final Map<String, ICheckHandOffAppItem> mCheckHandOffAppItemMap;
    // 通用接力APP的Item判断
    private ICheckHandOffAppItem mCommonCheckHandOffAppItem;

    /**
     * 构造函数
     */
    private HandOffBaseSetHelper() {
        // 将Annotation反射解析，生成检测Item的Map
        mCheckHandOffAppItemMap = initAnnotations(initCheckHandOffAppItems());
        // The empty-string key is where initAnnotations puts a checker whose annotation lists no
        // app ids. The map holds at most one such entry, so at most one common checker is picked,
        // and the field stays null if no class qualifies.
        for (Map.Entry<String, ICheckHandOffAppItem> item : mCheckHandOffAppItemMap.entrySet()) {
            if (TextUtils.isEmpty(item.getKey())) {
                mCommonCheckHandOffAppItem = item.getValue();
            }
        }
    }

    /**
     * debug日志
     * @param format
     * @param arguments
     */
    private void debug(String format, Object... arguments) {
        LogDelegate.debug(TAG, String.format(format, arguments));
    }

    /**
     * 将空组进行过滤掉
     * @param handOffSets
     * @return
     */
    private List<HandoffBaseSet> filterEmptyGroups(@NonNull List<HandoffBaseSet> handOffSets) {
        // Works on a copy, so the caller's list is not changed. Any entry at level 2 marks its
        // group id as having content, whatever its type.
        List<HandoffBaseSet> result = new ArrayList<>();
        List<Long> enableGroupIds = new ArrayList<>();
        for (HandoffBaseSet handOffSet : handOffSets) {
            result.add(handOffSet);
            // 收集有数据的样式2
            if (handOffSet.getLevel() == 2) {
                enableGroupIds.add(handOffSet.getGroupId());
            }
        }
        // 移除没有列表项的组
        for (Iterator<HandoffBaseSet> iterator = result.iterator(); iterator.hasNext(); ) {
            HandoffBaseSet handOffSetting = iterator.next();
            // Only HandOffSetting entries at level 1 are treated as group headers. For example, a
            // level-1 header with group id 5 is removed unless some level-2 entry also carries
            // group id 5. Removal goes through the iterator so the list is not changed under a
            // running for-each loop.
            if (handOffSetting instanceof HandOffSetting && handOffSetting.getLevel() == 1
                    && !enableGroupIds.contains(handOffSetting.getGroupId())) {
                iterator.remove();
            }
        }
        return result;
    }

    /**
     * 对appItem进行过滤
     * @param context
     * @param handOffSets
     * @return
     */
    private List<HandoffBaseSet> filterVisibleAppItems(@NonNull Context context, @NonNull List<HandoffBaseSet> handOffSets) {
        List<HandoffBaseSet> result = new ArrayList<>();
        for (HandoffBaseSet handOffBaseSet : handOffSets) {
            if (handOffBaseSet instanceof HandOffAppSet) {
                HandOffAppSet handOffAppSet = (HandOffAppSet) handOffBaseSet;
                // 根据检测结果，对应用项进行过滤
                if (!checkVisibleHandOffAppItem(context, handOffAppSet)) { // 该appItem不可见
                    continue;
                }
            }
            result.add(handOffBaseSet);
        }
        return result;
    }

    /**
     * 单例获取
     * @return HandOffBaseSetHelper
     */
    public static HandOffBaseSetHelper getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first read see a
        // fully built instance. The second check inside the lock stops two threads that both saw
        // null from each creating one.
        if (sHandOffBaseSetHelper == null) {
            synchronized (HandOffBaseSetHelper.class) {
                if (sHandOffBaseSetHelper == null) {
                    sHandOffBaseSetHelper = new HandOffBaseSetHelper();
                }
            }
        }
        return sHandOffBaseSetHelper;
    }

    /**
     * 初始化Annotation
     * @param checkHandOffAppItems
     * @return
     */
    private Map<String, ICheckHandOffAppItem> initAnnotations(List<Class<? extends ICheckHandOffAppItem>> checkHandOffAppItems) {
        Map<String, ICheckHandOffAppItem> result = new HashMap<>(checkHandOffAppItems.size());
        // Classes without the annotation are skipped. newInstance needs an accessible no-argument
        // constructor; any exception is printed and that class is left out. When two classes list
        // the same app id, the one later in the input list replaces the earlier one in the map.
        for (Class<? extends ICheckHandOffAppItem> checkHandOffAppItem : checkHandOffAppItems) {
            try {
                HandOffItemAnnotation handOffItemAnnotation = checkHandOffAppItem.getAnnotation(HandOffItemAnnotation.class);
                if (handOffItemAnnotation == null){
                    continue;
                }
                ICheckHandOffAppItem iCheckHandOffAppItem = checkHandOffAppItem.newInstance();
                String[] appIds = handOffItemAnnotation.appIds();
                if (appIds == null) {
                    continue;
                }
                // 注解上没有填写对应代码的appId，将对应实现类放入通用Map
                if (appIds.length == 0) {
                    result.put("", iCheckHandOffAppItem);
                } else { // 注解上填写了对应代码的appId，遍历一把，将对应实现类按appId放入Map
                    for (String appId : appIds) {
                        result.put(appId, iCheckHandOffAppItem);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 初始化检测类列表
     * @return
     */
    private List<Class<? extends ICheckHandOffAppItem>> initCheckHandOffAppItems() {
        List<Class<? extends ICheckHandOffAppItem>> result = new ArrayList<>();
        result.add(CommonCheckAppItem.class);
        result.add(ViewAcrossDeviceCheckAppItem.class);
        result.add(DialerCheckAppItem.class);
        return result;
    }

    /**
     * 根据appId判断ListItem是否可用
     * @param context
     * @param handOffAppSet
     * @return true：可用；false：不可用
     */
    public boolean checkEnableHandOffAppItem(@NonNull Context context, @NonNull HandOffAppSet handOffAppSet) {
        // Starts from false, so an entry with neither checker is disabled. A common checker that
        // throws leaves false as the input to the specific checker. For example, if the common
        // checker returns true, the app-specific checker receives true and its return value
        // becomes the final answer.
        boolean checkResult = false;
        // 执行通用的检测检测Item是否可用的方法
        if (mCommonCheckHandOffAppItem != null) {
            try {
                checkResult = mCommonCheckHandOffAppItem.checkItemEnable(context, handOffAppSet, true);
                debug("checkEnableHandOffAppItem commonCheckHandOffAppItem handOffAppSet.id:%s checkResult:%s", handOffAppSet.getAppId(), checkResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 执行根据具体的基础接力设置Item的检测Item是否可用的方法
        ICheckHandOffAppItem checkHandOffAppItem = mCheckHandOffAppItemMap.get(handOffAppSet.getAppId());
        if (checkHandOffAppItem != null) {
            try {
                checkResult = checkHandOffAppItem.checkItemEnable(context, handOffAppSet, checkResult);
                debug("checkEnableHandOffAppItem checkHandOffAppItem handOffAppSet.id:%s checkResult:%s", handOffAppSet.getAppId(), checkResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return checkResult;
    }

    /**
     * 根据appId判断ListItem是否可见
     * @param context
     * @param handOffAppSet
     * @return true：可见；false：不可见
     */
    public boolean checkVisibleHandOffAppItem(@NonNull Context context, @NonNull HandOffAppSet handOffAppSet) {
        // Same two-stage order as checkEnableHandOffAppItem, applied to visibility. The result is
        // false if no checker applies or the common one throws; otherwise the last checker that
        // ran decides.
        boolean checkResult = false;
        // 执行通用的检测检测Item是否可见的方法
        if (mCommonCheckHandOffAppItem != null) {
            try {
                checkResult = mCommonCheckHandOffAppItem.checkItemVisible(context, handOffAppSet, true);
                debug("checkVisibleHandOffAppItem commonCheckHandOffAppItem handOffAppSet.id:%s checkResult:%s", handOffAppSet.getAppId(), checkResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 执行根据具体的基础接力设置Item的检测Item是否可见的方法
        ICheckHandOffAppItem checkHandOffAppItem = mCheckHandOffAppItemMap.get(handOffAppSet.getAppId());
        if (checkHandOffAppItem != null) {
            try {
                checkResult = checkHandOffAppItem.checkItemVisible(context, handOffAppSet, checkResult);
                debug("checkVisibleHandOffAppItem checkHandOffAppItem handOffAppSet.id:%s checkResult:%s", handOffAppSet.getAppId(), checkResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return checkResult;
    }

    /**
     * 根据内部条件判断ListGroup是否可用
     * @param context
     * @param handOffSet
     * @param handOffBaseSets
     * @return true：可用，false：不可用
     */
    public boolean checkVisibleHandOffGroupItem(@NonNull Context context, @NonNull HandoffBaseSet handOffSet, @NonNull List<HandoffBaseSet> handOffBaseSets) {
        if (handOffSet.getLevel() == 1) { // 样式一的组项
            // The whole list is filtered, not only this group's entries, and entries that are not
            // apps survive that filter. So the group is hidden only when the list is empty or
            // every entry in it is a HandOffAppSet that fails the visibility check. Groups at any
            // other level are always shown.
            List<HandoffBaseSet> appItems = filterVisibleAppItems(context, handOffBaseSets);
            if (appItems.isEmpty()) { // 该组中的没有可显示的项，则不显示
                return false;
            }
        }
        return true;
    }

    /**
     * 将list中的无数据组和有应用列表项不可显示的组过滤掉
     * @param context
     * @param handOffSets
     * @return
     */
    public List<HandoffBaseSet> filterVisibleHandOffItems(@NonNull Context context, @NonNull List<HandoffBaseSet> handOffSets) {
        List<HandoffBaseSet> result = new ArrayList<>();
        // 对是否可显示的appItem进行过滤
        List<HandoffBaseSet> handOffBaseSets = filterVisibleAppItems(context, handOffSets);
        // 过滤无内容的组
        result.addAll(filterEmptyGroups(handOffBaseSets));
        return result;
    }

}
