package com.vivo.handoff.setting.set.tools.filteritem;

import android.content.Context;

import androidx.annotation.h0;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;

/**
 * Each check receives the caller's default and returns the final enabled or visible state.
 */
public interface ICheckHandOffAppItem {
    public boolean checkItemEnable(@h0 Context context, @h0 HandOffAppSet item, boolean defaultEnable);
    public boolean checkItemVisible(@h0 Context context, @h0 HandOffAppSet item, boolean defaultVisisble);
}
