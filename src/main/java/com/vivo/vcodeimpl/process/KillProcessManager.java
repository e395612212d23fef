/*
 * Fans out a process-kill notification: onKillProcess first flushes AppPrefs, then calls each
 * registered listener in registration order. Each step is wrapped in TraceUtil begin and end
 * markers. The listener list is static and guarded by its own monitor, so registration and the
 * fan-out may come from different threads.
 */
package com.vivo.vcodeimpl.process;

import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.store.AppPrefs;

import java.util.ArrayList;

public class KillProcessManager implements IKillProcess {
    private final static String TAG = TagUtil.getTag(KillProcessManager.class);
    private final static ArrayList<IKillProcess> listeners = new ArrayList<IKillProcess>();

    private KillProcessManager() {

    }

    public static KillProcessManager getInstance() {
        return KillProcessManager.Holder.INSTANCE;
    }

    public void register(IKillProcess listener) {
        if(listener == null) {
            LogUtil.logError(TAG, "registerKillProcess invalid params");
            return;
        }
        synchronized (listeners) {
            // contains compares with equals, so a listener registered twice is still called only
            // once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void onKillProcess() {
        TraceUtil.begin(TAG, "onKillProcess");
        TraceUtil.begin(TAG, "onKillProcess PrefsManager");
        // Flushed before any listener runs, so pending preference writes are handled even if a
        // listener is slow or throws.
        AppPrefs.flush();
        TraceUtil.end(TAG, "onKillProcess PrefsManager");
        // The lock is held for the whole loop, so a register call from another thread waits until
        // every listener has run.
        synchronized (listeners) {
            for(IKillProcess listener : listeners) {
                if(listener == null) {
                    continue;
                }

                TraceUtil.begin(TAG, "onKillProcess " + listener);
                listener.onKillProcess();
                TraceUtil.end(TAG, "onKillProcess " + listener);
            }
        }

        TraceUtil.end(TAG, "onKillProcess");
    }

    private static class Holder {
        private final static KillProcessManager INSTANCE = new KillProcessManager();
    }
}
