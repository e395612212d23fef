/*
 * Executor-side step for a success listener: under the holder's lock it rechecks the listener and
 * hands it task.getResult().
 */
package app.scene.task;

import app.device.log.Logger;

class OnSuccessRunnable<TResult> implements Runnable {
    private static final String TAG = "OnSuccessRunnableTAG";

    private SuccessListenerHolder<TResult> holder;
    private Task<TResult> task;

    public OnSuccessRunnable(SuccessListenerHolder<TResult> holder, Task<TResult> task) {
        this.holder = holder;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (holder.getLock()) {
            Logger.debug(TAG, "OnSuccessListener is null:" + (holder.getListener() == null));
            if (holder.getListener() != null) {
                try {
                    // getResult throws if the task is canceled, incomplete or holds an exception;
                    // such a throw is caught below and logged like a listener failure.
                    holder.getListener().onSuccess(task.getResult());
                    Logger.debug(TAG, "onSuccess called, result=" + task.getResult());
                } catch (Exception e) {
                    Logger.error(TAG, "call onSuccess error:" + e.toString());
                }
            }
        }
    }
}
