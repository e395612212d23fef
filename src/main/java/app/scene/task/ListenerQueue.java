/*
 * FIFO of listener holders that TaskImpl fills as listeners are added and drains on each dispatch,
 * handing the task to every holder in order.
 */
package app.scene.task;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import app.device.log.Logger;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 *  监听消息队列
 */
final class ListenerQueue<TResult> {
    private static final String TAG = "TaskListenerHandlerTAG";

    private Object lock = new Object();

    // 消息队列维护结果监听器
    @GuardedBy("mLock")
    private Queue<ListenerHolder<TResult>> listeners;

    // 是否处于队列处理流程
    @GuardedBy("mLock")
    private boolean draining;

    public void dispatch(@NonNull Task<TResult> task) {
        Queue<ListenerHolder<TResult>> pendingTasks;

        synchronized (this.lock) {
            Logger.debug(TAG, "taskListeners is null:" + (listeners == null));
            // With no queue yet, no listener was ever added. With draining set, another dispatch
            // is already emptying this same queue and will pick up new entries, so this call
            // returns.
            if (this.listeners == null || this.draining) {
                return;
            }
            this.draining = true;
            pendingTasks = this.listeners;
        }
        ListenerHolder listener;
        while (true) {
            synchronized (this.lock) {
                // poll removes each holder, so a listener is handled by at most one dispatch; one
                // added after the queue empties waits for the next dispatch.
                listener = pendingTasks.poll();
                if (listener == null) {
                    Logger.debug(TAG, "listener is null.");
                    this.draining = false;
                    return;
                }
                listener.handleTask(task);
            }

        }
    }

    public void enqueue(@NonNull ListenerHolder<TResult> listener) {
        synchronized (this.lock) {
            if (this.listeners == null) {
                this.listeners = new ArrayDeque();
            }

            this.listeners.add(listener);
        }
    }
}
