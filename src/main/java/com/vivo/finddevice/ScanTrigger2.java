/*
 * Merges time-limited scan requests from several keyed clients into one flag mask and passes it to
 * DeviceScanManager on a Handler. Callers add, replace or remove requests under a lock, and each
 * change posts one runnable. That runnable drops expired requests, ORs the flags of the rest,
 * calls triggerScanChanged and reschedules itself for the earliest remaining expiry. Until init
 * supplies the manager and handler, requests are stored but nothing is posted.
 */
package com.vivo.finddevice;

import android.os.Handler;
import android.os.SystemClock;

import com.vivo.finddevice.util.IoTLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScanTrigger2 {

    private static final String TAG = "ScanTrigger";

    private static final long DEFAULT_DURATION_MS = 40 * 1000;

    /**
     * Upper bound in milliseconds (40 s) applied to the duration of every accepted request.
     */
    private static final long MAX_DURATION_MS = 40 * 1000;

    private static ScanTrigger2 instance;

    private final Object lock = new Object();

    /**
     * Active requests, at most one per key after addRequest. Guarded by lock because both callers'
     * threads and the handler's runnable touch it.
     */
    private List<TriggerRequest> requests= new ArrayList<>();

    private DeviceScanManager scanManager;

    private Handler handler;

    /**
     * One client's request: the flags it wants, active from startTime until startTime + duration
     * on the elapsedRealtime clock.
     */
    private static class TriggerRequest {
        private int key;

        private int flags;

        private long duration;

        private long startTime;

        public TriggerRequest(int key, int flags, long duration, long startTime) {
            this.key = key;
            this.flags = flags;
            this.duration = duration;
            this.startTime = startTime;
        }
    }

    private ScanTrigger2() {
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls share one instance.
     */
    public static ScanTrigger2 getInstance() {
        synchronized (ScanTrigger2.class) {
            if (instance == null) {
                instance = new ScanTrigger2();
            }
        }
        return instance;
    }

    /**
     * Removing before posting keeps at most one pending run. A burst of changes therefore
     * collapses into one recomputation and also cancels any delayed expiry run, which the new run
     * reschedules.
     */
    private void postUpdate() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(mTriggerRunnable);
            handler.post(mTriggerRunnable);
        }
    }

    private Runnable mTriggerRunnable = new Runnable() {
        @Override
        public void run() {
            DeviceScanManager scanManager = ScanTrigger2.this.scanManager;
            Handler handler = ScanTrigger2.this.handler;
            if (scanManager == null || handler == null) {
                return;
            }
            // delay starts at Integer.MAX_VALUE as a marker for nothing to wait for, and each live
            // request lowers it to its time left. Example: flags 1 with 10 s left and flags 2 with
            // 25 s left give flag 3 and delay 10000. That later run drops the first request and
            // sends flag 2 with delay 15000.
            int flag = 0;
            long delay = Integer.MAX_VALUE;
            synchronized (ScanTrigger2.this.lock) {
                if (!ScanTrigger2.this.requests.isEmpty()) {
                    long currentTime = SystemClock.elapsedRealtime();
                    Iterator<TriggerRequest> iterator = ScanTrigger2.this.requests.iterator();
                    while (iterator.hasNext()) {
                        TriggerRequest req = iterator.next();
                        long resideTime = req.startTime + req.duration - currentTime;
                        if (resideTime <= 0) {
                            iterator.remove();
                        } else {
                            flag |= req.flags;
                            if (delay > resideTime) {
                                delay = resideTime;
                            }
                        }
                    }
                }
            }

            IoTLog.logVerbose(TAG, "mTriggerRunnable " + flag + ", " + delay);
            // The mask is sent on every run, including 0 once all requests are gone or expired.
            scanManager.triggerScanChanged(flag);
            // With no live request nothing is rescheduled, so the runnable stays idle until the
            // next postUpdate.
            if (flag != 0 && delay != Integer.MAX_VALUE) {
                handler.removeCallbacks(mTriggerRunnable);
                handler.postDelayed(mTriggerRunnable, delay);
            }
        }
    };

    /**
     * Returns without posting when the list is already empty, so no redundant update reaches the
     * manager.
     */
    public void clearRequests() {
        synchronized (lock) {
            if (requests.isEmpty()) {
                return;
            }
            requests.clear();
        }
        postUpdate();
    }

    public void removeRequests(int key) {
        synchronized (lock) {
            if (requests.isEmpty()) {
                return;
            }
            long currentTime = SystemClock.elapsedRealtime();
            Iterator<TriggerRequest> iterator = requests.iterator();
            while (iterator.hasNext()) {
                TriggerRequest req = iterator.next();
                // Besides requests for this key, expired entries are pruned while the lock is
                // held.
                if (req.key == key || (currentTime >= req.startTime + req.duration)) {
                    iterator.remove();
                }
            }
        }
        postUpdate();
    }

    /**
     * Rejects non-positive durations, negative keys and flags with neither bit 1 nor bit 2 set.
     * Other bits in an accepted request are kept and OR'd into the mask. Example: flags 5 with
     * 60000 ms is accepted because bit 1 is set, and it is stored with flags 5 and the duration
     * capped to 40000.
     */
    public void addRequest(int key, int flags, long duration) {
        if (duration <= 0) {
            return;
        }
        if (key < 0) {
            return;
        }
        // only scan flag bits 1 and 2 are accepted; each caps the duration
        boolean requestValid = false;
        if ((flags & 1) > 0) {
            requestValid = true;
            if (duration > MAX_DURATION_MS) {
                duration = MAX_DURATION_MS;
            }
        }
        if ((flags & 2) > 0) {
            requestValid = true;
            if (duration > MAX_DURATION_MS) {
                duration = MAX_DURATION_MS;
            }
        }

        if (!requestValid) {
            return;
        }
        // The elapsedRealtime clock keeps the window independent of wall-clock changes and keeps
        // it running through deep sleep.
        long startTime = SystemClock.elapsedRealtime();
        synchronized (lock) {
            Iterator<TriggerRequest> iterator = requests.iterator();
            while (iterator.hasNext()) {
                TriggerRequest req = iterator.next();
                // A new request from the same key replaces the old one rather than adding to it,
                // and expired entries are dropped in the same pass.
                if (req.key == key || (startTime >= req.startTime + req.duration)) {
                    iterator.remove();
                }
            }
            requests.add(new TriggerRequest(key, flags, duration, startTime));
        }
        postUpdate();
    }

    /**
     * Sets the collaborators the runnable reads, then discards any requests stored earlier; if
     * there were none, nothing is posted.
     */
    public void init(DeviceScanManager scanManager, Handler handler) {
        this.scanManager = scanManager;
        this.handler = handler;
        clearRequests();
    }

}
