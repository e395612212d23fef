package com.vivo.handoff.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.set.tools.HandOffBaseSetHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decides which handoff items this device supports; it hands each question on to
 * {@link HandOffBaseSetHelper}. The callback form filters off the main thread and answers on it.
 */
public final class HandOffSetFilter {
    private static final HandOffSetFilter INSTANCE = new HandOffSetFilter();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives the filtered list on the main thread.
     */
    public interface FilterCallback {
        void onFiltered(List<HandoffBaseSet> filteredSets);
    }

    private HandOffSetFilter() {
    }

    public static HandOffSetFilter getInstance() {
        return INSTANCE;
    }

    public List<HandoffBaseSet> filter(Context context, List<HandoffBaseSet> handOffSets) {
        return HandOffBaseSetHelper.getInstance().filterVisibleHandOffItems(context, handOffSets);
    }

    public void filter(Context context, List<HandoffBaseSet> handOffSets, FilterCallback callback) {
        mExecutor.execute(() -> {
            List<HandoffBaseSet> result = filter(context, handOffSets);
            mMainHandler.post(() -> callback.onFiltered(result));
        });
    }

    /**
     * The items of the list that this device does not show (those filter drops).
     */
    public List<HandoffBaseSet> getNotSupportedSets(Context context, List<HandoffBaseSet> handOffSets) {
        List<HandoffBaseSet> notSupported = new ArrayList<>(handOffSets);
        notSupported.removeAll(filter(context, new ArrayList<>(handOffSets)));
        return notSupported;
    }

    public boolean isAppSetSupported(Context context, HandOffAppSet appSet) {
        return HandOffBaseSetHelper.getInstance().checkEnableHandOffAppItem(context, appSet);
    }

    /**
     * A group (level 1) is supported when one of the given items of its group is; without items
     * only the setting itself is asked about, which no rule limits.
     */
    public boolean isSettingSupported(Context context, HandOffSetting setting, List<HandoffBaseSet> groupItems) {
        return groupItems == null || isParentSettingSupported(context, setting, groupItems);
    }

    public boolean isParentSettingSupported(Context context, HandOffSetting setting, List<HandoffBaseSet> groupItems) {
        return HandOffBaseSetHelper.getInstance().checkVisibleHandOffGroupItem(context, setting,
                groupItems == null ? Collections.emptyList() : groupItems);
    }
}
