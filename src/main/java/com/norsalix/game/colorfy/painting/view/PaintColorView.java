/*
 * Draws the pen's color swatch: a square in the current color that, while the pen reports
 * finished, is enlarged with bold larger text, a board outline and an optional progress bar, and
 * that shows either the step number or a complete icon depending on whether the pen is editable.
 * All rectangles, sizes and fonts are computed once in init around the center of the pen width and
 * height dimensions, and onDraw only picks colors and which shapes to paint. setPen registers this
 * view as the pen's change and complete listener, and each callback just invalidates, so the next
 * onDraw reads the pen's state again.
 */
package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ihs.commons.log.Logger;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.painting.pen.Pen;

public class PaintColorView extends View implements Pen.ChangeListener, Pen.CompleteListener {
    private Pen pen;
    private DoubleTapListener doubleTapListener;
    private Bitmap completeBitmap;
    private Typeface normalFont;
    private Typeface boldFont;
    private int penWidth;
    private int penHeight;
    private int normalSize;
    private int selectedSize;
    private int centerX;
    private int centerY;
    private int progressBarHeight;
    private int progressBarRadius;
    private float textSizeNormal;
    private float textSizeSelected;
    private RectF progressRect = new RectF();
    private RectF progressBgRect = new RectF();
    private RectF normalRect = new RectF();
    private RectF selectedRect = new RectF();
    private RectF completeRect = new RectF();
    private RectF boardRect = new RectF();
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint borderPaint = new Paint();
    private boolean showProgress;
    private Matrix matrix = new Matrix();
    GestureDetector.SimpleOnGestureListener gestureListener;
    final GestureDetector gestureDetector;

    public PaintColorView(Context context) {
        super(context);

        // The double-tap callback only defers to the default, which returns false.
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }
        };
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        init(context);
    }

    public PaintColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }
        };
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        init(context);
    }

    public PaintColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }
        };
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        init(context);
    }

    private void init(Context context) {
        penWidth = context.getResources().getDimensionPixelSize(R.dimen.pen_width);
        penHeight = context.getResources().getDimensionPixelSize(R.dimen.pen_height);

        normalSize = context.getResources().getDimensionPixelSize(R.dimen.pen_color_normal_size) - 2;
        selectedSize = context.getResources().getDimensionPixelSize(R.dimen.pen_color_selected_size) - 2;

        centerX = penWidth / 2;
        centerY = penHeight / 2;
        progressBarHeight = context.getResources().getDimensionPixelSize(R.dimen.pen_progress_bar_height);
        progressBarRadius = context.getResources().getDimensionPixelSize(R.dimen.pen_progress_bar_radius);
        // The progress track is the bottom strip of normalRect: center (50, 50), normalSize 60 and
        // bar height 6 give left 20, right 80, top 74, bottom 80. progressRect starts as a copy
        // and only its right edge moves in drawProgress.
        progressBgRect.set(centerX - normalSize / 2f, centerY + normalSize / 2f - progressBarHeight,
                centerX + normalSize / 2f, centerY + normalSize / 2f);
        progressRect.set(progressBgRect);
        normalRect.set(centerX - normalSize / 2f, centerY - normalSize / 2f,
                centerX + normalSize / 2f, centerY + normalSize / 2f);
        selectedRect.set(centerX - selectedSize / 2f, centerY - selectedSize / 2f,
                centerX + selectedSize / 2f, centerY + selectedSize / 2f);

        // A 72 px dimension gives a 70 px board; at center 50 with border 2, boardRect spans 16 to
        // 84, and the stroke centered on those edges covers 15 to 85.
        int boardSize = context.getResources().getDimensionPixelSize(R.dimen.pen_board_size) - 2;
        int borderWidth = 2;
        // Inset by half the stroke so the border stays inside the board size
        boardRect.set(centerX - boardSize / 2f + borderWidth / 2f, centerY - boardSize / 2f + borderWidth / 2f,
                centerX + boardSize / 2f - borderWidth / 2f, centerY + boardSize / 2f - borderWidth / 2f);
        initCompleteRect(context);
        matrix.setTranslate(DisplayUtils.dpToPx(16f), DisplayUtils.dpToPx(30f));
        textSizeNormal = DisplayUtils.spToPx(23.04f);
        textSizeSelected = DisplayUtils.spToPx(25f);

        textPaint.setTextSize(textSizeNormal);
        normalFont = ResourcesCompat.getFont(context, R.font.gotham_book);
        boldFont = ResourcesCompat.getFont(context, R.font.gotham_bold);
        textPaint.setTypeface(normalFont);
        textPaint.setAntiAlias(true);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(borderWidth);

        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        // Read once here, not on each draw.
        showProgress = AbTestConfig.isPenProgressBarOn();
    }

    private void initCompleteRect(Context context) {
        int width = context.getResources().getDimensionPixelSize(R.dimen.pen_complete_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.pen_complete_height);
        // Integer halves: a 41 px width at center 50 spans 30 to 70, so odd sizes lose a pixel.
        int left = centerX - width / 2;
        int top = centerY - height / 2;
        int right = centerX + width / 2;
        int bottom = centerY + height / 2;
        completeRect.set(left, top, right, bottom);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // pen is dereferenced without a check, so setPen must come before the first draw.
        Logger.debug("PaintColorView", "onDraw " + pen.getMode());
        Logger.debug("PaintColorView", "onDraw color = " + pen.getCurrentColor());
        int strokeColor;
        // A white swatch gets a black outline because a stroke in its own color would match the
        // white fill.
        if (pen.getCurrentColor() == Color.WHITE) {
            strokeColor = Color.BLACK;
        } else {
            strokeColor = pen.getCurrentColor();
        }
        fillPaint.setColor(pen.getCurrentColor());
        strokePaint.setColor(strokeColor);

        // Text contrast follows isLightColor: black on light swatches, white on dark ones.
        if (isLightColor(pen.getCurrentColor())) {
            textPaint.setColor(Color.BLACK);
        } else {
            textPaint.setColor(Color.WHITE);
        }

        // drawBackground runs before drawText because it sets the typeface and text size that
        // drawText uses.
        drawBackground(canvas);

        if (pen.isEditable()) {
            drawCompleteIcon(canvas);
        } else {
            drawText(canvas);
        }
    }

    public void setDoubleTapListener(DoubleTapListener listener) {
        doubleTapListener = listener;
    }

    private void drawBackground(Canvas canvas) {
        if (pen.getCurrentColor() == Color.WHITE) {
            canvas.drawRect(pen.isFinished() ? selectedRect : normalRect, borderPaint);
        }

        // Finished switches to selectedRect, the bold font and textSizeSelected, and draws the
        // board outline and progress; otherwise the normal rect, font and size are restored, since
        // textPaint keeps whatever the last draw set.
        if (pen.isFinished()) {
            textPaint.setTypeface(boldFont);
            canvas.drawRect(boardRect, strokePaint);
            textPaint.setTextSize(textSizeSelected);
            canvas.drawRect(selectedRect, fillPaint);
            drawProgress(canvas);
        } else {
            textPaint.setTypeface(normalFont);
            canvas.drawRect(normalRect, fillPaint);
            textPaint.setTextSize(textSizeNormal);
        }
    }

    private void drawProgress(Canvas canvas) {
        // Reached only for a finished pen, and skipped while editable, where the complete icon
        // replaces the number, or when the flag is off.
        if (pen.isEditable() || !showProgress) {
            return;
        }

        // percent is painted cells over total cells of the fill color: 30 of 120 gives 0.25, so
        // with the track at 20 to 80 the bar ends at 35. This is float division, so a zero total
        // yields NaN or infinity rather than an exception.
        float percent = (float) pen.getColorMap().getPaintedCount(fillPaint.getColor()) / pen.getColorMap().getCellCount(fillPaint.getColor());
        Paint backgroundPaint = new Paint();
        Paint progressPaint = new Paint();

        int baseColor = isLightColor(pen.getCurrentColor()) ? Color.BLACK : Color.WHITE;
        backgroundPaint.setColor(baseColor);
        progressPaint.setColor(baseColor);

        // Light swatches use lower alphas (0x26 track, 0xbf bar) than dark ones (0x3f, 0xcc); in
        // both cases the bar is more opaque than its track.
        backgroundPaint.setAlpha(isLightColor(pen.getCurrentColor()) ? 0x26 : 0x3f);
        progressPaint.setAlpha(isLightColor(pen.getCurrentColor()) ? 0xbf : 0xcc);

        float currentRight = progressBgRect.left + (progressBgRect.right - progressBgRect.left) * percent;
        progressRect.right = currentRight;
        canvas.drawRoundRect(progressBgRect, progressBarRadius, progressBarRadius, backgroundPaint);
        canvas.drawRoundRect(progressRect, progressBarRadius, progressBarRadius, progressPaint);
    }

    private void drawText(Canvas canvas) {
        // The baseline sits a quarter of the normal text size plus 4 px below center, so
        // textSizeNormal 40 puts it at centerY + 14; the offset uses the normal size even when the
        // selected size is active.
        canvas.drawText(Integer.toString(pen.getColorCount()), centerX, centerY + (textSizeNormal / 4) + 4, textPaint);
    }

    private void drawCompleteIcon(Canvas canvas) {
        if (isLightColor(pen.getCurrentColor())) {
            // The bitmap is decoded again on every draw that shows the icon: the black icon on
            // light swatches, the white one on dark ones.
            completeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_paint_complete_black);
        } else {
            completeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_paint_complete_white);
        }

        canvas.drawBitmap(completeBitmap, null, completeRect, fillPaint);
    }

    public final void setPen(Pen pen) {
        // Detaching the previous pen first stops it from calling back into this view; the new pen
        // must be non-null because it is dereferenced right away.
        if (this.pen != null) {
            this.pen.setChangeListener(null);
            this.pen.setCompleteListener(null);
        }

        this.pen = pen;
        this.pen.setChangeListener(this);
        this.pen.setCompleteListener(this);
        this.invalidateView();
    }

    // Perceived luminance above one half
    private boolean isLightColor(int color) {
        // Example: red (255, 0, 0) gives 1 − 76.2/255 ≈ 0.70, so it is dark; yellow (255, 255, 0)
        // gives about 0.11, so it is light.
        double darkness = 1 - (0.299 * Color.red(color) +
                0.587 * Color.green(color) +
                0.114 * Color.blue(color)) / 255;

        return darkness < 0.5;
    }

    private void invalidateView() {
        this.invalidate();
    }

    /**
     * The index is not used; all three callbacks simply schedule a redraw.
     */
    @Override
    public void onColorChanged(int index) {
        invalidateView();
    }

    @Override
    public void onClear() {
        invalidateView();
    }

    @Override
    public void onComplete() {
        invalidateView();
    }

    public interface DoubleTapListener {
    }
}
