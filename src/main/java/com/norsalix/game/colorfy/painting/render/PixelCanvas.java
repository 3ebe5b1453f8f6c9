/*
 * Bitmap-backed sprite where each Highlight is one pixel at its origin. Plain cells are kept in
 * the cells list and drawn once. Blinking cells are kept in pendingCells, keyed by position, and
 * redrawn by a main-looper timer every fadeDelay ms; each cell advances on every pass until none
 * advances, and then the timer stops and pending cells are dropped. Each pixel write passes the
 * bitmap back to setBitmap, and fade ticks request a render from the renderer.
 */
package com.norsalix.game.colorfy.painting.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.talsaria.util.DelayedRunner;
import com.ihs.commons.config.AppConfig;
import com.norsalix.game.colorfy.painting.PaintMode;
import com.norsalix.game.colorfy.painting.effect.Highlight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PixelCanvas extends BitmapSprite {
    private DelayedRunner handler;
    private int fadeDelay;
    private ArrayList cells = new ArrayList();
    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();
    private Map<String, Highlight> pendingCells = new HashMap<>();
    private int width;
    private int height;
    Handler.Callback handlerCallback = msg -> {
        if (msg.what == 1) {
            onFadeTick();
        }

        return true;
    };

    /**
     * Uses the given bitmap; its size sets width and height.
     */
    public PixelCanvas(Bitmap source) {
        super(source);
        this.width = source.getWidth();
        this.height = source.getHeight();
        this.initCanvas();
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
        this.updateVisibility(alpha);
    }

    /**
     * Starts with no bitmap, so initCanvas creates a blank one of this size and draws the given
     * cells into it.
     */
    public PixelCanvas(ArrayList<Highlight> cells, int width, int height) {
        super();
        this.cells = cells;
        this.width = width;
        this.height = height;
        this.initCanvas();
    }

    private void initCanvas() {
        this.handler = new DelayedRunner(Looper.getMainLooper(), this.handlerCallback);
        // One fifth of the configured fade time; with the default of 100 this is 20 ms per tick.
        this.fadeDelay = AppConfig.getInt(100, new String[]{"Application", "fad_out_time"}) / 5;
        if(this.bitmap == null) {
            // ARGB_4444 keeps 4 bits per channel, so drawn colours are stored at reduced
            // precision.
            this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_4444);
        }

        this.addCells(this.cells);
    }

    public void addCell(Highlight cell) {
        if(cell.isBlinking()) {
            this.addPendingCell(cell);
            // Every blinking add redraws all pending cells at once and advances each by one step,
            // then schedules or cancels the timer.
            this.flushMap(this.pendingCells);
        } else {
            this.cells.add(cell);
            this.drawCell(cell);
        }

    }

    // A cell already pending at the same position is restarted instead of added again.
    private void addPendingCell(Highlight cell) {
        if(!this.pendingCells.containsKey(this.cellKey(cell))) {
            this.pendingCells.put(this.cellKey(cell), cell);
        } else {
            this.pendingCells.get(this.cellKey(cell)).restart();
        }

    }

    private String cellKey(Highlight cell) {
        // Position key: a cell at (3, 7) becomes "3_7", so two cells at the same pixel share one
        // entry.
        return cell.getOrigin().x + "_" + cell.getOrigin().y;
    }

    public void replaceCells(ArrayList<Highlight> newCells) {
        // Erases to fully transparent before drawing; the cells list itself is not changed.
        this.bitmap.eraseColor(0);
        this.addCells(newCells);
    }

    public void clear() {
        this.bitmap.eraseColor(0);
        this.cells.clear();
    }

    // Redraws every pending cell, drops the ones no longer visible and keeps the
    // fade running while at least one cell still advances.
    private void flushMap(Map<String, Highlight> cellMap) {
        boolean needsFade = false;
        Iterator<Map.Entry<String, Highlight>> iterator = cellMap.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, Highlight> entry = iterator.next();
            boolean advanced = this.drawCell(entry.getValue());
            // needsFade becomes true once any cell reports that it advanced, and then stays true.
            if(!needsFade) {
                needsFade = advanced;
            }

            // Faded-out cells are removed during the pass through the iterator, which avoids a
            // concurrent modification of the map.
            if(!entry.getValue().isVisible()) {
                iterator.remove();
            }
        }

        if(needsFade) {
            this.scheduleFade();
        } else {
            // Cancelling also empties pendingCells, so when no cell advanced, every remaining
            // pending cell is dropped.
            this.cancelFade();
        }

    }

    private void addCells(ArrayList<Highlight> newCells) {
        Iterator<Highlight> iterator = newCells.iterator();

        while(iterator.hasNext()) {
            Highlight cell = iterator.next();
            this.drawCell(cell);
        }

    }

    private boolean drawCell(Highlight cell) {
        this.bitmap.setPixel(cell.getOrigin().x, cell.getOrigin().y, cell.getColor());
        this.setBitmap(this.bitmap);
        // advance() reports whether the cell still changes, which drives needsFade in flushMap.
        return cell.advance();
    }

    public void setPixel(int x, int y, int color) {
        this.bitmap.setPixel(x, y, color);
        this.setBitmap(this.bitmap);
    }

    private void scheduleFade() {
        // Only one tick is ever queued. Each pass schedules the next one itself.
        if (!this.handler.hasMessages(1)) {
            this.handler.sendEmptyMessageDelayed(1, this.fadeDelay);
        }
    }

    private void cancelFade() {
        this.handler.removeMessages(1);
        this.pendingCells.clear();
    }

    private void onFadeTick() {
        this.flushMap(this.pendingCells);
        this.refreshLayer();
    }

    // A fully transparent canvas is hidden.
    private void updateVisibility(int alpha) {
        if(alpha == 0) {
            this.setHidden(true);
        } else {
            this.setHidden(false);
        }

    }

    private void refreshLayer() {
        renderer.requestRender();
    }

    public void applyEffect(Highlight cell, PaintMode mode) {
        renderer.applyEffect(cell, mode);
    }

    public void cancelEffect(PaintMode mode) {
        renderer.cancelEffect(mode);
    }

    public void stopBlinking() {
        Iterator<Map.Entry<String, Highlight>> iterator = this.pendingCells.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, Highlight> entry = iterator.next();
            // Each cell is stopped and drawn once more in its stopped state before the timer and
            // the pending map are cleared.
            entry.getValue().stop();
            this.drawCell(entry.getValue());
        }

        this.cancelFade();
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }
}
