package com.norsalix.game.colorfy.painting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import com.norsalix.game.colorfy.activities.DrawingActivity;
import com.norsalix.game.colorfy.art.model.ArtPage;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;
import com.norsalix.game.colorfy.painting.effect.Highlight;
import com.norsalix.game.colorfy.painting.render.CircleLayout;
import com.norsalix.game.colorfy.painting.render.PixelCanvas;
import com.norsalix.game.colorfy.painting.tool.PaintStateListener;
import com.norsalix.game.colorfy.painting.view.ColoringView;

import java.util.ArrayList;

/**
 * The picture being coloured, drawn on the ColoringView's canvas: the grey preview, the selected
 * colour's overlay, the painted cells, the step numbers of unpainted cells and the tap guide.
 * Its sprites call back into it for redraws. The GL passes of the sprites are not used.
 */
public class PaintingScene implements PaintingOverlay {
    /**
     * At the fitted scale, cells smaller than this (dp) show the overview: a tap zooms in first.
     */
    private static final float OVERVIEW_CELL_DP = 16f;
    /**
     * Numbers are drawn only on cells at least this big (dp).
     */
    private static final float NUMBER_CELL_DP = 10f;

    private ArtProvider picture;
    private DrawingActivity activity;
    private ColoringView coloringView;
    private PaintStateListener paintStateListener;

    private PixelCanvas progressLayer;
    private PixelCanvas layerOverlay;
    private GuideCircle guideCircle;
    private DoubleCircleGuide guide;
    private Bitmap preview;
    // Step number of each cell, row by row; 0 where there is no cell.
    private int[] steps;

    private int selectedIndex;
    private float minScale;
    private float lastScale;
    private boolean painted;
    private boolean frameDrawn;
    private boolean destroyed;

    private final FilledCells filledCells = new FilledCells();
    private final Paint bitmapPaint = new Paint();
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PaintingScene(ArtProvider picture, DrawingActivity activity) {
        this.picture = picture;
        this.activity = activity;
        preview = picture.getPreview();
        progressLayer = new PixelCanvas(picture.getImage());
        layerOverlay = new PixelCanvas(new ArrayList<Highlight>(), picture.getImageWidth(), picture.getImageHeight());
        guideCircle = new GuideCircle();
        // hidden until the guide starts
        guideCircle.setHidden(true);
        progressLayer.setRenderer(this);
        layerOverlay.setRenderer(this);
        guideCircle.setRenderer(this);
        guide = new DoubleCircleGuide(guideCircle);
        steps = buildSteps();
        painted = picture.getPaintedCount() > 0;

        // pixel art: scaled cells keep hard edges
        bitmapPaint.setFilterBitmap(false);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setColor(Color.DKGRAY);
    }

    private int[] buildSteps() {
        int width = picture.getImageWidth();
        int[] result = new int[width * picture.getImageHeight()];
        for (ArtPage page : picture.getSections()) {
            for (Point point : page.getPoints()) {
                result[point.y * width + point.x] = page.getStep();
            }
        }
        return result;
    }

    public void setColoringView(ColoringView coloringView) {
        this.coloringView = coloringView;
    }

    public void setActivity(DrawingActivity activity) {
        this.activity = activity;
    }

    public void setPaintStateListener(PaintStateListener listener) {
        this.paintStateListener = listener;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * The view has its size: draw again.
     */
    public void onResume() {
        requestRender();
    }

    public void onDestroy() {
        destroyed = true;
        guide.stop();
        // stops the blinking cells and their fade ticks
        progressLayer.stopBlinking();
        layerOverlay.stopBlinking();
    }

    public DoubleCircleGuide getGuide() {
        return guide;
    }

    public DoubleCircleGuide getTapGuide() {
        return guide;
    }

    public PixelCanvas getProgressLayer() {
        return progressLayer;
    }

    public PixelCanvas getLayerOverlay() {
        return layerOverlay;
    }

    public FilledCells getFilledCells() {
        return filledCells;
    }

    public boolean isTouchEnabled() {
        return frameDrawn && !destroyed;
    }

    public boolean isOldUser() {
        return !DisplayUtils.isNewUser();
    }

    /**
     * The sandbox tap guide still has to be shown.
     */
    public boolean isHintActive() {
        return PrefUtils.getBoolean("Show_Tap_Guide_Animation", true);
    }

    public boolean isTapGuideShowing() {
        return isHintActive() && guide.getState() == DoubleCircleGuide.PlayState.Running;
    }

    /**
     * The overview has faded out, so cells can be painted or wiped.
     */
    public boolean isFading() {
        return getAlpha() <= 100;
    }

    /**
     * Alpha of the overview: 255 at the fitted scale of a picture whose cells are too small to
     * paint, else 0. The numbers fade in as it fades out.
     */
    public int getAlpha() {
        boolean overview = lastScale <= minScale && lastScale < DisplayUtils.dpToPx(OVERVIEW_CELL_DP);
        return overview ? 255 : 0;
    }

    public void draw(Canvas canvas, float scale, float offsetX, float offsetY) {
        lastScale = scale;
        // the view never zooms out below its fitted scale, so the smallest scale seen is that one
        if (scale > 0 && (minScale == 0 || scale < minScale)) {
            minScale = scale;
        }

        canvas.drawColor(Color.WHITE);
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(preview, 0, 0, bitmapPaint);
        drawLayer(canvas, layerOverlay);
        drawLayer(canvas, progressLayer);
        canvas.restore();

        drawNumbers(canvas, scale, offsetX, offsetY);
        drawGuide(canvas, scale, offsetX, offsetY);
        frameDrawn = true;
        updatePaintState();
    }

    /**
     * Frames are drawn in draw(Canvas, …).
     */
    public void drawFrame(float scale, float offsetX, float offsetY) {
    }

    private void drawLayer(Canvas canvas, PixelCanvas layer) {
        if (!layer.isHidden()) {
            canvas.drawBitmap(layer.getBitmap(), 0, 0, bitmapPaint);
        }
    }

    private void drawNumbers(Canvas canvas, float scale, float offsetX, float offsetY) {
        int alpha = 255 - getAlpha();
        if (alpha == 0 || scale < DisplayUtils.dpToPx(NUMBER_CELL_DP)) {
            return;
        }
        int width = picture.getImageWidth();
        int left = Math.max(0, (int) Math.floor(-offsetX / scale));
        int top = Math.max(0, (int) Math.floor(-offsetY / scale));
        int right = Math.min(width, (int) Math.ceil((canvas.getWidth() - offsetX) / scale));
        int bottom = Math.min(picture.getImageHeight(), (int) Math.ceil((canvas.getHeight() - offsetY) / scale));

        numberPaint.setTextSize(scale * 0.45f);
        numberPaint.setAlpha(alpha);
        float baseline = -(numberPaint.ascent() + numberPaint.descent()) / 2;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int step = steps[y * width + x];
                if (step != 0 && picture.getFillColorAt(x, y) != picture.getColorAt(x, y)) {
                    canvas.drawText(String.valueOf(step), offsetX + (x + 0.5f) * scale,
                            offsetY + (y + 0.5f) * scale + baseline, numberPaint);
                }
            }
        }
    }

    private void drawGuide(Canvas canvas, float scale, float offsetX, float offsetY) {
        if (guideCircle.isHidden() || guideCircle.center == null || guideCircle.radius <= 0) {
            return;
        }
        circlePaint.setColor(guideCircle.color);
        canvas.drawCircle(offsetX + guideCircle.center.x * scale, offsetY + guideCircle.center.y * scale,
                guideCircle.radius * scale, circlePaint);
    }

    private void updatePaintState() {
        boolean nowPainted = picture.getPaintedCount() > 0;
        if (nowPainted != painted) {
            painted = nowPainted;
            if (paintStateListener != null) {
                paintStateListener.onPaintStateChanged(nowPainted);
            }
        }
    }

    @Override
    public void requestRender() {
        if (coloringView != null) {
            coloringView.requestRender();
        }
    }

    @Override
    public void requestGuideRender() {
        requestRender();
    }

    /**
     * Effects were GL sprites; on the canvas the cell itself shows the change, so only redraw.
     */
    @Override
    public void applyEffect(Highlight cell, PaintMode mode) {
        requestRender();
    }

    @Override
    public void cancelEffect(PaintMode mode) {
        requestRender();
    }

    /**
     * Cells that already hold their colour.
     */
    public class FilledCells {
        public boolean contains(int x, int y) {
            int current = picture.getFillColorAt(x, y);
            return current != 0 && current == picture.getColorAt(x, y);
        }
    }

    /**
     * The guide's circle layout, keeping the centre (in cells), radius and colour it is given so
     * the disc can be drawn on the canvas.
     */
    private static class GuideCircle extends CircleLayout {
        PointF center;
        float radius;
        int color;

        GuideCircle() {
            super(new PointF(), 0f, 0, 0f, 0, 0f, 0);
        }

        @Override
        public void setGeometry(PointF center, float r1, int c1, float r2, int c2, float r3, int unused) {
            super.setGeometry(center, r1, c1, r2, c2, r3, unused);
            this.center = center;
            this.radius = r1;
            this.color = c1;
        }
    }
}
