/*
 * Pairs an OnCompleteListener with the executor it runs on, and posts it for every dispatched task
 * whatever the outcome.
 */
package app.scene.task;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

class CompleteListenerHolder<TResult> implements ListenerHolder<TResult> {
    private final Object mLock = new Object();
    private final Executor executor;

    @GuardedBy("mLock")
    private OnCompleteListener<TResult> listener;

    public CompleteListenerHolder(Executor executor, OnCompleteListener<TResult> listener) {
        this.executor=executor;
        this.listener = listener;
    }

    /**
     * OnCompleteRunnable locks on this same object, so cancel and a delivered callback never
     * overlap.
     */
    public Object getLock() {
        return mLock;
    }

    @Override
    public void handleTask(@NonNull Task<TResult> task) {
        synchronized (this.mLock) {
            if (this.listener != null) {
                this.executor.execute(new OnCompleteRunnable<>(this, task));
            }
        }
    }

    public OnCompleteListener<TResult> getListener() {
        return listener;
    }

    @Override
    public void cancel() {
        synchronized (mLock) {
            // A callback that was already posted but has not yet run sees null and is skipped.
            listener = null;
        }
    }
}
