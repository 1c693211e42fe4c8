/*
 * Base class for a background job: a subclass supplies doInBackground and onSuccess, and execute
 * wraps the task in an XLTaskProxy and submits it to XLExecutor.DEFAULT or a given executor.
 * Callbacks run on the UI thread unless the task was built with true. cancel sets a flag that the
 * proxy checks between steps.
 */
package net.fenrezo.commons.concurrent;

import java.util.concurrent.Executor;

public abstract class XLTask<T> {
    private Executor executor;
    private Runnable proxy;
    /**
     * volatile so that a cancel made on one thread is seen by the worker running the proxy.
     */
    private volatile boolean isCanceled;
    private boolean callbackOnWorkerThread;



    protected void onPreExecute(){};

    protected abstract T doInBackground() throws Throwable;

    protected abstract void onSuccess(T result);

    protected void onError(Throwable cause){};

    protected void onCanceled() {}

    public XLTask() {

    }

    public XLTask(boolean onWorkerThread) {
        this.callbackOnWorkerThread = onWorkerThread;
    }

    public final XLTask<T> execute() {
        return executeOnExecutor(XLExecutor.DEFAULT);
    }

    public final XLTask<T> executeOnExecutor(Executor executor) {
        proxy = new XLTaskProxy<T>(this);
        this.executor = executor;
        executor.execute(proxy);
        return this;
    }

    /**
     * If cancel is called before execute, executor is null, so only the flag is set, and a later
     * run goes straight to onCanceled.
     */
    public final void cancel() {
        if(!isCanceled) {
            isCanceled = true;
            if(executor instanceof XLExecutor) {
                ((XLExecutor)executor).cancelWaitingTask(proxy);
            }
        }
    }

   public final boolean isCanceled(){
       return isCanceled;
   }

    final boolean isCallbackOnWorkerThread() {
        return callbackOnWorkerThread;
    }

}
