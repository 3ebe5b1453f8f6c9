/*
 * Builds output paths for exported images and videos under a folder on external storage, and
 * starts each export on its own new thread. Results arrive later through the ExportCallback passed
 * in.
 */
package com.norsalix.game.colorfy.video;

import android.os.Environment;

import com.norsalix.game.colorfy.data.PictureLevel;

public class MediaStorage {

    public enum MediaType {
        Bitmap,
        Video,
    }

    /**
     * All three paths are computed once, when the class is loaded.
     */
    public static final String baseDir = Environment.getExternalStorageDirectory() + "/PixelColoring/";
    public static final String videoDir = baseDir + "video/";
    public static final String imageDir = baseDir + "image/";

    public static String videoPathFor(String srcBitmap) {
        // replace changes every occurrence of "png", not only the extension; "png_art.png" becomes
        // "mp4_art.mp4".
        return videoDir + srcBitmap.replace("png", "mp4");
    }

    public static String imagePathFor(String srcBitmap) {
        return imageDir + srcBitmap;
    }

    public static void saveVideoAsync(PictureLevel pltItem, ExportCallback callback) {
        // With a null item or null picture data no thread starts and the callback is never called.
        if (pltItem != null && pltItem.getPictureData() != null) {
            VideoExporter exporter = new VideoExporter(pltItem, callback);
            new Thread(exporter).start();
        }
    }

    public static void saveBitmapAsync(PictureLevel pltItem, ExportCallback callback) {
        // Only the item is checked here; null picture data surfaces later inside BitmapExporter as
        // a failed result.
        if (pltItem != null) {
            BitmapExporter exporter = new BitmapExporter(pltItem, callback);
            new Thread(exporter).start();
        }
    }
}
