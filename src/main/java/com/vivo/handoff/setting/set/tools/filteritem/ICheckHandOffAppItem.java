/*
 * Per-app filter contract: given a context, an entry and the caller's default, each method returns
 * whether that entry is enabled or visible.
 */
package com.vivo.handoff.setting.set.tools.filteritem;

import android.content.Context;

import androidx.annotation.NonNull;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;

public interface ICheckHandOffAppItem {
    public boolean checkItemEnable(@NonNull Context context, @NonNull HandOffAppSet item, boolean defaultEnable);
    public boolean checkItemVisible(@NonNull Context context, @NonNull HandOffAppSet item, boolean defaultVisisble);
}
