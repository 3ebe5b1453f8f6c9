/*
 * Encodes a colored picture into a video file on a background thread started by
 * MediaStorage.saveVideoAsync. If the device supports the media library, VideoEncoder writes to
 * the item's path in the video folder, the result is reported, and the file is handed to the media
 * scanner so it appears in galleries. Unsupported devices get an analytics event, a toast and a
 * failed result. Results are posted to the callback on the main thread.
 */
package com.norsalix.game.colorfy.video;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ihs.app.analytics.EventTracker;
import com.ihs.app.framework.AppContext;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoExporter implements Runnable {
    private PictureLevel item;
    private ExportCallback callback;

    public VideoExporter(PictureLevel item, ExportCallback callback) {
        super();
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        exportVideo();
    }

    private void exportVideo() {
        if (DisplayUtils.isMediaSupported()) {
            // The target file is created before encoding starts, so it exists even if encoding
            // then fails.
            File saveFile = FileUtils.createFile(MediaStorage.videoPathFor(item.getImagePath()));
            VideoEncoder encoder = new VideoEncoder(item);
            if (encoder.encodeToFile(saveFile)) {
                // Posting the result returns at once, so the callback may run before or during the
                // media scan.
                notifyResult(true);
                scanMedia(saveFile);
            } else {
                notifyResult(false);
            }
        } else {
            // The device name is logged so unsupported models can be identified in analytics.
            Map<String, String> error = new HashMap<String, String>();
            error.put("deviceName", DisplayUtils.getDeviceName());
            EventTracker.logEvent("LibMediaUnsupported", error);
            DisplayUtils.showToast("Your device does not support this", Toast.LENGTH_SHORT);
            notifyResult(false);
        }
    }

    private void scanMedia(File file) {
        // From KitKat on, a scan request is broadcast for the one file; older versions broadcast a
        // media-mounted event for all of external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            AppContext.getContext().sendBroadcast(mediaScanIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            AppContext.getContext().sendBroadcast(intent);
        }

        // A direct scanner request is also made for the file; its completion listener does
        // nothing.
        MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{file.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Same as the bitmap exporter's notifier, but it reports the Video type.
     */
    private void notifyResult(final boolean success) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(MediaStorage.MediaType.Video, success);
                }
            });
        }
    }
}
