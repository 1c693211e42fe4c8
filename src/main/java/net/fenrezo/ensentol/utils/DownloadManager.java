/*
 * Downloads queues of files to local paths in the background, grouped per key into DownloadHelper
 * batches. A caller gets a named manager and a helper for a key, then fills the helper's queue;
 * the helper runs only once its status is set to 3. A timer ticking once a second picks up
 * status-3 helpers, marks them 2 and runs them on a ten-thread pool. Each run polls files one at a
 * time and streams each to a temp file that is renamed into place. Failed files are re-queued
 * until one has failed four times, and the run ends with status 1 and a success callback or status
 * 0 and a failure callback.
 */
package net.fenrezo.ensentol.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.ensentol.XLEnSentContext;
import net.fenrezo.ensentol.database.LocalFiles;

public class DownloadManager {

    /**
     * Retry limit: a failed file is re-queued with its try count raised, and the run stops once
     * that count exceeds 3, that is on its fourth failure.
     */
    private final static int MAX_TRY_TIME = 3;
    private final static String TAG = "DownloadManager";
    /**
     * Managers by name, created lazily by getInstance; no method here removes entries.
     */
    private static HashMap<String, DownloadManager> downloadManagers;
    private ExecutorService workerThread;
    /**
     * Helpers by key in insertion order; the timer scans them in that order, so earlier keys are
     * submitted first within one tick.
     */
    private LinkedHashMap<String, DownloadHelper> downloadHelpers;
    //每秒启动状态为3的下载任务的计时器
    private Timer timer;
    /**
     * Runs on the Timer thread. Switching status 3 to 2 before submitting means the next tick
     * skips a helper that is already running. Holding the manager's lock keeps getDownloadHelper
     * from changing the map under the loop.
     */
    private TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            synchronized (DownloadManager.this) {
                for (final DownloadHelper downloadHelper : getDownloadHelpers().
                        values()) {
                    if (downloadHelper.getStatus() == 3) {
                        downloadHelper.setStatus(2);
                        runOnWorkerThread(new Runnable() {
                            @Override
                            public void run() {
                                startDownload(downloadHelper);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Returns the manager registered under name, creating and registering one on first use; a null
     * stored value is also replaced. Each new manager starts its own pool and timer, so distinct
     * names mean distinct threads.
     */
    public static DownloadManager getInstance(String name) {
        if (downloadManagers == null)
            downloadManagers = new HashMap<String, DownloadManager>();
        DownloadManager downloadManager = null;
        if (downloadManagers.containsKey(name)) {
            downloadManager = downloadManagers.get(name);
        }
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
            downloadManagers.put(name, downloadManager);
        }
        return downloadManager;
    }

    /**
     * Starts a pool of 10 worker threads and a timer that first fires after 1000 ms and then every
     * 1000 ms, so a helper set to status 3 waits up to about a second before it starts.
     */
    public DownloadManager() {
        workerThread = Executors.newFixedThreadPool(10);
        downloadHelpers = new LinkedHashMap<String, DownloadHelper>();
        timer = new Timer();
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * 下载到本地地址
     *
     * @param url  下载链接
     * @param type 类型，为"10"时总是重新下载，否则已存在的非空文件直接返回
     * @param ex   扩展名
     * @return 下载的文件，失败返回null
     */
    private static File Download(String url, String filepath, String type, String ex, DownloadListener listener, int id, int total) {
        File file = null;
        OutputStream output = null;
        InputStream input = null;
        try {
            URL mUrl = new URL(url);
            URLConnection urlConn = mUrl.openConnection();
            if (urlConn == null || urlConn.getReadTimeout() == 5) {
                Log.i("---------->", "当前网络有问题");
                return null;
            }

            // The connection is opened before the existing-file check, so even an already cached
            // file costs a request; the finally block closes this stream on that early return too.
            input = urlConn.getInputStream();
            if (input == null) {
                return null;
            }
            file = new File(filepath);
            // A failed mkdirs is only logged; the FileOutputStream below then throws, and that is
            // caught and turned into a null result.
            if (!file.getParentFile().exists()) {
                if (!file.getParentFile().mkdirs()) {
                    Log.d(TAG, "mkdirs failed!");
                }
            }
            // An existing non-empty file is returned as is unless type is "10", and an empty file
            // is always deleted and fetched again. If the path is a directory nothing is deleted
            // and the download goes ahead.
            if (file.exists()) {
                if (file.isFile()) {
                    if ("10".equals(type) || file.length() <= 0) {
                        if (!file.delete()) {
                            Log.d(TAG, "delete file failed!");
                        }
                    } else {
                        return file;
                    }
                }
            }
            long count = 0, onceStep = 4 * 1024;//4K
            try {
                // Bytes go to the path plus ".temp" and are renamed over the target only after the
                // whole stream is read, so a broken download leaves no partial file under the real
                // name. A leftover temp file is deleted first.
                File temp = new File(file.getPath() + ".temp");
                if (temp.exists() && temp.isFile()) {
                    if (!temp.delete()) {
                        Log.d(TAG, "delete file failed!");
                    }
                }
                output = new FileOutputStream(temp);
                byte[] buffer = new byte[(int) onceStep];
                int length;
                // getContentLength gives -1 when the server sends no length, and the listener
                // receives that -1 as its total.
                long total_size = urlConn.getContentLength();
                // Progress example: for a 10000-byte body where each read fills the 4096-byte
                // buffer, the listener sees counts 4096, 8192 and 10000, with id and total passed
                // through from startDownload.
                while ((length = input.read(buffer, 0, buffer.length)) > 0) {
                    count += length;
                    output.write(buffer, 0, length);
                    if (listener != null) {
                        listener.updateInfo(count, total_size, id, total);
                    }
                }
                output.flush();
                output.close();
                // A failed rename is only logged and file is still returned, now pointing at a
                // missing file; startDownload's exists check counts that as a failure.
                if (!temp.renameTo(file)) {
                    Log.d(TAG, "rename failed!");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing output again after the explicit close does no harm; the finally block also
            // covers the early returns and the exceptions.
            try {
                if (output != null) output.close();
            } catch (IOException ignored) {
            }
            try {
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
        }
        return file;
    }

    /**
     * Synchronized so the timer task reads the map under the same monitor that getDownloadHelper
     * and isDownloading use.
     */
    private synchronized LinkedHashMap<String, DownloadHelper> getDownloadHelpers() {
        return downloadHelpers;
    }

    /**
     * Runs on a worker thread until the helper's queue is empty or one file passes the retry
     * limit. id is the queue size before polling, so total - id is the zero-based index of the
     * file being fetched: with 3 queued files and total 3 the listener sees 0, 1, 2. A failed file
     * goes to the back of the queue and raises total by one, so the other files are tried before
     * it comes round again.
     */
    private void startDownload(DownloadHelper downloadHelper) {
        while (downloadHelper.getCount() > 0) {
            int id = downloadHelper.getCount();
            int total = downloadHelper.getTotal();
            DownloadFile downloadFile = downloadHelper.getDownloadFile();
            File file = DownloadManager.Download(downloadFile.getUrl(), downloadFile.getPath(), downloadFile.getType(), downloadFile.getEx(), downloadHelper.getListener(), total - id, total);
            // A null, missing, non-regular or empty result all count as a failure.
            if (file == null || !file.exists() || !file.isFile() || file.length() <= 0) {
                downloadFile.setTryTime(downloadFile.getTryTime() + 1);
                downloadHelper.addDownloadFile(downloadFile);
                // The failed file is re-queued before this check, so after the break the queue is
                // non-empty and the run ends as failed with that file still queued.
                if (downloadFile.getTryTime() > DownloadManager.MAX_TRY_TIME) {
                    break;
                }
            }
        }
        // Status 1 only when the queue drained, 0 otherwise; the listener callback then runs on
        // this worker thread, after the status is set.
        if (downloadHelper.getCount() > 0) {
            downloadHelper.setStatus(0);
            downloadHelper.failed();
        } else {
            downloadHelper.setStatus(1);
            downloadHelper.success();
        }
    }

    private void runOnWorkerThread(Runnable runnable) {
        workerThread.execute(runnable);
    }

    /**
     * Returns the helper's status (0 failed or not started, 1 done, 2 running, 3 waiting for the
     * timer), or -1 for an unknown key.
     */
    public synchronized int isDownloading(String key) {
        if (downloadHelpers.containsKey(key)) {
            return downloadHelpers.get(key).getStatus();
        } else {
            return -1;
        }
    }

    /**
     * For a new key, creates and registers a helper with an empty queue and total 0, to be filled
     * through addDownloadFiles. For a known key, returns the existing helper with its listener
     * replaced, so only the latest caller's listener gets callbacks.
     */
    public synchronized DownloadHelper getDownloadHelper(String key, DownloadListener downloadListener) {
        DownloadHelper downloadHelper;
        if (!downloadHelpers.containsKey(key)) {
            downloadHelper = new DownloadManager.DownloadHelper(key, new LinkedBlockingQueue<DownloadFile>(), downloadListener);
            downloadHelpers.put(key, downloadHelper);
        } else {
            downloadHelper = downloadHelpers.get(key);
            downloadHelper.setListener(downloadListener);
        }
        return downloadHelper;
    }

    /**
     * updateInfo is called after each chunk is written, with bytes so far, content length, file
     * index and batch total; the success and failure callbacks receive the helper key. All of
     * these run on worker threads.
     */
    public interface DownloadListener {
        void updateInfo(long count, long total, int id, int totol);

        void onDownloadSuccess(String key);

        void onDownloadFailed(String key);
    }

    /**
     * One file to fetch: source url, target path, a type where "10" forces a fresh download, the
     * extension used for new cache files, and its count of failed attempts.
     */
    public static class DownloadFile {
        private String url;
        private String path;
        private String type;
        private String ex;
        private int tryTime = 0;

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * Resolves the target path lazily and caches it in the field. Without a set path, the
         * local-file record for the url is reused; otherwise a new cache file under "/english"
         * with extension ex is created and recorded with download and total sizes of -1.
         * startDownload calls this, so the lookup and insert run on a worker thread.
         */
        public String getPath() {
            if (TextUtils.isEmpty(this.path)) {
                LocalFiles localFiles = XLEnSentContext.getInstance().getLocalFiles(this.url);
                if (localFiles != null) {
                    this.path = localFiles.getFilepath();
                } else {
                    this.path = CacheFileUtils.getNewFile("/english", this.ex).getPath();
                    localFiles = new LocalFiles();
                    localFiles.setDownloadsize(-1L);
                    localFiles.setTotalsize(-1L);
                    localFiles.setFileurl(this.url);
                    localFiles.setFilepath(this.path);
                    XLEnSentContext.getInstance().insertOrReplaceLocalFiles(localFiles);
                }
            }
            return this.path;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setEx(String ex) {
            this.ex = ex;
        }

        public String getEx() {
            return ex;
        }

        public void setTryTime(int tryTime) {
            this.tryTime = tryTime;
        }

        public int getTryTime() {
            return tryTime;
        }

    }

    /**
     * One batch of files under a key. The timer and worker threads set status (3, then 2, then 1
     * or 0). total counts every file ever added, re-queued retries included, so it can exceed the
     * number of distinct files.
     */
    public static class DownloadHelper {
        private int status = 0;
        private String key;
        private int total;
        private LinkedBlockingQueue<DownloadFile> downloadFiles;
        private DownloadListener listener;

        /**
         * A null queue throws DownloadException; total starts at the queue's current size.
         */
        public DownloadHelper(String key, LinkedBlockingQueue<DownloadFile> downloadFiles, DownloadListener listener) {
            super();
            if (downloadFiles == null) {
                throw new DownloadException("Queue is empty!");
            }
            this.key = key;
            this.downloadFiles = downloadFiles;
            this.listener = listener;
            this.total = downloadFiles.size();
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getKey() {
            return key;
        }

        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }

        public DownloadListener getListener() {
            return listener;
        }

        public synchronized int getCount() {
            return downloadFiles.size();
        }

        public int getTotal() {
            return this.total;
        }

        /**
         * Appends all the given files and raises total by their count; a null queue throws
         * DownloadException.
         */
        public synchronized void addDownloadFiles(Queue<DownloadFile> queues) {
            if (queues == null) {
                throw new DownloadException("Queue is empty!");
            }
            this.total += queues.size();
            this.downloadFiles.addAll(queues);
        }

        /**
         * Removes and returns the head file, or null when the queue is empty; startDownload calls
         * it only after it has seen a positive count.
         */
        public synchronized DownloadFile getDownloadFile() {
            return downloadFiles.poll();
        }

        /**
         * Used for retries: the file goes to the tail and total rises, so the progress index keeps
         * climbing across retries.
         */
        public synchronized void addDownloadFile(DownloadFile downloadFile) {
            if (downloadFile == null) {
                throw new DownloadException("DownloadFile is empty!");
            }
            this.total++;
            downloadFiles.add(downloadFile);
        }

        public void success() {
            if (listener != null) {
                listener.onDownloadSuccess(key);
            }
        }

        public void failed() {
            if (listener != null) {
                listener.onDownloadFailed(key);
            }
        }
    }

    /**
     * Extends IllegalArgumentException, so it is unchecked and callers need not declare it.
     */
    public static class DownloadException extends IllegalArgumentException {

        public DownloadException(String msg) {
            super(msg);
        }
    }

}
