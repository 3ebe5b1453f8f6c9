/*
 * Fetches one URL with an HttpRequest and saves the body to a file, with optional conditional
 * headers taken from stored validators. loadCacheHeaders, called before start, adds
 * If-Modified-Since and If-None-Match from a JSON entry kept in preferences under the URL. When a
 * successful response other than 304 arrives, the body is written to the save path, the response
 * Date and ETag are stored as that entry, and the listener gets onResult(true). A 304 gives
 * onResult(false), and any failure, including a failed save, reaches onFailure through
 * onConnectionFailed. cancel stops the request and clears the listener.
 */
package com.norsalix.game.colorfy.framework.download;

import android.text.TextUtils;

import com.ihs.commons.log.Logger;
import com.ihs.commons.utils.DownloadFileUtils;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;

import java.net.HttpURLConnection;

import net.appcloudbox.common.http.HttpRequest;
import net.appcloudbox.common.utils.HttpError;

import org.json.JSONObject;

public class FileDownloader implements HttpRequest.Listener {

    public interface DownloadListener {
        void onResult(boolean hasModified);

        void onFailure(HttpError error);
    }

    private final String TAG = "CGFile";
    /**
     * These header names are also the JSON keys of the stored entry, matching the string built by
     * CacheHeaders.
     */
    private final String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
    private final String HEADER_IF_NONE_MATCH = "If-None-Match";

    private DownloadListener listener;
    private String savePath;

    private HttpRequest request;


    public FileDownloader(String url, String savePath) {
        request = new HttpRequest(url);
        this.savePath = savePath;
        if (TextUtils.isEmpty(savePath)) {
            this.savePath = DownloadFileUtils.getDefaultSavePath(url);
        }
        request.setListener(this);
    }

    public void loadCacheHeaders() {
        // Entries are keyed by request.getUrl(), the same key used when headers are saved after a
        // download. With no entry, no conditional headers are sent. A malformed entry is logged
        // and ignored.
        String headersStr = PrefUtils.getString("cg_folder_sync", request.getUrl(), "");
        if (!TextUtils.isEmpty(headersStr)) {
            try {
                JSONObject object = new JSONObject(headersStr);
                // getString throws when a key is missing; if only the second key is missing, the
                // first header has already been added before the catch.
                request.addHeader(HEADER_IF_MODIFIED_SINCE, object.getString(HEADER_IF_MODIFIED_SINCE));
                request.addHeader(HEADER_IF_NONE_MATCH, object.getString(HEADER_IF_NONE_MATCH));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionFinished(HttpRequest request) {
        int code = request.getResponseCode();
        if (request.isSucceeded()) {
            // A 304 counts as success with no body to save; the file already at the save path is
            // left as it is.
            if (code != HttpURLConnection.HTTP_NOT_MODIFIED) {

                Logger.debug(TAG, "onConnectionFinished -> " + code + " $$ " + request.getUrl());

                if (DownloadFileUtils.saveFile(getSavePath(), request.getBody())) {

                    Logger.debug(TAG, "Success to save file");

                    CacheHeaders headers = new CacheHeaders();
                    // The response Date header, not Last-Modified, becomes the If-Modified-Since
                    // value sent next time.
                    headers.lastModified = request.getResponseHeaders().get("Date");
                    headers.etag = request.getResponseHeaders().get("ETag");
                    PrefUtils.putString("cg_folder_sync", request.getUrl(), headers.toString());

                    if (listener != null) {
                        listener.onResult(true);
                    }
                } else {
                    // A local save failure is reported through the same failure path as a network
                    // error, with its own error code.
                    onConnectionFailed(request, new HttpError(999, "Failed to save file."));
                }
            } else {
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        } else {
            // An unsuccessful response passes its HTTP status code and message on to the listener.
            onConnectionFailed(request, new HttpError(code, request.getResponseMessage()));
        }
    }

    @Override
    public void onConnectionFailed(HttpRequest request, HttpError error) {
        Logger.debug(TAG, "onConnectionFailed -> " + error.toString() + " $$ " + request.getUrl());
        if (listener != null) {
            listener.onFailure(error);
        }
    }

    public void start() {
        Logger.debug(TAG, "start sync " + request.getUrl() + " ** " + Thread.currentThread().getName());
        // An empty URL is reported as a failure without starting the request, and only when a
        // listener is set.
        if(TextUtils.isEmpty(request.getUrl())){
            if (listener != null) {
                onConnectionFailed(request, new HttpError(404, "Url Empty."));
            }
            return;
        }
        request.start();
    }

    public void cancel() {
        request.cancel();
        // Clearing the listener keeps any later callback from reaching the caller.
        listener = null;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * A null lastModified is written as the text null inside quotes, because it is joined by plain
     * string concatenation.
     */
    private class CacheHeaders {
        String lastModified;
        String etag;

        @Override
        public String toString() {
            // The ETag is quoted as a JSON string, so it keeps its own double quotes.
            return "{\"If-Modified-Since\":\"" + lastModified + "\",\"If-None-Match\":" + JSONObject.quote(etag) + "}";
        }
    }
}
