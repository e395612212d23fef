/*
 * Keeps the app registered with an external service for as long as a binding lasts. startKeepAlive
 * binds to it; once onServiceConnected delivers a binder, doStartKeepAlive schedules a NotKillTask
 * on a one-thread executor that sends a hand-built Binder transaction carrying the app's package
 * name right away and then every two minutes. cancelKeepAlive sends the same transaction with the
 * flag off, stops the schedule and unbinds, while onServiceDisconnected only stops the schedule
 * and releases all state, including the singleton. Three AtomicBooleans gate this lifecycle:
 * mBinding while a bind is pending, mKeeping while the periodic task runs, and mUnBinding around
 * unbindService.
 */
package com.vivo.handoff.keepalive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import androidx.annotation.NonNull;

import app.device.log.Logger;
import app.obvezo.LogDelegate;

import com.vivo.handoff.HandoffApplication;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PemKeepAliveAgent implements ServiceConnection, IKeepAlive {

    private static final String TAG = PemKeepAliveAgent.class.getName();

    /**
     * Lazily built by getInstance; cleared by release so the next getInstance builds a fresh
     * agent, and re-set by doStartKeepAlive if a connection arrives while it is null.
     */
    private static volatile PemKeepAliveAgent sPemKeepAliveAgent = null;

    /**
     * Set true only by the false-to-true flip in doStartKeepAlive; start and cancel each use
     * compareAndSet on it so each acts at most once per keep-alive cycle.
     */
    private final AtomicBoolean mKeeping = new AtomicBoolean(false);
    private final AtomicBoolean mBinding = new AtomicBoolean(false);
    private final AtomicBoolean mUnBinding = new AtomicBoolean(false);

    /**
     * Created with the instance but shut down and nulled by release, so doStartKeepAlive recreates
     * it before scheduling.
     */
    private ScheduledExecutorService mExecutor = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> mScheduledFuture;
    private NotKillTask mNotKillTask = null;

    /**
     * 2 * 60 * 1000 = 120000 ms, the fixed rate between NotKillTask runs.
     */
    private static final int CONTROL_PERIOD = 2 * 60 * 1000;
    private static final String PACKAGE_NAME_PEM = "com.vivo.pem";
    private static final String ACTION_PEM_SERVICE = "com.vivo.pem.PemService";

    private Context mContext;
    private IBinder mRemote = null;

    /**
     * Keeps the application context, so the long-lived singleton never holds on to an Activity.
     */
    private PemKeepAliveAgent(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    private void debug(String format, Object... args) {
        LogDelegate.debug(TAG, format, args);
    }

    /**
     * Only the caller that flips mKeeping from true to false cancels the future, but release runs
     * in both branches, so every disconnect drops the binder, shuts the executor down and clears
     * the singleton. No "off" transaction is sent here, because the binder belongs to a connection
     * that is already gone.
     */
    private void doCancelKeepAlive() {
        if (mKeeping.compareAndSet(true, false)) {
            if (mScheduledFuture != null) {
                mScheduledFuture.cancel(true);
            }
        } else {
            debug("onServiceDisconnected mKeeping:%s, ignore", mKeeping.get());
        }
        release();
    }

    /**
     * Needs a non-null binder and a winning false-to-true flip of mKeeping; a repeated connection
     * while already keeping is logged and ignored. The context and executor are restored first
     * because an earlier release may have nulled them, and the zero initial delay makes the first
     * transaction go out immediately.
     */
    private void doStartKeepAlive(IBinder remote) {
        if (remote != null && mKeeping.compareAndSet(false, true)) {
            if (mContext == null) {
                mContext = HandoffApplication.getInstance().getApplicationContext();
            }
            if (mExecutor == null || mExecutor.isShutdown()) {
                mExecutor = Executors.newScheduledThreadPool(1);
            }
            // After a release the singleton slot is empty; re-registering this instance makes
            // getInstance return the agent that owns the live binding.
            synchronized (PemKeepAliveAgent.class) {
                if (sPemKeepAliveAgent == null) {
                    sPemKeepAliveAgent = this;
                }
            }
            mRemote = remote;
            // A new task per connection, bound to that connection's binder and the package name
            // read from the restored context.
            mNotKillTask = new NotKillTask(remote, mContext.getPackageName());
            mScheduledFuture = mExecutor.scheduleAtFixedRate(mNotKillTask,
                    0, CONTROL_PERIOD, TimeUnit.MILLISECONDS);
        } else {
            debug("onServiceConnected service is null");
        }
    }

    public static PemKeepAliveAgent getInstance() {
        if (sPemKeepAliveAgent == null) {
            synchronized (PemKeepAliveAgent.class) {
                if (sPemKeepAliveAgent == null) {
                    sPemKeepAliveAgent = new PemKeepAliveAgent(HandoffApplication.getInstance());
                }
            }
        }

        return sPemKeepAliveAgent;
    }

    private void release() {
        mContext = null;
        mRemote = null;
        mNotKillTask = null;
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdown();
            mExecutor = null;
        }
        sPemKeepAliveAgent = null;
    }

    /**
     * Holds a fixed binder and package name, so it always talks to the binder it was created with.
     */
    static class NotKillTask implements Runnable {

        private final IBinder mIBinder;
        private final String mPackageName;

        public NotKillTask(IBinder iBinder, String packageName) {
            mIBinder = iBinder;
            mPackageName = packageName;
        }

        /**
         * Builds the request in the fixed order the remote side expects: interface token, the int
         * 106, the 10-or-0 flag, then the package name, and sends it synchronously as transaction
         * code 7 with flags 0. Returns true only when the reply carries no exception and its next
         * int is non-zero; any exception is logged and yields false, and both parcels are recycled
         * in finally in every case.
         */
        private boolean noteNoKill(boolean value, IBinder mRemote, String packName) {
            boolean result = false;
            int startInt;
            // Example: value true sends 10, value false sends 0.
            startInt = (value) ? 10 : 0;
            if (mRemote == null) {
                Logger.error(TAG, "mRemote == null");
                return false;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                data.writeInterfaceToken("com.vivo.pem.IPemr");
                data.writeInt(106);
                data.writeInt(startInt);
                data.writeString(packName);
                mRemote.transact(7, data, reply, 0);
                // Rethrows an exception raised on the remote side, which the catch below turns
                // into a false result.
                reply.readException();
                if (reply.readInt() != 0) {
                    result = true;
                }
                Logger.info(TAG, "[noteNoKill] startInt: " + startInt
                        + ", reply " + (result ? "ok! {" : "failed {") + hashCode() + "}");
            } catch (Exception e) {
                Logger.error(TAG, "noteNoKill failed e:" + e.getMessage());
            } finally {
                reply.recycle();
                data.recycle();
            }
            return result;
        }

        /**
         * Used by cancelKeepAlive to send the flag off once and report whether the remote side
         * accepted it.
         */
        public boolean noteNoKill(boolean value) {
            boolean result = noteNoKill(value, mIBinder, mPackageName);
            LogDelegate.debug(TAG, "noteNoKill result:%s", result);
            return result;
        }

        /**
         * noteNoKill catches its own exceptions, so one failed transaction does not end the
         * fixed-rate schedule, which a thrown exception from run would.
         */
        @Override
        public void run() {
            boolean result = noteNoKill(true, mIBinder, mPackageName);
            LogDelegate.debug(TAG, "noteNoKill result:%s", result);
        }
    }

    /**
     * Proceeds only when it wins the true-to-false flip of mKeeping and no unbind is in progress.
     * The off transaction goes first, while the binder is still connected, then the schedule is
     * cancelled, then the service is unbound. Unlike the disconnect path it does not call release,
     * so the executor and context stay for a later startKeepAlive; all exceptions are caught and
     * printed.
     */
    @Override
    public void cancelKeepAlive() {
        try {
            if (!mKeeping.compareAndSet(true, false) || mUnBinding.get()) {
                debug("cancelKeepAlive mKeeping:%s mUnBinding:%s, ignore", mKeeping.get(), mUnBinding.get());
                return;
            }
            Logger.info(TAG, "PackageKeepAliveAgent quit");
            boolean option = false;
            if (mNotKillTask != null)
                option = mNotKillTask.noteNoKill(false);
            if (mScheduledFuture != null && !mScheduledFuture.isCancelled()) {
                mScheduledFuture.cancel(true);
            }
            if (mContext != null) {
                // Marks the unbind window so a cancel call made while unbindService is still
                // running is ignored, and clears it once unbindService returns.
                mUnBinding.set(true);
                mContext.unbindService(this);
                mUnBinding.set(false);
            }
            debug("cancelKeepAlive noteNoKillResult:%s", option);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 与PEM Service保持链接
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        debug("onServiceConnected name:", name);
        // The pending bind has finished, which clears the guard that makes startKeepAlive return
        // early.
        mBinding.set(false);

        doStartKeepAlive(service);
    }

    // 与PEM Service失去链接
    @Override
    public void onServiceDisconnected(ComponentName name) {
        debug("onServiceDisconnected name:%s mKeeping:%s", name, mKeeping.get());
        // The binding has ended, so any unbind flag still set is cleared before the state is
        // released.
        mUnBinding.set(false);

        doCancelKeepAlive();
    }

    /**
     * Ignored while keeping or while a bind is pending. bindService with BIND_AUTO_CREATE reports
     * success asynchronously through onServiceConnected; when it returns false or throws, no
     * callback will come, so mBinding is reset to let a later call retry.
     */
    @Override
    public void startKeepAlive() {
        Logger.info(TAG, "keepAlive：");
        if (mKeeping.get() || mBinding.get()) {
            debug("PackageKeepAliveAgent startKeepAlive mKeeping:%s mBinding:%s, ignore", mKeeping.get(), mBinding.get());
            return;
        }

        try {
            mBinding.set(true);
            Intent intent = new Intent(ACTION_PEM_SERVICE);
            // setPackage makes the service intent explicit, which Android requires for
            // bindService.
            intent.setPackage(PACKAGE_NAME_PEM);

            boolean result = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
            if (!result) {
                mBinding.set(false);
            }
            debug("PackageKeepAliveAgent startKeepAlive result:%s", result);
        } catch (Exception e) {
            mBinding.set(false);
            Logger.error(TAG, "bindService Exception :" + e.getMessage());
        }
    }
}
