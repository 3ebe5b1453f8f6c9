/*
 * Horizontal progress bar that prints its percentage centred over the bar, dark on the unfilled
 * part and white where the fill covers it. The label value comes from setProgressFraction, which
 * stores the whole percent and passes it to ProgressBar; onDraw lets ProgressBar draw the bar and
 * then draws the label over it.
 */
package com.norsalix.game.colorfy.painting.view;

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

public class ThumbnailProgressBar extends ProgressBar
{
    private Paint paint;
    /**
     * Percent shown in the label; only setProgressFraction updates it.
     */
    private int progress;
    private Context context;
    private PorterDuffXfermode xfermode;

    public ThumbnailProgressBar(Context context)
    {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        this.context = context;
        initPaint();
    }

    public ThumbnailProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawLabel(canvas);
    }

    private void initPaint()
    {
        setIndeterminate(false);
        setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_thumbnial));
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(DisplayUtils.spToPx(8f));
        paint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.gotham_bold));
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // A max of 100 lets the stored percent be passed to setProgress as is.
        setMax(100);
    }

    /**
     * Draws the label twice: once dark on the canvas, and once on a transparent bitmap over which
     * a SRC_IN rectangle across the filled width recolours just the text pixels. For a width of
     * 200 and progress 40 the rectangle spans x from 0 to 80.
     */
    private void drawLabel(Canvas canvas)
    {

        String text = progress + "%";
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        paint.setColor(0xFF020202);
        // Subtracting the bounds centre centres the glyphs themselves, not just the baseline
        // origin.
        float x = getWidth() / 2.0f - bounds.centerX();
        float y = getHeight() / 2.0f - bounds.centerY();
        canvas.drawText(text, x, y, paint);
        // 在离屏位图上再次绘制progress的label
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawText(text, x, y, paint);
        paint.setXfermode(xfermode);

        // 用SRC_IN把进度已覆盖部分的文字改为白色
        paint.setColor(0xFFFFFFFF);

        c.drawRect(new RectF(0, 0,
                (float) getWidth() * getProgress() / getMax(), getHeight()), paint);

        canvas.drawBitmap(bitmap, 0, 0, null);

        // Cleared so the next frame's first drawText draws normally.
        paint.setXfermode(null);
        if (!bitmap.isRecycled())
        {
            bitmap.recycle();
        }
    }

    public void setProgressFraction(float fraction)
    {
        // Truncates: 0.425 gives 42 and 1.0 gives 100.
        progress = (int) (fraction * 100);
        setProgress(progress);
    }
}
