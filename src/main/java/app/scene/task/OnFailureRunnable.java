/*
 * Executor-side step for a failure listener: under the holder's lock it rechecks the listener,
 * passes it task.getException(), and logs anything the listener throws.
 */
package app.scene.task;

import app.device.log.Logger;

class OnFailureRunnable<TResult> implements Runnable {
    private static final String TAG = "OnFailureRunnableTAG";


    private FailureListenerHolder<TResult> holder;
    private Task<TResult> task;

    public OnFailureRunnable(FailureListenerHolder<TResult> holder, Task<TResult> task) {
        this.holder = holder;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (holder.getLock()) {
            if (holder.getListener() != null) {
                try {
                    OnFailureListener listener = holder.getListener();
                    // getException only reads the stored exception, without the completion checks
                    // that getResult makes.
                    listener.onFailure(task.getException());
                } catch (Exception e) {
                    Logger.error(TAG, "call onFailure error:" + e.toString());
                }
            }
        }
    }
}
