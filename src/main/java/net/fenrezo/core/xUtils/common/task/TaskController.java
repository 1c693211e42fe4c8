package net.fenrezo.core.xUtils.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread ({@code x.task()}).
 */
public final class TaskController {

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "xTask");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Runs the runnable on a worker thread.
     */
    public void run(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Runs {@link AbsTask#doBackground()} on a worker thread and hands its result or error to the
     * task on the main thread.
     */
    public <T> AbsTask<T> start(final AbsTask<T> task) {
        executor.execute(() -> {
            try {
                final T result = task.doBackground();
                post(() -> {
                    try {
                        task.onSuccess(result);
                    } catch (Throwable ex) {
                        task.onError(ex, true);
                    }
                });
            } catch (final Throwable ex) {
                post(() -> task.onError(ex, false));
            }
        });
        return task;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
