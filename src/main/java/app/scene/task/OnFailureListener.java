/*
 * Called with the failed task's stored exception.
 */
package app.scene.task;

/**
 * 操作失败监听，当操作失败时触发
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
