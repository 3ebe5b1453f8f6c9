/*
 * Keeps a local folder in step with a source folder described by an index.json whose Resource
 * object maps file names to version strings. sync picks the path by scheme. For http or https
 * sources, a background thread downloads the new index and diffs it against the local one, and a
 * DownloadPool then fetches the changed files into a cache folder and their list is recorded in
 * preferences. For asset sources, the changed files are copied straight into the destination.
 * Remote downloads reach the destination only on a later remote sync, when reuseCachedFiles moves
 * them in. notifyResult reports to the listener and then cancels all work, so one sync gives the
 * listener at most one call.
 */
package com.norsalix.game.colorfy.framework.sync;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ihs.commons.log.Logger;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.download.DownloadPool;
import com.norsalix.game.colorfy.framework.download.FileDownloader;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.framework.utils.JsonUtils;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.appcloudbox.common.utils.HttpError;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderSyncManager {
    private final String TAG = "CGFile";
    /**
     * In seconds, since shouldSync compares it with elapsed milliseconds divided by 1000; the
     * config default is 0.
     */
    public static final int SYNC_INTERVAL = com.ihs.commons.config.AppConfig.getInt(0,
            new String[]{"Application", "Description", "Folder_Sync_Interval"});
    private static final String CACHE_DIR = com.ihs.app.framework.AppContext.getContext().getCacheDir() + "/temp/";
    private SyncListener listener;
    private FileDownloader remoteSyncer;
    private DownloadPool downloadPool;

    /**
     * Selects how files are read and copied: Remote and NULL use the file system, and Assets reads
     * the app's bundled assets.
     */
    private enum SourceType {
        Remote, Assets, NULL
    }

    private boolean isSyncFinished() {
        // Set true only by saveFileList after a complete remote download. It is set false before
        // each remote index fetch and after an asset copy attempt.
        return PrefUtils.getBoolean("last_folder_sync_finished", false);
    }

    public List<String> getCachedFileList() {
        if (!isSyncFinished()) {
            return null;
        }
        // Names are stored joined with a trailing @, and split drops trailing empty strings, so
        // a@b@ yields [a, b]. After clearFileList the empty string yields a one-element list
        // holding an empty name.
        return Arrays.asList(PrefUtils.getString("last_sync_file_list", "").split("@"));
    }

    private void saveFileList(List<String> list) {
        // An empty list leaves both the stored list and the finished flag unchanged.
        if (list == null || list.size() == 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String path : list) {
            builder.append(path).append("@");
        }
        PrefUtils.putString("last_sync_file_list", builder.toString());
        PrefUtils.putBoolean("last_folder_sync_finished", true);
    }

    private void clearFileList() {
        PrefUtils.putString("last_sync_file_list", "");
    }

    private void markSyncUnfinished() {
        PrefUtils.putBoolean("last_folder_sync_finished", false);
    }

    /**
     * Moves files downloaded by an earlier run from the cache folder of srcPath into dstPath.
     * Returns their list only if the copy succeeded.
     */
    private List<String> reuseCachedFiles(String srcPath, String dstPath) {
        if (!isSyncFinished()) {
            return null;
        }
        List<String> cachedFileList = getCachedFileList();
        String cacheFolder = getCacheFolder(srcPath);
        boolean result = false;
        // On success the stored list is emptied, but the finished flag stays true. For Remote,
        // copyFiles also deletes the cache folder.
        if (cachedFileList != null && cachedFileList.size() > 0) {
            result = copyFiles(cachedFileList, cacheFolder, dstPath, SourceType.Remote);
            if (result) {
                clearFileList();
            }
        }
        return result ? cachedFileList : null;
    }

    public interface SyncListener {
        void onSyncResult(boolean success, List<String> pathList);
    }

    public void deleteIndexFiles(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The path is joined without a separator, so callers must pass it with a trailing one.
        File indexAssetsFile = new File(path + "index_assets.json");
        Logger.debug(TAG, " delete " + indexAssetsFile.getAbsolutePath() + " " + indexAssetsFile.exists());
        FileUtils.deleteFile(indexAssetsFile);

        File indexFile = new File(path + "index.json");
        Logger.debug(TAG, " delete " + indexFile.getAbsolutePath() + " " + indexFile.exists());
        FileUtils.deleteFile(indexFile);
    }


    public List<String> sync(final String srcPath, final String dstPath, SyncListener listener) {
        this.listener = listener;
        List<String> result;

        // Any other scheme reports failure to the listener and returns null.
        if (srcPath.startsWith("http://") || srcPath.startsWith("https://")) {
            result = syncRemote(srcPath, dstPath);
        } else if (srcPath.startsWith("file:///android_asset/")) {
            result = syncAssets(srcPath, dstPath);
        } else {
            notifyResult(false, null);
            return null;
        }

        return result;
    }

    private List<String> syncRemote(final String srcPath, final String dstPath) {
        // Files from the previous run are moved into dstPath now and returned at once. The fresh
        // check below reports only through the listener.
        List<String> cachedList = isSyncFinished() ? reuseCachedFiles(srcPath, dstPath) : null;

        // Within SYNC_INTERVAL of the last remote copy, or with no destination, success is
        // reported at once with no file list and nothing is fetched.
        if (!shouldSync() || TextUtils.isEmpty(dstPath)) {
            notifyResult(true, null);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Until saveFileList marks a complete download again, no later call reuses
                    // cached files.
                    markSyncUnfinished();
                    fetchRemoteIndex(srcPath, dstPath);
                }
            }).start();
        }
        return cachedList;
    }

    private List<String> syncAssets(String srcPath, String dstPath) {

        ArrayList<String> modifies = new ArrayList<>();
        boolean result = false;

        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            com.talsaria.analytics.AppLogger.logError("Error assets path.");
        } else {

            srcPath = srcPath.split("file:///android_asset/")[1];

            // Assets are diffed against index_assets.json, a copy of the last asset index, kept
            // apart from the index.json that remote copies overwrite.
            modifies = getModifiedFiles(srcPath + "index.json", dstPath + "index_assets.json", SourceType.Assets);

            if (modifies == null || modifies.size() == 0) {
                Logger.debug(TAG, "assets  No files need to update.");

            } else {
                result = copyFiles(modifies, srcPath, dstPath, SourceType.Assets);

                // Runs even when the copy failed, so a cached remote list is no longer reused
                // after any asset copy attempt.
                markSyncUnfinished();
            }
        }

        if (!result && modifies != null && modifies.size() > 0) {
            com.talsaria.analytics.AppLogger.logError("sync_assets_fail_because_move_file");
        }

        // The asset path never calls the listener; the changed names come back only if every copy
        // succeeded.
        return result ? modifies : null;
    }

    public void cancel() {
        listener = null;
        if (remoteSyncer != null) {
            remoteSyncer.cancel();
        }
        if (downloadPool != null) {
            downloadPool.reset();
        }
    }

    /**
     * A source ending in a folder such as .../pack/ gives CACHE_DIR plus pack/, while a last
     * segment with a dot is treated as a file and its parent folder name is used.
     */
    public String getCacheFolder(String srcPath) {
        return CACHE_DIR + getFolderName(srcPath);
    }

    private void fetchRemoteIndex(final String srcPath, final String dstPath) {
        if (remoteSyncer != null) {
            // Cancelling clears the old downloader's listener, so a superseded index download
            // cannot report.
            remoteSyncer.cancel();
        }
        final String cacheFolder = getCacheFolder(srcPath);
        remoteSyncer = new FileDownloader(srcPath + "index.json", cacheFolder + "index.json");
        // On a 304, the index.json cached by an earlier run is diffed. If that file was removed
        // after a successful copy, the diff returns null and the run ends as success with no
        // files.
        remoteSyncer.loadCacheHeaders();
        remoteSyncer.setListener(new FileDownloader.DownloadListener() {
            @Override
            public void onResult(boolean hasModified) {
                Logger.debug(TAG, "Is index has modified : " + hasModified);

                if (hasModified) {
                    // A changed index makes files cached under the old one stale, so all of them
                    // except the new index are deleted, and the existence check below then
                    // downloads them again.
                    FileUtils.deleteFiles(new File(cacheFolder), new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return !name.equals("index.json");
                        }
                    });
                }

                final ArrayList<String> list = getModifiedFiles(remoteSyncer.getSavePath(), dstPath + "index.json", SourceType.Remote);
                if (list != null) {
                    Iterator<String> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        String item = iterator.next();
                        // Names that resolve outside either folder, for example through .., are
                        // dropped before anything is downloaded or copied.
                        if (!isInsideFolder(cacheFolder, item) || !isInsideFolder(dstPath, item)) {
                            Logger.debug(TAG, "skip file outside folder : " + item);
                            iterator.remove();
                        }
                    }
                }

                if (list == null || list.size() <= 0) {
                    Logger.debug(TAG, "No files need to update.");
                    // With nothing to update, the cache folder is removed and success is reported
                    // with no list.
                    FileUtils.deleteDir(cacheFolder);
                    notifyResult(true, null);
                } else {
                    final HashMap<String, String> downloadMap = new HashMap<>();
                    for (String modifyItem : list) {
                        String downloadUrl = srcPath + modifyItem;
                        String saveFilePath = cacheFolder + modifyItem;

                        // Files already in the cache from an earlier unfinished run are not
                        // downloaded again but stay in list, so they are still recorded and later
                        // copied.
                        if (!new File(saveFilePath).exists()) {
                            downloadMap.put(downloadUrl, saveFilePath);
                            Logger.debug(TAG, "need download file is " + modifyItem);
                        }
                    }

                    // The pool is built on the main looper, so its Handler and the onAllDone
                    // callback run on the main thread; any earlier pool is reset first.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadPool != null) {
                                downloadPool.reset();
                            }

                            downloadPool = new DownloadPool(downloadMap);
                            downloadPool.setListener(new DownloadPool.PoolListener() {
                                @Override
                                public void onAllDone(boolean success) {
                                    Logger.debug(TAG, "all download result : " + String.valueOf(success));
                                    if (success) {
                                        // The whole list is recorded and the finished flag set, so
                                        // the next sync moves these files into dstPath.
                                        saveFileList(list);
                                        notifyResult(true, list);
                                    } else {
                                        notifyResult(false, null);
                                    }
                                }
                            });
                            downloadPool.startDownload();
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpError error) {
                Logger.debug(TAG, "json failed " + error.getMessage());
                notifyResult(false, null);
            }
        });
        remoteSyncer.start();
    }

    /**
     * A key is reported when the old index lacks it, holds an empty value, or holds a different
     * value. For example, new {a:2, b:1} against old {a:1, b:1} gives [a], and with no old index
     * every key is reported. Keys removed from the new index are never reported. A JSON error
     * gives an empty list, while an empty or unreadable new index gives null.
     */
    private ArrayList<String> getModifiedFiles(String newIndexPath, String oldIndexPath, SourceType type) {
        String newIndex = readIndex(newIndexPath, type);
        if (TextUtils.isEmpty(newIndex)) {
            com.talsaria.analytics.AppLogger.logError("read_modify_file_empty_" + newIndexPath);
            return null;
        }

        ArrayList<String> modifies = new ArrayList<>();
        String oldIndex = readIndex(oldIndexPath, SourceType.NULL);

        if (!TextUtils.isEmpty(oldIndex)) {
            try {
                JSONObject newResource = new JSONObject(newIndex).getJSONObject("Resource");
                JSONObject oldResource = new JSONObject(oldIndex).getJSONObject("Resource");

                Map<String, String> newMap = JsonUtils.toStringMap(newResource);
                Map<String, String> oldMap = JsonUtils.toStringMap(oldResource);

                for (String key : newMap.keySet()) {
                    if (TextUtils.isEmpty(oldMap.get(key)) || !oldMap.get(key).equals(newMap.get(key))) {
                        modifies.add(key);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                modifies.clear();
                EventLogger.logException("get_modify_files_converted_json_error_" + type.name());
            }

        } else {
            try {
                JSONObject newResource = new JSONObject(newIndex).getJSONObject("Resource");
                modifies.addAll(JsonUtils.toStringMap(newResource).keySet());
            } catch (JSONException e) {
                e.printStackTrace();
                modifies.clear();
                EventLogger.logException("get_modify_files_converted_json_error_" + type.name());
            }
        }

        return modifies;
    }

    private String readIndex(String path, SourceType type) {
        String index;

        switch (type) {
            case Assets:
                index = FileUtils.readAsset(com.ihs.app.framework.AppContext.getContext(), path);
                break;
            case Remote:
            case NULL:
                index = FileUtils.readFile(path);
                break;
            default:
                index = null;
                break;
        }

        return index;
    }

    /**
     * A name that resolves outside dstPath is skipped and does not count as a failure. index.json
     * is copied only after every file succeeded. A Remote success records the sync time, which
     * holds off shouldSync for SYNC_INTERVAL seconds, and deletes the cache folder. An Assets
     * success also writes index_assets.json.
     */
    private boolean copyFiles(List<String> modifyList, String srcPath, String dstPath, SourceType type) {

        if (modifyList == null || modifyList.size() == 0) {
            return false;
        }

        Logger.debug(TAG, "start copy files");
        boolean result = true;
        for (int i = 0; i < modifyList.size(); i++) {
            if (!isInsideFolder(dstPath, modifyList.get(i))) {
                Logger.debug(TAG, "skip file outside folder : " + modifyList.get(i));
                continue;
            }
            String srcFilePath = srcPath + modifyList.get(i);
            String dstFilePath = dstPath + modifyList.get(i);
            // The copy is evaluated before result, so every file is still attempted after an
            // earlier one failed.
            result = copyFile(srcFilePath, dstFilePath, type) && result;
            Logger.debug(TAG, "copy file : " + srcFilePath + " to " + dstFilePath + " ==> " + result);
        }
        if (result) {
            result = copyFile(srcPath + "index.json", dstPath + "index.json", type);
        }

        switch (type) {
            case Remote:
                if (result) {
                    PrefUtils.putLong("cg_folder_sync", "sync_time_remote", System.currentTimeMillis());
                    FileUtils.deleteDir(srcPath);
                }
                break;
            case Assets:
                if (result) {
                    result = copyFile(srcPath + "index.json", dstPath + "index_assets.json", type);
                }
                break;
        }
        Logger.debug(TAG, "copyResult : " + result);
        return result;
    }

    private boolean copyFile(String srcPath, String dstPath, SourceType type) {

        switch (type) {
            case Remote:
                // A zip is unpacked into the folder that contains the destination path, not into a
                // file of that name.
                if (isZipPath(srcPath)) {
                    try {
                        return FileUtils.unzip(srcPath, new File(dstPath).getParent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // a failed unzip falls through to the asset branch
                } else {
                    return FileUtils.copyFile(srcPath, dstPath);
                }
            case Assets:
                if (isZipPath(srcPath)) {
                    try {
                        return FileUtils.unzipAsset(srcPath, new File(dstPath).getParent());
                    } catch (Exception e) {
                        com.talsaria.analytics.AppLogger.logError("assets_unzip_" + e.getMessage());
                    }
                } else {
                    return FileUtils.copyAsset(srcPath, dstPath);
                }
            // An asset unzip that throws also ends here and returns false.
            default:
                return false;
        }
    }

    private boolean isInsideFolder(String folder, String name) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder + name).getCanonicalPath();
            // With folder /a/b/ and name ../c, the target /a/c lacks the prefix /a/b/, so the
            // result is false. Appending the separator also keeps /a/bc from matching /a/b, and an
            // IOException counts as outside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isZipPath(String path) {
        // Matches .zip anywhere in the path, not only as the extension.
        return !TextUtils.isEmpty(path) && path.contains(".zip");
    }

    private boolean shouldSync() {
        long time = PrefUtils.getLong("cg_folder_sync", "sync_time_remote", 0L);
        // Elapsed seconds since the last successful remote copy. With no stored time the delta is
        // very large, so the first call always syncs.
        long delta = (System.currentTimeMillis() - time) / 1000;
        return delta > SYNC_INTERVAL;
    }

    private String getFolderName(String url) {

        String folderName;
        try {
            File pathFile = new File(url);
            // If the path has no parent, getParentFile returns null, and the resulting exception
            // falls back to FileUtils.toFolderName.
            if (pathFile.getName().contains(".")) {
                folderName = pathFile.getParentFile().getName() + File.separator;
            } else {
                folderName = pathFile.getName() + File.separator;
            }
        } catch (Exception e) {
            e.printStackTrace();
            folderName = FileUtils.toFolderName(url) + File.separator;
        }

        return folderName;
    }

    private void notifyResult(boolean success, List<String> fileList) {
        if (listener != null) {
            listener.onSyncResult(success, fileList);
        }
        // Cancelling after the report clears the listener and stops the index download and the
        // pool, so later callbacks from this run are not reported.
        cancel();
    }
}
