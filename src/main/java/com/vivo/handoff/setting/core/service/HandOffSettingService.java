/*
 * An Android Service that implements ISynchronousSetting, but binding returns no interface and its
 * load and upload methods have empty bodies, so calling them does no work.
 */
package com.vivo.handoff.setting.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;

import java.util.List;

public class HandOffSettingService extends Service implements ISynchronousSetting {

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        // A null binder means a client that binds to this service gets no interface to call.
        return null;
    }

    @Override
    public void loadHandOffSetting(@NonNull String token, @NonNull String udid) {
    }

    @Override
    public void uploadHandOffSetting(@Nullable List<HandOffAppSet> list, @NonNull String token,
            @NonNull String udid) {
    }

}
