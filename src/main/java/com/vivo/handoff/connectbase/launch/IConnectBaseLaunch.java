package com.vivo.handoff.connectbase.launch;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 *  app启动注册条件
 */
public interface IConnectBaseLaunch {
    /**
     *  app启动时回调
     */
    void onLaunch(@NonNull Context ctx);
}
