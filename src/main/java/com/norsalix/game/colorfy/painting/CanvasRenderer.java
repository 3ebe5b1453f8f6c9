/*
 * Keeps an ordered list of layers and paints them onto a canvas the caller passes in. Before
 * painting, it clears the canvas to white and applies the stored translation and a uniform scale.
 * Each added layer is given this renderer as its host, and hidden layers are skipped when drawing.
 */
package com.norsalix.game.colorfy.painting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.norsalix.game.colorfy.painting.layer.Layer;

import java.util.ArrayList;
import java.util.List;

public class CanvasRenderer {
    private List<Layer> drawables;
    private Canvas canvas;
    private float translateX;
    private float translateY;
    private float scale;
    private float baseScale;
    private Bitmap bitmap;
    private View view;
    private int counter;

    public CanvasRenderer() {
        drawables = new ArrayList<>();
        baseScale = 0.0f;
        counter = 0;
    }

    /**
     * baseScale takes the scale that was in effect before the first change, and only while
     * baseScale is still 0. Setting a new scale also drops the cached bitmap.
     */
    public void setScale(final float scale) {
        if (baseScale == 0.0f) {
            baseScale = this.scale;
        }
        this.scale = scale;
        bitmap = null;
    }

    public void setTranslation(float translationX, float translationY) {
        this.translateX = translationX;
        this.translateY = translationY;
    }

    public void addDrawable(final Layer layer) {
        drawables.add(layer);
        layer.setHost(this);
    }

    public void clearDrawables() {
        drawables.clear();
    }

    /**
     * The prepared canvas is kept in a field. Layers are drawn in the order they were added, so
     * later layers paint over earlier ones.
     */
    public void draw(Canvas inCanvas) {
        canvas = prepareCanvas(inCanvas);
        for (int i = 0; i < drawables.size(); ++i) {
            if (!drawables.get(i).isHidden()) {
                drawables.get(i).draw(canvas);
            }
        }
    }

    /**
     * Translate comes before scale, so the offset is in unscaled pixels. With translate (10, 0)
     * and scale 2, a layer point at (5, 0) lands at 20.
     */
    private Canvas prepareCanvas(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale);
        return canvas;
    }

    /**
     * Does nothing when no view is attached.
     */
    public void invalidateView() {
        if (view != null) {
            view.invalidate();
        }
    }
}
