/*
 * Keeps an ARGB_4444 bitmap of highlighted pixels and draws it as one image. Steady highlights are
 * added to a list and painted once. Blinking highlights sit in a map keyed by position and are
 * repainted on a timer: each flush paints every map entry and drops those no longer visible, then
 * either schedules the next tick or stops the timer and empties the map. A tick arrives as message
 * 1, and its callback reflushes and asks the host renderer to invalidate, so setHost must be
 * called before the first tick.
 */
package com.norsalix.game.colorfy.painting.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;

import com.talsaria.util.DelayedRunner;
import com.ihs.commons.config.AppConfig;
import com.norsalix.game.colorfy.painting.effect.Highlight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PixelCacheLayer extends Layer {
    private Bitmap cacheBitmap;

    private ArrayList pixels = new ArrayList();
    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();

    /**
     * Keys are "x_y", so (12, 3) becomes "12_3" and one cell holds at most one blinking entry.
     */
    private Map<String, Highlight> pixelMap = new HashMap<>();
    private int fadeStep;

    /**
     * Only message 1, the fade tick, triggers a refresh, and every message is reported as handled.
     */
    Handler.Callback callback = new Handler.Callback() {
        @Override public boolean handleMessage(Message message) {
            if (message.what == 1) {
                refresh();
            }
            return true;
        }
    };
    private DelayedRunner fader;
    private int width;
    private int height;

    @Override public void draw(Canvas canvas) {
        if (cacheBitmap == null) { return; }
        canvas.drawBitmap(cacheBitmap, matrix, paint);
    }

    public PixelCacheLayer(ArrayList<Highlight> list, int width, int height) {
        this.pixels = list;
        this.width = width;
        this.height = height;
        init();
    }

    private void init() {
        fader = new DelayedRunner(callback);
        // The delay between ticks is one fifth of the configured value, so a value of 100 gives
        // 20.
        fadeStep = AppConfig.getInt(100, new String[]{"Application", "fad_out_time"}) / 5;

        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        applyPixels(pixels);
    }

    /**
     * A steady highlight is also appended to the list passed to the constructor, because that same
     * list object is kept.
     */
    public void submit(Highlight highlight) {
        if (highlight.isBlinking()) {
            queueDirtyPixel(highlight);
            flushPixels(pixelMap);
        } else {
            pixels.add(highlight);
            setPixel(highlight);
        }
    }

    /**
     * A second highlight for an occupied cell is not stored; the stored one is restarted instead.
     */
    private void queueDirtyPixel(Highlight highlight) {
        if (!pixelMap.containsKey(pixelKey(highlight))) {
            pixelMap.put(pixelKey(highlight), highlight);
        } else {
            pixelMap.get(pixelKey(highlight)).restart();
        }
    }

    private String pixelKey(Highlight highlight) {
        return highlight.getOrigin().x + "_" + highlight.getOrigin().y;
    }

    /**
     * Erases the bitmap to fully transparent and empties the steady list, while blinking entries
     * and any pending tick remain.
     */
    public void clear() {
        cacheBitmap.eraseColor(0);
        pixels.clear();
    }

    private void flushPixels(Map<String, Highlight> pixelMap) {
        boolean advanced = false;
        Iterator<Map.Entry<String, Highlight>> iterator = pixelMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Highlight> entry = iterator.next();
            boolean isStillBlinking = setPixel(entry.getValue());
            // The timer continues if advance() returned true for at least one entry in this pass.
            if (!advanced) { advanced = isStillBlinking; }

            if (!entry.getValue().isVisible()) {
                iterator.remove();
            }
        }
        if (advanced) {
            startFade();
        } else {
            stopFade();
        }
    }

    private void applyPixels(ArrayList<Highlight> pixels) {
        Iterator<Highlight> iterator = pixels.iterator();
        while (iterator.hasNext()) {
            Highlight next = iterator.next();
            setPixel(next);
        }
    }

    private boolean setPixel(Highlight pixel) {
        cacheBitmap.setPixel(pixel.getOrigin().x, pixel.getOrigin().y, pixel.getColor());
        return pixel.advance();
    }

    private void startFade() {
        fader.sendEmptyMessageDelayed(1, fadeStep);
    }

    private void stopFade() {
        fader.removeMessages(1);
        pixelMap.clear();
    }

    private void refresh() {
        flushPixels(pixelMap);
        notifyHost();
    }

    private void notifyHost() {
        host.invalidateView();
    }
}
