package com.norsalix.game.colorfy.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.art.model.PictureImpl;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.PreviewState;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds picture thumbnails off the main thread: the picture in faded grey with the painted
 * cells over it, or the picture in full colour while the colour preview is held.
 */
public class ImageLoader {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A load started later for the same view wins; onLoaded (may be null) runs on the main thread
     * once this load's image is shown.
     */
    public static void load(PictureLevel picture, final Context context, final ScaledImageView view, final Runnable onLoaded) {
        final long token = view.nextToken();
        final String picturePath = picture.getPicturePath();
        final String progressPath = picture.getProgressPath();
        final boolean colour = PreviewState.isShowing();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = buildThumbnail(picturePath, progressPath, colour);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        drawable.setFilterBitmap(false);
                        if (view.setDrawableIfCurrent(drawable, token) && onLoaded != null) {
                            onLoaded.run();
                        }
                    }
                });
            }
        });
    }

    private static Bitmap buildThumbnail(String picturePath, String progressPath, boolean colour) {
        Bitmap source = BitmapFactory.decodeFile(picturePath);
        if (source == null || colour) {
            return source;
        }
        // The same faded grey base as the drawing screen's preview.
        Bitmap result = PictureImpl.fadedGrey(source);
        Bitmap progress = BitmapFactory.decodeFile(progressPath);
        if (progress != null) {
            new Canvas(result).drawBitmap(progress, 0, 0, null);
        }
        return result;
    }
}
