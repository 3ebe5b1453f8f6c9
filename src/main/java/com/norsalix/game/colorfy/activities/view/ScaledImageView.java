/*
 * An image view that draws scaled bitmaps without smoothing and can refuse stale drawables. A
 * caller takes a number from nextToken before starting work and later passes it to
 * setDrawableIfCurrent, which applies the drawable only while that number is still the latest one
 * issued.
 */
package com.norsalix.game.colorfy.activities.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ScaledImageView extends AppCompatImageView {
    /**
     * The first constructor argument is the set of bits to clear, so FILTER_BITMAP_FLAG is
     * switched off and scaled bitmaps keep hard pixel edges.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
    private long token = 0L;

    public ScaledImageView(Context context) {
        super(context);
    }

    public ScaledImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ScaledImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        super.onDraw(canvas);
    }

    /**
     * Pre-increment means the first call returns 1. Example: load A takes 1 and load B takes 2;
     * when A finishes and passes 1, it no longer equals 2, so A's drawable is dropped.
     */
    public long nextToken() {
        return ++token;
    }

    // Applies the drawable only if no newer token has been issued since.
    public boolean setDrawableIfCurrent(Drawable drawable, long operationToken) {
        if (operationToken != token) {
            return false;
        }
        super.setImageDrawable(drawable);
        return true;
    }
}
