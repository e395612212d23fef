package com.vivo.connbase.nfc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * SceneSyncService - 场景同步服务
 *
 * <p>绑定时返回场景同步管理器提供的 Binder。</p>
 */
public class SceneSyncService extends Service {

    /**
     * 返回场景同步管理器提供的 Binder。
     *
     * @param intent 绑定意图
     * @return 场景同步 Binder
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns whatever binder the manager singleton supplies at that moment.
        return SceneSyncManager.getInstance().getSyncBinder();
    }
}
