package net.fenrezo.commons.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs at most coreSize tasks at once; further tasks wait in a queue of at most queueSize. The
 * schedule policy picks which waiting task runs next, the overload policy what happens to a task
 * that finds the queue full. Waiting tasks can be cancelled.
 */
public class XLExecutor implements Executor {

    public static final XLExecutor DEFAULT = new XLExecutor(Math.max(2, Runtime.getRuntime().availableProcessors()), 128,
            SchedulePolicy.FirstInFistRun, OverloadPolicy.DiscardOldTaskInQueue);

    private final ExecutorService threadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());
    private final int coreSize;
    private final int queueSize;
    private final SchedulePolicy schedulePolicy;
    private final OverloadPolicy overloadPolicy;
    /**
     * Waiting tasks, first to run at the head.
     */
    private final LinkedList<Runnable> waitingList = new LinkedList<>();
    private int runningCount;

    public XLExecutor(int coreSize, int queueSize, SchedulePolicy schedulePolicy, OverloadPolicy overloadPolicy) {
        this.coreSize = coreSize;
        this.queueSize = queueSize;
        this.schedulePolicy = schedulePolicy;
        this.overloadPolicy = overloadPolicy;
    }

    /**
     * Runs on the main thread, posted behind whatever is queued there.
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public void execute(Runnable command) {
        synchronized (this) {
            if (runningCount < coreSize) {
                runningCount++;
                threadPool.execute(wrap(command));
                return;
            }
            if (waitingList.size() >= queueSize) {
                switch (overloadPolicy) {
                    case DiscardNewTaskInQueue:
                        removeNewest();
                        break;
                    case DiscardOldTaskInQueue:
                        removeOldest();
                        break;
                    case DiscardCurrentTask:
                        return;
                    case CallerRuns:
                        break;
                    case ThrowException:
                        throw new RejectedExecutionException("XLExecutor queue is full");
                }
                if (overloadPolicy != OverloadPolicy.CallerRuns) {
                    enqueue(command);
                    return;
                }
            } else {
                enqueue(command);
                return;
            }
        }
        // CallerRuns with a full queue: outside the lock, on the caller's thread.
        command.run();
    }

    /**
     * Removes a task that has not started yet. Returns false when it already started or was
     * never queued.
     */
    public synchronized boolean cancelWaitingTask(Runnable command) {
        return waitingList.remove(command);
    }

    private void enqueue(Runnable command) {
        if (schedulePolicy == SchedulePolicy.LastInFirstRun) {
            waitingList.addFirst(command);
        } else {
            waitingList.addLast(command);
        }
    }

    private void removeNewest() {
        if (schedulePolicy == SchedulePolicy.LastInFirstRun) {
            waitingList.pollFirst();
        } else {
            waitingList.pollLast();
        }
    }

    private void removeOldest() {
        if (schedulePolicy == SchedulePolicy.LastInFirstRun) {
            waitingList.pollLast();
        } else {
            waitingList.pollFirst();
        }
    }

    private Runnable wrap(final Runnable command) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    scheduleNext();
                }
            }
        };
    }

    private synchronized void scheduleNext() {
        Runnable next = waitingList.pollFirst();
        if (next != null) {
            threadPool.execute(wrap(next));
        } else {
            runningCount--;
        }
    }
}
