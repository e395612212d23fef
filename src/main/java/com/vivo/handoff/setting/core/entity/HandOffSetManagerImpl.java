/*
 * Stores handoff app entries and handoff settings through HandOffSetDBHelper and reports results
 * asynchronously. Database reads and writes run on a cached thread pool, and every callback is
 * posted to the main thread through a Handler. Each read masks every item's enable flag with the
 * ConnectBase permission status, so items read as disabled while permission is missing even when
 * they are stored as enabled. Enabling one item can also enable related items: a level-1 entry
 * turns on the level-2 entries of its group, and any other level turns on the level-1 entries of
 * its group. The singleton must be created with initManager before getInstance is called.
 */
package com.vivo.handoff.setting.core.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.obvezo.LogDelegate;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.entity.db.HandOffSetDBHelper;
import com.vivo.handoff.setting.core.tools.AppTools;
import com.vivo.handoff.setting.core.tools.ConnectBasePermissionHelper;
import com.vivo.handoff.setting.core.tools.ContentProviderTools;
import com.vivo.handoff.setting.core.tools.HandoffAppTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HandOffSet管理实现
 */
public class HandOffSetManagerImpl implements IHandOffSetManager {
    private final String TAG = HandOffSetManagerImpl.class.getSimpleName();
    private final Context mContext;
    private final HandOffSetDBHelper mDBHelper;
    private final ExecutorService mExecutorService;
    private final Handler mMainHandler;
    private final ConnectBasePermissionHelper mConnectBasePermissionHelper;

    /**
     * Every read ANDs stored enable flags with this permission, so a permission change alters what
     * readers see. Both the app set and the handoff setting content notifications are fired for
     * that reason.
     */
    private final ConnectBasePermissionHelper.OnPermissionStatusChanged mOnPermissionStatusChanged = new ConnectBasePermissionHelper.OnPermissionStatusChanged() {
        @Override
        public void onPermissionChanged(boolean hasPermission) {
            ContentProviderTools.notifyAppSetting(mContext);
            ContentProviderTools.notifyHandoffSetting(mContext);
        }
    };


    /**
     * The application context is kept so the singleton does not hold a shorter-lived context. The
     * permission helper shares this executor, and the listener is registered once both exist.
     */
    private HandOffSetManagerImpl(Context context) {
        this.mContext = context.getApplicationContext();
        this.mDBHelper = new HandOffSetDBHelper(mContext);
        this.mExecutorService = Executors.newCachedThreadPool();
        this.mMainHandler = new Handler(Looper.getMainLooper());
        this.mConnectBasePermissionHelper = new ConnectBasePermissionHelper(mContext, mExecutorService);
        mConnectBasePermissionHelper.setOnPermissionStatusChanged(mOnPermissionStatusChanged);
    }

    /**
     * Masks one or two items in memory only; nothing is written back. The ternary on the setting
     * is the same rule as for the app set: enabled=true with hasPermission=false yields false, and
     * only true with true stays true. Either argument may be null.
     */
    private void checkConnectBasePermission(@Nullable HandOffSetting handOffSetting, @Nullable HandOffAppSet handOffAppSet, boolean hasPermission) {
        if (null != handOffAppSet) {
            handOffAppSet.setEnable(handOffAppSet.isEnable() && hasPermission);
        }
        if (null != handOffSetting) {
            handOffSetting.setEnable(!handOffSetting.isEnable() || !hasPermission ? false : true);
        }
    }

    /**
     * Applies the same AND rule to whole lists. A null list is skipped, but elements are
     * dereferenced without a check, so lists must not contain null entries.
     */
    private void checkConnectBasePermission(@Nullable List<HandOffSetting> handOffSettingList, @Nullable List<HandOffAppSet> handOffAppSetList, boolean hasPermission) {

        debug("checkConnectBasePermission getConnectBasePermissionStatus------------------>");

        if (null != handOffAppSetList) {
            for (HandOffAppSet handOffAppSet : handOffAppSetList) {
                handOffAppSet.setEnable(handOffAppSet.isEnable() && hasPermission);
            }
        }

        if (null != handOffSettingList) {
            for (HandOffSetting handOffSetting : handOffSettingList) {
                handOffSetting.setEnable(handOffSetting.isEnable() && hasPermission);
            }
        }
    }

    /**
     * The message is built with String.format before it reaches LogDelegate, so every argument
     * must fit the format's specifiers.
     */
    private void debug(String debugFormat, Object... formatArgs) {
        LogDelegate.debug(TAG, String.format(debugFormat, formatArgs));
    }

    /**
     * Each dispatch helper follows this pattern: a null callback posts nothing, and otherwise the
     * call runs on the main looper whatever thread produced the result. An exception thrown by the
     * callback is caught and printed rather than propagating on the main thread.
     */
    private void dispatchGetAppCallBackOnResult(IHandOffSetManager.GetAppCallBack handOffAppSetCallBack, List<HandOffAppSet> appSetList) {
        if (null != handOffAppSetCallBack) {
            mMainHandler.post(() -> {
                try {
                    handOffAppSetCallBack.onResult(appSetList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private void dispatchGetCallBackOnResult(IHandOffSetManager.GetCallBack handOffSetCallBack, List<HandoffBaseSet> baseSetList) {
        if (null != handOffSetCallBack) {
            mMainHandler.post(() -> {
                try {
                    handOffSetCallBack.onResult(baseSetList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private void dispatchGetSettingCallBackOnResult(IHandOffSetManager.GetSettingCallBack handOffSettingCallBack, List<HandOffSetting> handOffSettingList) {
        if (null != handOffSettingCallBack) {
            mMainHandler.post(() -> {
                try {
                    handOffSettingCallBack.onResult(handOffSettingList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Failure can be reported from a worker task or directly from the caller's thread, as with a
     * null list here or a null item in setHandOffSetsEnable. Either way, delivery is a later
     * main-thread post, never a synchronous call.
     */
    private void dispatchSetCallBackOnFailed(IHandOffSetManager.SetCallBack setCallBack) {
        if (null != setCallBack) {
            mMainHandler.post(() -> {
                try {
                    setCallBack.onFailed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private void dispatchSetCallBackOnSuccess(IHandOffSetManager.SetCallBack setCallBack) {
        if (null != setCallBack) {
            mMainHandler.post(() -> {
                try {
                    setCallBack.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Chooses the update method by each element's runtime type and ignores other subtypes without
     * affecting the result. Because of the && short-circuit, the first failed update stops later
     * writes. For example, with [A ok, B fails, C], C is never written and onFailed is posted.
     */
    private void doSetHandOffSetsEnable(@Nullable IHandOffSetManager.SetCallBack setCallBack, List<HandoffBaseSet> handoffBaseSets) {
        if (null != handoffBaseSets) {
            mExecutorService.execute(() -> {
                boolean result = true;
                Iterator<HandoffBaseSet> iterator = handoffBaseSets.iterator();
                while (iterator.hasNext()) {
                    HandoffBaseSet handoffBaseSet = iterator.next();
                    if (handoffBaseSet instanceof HandOffAppSet) {
                        result = result && mDBHelper.updateHandOffAppSetEnable((HandOffAppSet) handoffBaseSet);
                    } else if (handoffBaseSet instanceof HandOffSetting) {
                        result = result && mDBHelper.updateHandoffSetEnable((HandOffSetting) handoffBaseSet);
                    }
                }
                if (result) {
                    dispatchSetCallBackOnSuccess(setCallBack);
                } else {
                    dispatchSetCallBackOnFailed(setCallBack);
                }
            });
        } else {
            dispatchSetCallBackOnFailed(setCallBack);
        }
    }

    /**
     * Runs on the caller's thread and reads both tables to build the related items to persist. It
     * sets flags on the freshly queried objects, which carry raw stored values rather than
     * permission-masked ones. A disabled baseSet returns an empty list, so turning an item off
     * never cascades.
     */
    private List<HandoffBaseSet> getChangeEnableOfChildOrParentItem(HandoffBaseSet baseSet) {
        List<HandoffBaseSet> result = new ArrayList<>();
        List<HandoffBaseSet> allSetList = new ArrayList<>();
        allSetList.addAll(mDBHelper.queryAllHandOffAppSet());
        allSetList.addAll(mDBHelper.queryAllHandOffSet());
        // Only level 1 is treated as a parent, and any other level takes the child branch. For
        // example, an enabled level-1 item in group 5 returns every level-2 item of group 5 from
        // both tables, set to enabled, including items that were already enabled.
        if (baseSet.getLevel() == 1L) {
            long baseSetGroupId = baseSet.getGroupId();
            if (baseSet.isEnable()) {
                for (HandoffBaseSet changeItem : allSetList) {
                    // Null entries and items from other groups or levels fall to the ignore branch
                    // and are only logged.
                    if (null != changeItem && changeItem.getGroupId() == baseSetGroupId
                            && changeItem.getLevel() == 2L) {
                        changeItem.setEnable(baseSet.isEnable());
                        debug("checkChildOrParentItemEnable doSetHandOffSetsEnable changeItemName:%s", changeItem);
                        result.add(changeItem);
                    } else {
                        debug("checkChildOrParentItemEnable ignore changeItemName:%s", changeItem);
                    }
                }
            } else {
                debug("checkChildOrParentItemEnable parent.isEnable:false");
            }
        } else {
            // The child branch only returns level-1 items of the same group whose flag differs.
            // For example, an enabled child in group 5 returns the disabled level-1 items of group
            // 5, now set to true, while already enabled parents are left out.
            if (baseSet.isEnable()) {
                long baseSetGroupId = baseSet.getGroupId();
                for (HandoffBaseSet item : allSetList) {
                    if (null != item
                            && item.getLevel() == 1L
                            && item.getGroupId() == baseSetGroupId
                            && item.isEnable() != baseSet.isEnable()) {
                        item.setEnable(baseSet.isEnable());
                        debug("checkChildOrParentItemEnable childChange name:%s changeItemName:%s", baseSet, item);

                        result.add(item);
                    }
                }
            } else {
                debug("checkChildOrParentItemEnable childChange isEnable:false");
            }
        }
        return result;
    }

    private long getDefaultGroupId() {
        return AppTools.getAppSetDefaultGroupId(mContext, -1L);
    }

    /**
     * Entries created by tryAddSupportHandoffApp start enabled.
     */
    private boolean getDefaultHandoffEnable() {
        return true;
    }

    /**
     * volatile lets the unsynchronized read in getInstance see the instance published inside the
     * synchronized initManager.
     */
    private static volatile HandOffSetManagerImpl sHandOffSetManager;

    /**
     * Creation is never lazy here because construction needs a Context, so calling this before
     * initManager throws.
     */
    public static HandOffSetManagerImpl getInstance() {
        if (null == sHandOffSetManager) {
            throw new NullPointerException("sHandOffSetManager is null; please call HandOffSetManagerImpl.initManager(context)");
        }
        return sHandOffSetManager;
    }

    /**
     * The null check under the lock makes repeat calls no-ops, and any later context is ignored.
     */
    public static synchronized void initManager(Context context) {
        if (null == sHandOffSetManager) {
            sHandOffSetManager = new HandOffSetManagerImpl(context);
        }
    }

    @Override
    public void addHandOffSets(@Nullable SetCallBack setCallBack, HandOffAppSet... handOffAppSets) {
        if (null != handOffAppSets) {
            mExecutorService.execute(() -> {
                if (mDBHelper.insertHandOffAppSets(Arrays.asList(handOffAppSets))) {
                    dispatchSetCallBackOnSuccess(setCallBack);
                } else {
                    dispatchSetCallBackOnFailed(setCallBack);
                }
            });
        }
    }

    @Override
    public void deleteHandOffSets(@Nullable SetCallBack setCallBack, HandOffAppSet... handOffAppSets) {
        if (null != handOffAppSets) {
            mExecutorService.execute(() -> {
                boolean result = true;
                for (HandOffAppSet handOffAppSet : handOffAppSets) {
                    if (null != handOffAppSet) {
                        result &= mDBHelper.deleteHandOffAppSetByPackageName(handOffAppSet);
                    }
                }
                if (result) {
                    dispatchSetCallBackOnSuccess(setCallBack);
                } else {
                    dispatchSetCallBackOnFailed(setCallBack);
                }
            });
        }
    }


    @Override
    public void getAllHandOffAppAndSetting(GetCallBack callBack) {
        mExecutorService.execute(() -> {
            List<HandoffBaseSet> result = new ArrayList<>();
            List<HandOffSetting> handOffSettingList = mDBHelper.queryAllHandOffSet();
            List<HandOffAppSet> handOffAppSetList = mDBHelper.queryAllHandOffAppSet();
            boolean resultPermission = mConnectBasePermissionHelper.tryGetConnectBasePermissionStatus();
            debug("getAllHandOffAppAndSetting getConnectBasePermissionStatusSync resultPermission:%s", resultPermission);
            checkConnectBasePermission(handOffSettingList, handOffAppSetList, resultPermission);

            result.addAll(handOffSettingList);
            result.addAll(handOffAppSetList);
            dispatchGetCallBackOnResult(callBack, result);
        });
    }

    @Override
    public void getAllHandOffAppSet(@Nullable GetAppCallBack callBack) {
        mExecutorService.execute(() -> {
            List<HandOffAppSet> handOffAppSetList = mDBHelper.queryAllHandOffAppSet();

            boolean resultPermission = mConnectBasePermissionHelper.tryGetConnectBasePermissionStatus();
            debug("getAllHandOffAppSet tryGetConnectBasePermissionStatus resultPermission:%s", resultPermission);
            checkConnectBasePermission(null, handOffAppSetList, resultPermission);

            dispatchGetAppCallBackOnResult(callBack, handOffAppSetList);
        });
    }

    @Override
    public void getAllHandOffSetting(GetSettingCallBack callBack) {
        mExecutorService.execute(() -> {
            List<HandOffSetting> handOffSettingList = mDBHelper.queryAllHandOffSet();
            boolean resultPermission = mConnectBasePermissionHelper.tryGetConnectBasePermissionStatus();
            debug("getAllHandOffSetting tryGetConnectBasePermissionStatus resultPermission:%s", resultPermission);
            checkConnectBasePermission(handOffSettingList, null, resultPermission);

            dispatchGetSettingCallBackOnResult(callBack, handOffSettingList);
        });
    }

    /**
     * Code that calls the exposed helpers directly bypasses this class's executor and permission
     * masking.
     */
    public ConnectBasePermissionHelper getConnectBasePermissionHelper() {
        return mConnectBasePermissionHelper;
    }

    public HandOffSetDBHelper getDBHelper() {
        return mDBHelper;
    }

    @Override
    public void getHandOffAppSet(@Nullable GetAppCallBack callBack, String appPackageName) {
        if (!TextUtils.isEmpty(appPackageName)) {
            mExecutorService.execute(() -> {
                HandOffAppSet handOffAppSet = mDBHelper.queryHandOffAppSet(appPackageName);
                boolean resultPermission = mConnectBasePermissionHelper.tryGetConnectBasePermissionStatus();
                debug("getHandOffAppSet tryGetConnectBasePermissionStatus resultPermission:%s", resultPermission);
                checkConnectBasePermission(null, handOffAppSet, resultPermission);
                // Like the list queries, this result is masked by the ConnectBase
                // permission. Collections.singletonList accepts null, so whatever the query
                // returns reaches the callback as one element.
                dispatchGetAppCallBackOnResult(callBack, Collections.singletonList(handOffAppSet));
            });
        }
    }

    @Override
    public void getHandOffSetting(GetSettingCallBack callBack, String appPackageName) {
        mExecutorService.execute(() -> {
            HandOffSetting handOffSetting = mDBHelper.queryHandOffSet(appPackageName);
            boolean resultPermission = mConnectBasePermissionHelper.tryGetConnectBasePermissionStatus();
            debug("getHandOffSetting tryGetConnectBasePermissionStatus resultPermission:%s", resultPermission);
            checkConnectBasePermission(handOffSetting, null, resultPermission);

            dispatchGetSettingCallBackOnResult(callBack, Collections.singletonList(handOffSetting));
        });
    }

    @Override
    public void setAllHandOffSet(@Nullable SetCallBack setCallBack, @Nullable List<HandOffAppSet> handOffAppSets) {
        if (null != handOffAppSets) {
            mExecutorService.execute(() -> {
                if (mDBHelper.synchronousHandOffAppSets(handOffAppSets)) {
                    dispatchSetCallBackOnSuccess(setCallBack);
                } else {
                    dispatchSetCallBackOnFailed(setCallBack);
                }
            });
        }
    }


    @Override
    public void setHandOffSetsEnable(@Nullable SetCallBack setCallBack, HandoffBaseSet handoffBaseSet) {
        if (null != handoffBaseSet) {
            debug("setHandOffSetsEnable handoffBaseSet:%s", handoffBaseSet);
            List<HandoffBaseSet> handoffBaseSets = new ArrayList<>();
            handoffBaseSets.add(handoffBaseSet);
            handoffBaseSets.addAll(getChangeEnableOfChildOrParentItem(handoffBaseSet));
            doSetHandOffSetsEnable(setCallBack, handoffBaseSets);
        } else {
            debug("setHandOffSetsEnable handoffBaseSet is null");
            dispatchSetCallBackOnFailed(setCallBack);
        }
    }

    @Override
    public synchronized void tryAddSupportHandoffApp(String packageName) {
        mExecutorService.execute(() -> {
            Map<String, String> support = HandoffAppTools.getSupportHandoffApp(mContext, packageName);
            List<HandOffAppSet> needAddList = new ArrayList<>();
            for (Map.Entry<String, String> entry : support.entrySet()) {
                HandOffAppSet appSet = new HandOffAppSet();
                appSet.setAppPackage(entry.getKey());
                appSet.setAppId(entry.getValue());
                appSet.setGroupId(getDefaultGroupId());
                appSet.setEnable(getDefaultHandoffEnable());
                needAddList.add(appSet);
            }
            if (!needAddList.isEmpty()) {
                mDBHelper.insertHandOffAppSets(needAddList);
            }
        });
    }

    /**
     * Records the running thread and running flag on its Task before doRun, so Task.interrupt can
     * target that thread. An InterruptedException ends the run silently, and finally clears the
     * running flag on every exit.
     */
    public static abstract class TaskRun implements Runnable {
        private final Task mTask;

        public TaskRun(@NonNull Task task) {
            this.mTask = task;
        }

        abstract void doRun() throws InterruptedException;

        @Override
        public void run() {
            try {
                this.mTask.nowThread = Thread.currentThread();
                this.mTask.isRunning = true;
                doRun();
            } catch (InterruptedException e) {

            } finally {
                this.mTask.isRunning = false;
            }
        }
    }

    /**
     * Both fields are volatile because the worker thread writes them and the thread calling
     * interrupt reads them.
     */
    public static class Task {
        private volatile Thread nowThread;
        private volatile boolean isRunning;

        /**
         * Interrupts only while a thread is recorded and running, then clears both fields, so a
         * second call does nothing.
         */
        private void interrupt() {
            if (null != nowThread && isRunning) {
                nowThread.interrupt();
                isRunning = false;
                nowThread = null;
            }
        }

        public boolean isRunning() {
            return isRunning;
        }
    }

    /**
     * The task list is a plain ArrayList with no locking. Task does not override equals, so
     * duplicate checks and removal go by identity.
     */
    public static class TaskManager {
        private final List<Task> mTasks = new ArrayList<>();
        private boolean isDispose = false;

        public void addTask(Task task) {
            if (null != task && !mTasks.contains(task)) {
                mTasks.add(task);
            }
        }

        /**
         * Runs once: the flag is set first, every task is interrupted, and the list is emptied, so
         * later calls do nothing.
         */
        public void dispose() {
            if (!isDispose) {
                isDispose = true;
                for (Task task : mTasks) {
                    task.interrupt();
                }
                mTasks.clear();
            }
        }

        public boolean isDispose() {
            return isDispose;
        }

        public void removeTask(Task task) {
            if (null != task) {
                mTasks.remove(task);
            }
        }
    }
}
