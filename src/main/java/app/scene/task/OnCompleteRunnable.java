/*
 * Executor-side step for a complete listener: under the holder's lock it rechecks that the
 * listener was not canceled, then calls it with the task and logs anything it throws.
 */
package app.scene.task;

import app.device.log.Logger;

class OnCompleteRunnable<TResult> implements Runnable {
    private static final String TAG = "OnCompleteRunnableTAG";


    private CompleteListenerHolder<TResult> holder;
    private Task<TResult> task;

    public OnCompleteRunnable(CompleteListenerHolder<TResult> holder, Task<TResult> task) {
        this.holder = holder;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (holder.getLock()) {
            if (holder.getListener() != null) {
                try {
                    holder.getListener().onComplete(task);
                } catch (Exception e) {
                    // Caught so a throwing listener does not propagate into the executor.
                    Logger.error(TAG, "onComplete call error:" + e.toString());
                }
            }

        }
    }
}
