package net.fenrezo.core.xUtils.common.task;

/**
 * Work started by {@code x.task().start(task)}: {@link #doBackground()} runs on a worker thread,
 * then {@link #onSuccess} or {@link #onError} on the main thread.
 */
public abstract class AbsTask<ResultType> {

    protected abstract ResultType doBackground() throws Throwable;

    protected abstract void onSuccess(ResultType result);

    protected abstract void onError(Throwable ex, boolean isCallbackError);
}
