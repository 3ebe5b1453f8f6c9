/*
 * Holds a pen's view transform and current color page, and turns cell taps into writes on a bound
 * ArtProvider plus Highlight marks on the scene's progress layer. bind must supply the scene and
 * color map before any cell method runs, since these methods use both directly. onTap chooses the
 * sandbox path (fillWipeCell) or the standard path (fillCell) from an A/B flag. Single cells are
 * written through paintCell, so the layer and the map change together, while fillRegion writes a
 * whole region with setPixel and setPoints. Subclasses supply getMode and may override the empty
 * touch hooks and listener setters.
 */
package com.norsalix.game.colorfy.painting.pen;

import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

import com.ihs.commons.config.AppConfig;
import com.norsalix.game.colorfy.data.PaintPaths;
import com.norsalix.game.colorfy.art.model.ArtPage;
import com.norsalix.game.colorfy.art.model.Rank;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.painting.PaintMode;
import com.norsalix.game.colorfy.painting.PaintingScene;
import com.norsalix.game.colorfy.painting.effect.Highlight;
import com.norsalix.game.colorfy.painting.render.PixelCanvas;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Pen implements ColorPen {
    public PaintingScene painting;
    private float scale;
    private float offsetX;
    private float offsetY;
    private ArtPage grid;
    private boolean finished;
    private ArtProvider colorMap;
    private boolean editable = false;
    private PenListener listener;
    /**
     * Held through weak references, so registering here does not keep a listener reachable;
     * addProgressListener prunes cleared entries and notifyProgress skips them.
     */
    private List<WeakReference<ProgressListener>> listeners = new ArrayList<>();
    /**
     * Read from config under Application/continued_time with 500 as the default; fillCell passes
     * it into the Highlight it adds when a tap's color does not match the cell.
     */
    private int continuedTime = AppConfig.getInt(500, new String[]{"Application", "continued_time"});

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * The grid's id serves as the current color: PaintColorView paints it and hasCurrentColor
     * compares it with target colors. It is 0 when no grid is set.
     */
    public int getCurrentColor() {
        return grid != null ? grid.getId() : 0;
    }

    /**
     * Unlike getCurrentColor, this reads grid without a null check, so setGrid must run first;
     * PaintColorView draws this step as the swatch number.
     */
    public int getColorCount() {
        return grid.getStep();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public abstract ModelKind getMode();

    public ArtPage getGrid() {
        return grid;
    }

    public void setGrid(ArtPage grid) {
        this.grid = grid;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public PixelCanvas getLayerOverlay() {
        return painting.getLayerOverlay();
    }

    /**
     * Returns null and logs an event when bind has not run; paintCell, applyEffect and fillCell's
     * mismatch branch call methods on the result directly.
     */
    public PixelCanvas getProgressLayer() {
        PixelCanvas pixelCanvas = null;
        if (painting != null) {
            pixelCanvas = painting.getProgressLayer();
        } else {
            EventLogger.logException(
                    "pen_getRectLayout_render_null");
        }
        return pixelCanvas;
    }

    public ArtProvider getColorMap() {
        return colorMap;
    }

    /**
     * Both references are shared by every cell method, so this must run before the first tap or
     * touch event.
     */
    public void bind(PaintingScene painting, ArtProvider map) {
        this.painting = painting;
        this.colorMap = map;
    }

    public void onTouchDown(MotionEvent event) {
    }

    public void onTouchMove(MotionEvent event) {
    }

    /**
     * listener.onStart fires after either path, including when that path returned early without
     * painting.
     */
    public void onTap(int indexX, int indexY, int color) {
        if (AbTestConfig.isSandBoxEnabled()) {
            fillWipeCell(indexX, indexY, color);
        } else {
            fillCell(indexX, indexY, color);
        }

        if (listener != null) {
            listener.onStart();
        }
    }

    public void setListener(PenListener listener) {
        this.listener = listener;
    }

    /**
     * Done cells are skipped. A matching color paints the cell; otherwise nothing is written and
     * only a Highlight in the pen's current color (not the tapped color) is added, with
     * continuedTime and true.
     */
    private void fillCell(int indexX, int indexY, int color) {
        if (isCellDone(indexX, indexY)) {
            return;
        }
        if (colorMap.getColorAt(indexX, indexY) == color) {
            paintCell(indexX, indexY, color);
        } else {
            getProgressLayer().addCell(new Highlight(new Point(indexX, indexY), getCurrentColor(), continuedTime, true));
        }
    }

    /**
     * Cells outside the image and cells whose target is 0 are ignored. Wipe mode clears any cell
     * that has a fill. Otherwise a matching color paints, a cell already holding its target is
     * left alone, a cell holding some other fill is cleared to 0, and an empty cell gets a
     * translucent tint of the tapped color and counts as a wrong paint. Example: target red,
     * empty, tapped blue gives a blue tint; target red, filled green, tapped blue gives a cleared
     * cell.
     */
    private void fillWipeCell(int indexX, int indexY, int color) {
        if (isOutOfBounds(indexX, indexY)) {
            return;
        }

        if (colorMap.getColorAt(indexX, indexY) == 0) {
            return;
        }

        if (getMode() == ModelKind.Wipe) {
            if (colorMap.getFillColorAt(indexX, indexY) != 0) {
                paintCell(indexX, indexY, 0);
            }
        } else {
            if (colorMap.getColorAt(indexX, indexY) == color) {
                paintCell(indexX, indexY, color);
            } else {
                int cTarget = colorMap.getColorAt(indexX, indexY);
                int cCurrent = colorMap.getFillColorAt(indexX, indexY);

                if (cTarget == cCurrent) {
                    return;
                }

                if (cCurrent != 0) {
                    paintCell(indexX, indexY, 0);
                } else {
                    // Wrong color: mark the cell with a translucent tint of the pen color
                    paintCell(indexX, indexY, Color.argb(102, Color.red(color), Color.green(color), Color.blue(color)));
                    EventLogger.incrementWrongPaint(colorMap.getName());
                }
            }

            // Reached in every non-Wipe case except the out-of-bounds, target-0 and
            // already-correct returns.
            if (PaintPaths.getInstance().getCount() == 1) {
                EventLogger.logImageSequenceLifetime();
            }
        }
    }

    public boolean hasCurrentColor(int indexX, int indexY) {
        return colorMap.getColorAt(indexX, indexY) == getCurrentColor();
    }

    public boolean isFilled(int indexX, int indexY) {
        return colorMap.getFillColorAt(indexX, indexY) == colorMap.getColorAt(indexX, indexY);
    }

    /**
     * Adds the Highlight before writing the map; the sandbox path passes 0 here to clear a cell.
     */
    public void paintCell(int indexX, int indexY, int color) {
        getProgressLayer().addCell(new Highlight(new Point(indexX, indexY), color));
        colorMap.setCell(indexX, indexY, color);
    }

    /**
     * A target color of 0 counts as done, so such cells never take paint or a mismatch mark.
     */
    public boolean isCellDone(int indexX, int indexY) {
        return colorMap.getFillColorAt(indexX, indexY) == colorMap.getColorAt(indexX, indexY) ||
                colorMap.getColorAt(indexX, indexY) == 0;
    }

    /**
     * x is checked against getImageWidth and y against getImageHeight. With 30 and 20, valid
     * cells are x 0..29 and y 0..19.
     */
    private boolean isOutOfBounds(int indexX, int indexY) {
        return indexX < 0 || indexX >= colorMap.getImageWidth() || indexY < 0 || indexY >= colorMap.getImageHeight();
    }

    /**
     * Listeners are compared by identity. A duplicate returns as soon as it is found, so cleared
     * entries after it stay until a later scan passes them. New listeners go to the end, which
     * sets notification order.
     */
    protected void addProgressListener(ProgressListener listener) {
        if (null == listener) {
            return;
        }
        // Drop cleared references while looking for a duplicate
        Iterator<WeakReference<ProgressListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<ProgressListener> progressListenerWeakReference = iterator.next();
            if (null == progressListenerWeakReference) {
                iterator.remove();
            } else {
                ProgressListener l = progressListenerWeakReference.get();
                if (null == l) {
                    iterator.remove();
                } else if (l == listener) {
                    return;
                }
            }
        }
        WeakReference<ProgressListener> weakRef = new WeakReference<>(listener);
        listeners.add(weakRef);
    }

    protected void notifyProgress(int progress) {
        // Iterates a copy, so a listener that registers another during onProgress does not change
        // the list under the loop; cleared entries are skipped here but not removed.
        List<WeakReference<ProgressListener>> listenersCopy = new ArrayList<>(listeners);
        for (WeakReference<ProgressListener> progressListenerWeakReference : listenersCopy) {
            if (null == progressListenerWeakReference) {
                continue;
            }
            ProgressListener listener = progressListenerWeakReference.get();
            if (null == listener) {
                continue;
            }
            listener.onProgress(progress);
        }
    }

    /**
     * These three setters ignore their argument unless a subclass overrides them; WipePen
     * overrides only setCompleteListener, so a change listener given to a WipePen is never stored.
     */
    public void setChangeListener(ChangeListener changeListener) {
    }

    public void setCompleteListener(CompleteListener completeListener) {
    }

    public void setProgressListener(ProgressListener progressListener) {
    }

    /**
     * No null check here, unlike cancelEffect, so the pen must be bound first.
     */
    public void applyEffect(Highlight effect, PaintMode paintMode) {
        getProgressLayer().applyEffect(effect, paintMode);
    }

    public void cancelEffect(PaintMode paintMode) {
        // getProgressLayer is called twice; when unbound, the first call already logs its own
        // event before this branch logs a second.
        if (getProgressLayer() != null) {
            getProgressLayer().cancelEffect(paintMode);
        } else {
            EventLogger.logException(
                    "pen_canceleffect_getRectLayout_null");
        }
    }

    /**
     * getRegionAt must return at least one Rank, because range.get(0) is read below. Done cells
     * return without calling onEnd.
     */
    public void fillRegion(int indexX, int indexY) {
        if (isCellDone(indexX, indexY)) {
            return;
        }

        EventLogger.logStep7();
        // Each Rank gives a pixel span from minRank to maxRank and a value that is drawn onto the
        // layer.
        List<Rank> range = colorMap.getRegionAt(indexX, indexY);
        PixelCanvas layout = getProgressLayer();

        for (int i = 0; i < range.size(); i++) {
            Rank r = range.get(i);
            layout.setPixel(r.minRank, r.maxRank, r.getCurrentRank());
        }

        // The whole region is stored with the first Rank's current rank, so the map matches the
        // layer only when every Rank of a region carries the same value.
        colorMap.setPoints(range, range.get(0).getCurrentRank());
        if (listener != null) {
            listener.onEnd();
        }
    }

    /**
     * Implemented by PaintColorView, which redraws on both calls.
     */
    public interface ChangeListener {
        void onColorChanged(int currentColor);

        void onClear();
    }

    public interface CompleteListener {
        void onComplete();
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public interface PenListener {
        void onStart();

        void onEnd();
    }
}
