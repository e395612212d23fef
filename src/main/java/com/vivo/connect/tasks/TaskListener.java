/*
 * Package-private listener contract that pairs a cancel hook with delivery of a completed Task.
 */
package com.vivo.connect.tasks;

import app.scene.task.Task;

import androidx.annotation.NonNull;

interface TaskListener<TResult> {
    public abstract void cancel();

    public abstract void onComplete(@NonNull final Task<TResult> task);

}
