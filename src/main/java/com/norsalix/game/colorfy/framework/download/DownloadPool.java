/*
 * Downloads a set of URLs to files with at most ten running at a time, and reports one overall
 * result. The constructor turns each map entry into a task wrapping a FileDownloader.
 * startDownload starts the first ten tasks and queues the rest. Each result is posted through the
 * handler to onTaskFinished, which counts completions and starts the next queued task. It calls
 * the listener once every task has finished, or at the first failure, and then resets the pool.
 */
package com.norsalix.game.colorfy.framework.download;

import android.os.Handler;
import android.text.TextUtils;

import com.ihs.commons.log.Logger;
import com.ihs.commons.utils.DownloadFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.appcloudbox.common.utils.HttpError;

public class DownloadPool {

    private final String TAG = "CGFilePool";
    /**
     * Upper bound on the size of activeTasks, checked both by the first split in startDownload and
     * by the refill in onTaskFinished.
     */
    private static final Integer MAX_CONCURRENT = 10;

    private List<DownloadTask> waitingTasks;
    private List<DownloadTask> activeTasks;
    private List<DownloadTask> allTasks;
    /**
     * Counts finished tasks, whether they succeeded or failed; allSucceeded turns false at the
     * first failure and stays false.
     */
    private int completedCount;
    private boolean allSucceeded = true;

    private PoolListener listener;

    /**
     * Bound to the looper of the constructing thread, so results from downloader threads all run
     * onTaskFinished on that one thread and the lists and counters are touched from one thread
     * only.
     */
    private Handler handler = new Handler();

    public DownloadPool(HashMap<String, String> downloadMap) {
        waitingTasks = new ArrayList<>();
        activeTasks = new ArrayList<>();
        allTasks = new ArrayList<>();

        for (String downloadUrl : downloadMap.keySet()) {
            String savePath = downloadMap.get(downloadUrl);
            if (TextUtils.isEmpty(savePath)) {
                savePath = DownloadFileUtils.getDefaultSavePath(downloadUrl);
            }
            allTasks.add(new DownloadTask(downloadUrl, savePath));
        }
    }

    public void startDownload() {
        Logger.debug(TAG, "start download");
        // An empty pool reports success at once; with no listener set nothing is reported.
        if (allTasks == null || allTasks.isEmpty()) {
            if (listener != null) {
                Logger.debug(TAG, "No download tasks.");
                listener.onAllDone(true);
            }
            return;
        }

        // With 13 tasks, indices 0 to 9 become active and 10 to 12 wait in map iteration order.
        for (int i = 0; i < allTasks.size(); i++) {
            if (i < MAX_CONCURRENT) {
                activeTasks.add(allTasks.get(i));
            } else {
                waitingTasks.add(allTasks.get(i));
            }
        }

        for (int i = 0; i < activeTasks.size(); i++) {
            new Thread(activeTasks.get(i)).start();
        }
    }

    public void reset() {
        for (DownloadTask task : allTasks) {
            // FileDownloader.cancel also clears its listener, so cancelled downloads deliver no
            // further results.
            task.downloader.cancel();
        }
        listener = null;
        allTasks.clear();
        activeTasks.clear();
        waitingTasks.clear();
    }

    private void onTaskFinished(DownloadTask task, boolean result) {
        completedCount++;
        allSucceeded = allSucceeded && result;
        // With three tasks where the first fails, completedCount is 1 and allSucceeded is false,
        // so onAllDone(false) fires at once and reset cancels the other two. With no listener set,
        // the pool is not reset here.
        if (completedCount == allTasks.size() || !allSucceeded) {
            if (listener != null) {
                listener.onAllDone(allSucceeded);
                reset();
            }
        } else {
            // Removing the finished task frees one slot, which the oldest waiting task takes on a
            // new thread.
            activeTasks.remove(task);
            if (waitingTasks.size() > 0 && activeTasks.size() < MAX_CONCURRENT) {
                DownloadTask head = waitingTasks.get(0);
                activeTasks.add(head);
                waitingTasks.remove(head);
                new Thread(head).start();
            }
        }
    }

    public void setListener(PoolListener listener) {
        this.listener = listener;
    }

    /**
     * One download per URL; run executes on its own thread and only starts the request, while
     * completion arrives through the listener below.
     */
    private class DownloadTask implements Runnable {

        private FileDownloader downloader;
        private String url;
        private String savePath;

        DownloadTask(String url, String savePath) {
            this.url = url;
            this.savePath = savePath;

            downloader = new FileDownloader(this.url, this.savePath);
            downloader.setListener(new FileDownloader.DownloadListener() {
                @Override
                public void onResult(boolean hasModified) {
                    // The hasModified flag is ignored, so both a fresh download and a not-modified
                    // reply count as success.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onTaskFinished(DownloadTask.this, true);
                        }
                    });
                }

                @Override
                public void onFailure(HttpError error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onTaskFinished(DownloadTask.this, false);
                        }
                    });
                }
            });
        }

        @Override
        public void run() {
            downloader.start();
        }
    }

    public interface PoolListener {
        void onAllDone(boolean success);
    }
}
