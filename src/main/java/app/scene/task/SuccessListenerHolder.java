/*
 * Pairs an OnSuccessListener with its executor, and posts it only for tasks that are successful at
 * dispatch time.
 */
package app.scene.task;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

class SuccessListenerHolder<TResult> implements ListenerHolder<TResult> {
    private final Object mLock = new Object();
    private final Executor executor;

    @GuardedBy("mLock")
    private OnSuccessListener<? super TResult> listener;

    public SuccessListenerHolder(@NonNull Executor executor, @NonNull OnSuccessListener<? super TResult> listener) {
        this.executor=executor;
        this.listener = listener;
    }

    public Object getLock() {
        return mLock;
    }

    @Override
    public void handleTask(@NonNull Task<TResult> task) {
        // For a failed or canceled task this holder stays silent, and because the queue has
        // already removed it, the holder is not offered that task again.
        if (task.isSuccessful()) {
            synchronized (mLock) {
                if (this.listener != null) {
                    executor.execute(new OnSuccessRunnable<TResult>(this, task));
                }
            }
        }
    }

    public OnSuccessListener<? super TResult> getListener() {
        return listener;
    }

    @Override
    public void cancel() {
        synchronized (mLock) {
            listener = null;
        }
    }
}
