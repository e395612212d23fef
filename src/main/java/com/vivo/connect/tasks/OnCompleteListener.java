/*
 * Callback contract that receives a finished Task carrying a ResultT.
 */
package com.vivo.connect.tasks;

import app.scene.task.Task;

import androidx.annotation.NonNull;

public interface OnCompleteListener<ResultT> {
    void onComplete(@NonNull Task<ResultT> task);
}
