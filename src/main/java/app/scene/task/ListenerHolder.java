/*
 * Common shape of the three listener holders that ListenerQueue dispatches to.
 */
package app.scene.task;

import androidx.annotation.NonNull;

interface ListenerHolder<TResult> {
    void handleTask(@NonNull Task<TResult> task);
    void cancel();
}
