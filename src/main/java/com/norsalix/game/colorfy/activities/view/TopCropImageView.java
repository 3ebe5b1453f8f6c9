/*
 * Scales an image by matrix so it covers the view's inner area, centred across and pinned to the
 * top. The matrix is recomputed whenever the frame or the drawable changes.
 */
package com.norsalix.game.colorfy.activities.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Fills the view with the image scaled to cover it, keeping the top edge and cutting the rest.
 */
public class TopCropImageView extends ScaledImageView {

    public TopCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The crop runs after the frame is set, so it uses the new size.
        boolean changed = super.setFrame(l, t, r, b);
        applyTopCrop();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyTopCrop();
    }

    private void applyTopCrop() {
        Drawable drawable = getDrawable();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, no width yet, or a drawable with no intrinsic size, such as a plain
        // color, the matrix is left as it is.
        if (drawable == null || width <= 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes the image cover both sides: a 100 x 200 area with a 50 x 50 image
        // gives max(2, 4) = 4, so the image becomes 200 x 200 and is shifted -50 across.
        float scale = Math.max(width / drawable.getIntrinsicWidth(), height / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // centred across, pinned to the top
        matrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2f, 0);
        setImageMatrix(matrix);
    }
}
