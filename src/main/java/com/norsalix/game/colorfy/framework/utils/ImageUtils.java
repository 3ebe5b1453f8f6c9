package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;

import java.io.File;

/**
 * Loads pictures and drawables into image views through Glide. Bitmaps keep their own size, so
 * pixel art is only scaled when drawn, by the view without filtering.
 */
public class ImageUtils {

    public static void loadImage(Context context, ImageView view, String path) {
        load(context, view, new File(path), false, GifDrawable.LOOP_FOREVER);
    }

    public static void loadImage(Context context, ImageView view, String path, boolean skipMemoryCache) {
        load(context, view, new File(path), skipMemoryCache, GifDrawable.LOOP_FOREVER);
    }

    public static void loadImage(Context context, ImageView view, int resId, boolean skipMemoryCache) {
        load(context, view, resId, skipMemoryCache, GifDrawable.LOOP_FOREVER);
    }

    /**
     * An animated image plays loopCount times and then stays on its last frame.
     */
    public static void loadImage(Context context, ImageView view, int resId, boolean skipMemoryCache, int loopCount) {
        load(context, view, resId, skipMemoryCache, loopCount);
    }

    private static void load(Context context, ImageView view, Object model, boolean skipMemoryCache, final int loopCount) {
        RequestOptions options = new RequestOptions()
                .dontTransform()
                .override(Target.SIZE_ORIGINAL)
                .skipMemoryCache(skipMemoryCache);
        Glide.with(context)
                .load(model)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource instanceof GifDrawable) {
                            ((GifDrawable) resource).setLoopCount(loopCount);
                        }
                        return false;
                    }
                })
                .into(view);
    }

    /**
     * Draws the layers in order into one bitmap the size of the first one and shows it, unless a
     * newer token was taken from the view meanwhile. Null layers are skipped.
     */
    public static void displayBitmaps(Bitmap[] layers, ScaledImageView view, long token) {
        Bitmap base = null;
        for (Bitmap layer : layers) {
            if (layer != null) {
                base = layer;
                break;
            }
        }
        if (base == null) {
            return;
        }
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (Bitmap layer : layers) {
            if (layer != null) {
                canvas.drawBitmap(layer, 0, 0, null);
            }
        }
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), result);
        drawable.setFilterBitmap(false);
        view.setDrawableIfCurrent(drawable, token);
    }
}
