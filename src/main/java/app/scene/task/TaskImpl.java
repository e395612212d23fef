/*
 * Holds the single outcome of an operation (a result, an exception with an error code, or a
 * cancellation) and delivers it to listeners through a ListenerQueue. Listeners added by add* wait
 * in the queue and are dispatched at once if the task is already complete. Otherwise they wait
 * until setResult, setError, setComplete or trySetCanceled dispatches them. Each holder then posts
 * its callback to its executor, which is the main thread by default.
 */
package app.scene.task;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import app.device.log.Logger;
import androidx.core.util.Preconditions;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 *  任务类实现具体的操作
 * @param <TResult> 结果类型
 */
public final class TaskImpl<TResult> extends Task<TResult> {
    private static final String TAG = "TaskTag";

    private final Object lock = new Object();
    private final ListenerQueue<TResult> listenerQueue = new ListenerQueue<>();

    private TResult result;
    private boolean complete;
    /**
     * Volatile so isCanceled can read it without taking the lock.
     */
    private volatile boolean canceled;
    private Exception exception;
    private int errorCode;

    @GuardedBy("mLock")
    private void throwIfCanceled() {
        if (this.canceled) {
            throw new CancellationException("Task is already canceled.");
        }
    }


    private void ensureNotComplete() {
        // Preconditions.checkState throws IllegalStateException, so a second setResult or setError
        // fails instead of overwriting the outcome.
        Preconditions.checkState(!this.complete, "Task is already complete");
    }

    private void notifyIfComplete() {
        synchronized (this.lock) {
            // While the task is incomplete, new listeners stay queued until a completion call
            // dispatches them.
            if (!this.complete) {
                return;
            }
            // Runs while holding this task's lock; the holders hand callbacks to their executors
            // rather than running them here.
            this.listenerQueue.dispatch(this);
        }
    }

    private void ensureComplete() {
        Preconditions.checkState(this.complete, "Task is not yet complete");
    }

    @Override
    public int getErrorCode() {
        synchronized (this.lock) {
            return this.errorCode;
        }
    }

    @Override
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @Override
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @Override
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        listenerQueue.enqueue(new CompleteListenerHolder<>(executor, listener));
        notifyIfComplete();
        return this;
    }

    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        listenerQueue.enqueue(new FailureListenerHolder<>(executor, listener));
        notifyIfComplete();
        return this;
    }

    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        listenerQueue.enqueue(new SuccessListenerHolder<>(executor, listener));
        notifyIfComplete();
        return this;
    }

    public void setError(@NonNull Exception exception, int errorCode) {
        // Throws NullPointerException before any state changes when exception is null.
        Preconditions.checkNotNull(exception, "Exception must not be null");
        Logger.error(TAG, "Set exception:" + exception.getMessage());
        synchronized (this.lock) {
            ensureNotComplete();
            this.complete = true;
            this.exception = exception;
            // Example: setError(new IOException(), 205) makes isSuccessful false and getErrorCode
            // return 205, and getResult then throws a RuntimeException whose cause is the
            // IOException.
            this.errorCode = errorCode;
        }
        // Dispatched outside the lock: failure and complete listeners fire, while success holders
        // skip the task.
        this.listenerQueue.dispatch(this);
    }

    /**
     * 设置执行后的结果
     * @param result 结果
     */
    public void setResult(TResult result) {
        synchronized (this.lock) {
            Logger.error(TAG, "Set result:" + result);
            ensureNotComplete();
            this.complete = true;
            this.result = result;
        }
        // Success and complete listeners fire; failure holders skip because isSuccessful is now
        // true.
        this.listenerQueue.dispatch(this);
    }

    public void setComplete(boolean isComplete) {
        synchronized (this.lock) {
            // Unlike the other setters, this skips ensureNotComplete and records no outcome; the
            // dispatch below runs whichever value is set.
            this.complete = isComplete;
        }
        this.listenerQueue.dispatch(this);
    }

    @Override
    public final Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }


    /**
     * 返回的结果
     * @return 泛型结果
     */
    @Override
    public TResult getResult() {
        synchronized (this.lock) {
            // The checks run in order: an incomplete task throws IllegalStateException, a canceled
            // one throws CancellationException, and a stored exception is rethrown wrapped in a
            // RuntimeException. Only after all three is the result returned, and it may be null.
            ensureComplete();
            throwIfCanceled();
            // 结果有异常则抛出异常
            if (this.exception != null) {
                throw new RuntimeException(this.exception);
            } else {
                return this.result;
            }
        }
    }

    @Override
    public boolean isCanceled() {
        return this.canceled;
    }

    @Override
    public boolean isComplete() {
        return this.complete;
    }

    /**
     * 已完成、未取消且没有异常时为成功
     */
    @Override
    public boolean isSuccessful() {
        // A task completed only through setComplete(true) counts as successful, with a null
        // result.
        return this.complete && !this.canceled && this.exception == null;
    }

    public boolean trySetCanceled() {
        synchronized (this.lock) {
            // Returns false for an already complete task and leaves its outcome unchanged, instead
            // of throwing as the setters do.
            if (this.complete) {
                return false;
            } else {
                this.complete = true;
                this.canceled = true;
            }
        }
        // Only complete listeners fire for a canceled task: success holders see isSuccessful
        // false, and failure holders see isCanceled true.
        this.listenerQueue.dispatch(this);
        return true;
    }

}
