/*
 * Builds a shareable image of a colored picture on a background thread started by
 * MediaStorage.saveBitmapAsync. It reads the saved progress image, draws it over the picture's
 * preview on a white square canvas as wide as the screen, and writes the result as a PNG to
 * MediaStorage's image folder. Success or failure is then posted to the callback on the main
 * thread.
 */
package com.norsalix.game.colorfy.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapExporter implements Runnable {
    private PictureLevel item;
    private ExportCallback callback;

    public BitmapExporter(PictureLevel item, ExportCallback callback) {
        super();
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The progress path holds the colored result; if that file is missing the export fails.
        File resultFile = new File(item.getProgressPath());
        // A missing progress file reports failure without decoding anything.
        if (resultFile.exists()) {
            try {
                Bitmap bitmap = item.getPictureData().getPreview();
                Bitmap resultBmp = BitmapFactory.decodeFile(resultFile.getAbsolutePath());
                Bitmap saveBmp = Bitmap.createBitmap(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenWidth(),
                        Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                Matrix matrix = new Matrix();
                Canvas canvas = new Canvas(saveBmp);

                // Both factors divide the square canvas side by the preview's size, so a
                // non-square preview is stretched to fill the square; a 1080 px screen and a
                // 540×540 preview give scale 2×2. The progress bitmap is drawn under the same
                // scale, so it lines up only if it has the preview's size.
                float scaleX = saveBmp.getWidth() * 1.0f / bitmap.getWidth();
                float scaleY = saveBmp.getWidth() * 1.0f / bitmap.getHeight();
                canvas.scale(scaleX, scaleY);

                // White background, then the base picture, then the colored result on top
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, matrix, paint);
                canvas.drawBitmap(resultBmp, matrix, paint);

                // The output name is the item's image path appended to the image directory.
                File imageFile = FileUtils.createFile(MediaStorage.imagePathFor(item.getImagePath()));
                FileOutputStream fos = new FileOutputStream(imageFile);
                try {
                    saveBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    // Closing in finally releases the stream even when compress throws; that
                    // exception then reaches the catch below and reports failure.
                    fos.close();
                }
                notifyResult(true);
            } catch (Exception e) {
                e.printStackTrace();
                notifyResult(false);
            }
        } else {
            notifyResult(false);
        }
    }


    /**
     * Posting to the main looper makes onResult run on the UI thread; with a null callback the
     * result is dropped.
     */
    private void notifyResult(final boolean success) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(MediaStorage.MediaType.Bitmap, success);
                }
            });
        }
    }
}
