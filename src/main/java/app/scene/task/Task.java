/*
 * Abstract contract for an asynchronous outcome: registration of completion, success and failure
 * listeners, plus getters for the result, its exception, an integer error code and the state
 * flags.
 */
package app.scene.task;

/**
 * 任务框架，实现一个基础的任务操作类
 * @param <T> 任务的返回类型
 */
public abstract class Task<T> {
    public abstract Task<T> addOnCompleteListener(OnCompleteListener<T> listener);
    public abstract Task<T> addOnFailureListener(OnFailureListener listener);
    public abstract Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener);
    public abstract Exception getException();
    public abstract T getResult();
    public abstract boolean isCanceled();
    public abstract boolean isComplete();
    public abstract boolean isSuccessful();
    public abstract int getErrorCode();
}
