/*
 * Runs one XLTask's steps in order, onPreExecute, then doInBackground, then onSuccess, and checks
 * the cancel flag before each step; a set flag throws CanceledException, which leads to onCanceled
 * instead. Any other Throwable reaches onError. Each handle method calls the callback directly
 * when the task asked for worker-thread callbacks, and otherwise posts it through
 * XLExecutor.runOnUiThread.
 */
package net.fenrezo.commons.concurrent;

class XLTaskProxy<T> implements Runnable {

    private XLTask<T> task;

    XLTaskProxy(XLTask<T> task) {
        this.task = task;
    }

    @Override
    public void run() {

        try {
            checkCanceled();
            handlePreExecute();
            checkCanceled();
            T result = task.doInBackground();
            // Checked after doInBackground, so a task canceled while running drops its result and
            // gets onCanceled rather than onSuccess.
            checkCanceled();
            handleSuccess(result);
        } catch (CanceledException e) {
            handleCancel();
        } catch (Throwable e) {
            handleError(e);
        }


    }

    private void handlePreExecute() {
        if(task.isCallbackOnWorkerThread()) {
            task.onPreExecute();
        } else {
            XLExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.onPreExecute();
                }
            });
        }
    }


    private void handleSuccess(final T result) {
        if(task.isCallbackOnWorkerThread()) {
            task.onSuccess(result);
        } else {
            XLExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.onSuccess(result);
                }
            });
        }
    }

    private void handleError(final Throwable cause) {
        if(task.isCallbackOnWorkerThread()) {
            task.onError(cause);
        } else {
            XLExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.onError(cause);
                }
            });
        }
    }

    private void handleCancel() {
        if(task.isCallbackOnWorkerThread()) {
            task.onCanceled();
        } else {
            XLExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.onCanceled();
                }
            });
        }
    }


    private void checkCanceled() throws CanceledException
    {
        if(task.isCanceled()) {
            throw new CanceledException();
        }
    }

    private static class CanceledException extends RuntimeException {

        private static final long serialVersionUID = 2370179270934008018L;
    }

}
