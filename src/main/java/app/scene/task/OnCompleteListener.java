package app.scene.task;

import androidx.annotation.NonNull;

/**
 * 任务完成监听，当任务完成操作完成后的回调
 * @param <ResultT> 任务返回类型
 */
public interface OnCompleteListener<ResultT> {
    /**
     * Called on the executor given at registration, the main thread by default.
     */
    void onComplete(@NonNull Task<ResultT> task);
}
