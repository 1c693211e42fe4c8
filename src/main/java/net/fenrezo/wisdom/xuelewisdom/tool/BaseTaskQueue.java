package net.fenrezo.wisdom.xuelewisdom.tool;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Queue of url tasks of which at most workTaskCount run at a time. Subclasses order the queue in
 * addTask and run a task in processTask; the task reports its end through loadMore(url), which
 * frees its slot and starts the next one.
 *
 * @param <T> what a task carries, e.g. its callback
 */
public abstract class BaseTaskQueue<T> {
    private static final String ID_SEPARATOR = "#";

    /**
     * Pending task ids (see generateUniqueId), head first.
     */
    protected LinkedList<String> taskUrlList = new LinkedList<>();
    /**
     * Payload of each pending task id.
     */
    protected HashMap<String, T> taskHashMap = new HashMap<>();

    private final int mWorkTaskCount;
    private int mRunningCount;
    private boolean mDispatching;

    public BaseTaskQueue(int workTaskCount) {
        mWorkTaskCount = workTaskCount;
    }

    /**
     * "taskType#url"; the url is everything after the first separator.
     */
    public String generateUniqueId(int taskType, String url) {
        return taskType + ID_SEPARATOR + url;
    }

    public abstract void addTask(String url, int taskType, int insertLocation, T task);

    public abstract void processTask(String url, T task);

    /**
     * Runs pending tasks from the head while slots are free. A task that ends at once (from a
     * cache) calls back into here; that call returns and the running loop goes on.
     */
    public synchronized void start() {
        if (mDispatching) {
            return;
        }
        mDispatching = true;
        try {
            while (mRunningCount < mWorkTaskCount && !taskUrlList.isEmpty()) {
                String uniqueId = taskUrlList.removeFirst();
                T task = taskHashMap.remove(uniqueId);
                mRunningCount++;
                processTask(uniqueId.substring(uniqueId.indexOf(ID_SEPARATOR) + 1), task);
            }
        } finally {
            mDispatching = false;
        }
    }

    /**
     * One running task has ended; its slot goes to the next pending task.
     */
    public synchronized void loadMore(String url) {
        if (mRunningCount > 0) {
            mRunningCount--;
        }
        start();
    }

    /**
     * Drops every pending task. Tasks already running still end through loadMore.
     */
    public synchronized void stop() {
        taskUrlList.clear();
        taskHashMap.clear();
    }
}
