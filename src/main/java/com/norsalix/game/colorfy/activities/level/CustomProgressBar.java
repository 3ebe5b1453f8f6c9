/*
 * A horizontal progress bar that paints a centered "progress/max" label over itself. The label is
 * dark over the empty track and white over the filled part. Both constructors call setupStyle to
 * set the drawables and the shared text paint. onDraw lets the bar draw first and then paints the
 * label on top.
 */
package com.norsalix.game.colorfy.activities.level;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;

public class CustomProgressBar extends ProgressBar {
    private Context context;
    private Paint paint;
    private PorterDuffXfermode xfermode;

    public CustomProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        this.context = context;
        setupStyle();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupStyle();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgressText(canvas);
    }

    private void setupStyle() {
        setIndeterminate(false);
        setIndeterminateDrawable(ContextCompat.getDrawable(context,
                android.R.drawable.progress_indeterminate_horizontal));
        setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.exp_bg));

        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(DisplayUtils.dpToPx(12.0F));
        paint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.gotham_book));

        // SRC_IN keeps the source only where the destination already has pixels, so the white
        // rectangle later recolors just the glyphs in the offscreen bitmap.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    // Draws the label in dark color, then overlays a white copy clipped to the filled part.
    private void drawProgressText(Canvas canvas) {
        String text = getText();
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        paint.setColor(0xFF020202);
        // Subtracting the text bounds' center from the view's center centers the glyphs. Bounds
        // are measured from the baseline, so centerY is negative and moves the baseline down.
        float textX = getWidth() / 2 - bounds.centerX();
        float textY = getHeight() / 2 - bounds.centerY();
        canvas.drawText(text, textX, textY, paint);

        // A new bitmap is allocated and recycled on each draw. It holds a second copy of the label
        // so that the white fill can be limited to the text.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.drawText(text, textX, textY, paint);

        paint.setXfermode(xfermode);
        paint.setColor(0xFFFFFFFF);

        // The fill width scales with progress in integer math: width 300, progress 40 and max 100
        // give 300*40/100 = 120 pixels of white text.
        bitmapCanvas.drawRect(new RectF(0, 0, getWidth() * getProgress() / getMax(), getHeight()), paint);

        canvas.drawBitmap(bitmap, 0, 0, null);
        // Clearing the xfermode resets the shared paint, so the next draw starts with a plain dark
        // label.
        paint.setXfermode(null);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private String getText() {
        return getProgress() + "/" + getMax();
    }
}
