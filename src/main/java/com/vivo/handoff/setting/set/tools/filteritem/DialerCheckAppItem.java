/*
 * Filter for the entry annotated with app ID 90001. Enablement returns the caller's default
 * unchanged, while visibility also requires SystemProps.isPad to be false.
 */
package com.vivo.handoff.setting.set.tools.filteritem;

import android.content.Context;

import androidx.annotation.NonNull;

import device.props.SystemProps;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;

/**
 * 打电话应用筛选
 */
@HandOffItemAnnotation(appIds = {"90001"})
public class DialerCheckAppItem implements ICheckHandOffAppItem{
    @Override
    public boolean checkItemEnable(@NonNull Context context, @NonNull HandOffAppSet item, boolean defaultEnable) {
        return defaultEnable;
    }

    @Override
    public boolean checkItemVisible(@NonNull Context context, @NonNull HandOffAppSet item, boolean defaultVisisble) {
        return !SystemProps.isPad && defaultVisisble;
    }
}
