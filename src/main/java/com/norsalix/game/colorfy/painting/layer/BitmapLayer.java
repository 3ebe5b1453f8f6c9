/*
 * Paints one bitmap onto the canvas with an identity matrix and a default paint, and draws nothing
 * when the bitmap it was given is null.
 */
package com.norsalix.game.colorfy.painting.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapLayer extends Layer {

    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();

    public BitmapLayer(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) { return; }

        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
