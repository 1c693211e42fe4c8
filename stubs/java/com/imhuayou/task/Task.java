// Stand-in for the imhuayou task library (com.imhuayou.task): not available from Maven Central; a small working replacement that runs tasks on a thread pool by priority.
package com.imhuayou.task;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A unit of background work in the style of AsyncTask: subclasses implement doInBackground, and
 * executeOnExecutor queues it on a TaskExecutor, where it waits behind tasks of higher priority
 * (and, within one priority, behind those queued before it).
 */
public abstract class Task<Params, Progress, Result> {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private TaskPriority mPriority = TaskPriority.UI_NORMAL;

    public Task() {
    }

    public void setPriority(TaskPriority priority) {
        mPriority = priority;
    }


    protected abstract Result doInBackground(Params... params);

    @SafeVarargs
    public final Task<Params, Progress, Result> executeOnExecutor(TaskExecutor executor, final Params... params) {
        executor.execute(new PriorityRunnable(mPriority, SEQUENCE.getAndIncrement()) {
            @Override
            public void run() {
                doInBackground(params);
            }
        });
        return this;
    }

    /**
     * What TaskExecutor's queue orders: priority first, then the order of queuing.
     */
    abstract static class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {

        private final TaskPriority mPriority;
        private final long mSequence;

        PriorityRunnable(TaskPriority priority, long sequence) {
            mPriority = priority;
            mSequence = sequence;
        }

        @Override
        public int compareTo(PriorityRunnable other) {
            int byPriority = mPriority.compareTo(other.mPriority);
            if (byPriority != 0) {
                return byPriority;
            }
            return Long.compare(mSequence, other.mSequence);
        }
    }
}
