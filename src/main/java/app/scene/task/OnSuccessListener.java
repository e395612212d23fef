package app.scene.task;

/**
 * 操作成功监听，当操作成功时触发
 * @param <ResultT> 操作结果类型Result
 */
public interface OnSuccessListener<ResultT> {
    /**
     * Receives getResult() of a task that was successful when dispatched.
     */
    void onSuccess(ResultT t);
}
