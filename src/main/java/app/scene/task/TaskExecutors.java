/*
 * Supplies MAIN_THREAD, the default executor TaskImpl uses for listeners, which posts each
 * runnable to the main looper.
 */
package app.scene.task;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

class TaskExecutors {

    public static final Executor MAIN_THREAD = new MainThreadExecutor();

    private TaskExecutors() {
    }

    private static final class MainThreadExecutor implements Executor {

        private final Handler handler = new Handler(Looper.getMainLooper());

        public MainThreadExecutor() {
        }

        @Override
        public final void execute(@NonNull Runnable runnable) {
            // post always queues the runnable, so even a call made on the main thread runs later,
            // in posting order.
            handler.post(runnable);
        }
    }
}
