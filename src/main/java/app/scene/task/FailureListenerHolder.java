/*
 * Pairs an OnFailureListener with its executor, and posts a callback only when a dispatched task
 * is neither successful nor canceled.
 */
package app.scene.task;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

class FailureListenerHolder<TResult> implements ListenerHolder<TResult> {

    private final Object mLock = new Object();
    private final Executor executor;

    @GuardedBy("mLock")
    private OnFailureListener listener;

    public FailureListenerHolder(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public Object getLock() {
        return mLock;
    }

    @Override
    public void handleTask(@NonNull Task<TResult> task) {
        // A canceled task is skipped even though isSuccessful is false for it, so a cancellation
        // reaches only complete listeners.
        if (!task.isSuccessful() && !task.isCanceled()) {
            synchronized (this.mLock) {
                if (this.listener != null) {
                    this.executor.execute(new OnFailureRunnable<TResult>(this, task));
                }
            }
        }
    }

    public OnFailureListener getListener() {
        return listener;
    }

    @Override
    public void cancel() {
        synchronized (this.mLock) {
            // OnFailureRunnable rechecks the listener under the same lock, so clearing it here
            // stops a callback that was already posted.
            listener = null;
        }
    }
}
