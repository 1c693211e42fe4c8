/*
 * Orders image loads on top of BaseTaskQueue, using the inherited taskUrlList for pending order
 * and taskHashMap for each id's callback. Ids combine task type and url. A type 1 add displaces a
 * pending type 0 load of the same url, and extra type 1 callbacks wait in observerTaskList until
 * loadMore reports that url's result. processTask passes the work to ImageManager.loadDrawable
 * with the stored context.
 */
package net.fenrezo.wisdom.xuelewisdom.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.wisdom.xuelewisdom.tool.image.ILoadingCallback;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;

/**
 * 类描述：图片加载队列
 */

public class ImageTaskQueue extends BaseTaskQueue<ILoadingCallback> {
    /**
     * Keyed by raw url, not by unique id; created on first use and set back to null by stop.
     */
    private HashMap<String, List<ILoadingCallback>> observerTaskList;
    private Context mContext;

    public ImageTaskQueue(Context context, int workTaskCount) {
        super(workTaskCount);
        mContext = context;
    }

    void addObserverTask(String url, ILoadingCallback callBack) {
        if (observerTaskList == null) {
            observerTaskList = new HashMap<>(2);
        }
        if (!observerTaskList.containsKey(url)) {
            List<ILoadingCallback> taskList = new ArrayList<>(2);
            observerTaskList.put(url, taskList);
        }
        // The same callback added twice is kept twice and notified twice.
        observerTaskList.get(url).add(callBack);
    }

    // 0: insert at head, otherwise append at tail
    void reRangeTask(int insertLocation, String uniqueId) {
        // Removing first keeps each id in the list at most once, so re-adding moves it instead of
        // duplicating it.
        taskUrlList.remove(uniqueId);
        if (insertLocation == 0) {
            taskUrlList.addFirst(uniqueId);
        } else {
            taskUrlList.addLast(uniqueId);
        }
    }

    @Override
    public synchronized void addTask(String url, int taskType, int insertLocation, ILoadingCallback callBack) {
        String uniqueId = generateUniqueId(taskType, url);
        if (taskType == 1) {
            String normalUniqueId = generateUniqueId(0, url);
            // The map entry is dropped only if the list held the type 0 id.
            if (taskUrlList.remove(normalUniqueId)) {
                taskHashMap.remove(normalUniqueId);
            }
            // A second type 1 add for the url keeps the first callback and parks the new one as an
            // observer.
            if (taskHashMap.containsKey(uniqueId)) {
                addObserverTask(url, callBack);
            } else {
                reRangeTask(insertLocation, uniqueId);
                taskHashMap.put(uniqueId, callBack);
            }
        } else {
            String urgentUniqueId = generateUniqueId(1, url);
            // A type 0 add is ignored while type 1 for the url is pending; otherwise a repeated
            // type 0 add moves its id and overwrites the stored callback.
            if (taskUrlList.contains(urgentUniqueId)) {
                return;
            }
            reRangeTask(insertLocation, uniqueId);
            taskHashMap.put(uniqueId, callBack);
        }
    }

    @Override
    public void processTask(String taskUrl, ILoadingCallback callBack) {
        ImageManager.loadDrawable(mContext, taskUrl, callBack);
    }

    public void loadMore(String url, Drawable drawable, Bitmap bitmap) {
        super.loadMore(url);
        if (observerTaskList == null) {
            return;
        }
        if (observerTaskList.containsKey(url)) {
            List<ILoadingCallback> callBackList = observerTaskList.get(url);
            observerTaskList.remove(url);
            // Observers get onFail when both drawable and bitmap are null, else onSuccess, and
            // each one is then also passed to processTask.
            for (int i = 0; i < callBackList.size(); i++) {
                if (drawable == null && bitmap == null) {
                    callBackList.get(i).onFail();
                } else {
                    callBackList.get(i).onSuccess(drawable, bitmap);
                }
                processTask(url, callBackList.get(i));
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (observerTaskList != null) {
            observerTaskList.clear();
            observerTaskList = null;
        }
    }
}
