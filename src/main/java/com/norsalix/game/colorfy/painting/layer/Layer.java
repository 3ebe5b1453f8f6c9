/*
 * Base type for drawable layers: each subclass paints itself onto a canvas, and setHost gives it
 * the renderer it may ask to redraw.
 */
package com.norsalix.game.colorfy.painting.layer;

import android.graphics.Canvas;

import com.norsalix.game.colorfy.painting.CanvasRenderer;

public abstract class Layer {
    private boolean hidden = false;
    CanvasRenderer host;

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHost(CanvasRenderer host) {
        this.host = host;
    }

    public abstract void draw(Canvas canvas);
}
