// Stand-in for the imhuayou task library (com.imhuayou.task): not available from Maven Central; a small working replacement that runs tasks on a thread pool by priority.
package com.imhuayou.task;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed pool of poolSize daemon threads whose waiting tasks are taken by priority. Runnables
 * given to execute must come from Task.executeOnExecutor (the queue compares them).
 */
public class TaskExecutor extends ThreadPoolExecutor {

    public TaskExecutor(int poolSize) {
        super(poolSize, poolSize, 30L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "Task #" + mCount.getAndIncrement());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        allowCoreThreadTimeOut(true);
    }
}
