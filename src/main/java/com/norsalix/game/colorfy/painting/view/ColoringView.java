/*
 * Draws a colour-by-number grid on a GL render surface and turns touches into pan, pinch zoom, tap
 * zoom and pen strokes. All geometry lives in shared fields: scale is screen pixels per grid cell,
 * offsetX and offsetY place the grid's top-left corner, contentRight and contentBottom track its
 * far edges, and boundary keeps the starting position that pans and zooms are clamped against.
 * Gesture callbacks, value animators routed through handlerCallback, and zoomToPoint all rewrite
 * these fields and request a redraw, and each draw then pushes them into the current pen and the
 * scene. setPicture and setPixelRender must run before the surface changes and before
 * setCurrentPen, and touches are ignored until setInitFinished(true). While the hint layer is
 * active, a guide circle marks a visible cell of the pen's colour, and an optional thumbnail
 * appears once zoom passes a configured level.
 */
package com.norsalix.game.colorfy.painting.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talsaria.util.DelayedRunner;
import com.ihs.commons.config.AppConfig;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.DrawingActivity;
import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.ImageUtils;
import com.norsalix.game.colorfy.painting.DoubleCircleGuide;
import com.norsalix.game.colorfy.painting.PaintMode;
import com.norsalix.game.colorfy.painting.PaintingScene;
import com.norsalix.game.colorfy.painting.pen.BrushTool;
import com.norsalix.game.colorfy.painting.pen.Pen;
import com.render.view.GLRenderView;

/**
 * A view to render the coloring.
 */
public class ColoringView extends GLRenderView implements Pen.ProgressListener {

    private static final String logTag = ColoringView.class.getSimpleName();

    // zoom & pan gestures handling
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * Scene that draws the grid and owns the tap guide. It is read by every draw, hint and tap
     * path, so setPixelRender must be called before any of them run.
     */
    private PaintingScene pixelRender;
    private ArtProvider picture;
    private Pen currentPen;
    /**
     * Until setInitFinished(true) is called, onTouchEvent returns false for every event.
     */
    private boolean initFinished;
    /**
     * Last pen that was a BrushTool; onProgress switches back to it when the active pen reports
     * zero progress.
     */
    private Pen lastSelectPen;

    // infrastructure
    boolean firstDraw = true;
    /**
     * Must be the DrawingActivity hosting this view, because setPixelRender, createThumbnailView
     * and createSettingsButton all cast it to an activity.
     */
    private Context context;
    private ReadyListener listener;

    /**
     * Cleared when the surface is destroyed so that the next onSurfaceChanged resumes the scene
     * again. firstLayout, by contrast, is cleared only once, so the starting geometry is computed
     * a single time.
     */
    private boolean initialized = false;
    private boolean firstLayout = true;

    // screen size
    private int screenWidth;
    private int screenHeight;

    private Matrix matrix = new Matrix();

    // zoom & pan gesture state
    // offsetX & offsetY of the picture on screen
    private float offsetX;
    private float offsetY;
    /**
     * Running scale that onScale multiplies by each detector factor before the limits are checked.
     * Animations copy scale into it so that pinching continues from the animated value.
     */
    private float pendingScale;

    // max & min scale limit
    private float minScale;
    private float maxScale;
    /**
     * Screen pixels per grid cell; a cell at column i starts at offsetX + i * scale on screen.
     */
    private float scale;
    // zoom delta of the click zoom
    private float zoomDelta;
    // pan offset delta for x & y axis of the click zoom
    private float panDeltaX;
    private float panDeltaY;
    // click zoom ratio: count from 0% - 100%
    private float clickZoomRatio = 0f;

    // hint zoom ratio
    private float hintZoomRatio = 0f;

    // grid width & height
    private int gridWidth;
    private int gridHeight;

    private boolean longPressed = false;
    /**
     * While true, the next pinch seeds pendingScale from the current scale rather than from its
     * previous value.
     */
    private boolean needsZoomSync;

    // save recenter animator
    private ValueAnimator recenterAnimator;

    // animate fraction
    private float animationFraction = 0.0f;

    // delegate recenter animation frame callback
    private DelayedRunner messageHandler;

    // whether the min / max zoom limit is reached
    private boolean atMinZoom = false;
    private boolean atMaxZoom = false;

    // hint point
    private float targetX = 0;
    private float targetY = 0;

    // save top_left(x,y) and bottom_right(x,y) for current screen
    private int visibleLeft = 0;
    private int visibleRight = 0;
    private int visibleTop = 0;
    private int visibleBottom = 0;

    // boundary of the picture: initial left & top, content right & bottom
    private final RectF boundary = new RectF();
    // right & bottom edge of the content
    private float contentRight;
    private float contentBottom;
    private float fillProgress = 0.0f;
    /**
     * Written by onTouchEvent from the pointer count and read by onScaleBegin, which only allows a
     * pinch in the Scale state.
     */
    private GestureState gestureState = GestureState.Unknown;

    public ColoringView(Context context, AttributeSet set) {
        super(context, set);
        initialize(context);
    }

    public void setReadyListener(ReadyListener readyListener) {
        listener = readyListener;
    }

    @Override
    protected void onSurfaceDestroyed() {
        // called when the surface is destroyed
        super.onSurfaceDestroyed();
        // Resetting the flag makes the next onSurfaceChanged run its setup again and resume the
        // scene on the new surface.
        initialized = false;
    }

    @Override
    protected void onSurfaceChanged(int newWidth, int newHeight) {
        // Only the first size change after creation or destruction is handled, and the starting
        // geometry inside is computed only on the very first one. Recreating the surface therefore
        // keeps the user's zoom and pan.
        if (!initialized) {
            super.onSurfaceChanged(newWidth, newHeight);

            // grid size of the picture
            gridWidth = picture.getImageWidth();
            gridHeight = picture.getImageHeight();
            if (firstLayout) {
                // calculate minimum scaler, we must ensure view padding of 25 for left, right, bottom
                final float MARGIN_PIXELS = DisplayUtils.dpToPx(25.0F);

                // zoom & pan initialization
                scale = (screenWidth - DisplayUtils.dpToPx(50.0F)) / gridWidth;
                // Example: a 1080-pixel-wide screen, a 50 dp margin of 150 px and a 100-cell-wide
                // grid give a scale of 9.3, which becomes the zoom-out floor. maxScale is 1080 / 8
                // = 135, at which one cell spans an eighth of the screen width.
                minScale = scale;
                maxScale = screenWidth / 8f;

                // adjust to position to left and center of the screen
                offsetX = MARGIN_PIXELS;
                // Centres the picture, scale × gridHeight tall, vertically.
                offsetY = (screenHeight - scale * gridHeight) / 2.0f;
                // Far-right edge used for bounds checks: the grid width at the current scale plus
                // a 25 dp margin plus the left offset. With the numbers above that is 930 + 75 +
                // 75 = 1080, the screen width, so at minimum zoom the right edge sits exactly on
                // the screen edge.
                contentRight = scale * gridWidth + MARGIN_PIXELS + offsetX;
                // Far-bottom edge, which also adds half the difference between screen height and
                // width (computed with integer division). onScroll, onScale and zoomToPoint use
                // the same formula whenever the offsets change.
                contentBottom = scale * gridHeight + MARGIN_PIXELS + (screenHeight - screenWidth)/ 2 + offsetY;

                // save screen boundary
                boundary.set(offsetX, offsetY, 0, 0);
                // Scales the matrix by minScale around a pivot lifted by half the
                // height-minus-width difference, expressed in grid units.
                matrix.postScale(minScale, minScale, 0.0f, -((screenHeight - screenWidth) / (minScale * 2)));
            }

            // The scene is resumed on every fresh surface, not only the first, and a redraw is
            // requested so the grid appears at once.
            pixelRender.onResume();
            requestRedraw();
            initialized = true;
        }

        firstLayout = false;
    }

    public float getInitPositionX() {
        return offsetX;
    }

    public float getInitPositionY() {
        return offsetY;
    }

    public RectF getBoundary(){
        return boundary;
    }

    private void requestRedraw() {
        requestRender();
    }

    public void startPixelPlayback() {
        // The tap guide runs only when the sandbox test is enabled, and starting it also logs a
        // new-user funnel event.
        if (AbTestConfig.isSandBoxEnabled()) {
            pixelRender.getTapGuide().start();
            EventLogger.logNewUserLoss("6");
        }
    }

    public void pausePixelPlayback() {
        if (AbTestConfig.isSandBoxEnabled()) {
            pixelRender.getTapGuide().stop();
        }
    }

    public void stopPixelPlayback() {
        if (AbTestConfig.isSandBoxEnabled()) {
            pixelRender.getTapGuide().pause();
        }
    }

    private void refreshHighlight() {
        highlightPoint(false);
    }

    /**
     * Moves the guide circle to a visible cell of the pen's colour near the screen centre. Without
     * force, the circle stays put while its current cell is still inside the visible range, so
     * panning does not make it jump.
     */
    private void highlightPoint(boolean force) {
        if (!AbTestConfig.isSandBoxEnabled()) {
            return;
        }
        // check whether hint layer is active
        if (pixelRender.isHintActive()) {

            // The visible range has to be refreshed before the search, because findTargetCell
            // scans only that range.
            updateVisibleRange();

            // search the hint point
            Point point = findTargetCell();

            // only update the target point when the previous target point is invisible in screen
            if (!(targetX >= visibleLeft && targetX <= visibleRight
                    && targetY >= visibleTop && targetY <= visibleBottom)
                    || (force && scale > 0)) {
                // update target point
                targetX = point.x;
                targetY = point.y;
                // Adding 0.5 to each coordinate centres the circle on the cell, and 0.5 is half a
                // cell as the radius.
                pixelRender.getTapGuide().drawCircles(new PointF(targetX + 0.5f, targetY + 0.5f), 0.5f);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // sync pen with the current offset & scale
        syncPenState();

        // The pen is synced before the scene draws, so any pen state it paints reflects this
        // frame's offset and scale.
        pixelRender.draw(canvas, scale, offsetX, offsetY);
    }

    @Override
    protected void onDrawFrame() {
        super.onDrawFrame();

        // sync pen with the current offset & scale
        syncPenState();

        pixelRender.drawFrame(scale, offsetX, offsetY);

        // On the first GL frame, onReady is posted to the main looper so the listener runs on the
        // UI thread. The flag limits this to one call per view.
        if (firstDraw) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onReady();
                    }
                }
            });
            firstDraw = false;
        }
    }

    /**
     * update the bottom_right(x,y) && top_left(x,y) of current screen
     */
    private void updateVisibleRange() {
        // calculate the top_left(x,y) of current screen
        int x = (int) Math.ceil(-offsetX / scale);
        int y = (int) Math.ceil(-offsetY / scale);

        // The left and top visible cells are found by ceiling -offset / scale and clamping at
        // zero. Example: offsetX -200 and scale 20 give column 10, while a positive offset (grid
        // shifted right) gives 0.
        visibleLeft = (x < 0) ? 0 : x;
        visibleTop = (y < 0) ? 0 : y;

        // calculate the bottom_right(x,y) of current screen
        final int TRIMMED_COLUMNS = 1;
        final int TRIMMED_ROWS = 3;
        // The width of the span in cells is the screen size divided by scale, minus one trimmed
        // column and three trimmed rows. Example: 1080 / 20 = 54, minus 1, gives 53, so with
        // visibleLeft 10, visibleRight is 63.
        x = (int) Math.floor(DisplayUtils.getScreenWidth() / scale) - TRIMMED_COLUMNS;
        y = (int) Math.floor(DisplayUtils.getScreenHeight() / scale) - TRIMMED_ROWS;

        visibleRight = visibleLeft + x;
        visibleBottom = visibleTop + y;
    }

    /**
     * find a visible cell of the current color, with a neighbour of the same color, near the screen center
     */
    private Point findTargetCell() {
        // When scale is not positive, the origin is returned without scanning.
        if (scale > 0) {
            int targetX = visibleLeft;
            int targetY = visibleTop;

            int centerX = visibleLeft + (visibleRight - visibleLeft) / 2;
            int centerY = visibleTop + (visibleBottom - visibleTop) / 2;

            // The scan excludes visibleRight and visibleBottom and compares every cell with the
            // pen's current colour, so its cost grows with the number of visible cells.
            for (int i = visibleLeft; i < visibleRight; i++) {
                for (int j = visibleTop; j < visibleBottom; j++) {
                    if (picture.getColorAt(i, j) == currentPen.getCurrentColor()) {
                        // A matching cell replaces the current pick when, on both axes, it lies
                        // closer to the centre than the pick does. It also needs at least one
                        // same-colour neighbour in the four directions. The starting top-left cell
                        // can never satisfy this test, because both sides are equal there.
                        if (Math.abs(i - centerX) < Math.abs(targetX - centerX)
                                && Math.abs(j - centerY) < Math.abs(targetY - centerY)
                                && (
                                picture.getColorAt(i - 1, j) == currentPen.getCurrentColor()
                                        || picture.getColorAt(i + 1, j) == currentPen.getCurrentColor()
                                        || picture.getColorAt(i, j - 1) == currentPen.getCurrentColor()
                                        || picture.getColorAt(i, j + 1) == currentPen.getCurrentColor()
                        )) {
                            targetX = i;
                            targetY = j;
                        }
                    }
                }
            }

            // If no candidate beat the starting top-left cell, the method reports (0, 0) rather
            // than the top-left of the view.
            if (targetX == visibleLeft && targetY == visibleTop ) {
                targetX = targetY = 0;
            }

            return new Point(targetX, targetY);
        }

        return new Point(0, 0);
    }

    /**
     * initialize
     */
    private void initialize(Context context) {
        this.context = context;

        // init gestures
        initGestures(this.context);

        // Starting at 1.0 makes the first pinch's product in onScale equal to scale times the
        // factor, which syncs pendingScale to the real scale.
        pendingScale = 1.0f;
        needsZoomSync = true;

        screenWidth = DisplayUtils.getScreenWidth();
        screenHeight = DisplayUtils.getScreenHeight();

        messageHandler = new DelayedRunner(handlerCallback);

        // Both ratios come from app config as percentages, defaulting to 80, so they are 0.8
        // unless configured otherwise.
        clickZoomRatio = AppConfig.getInt(80, new String[]{"Application", "click_zoom_ratio"}) / 100f;

        hintZoomRatio = AppConfig.getInt(80, new String[]{"Application", "hint_zoom_ratio"}) / 100f;

        // Read once here, so the thumbnail stays on or off for the lifetime of this view.
        thumbnailEnabled = AbTestConfig.isThumbnailTest();
    }

    private void syncPenState() {
        // Draws can happen before any pen is chosen, so a missing pen is skipped.
        if (currentPen != null) {
            currentPen.setOffsetX(offsetX);
            currentPen.setOffsetY(offsetY);
            currentPen.setScale(scale);
        }
    }

    @Override
    public void onProgress(int progress) {
        // A progress of zero from the active pen restores the last brush. If no brush was ever
        // chosen, lastSelectPen is null and is passed on as it is.
        if (progress == 0) {
            setCurrentPen(lastSelectPen);
        }
    }

    public void setInitFinished(boolean initFinished) {
        this.initFinished = initFinished;
    }

    public void setCurrentPen(Pen pen) {
        // The outgoing pen is marked unfinished and the new one finished, so only the active pen
        // holds that state. The new pen is bound to the current scene and picture, so both must
        // already be set.
        if (currentPen != null) {
            currentPen.setFinished(false);
        }
        currentPen = pen;
        currentPen.bind(pixelRender, picture);
        currentPen.setFinished(true);
        //通知progress 更新状态
        currentPen.setProgressListener(this);
        // Only brush tools are remembered for restoring in onProgress.
        if (currentPen instanceof BrushTool) {
            lastSelectPen = currentPen;
        }
        // Forcing the update moves the guide to a cell of the new colour even if the old target is
        // still on screen.
        highlightPoint(true);

        // A running guide animation is stopped whenever the pen changes.
        if (pixelRender.getTapGuide() != null && pixelRender.getTapGuide().getState() == DoubleCircleGuide.PlayState.Running) {
            pixelRender.getTapGuide().stop();
        }
        requestRedraw();
    }

    public Pen getCurrentPen() {
        return currentPen;
    }

    public Pen getLastSelectPen() {
        return lastSelectPen;
    }

    private static enum GestureState {
        Unknown,
        Scroll,
        Scale
    }

    private boolean animating = false;
    private boolean filling = false;
    private float fitZoomDelta;
    private float fitOffsetX;
    private float fitOffsetY;
    private ValueAnimator completeAnimator;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while animating or before init lets the event go unconsumed, so no
        // gesture state builds up during animations.
        if (animating || !initFinished) {
            return false;
        }

        boolean handled = gestureDetector.onTouchEvent(event);
        if (!handled){
            // The pen sees a touch only when the gesture detector did not consume it. Since onDown
            // and onSingleTapUp return true, in practice this means moves after a long press, and
            // ups.
            handled = handlePenTouch(event);
        }
        // The scale detector is fed every event, whatever the other detectors returned, so it
        // keeps its span tracking consistent.
        handled |= scaleDetector.onTouchEvent(event);
        // The state is set after the scale detector has run, so onScaleBegin sees the state left
        // by the previous event. A pinch therefore starts only after an earlier event already had
        // two pointers.
        if (event.getPointerCount() == 2) {
            // 2 fingers represent zoom
            gestureState = GestureState.Scale;
        } else {
            // 1 finger represents pan
            gestureState = GestureState.Scroll;
        }

        return handled;
    }

    private boolean handlePenTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Dragging paints only after onLongPress has set the flag; other moves fall
                // through unhandled.
                if (longPressed) {
                    currentPen.onTouchMove(event);
                    requestRedraw();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger ends the long-press painting mode.
                longPressed = false;
                break;
        }
        return false;
    }

    public void setPicture(ArtProvider picture) {
        this.picture = picture;
    }

    public void setPixelRender(PaintingScene pixelRender) {
        this.pixelRender = pixelRender;
        this.pixelRender.setColoringView(this);
        this.pixelRender.setActivity((DrawingActivity)context);
    }

    /**
     * Pulls the grid back inside its limits: the left and top offsets may not exceed boundary.left
     * and boundary.top, and the right and bottom edges may not pull in past the screen edges. The
     * first branch handles a breach on one axis only, and the else branch handles the four corner
     * combinations where both axes are out. Example: offsetX 80 with boundary.left 75 becomes 75,
     * and contentRight 1000 on a 1080 screen shifts offsetX right by 80.
     */
    private void clampOffset() {
        //四边不越界
        if (!(offsetX > boundary.left && offsetY > boundary.top)
                && !(offsetX > boundary.left && contentBottom < screenHeight)
                && !(contentRight < screenWidth && offsetY > boundary.top)
                && !(contentRight < screenWidth && contentBottom < screenHeight)) {

            // When the x axis is within bounds, only y is corrected. Otherwise x is corrected and
            // y is left alone.
            if (!(contentRight < screenWidth || offsetX > boundary.left)) {
                //处理y轴
                if (contentBottom < screenHeight || offsetY > boundary.top) {
                    if (offsetY > boundary.top) {
                        offsetY -= offsetY - boundary.top ;
                    }
                    else if (contentBottom < screenHeight) {
                        offsetY += screenHeight - contentBottom;
                    }
                }
            }
            //处理x轴
            else if (offsetX > boundary.left) {
                offsetX -= offsetX - boundary.left;
            }
            else if (contentRight < screenWidth) {
                offsetX += screenWidth - contentRight;
            }

        } else {
            // Each case snaps one axis back to its starting offset or shifts it by the gap to the
            // screen edge.
            if (offsetX > boundary.left && offsetY > boundary.top) {
                offsetX -= offsetX - boundary.left;
                offsetY -= offsetY - boundary.top;
            }
            else if (offsetX > boundary.left && contentBottom < screenHeight) {
                offsetX -= offsetX - boundary.left;
                offsetY += screenHeight - contentBottom;
            }
            else if (contentRight < screenWidth && offsetY > boundary.top) {
                offsetX += screenWidth - contentRight;
                offsetY -= offsetY - boundary.top ;
            }
            else if (contentRight < screenWidth && contentBottom < screenHeight) {
                offsetX += screenWidth - contentRight;
                offsetY += screenHeight - contentBottom;
            }
        }
    }

    /**
     * initialize zoom & pan gesture detectors
     */
    private void initGestures(Context context) {
        // init gesture detectors
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for every down event is what lets GestureDetector go on to report
                // taps, scrolls and long presses.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps are ignored while a recenter or completion animation is running.
                if (animating || filling) {
                    return false;
                }

                // The scene's alpha chooses what a tap does: above 100 it may zoom, otherwise it
                // goes to the pen as a touch.
                if (pixelRender.getAlpha() > 100) {
                    // zoom from minScale towards max scale while user click screen
                    if (scale == minScale) {
                        // Tap zoom runs only when scale exactly equals minScale, so a second tap
                        // after zooming in does nothing here.
                        atMinZoom = false;
                        // Example: minScale 9.3, maxScale 135 and ratio 0.8 give a delta of 100.56
                        // and a target scale near 109.9. panDeltaX is then (1080 - 109.9 * 100) /
                        // 2, about -4955, which centres the enlarged grid on screen.
                        zoomDelta = ((maxScale - minScale) * clickZoomRatio);
                        // calculate offset x,y for click zoom
                        panDeltaX = (float) ((screenWidth - (minScale + zoomDelta) * gridWidth) / 2.0);
                        panDeltaY = (float) ((screenHeight - (minScale + zoomDelta) * gridHeight) / 2.0);
                        animateRecenter();
                        // The animation keeps pendingScale equal to scale, so the next pinch must
                        // not reseed it.
                        needsZoomSync = false;
                    }
                } else if (currentPen != null) {
                    currentPen.onTouchDown(e);
                    requestRedraw();
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent event, float distanceX, float distanceY) {
                // Panning is off at minimum zoom and during multi-finger touches, so a pinch does
                // not also scroll.
                if (event.getPointerCount() > 1 || scale <= minScale) {
                    return false;
                }

                // touch and scroll the view
                offsetX -= distanceX;
                offsetY -= distanceY;
                // Edges are recomputed from the new offsets so the bounds checks below see the
                // grid where it would land.
                contentRight = scale * gridWidth + DisplayUtils.dpToPx(25.0F) + offsetX;
                contentBottom = scale * gridHeight + DisplayUtils.dpToPx(25.0F) + (screenHeight - screenWidth)/2 + offsetY;
                // both axes out of bounds: undo the scroll
                if ((offsetX > boundary.left || contentRight < screenWidth)
                        && (offsetY > boundary.top || contentBottom < screenHeight)) {
                    // If both axes are out of bounds, the whole scroll is reverted.
                    offsetX += distanceX;
                    offsetY += distanceY;
                }
                // offset x out of bounds
                else if (offsetX > boundary.left || contentRight < screenWidth) {
                    // On a single-axis breach, a left or top overshoot snaps to the starting
                    // offset, while a right or bottom gap reverts only that axis's movement.
                    if (offsetX > boundary.left) {
                        offsetX = boundary.left;
                    } else {
                        offsetX += distanceX;
                    }
                }
                //处理y轴
                else if (offsetY > boundary.top || contentBottom < screenHeight) {
                    if (offsetY > boundary.top) {
                        offsetY = boundary.top;
                    } else {
                        offsetY += distanceY;
                    }
                }

                // The latest edges are stored in boundary.right and boundary.bottom so getBoundary
                // callers see them.
                boundary.right = contentRight;
                boundary.bottom = contentBottom;

                refreshHighlight();
                requestRedraw();

                EventLogger.logStep8();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Puts handlePenTouch into painting mode until the finger lifts.
                longPressed = true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }
        };
        gestureDetector = new GestureDetector(context, onGestureListener);
    }

    /**
     * Animates over 500 ms from the current zoom back to minScale and the starting offsets, with
     * touches and taps blocked throughout. The caller's listener is added after the internal one,
     * so by its end callback atMinZoom and animating are already updated.
     */
    public void playCompleteAnimation(AnimatorListenerAdapter listener) {
        currentPen.cancelEffect(PaintMode.SingleColorComplete);
        animating = true;
        filling = true;
        fillProgress = 0;
        // fitZoomDelta is how far the scale must fall, so at progress 0 the handler reproduces the
        // current scale exactly and at 1 it reaches minScale.
        fitZoomDelta = scale - minScale;
        fitOffsetX = (float) ((screenWidth - scale * gridWidth) / 2.0);
        fitOffsetY = (float) ((screenHeight - scale * gridHeight) / 2.0);
        completeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        completeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fillProgress = (float) animation.getAnimatedValue();
                // Code 2 selects the completion branch of handlerCallback, which this runner was
                // built with.
                messageHandler.send(2);
            }
        });
        completeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // filling stays true afterwards, so taps and pinches remain blocked once the
                // picture is complete.
                atMinZoom = true;
                animating = false;
            }
        });
        // Added after the internal listener.
        completeAnimator.addListener(listener);
        completeAnimator.setDuration(500);
        completeAnimator.start();
        // The settings button is hidden and dropped, so later show calls do nothing.
        detachSettingsButton();
    }

    /**
     * Animates the tap zoom over 500 ms, from minScale at the starting offsets to minScale +
     * zoomDelta at the starting offsets plus the pan deltas. zoomDelta and the pan deltas must be
     * set before calling.
     */
    private void animateRecenter() {
        animating = true;
        animationFraction = 0;
        // animate recenter
        recenterAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);

        recenterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationFraction = (float) animation.getAnimatedValue();
                // Code 1 selects the recenter branch of handlerCallback, which applies
                // animationFraction.
                messageHandler.send(1);
            }
        });
        recenterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                // Once zoomed, the hint target is searched again in the new visible range and the
                // guide restarted.
                if (pixelRender.isHintActive()) {
                    refreshHighlight();
                    startPixelPlayback();
                }
            }
        });
        recenterAnimator.setDuration(500);
        recenterAnimator.start();
    }

    private boolean autoZooming = false;
    /*
    * For new user!
    * make specified area of the screen to the full size of user screen
    * and user screen center at the specified area center
    * real-time calculate offsetX, offsetY and scale for every step
     */
    public void zoomToPoint(final int x, final int y) {
        // A second call while one zoom is running is ignored rather than queued.
        if (autoZooming) {
            return;
        }
        final float oldScale = scale;
        final float oldOffsetX = offsetX;
        final float oldOffsetY = offsetY;
        float targetScreenHeight = screenHeight;
        // The target zoom uses the hint ratio. targetOffsetX puts column x at the horizontal
        // screen centre: with x 40, a target scale of 109.9 and a width of 1080, it is 540 - 4396
        // = -3856.
        float targetScale = minScale + (maxScale - minScale) * hintZoomRatio;
        float targetOffsetX = x * -targetScale + screenWidth / 2.0f;

        // The palette container is looked up in the grandparent view, so the y centre lies in the
        // area above the palette when it is found, and in the full screen height otherwise.
        ViewGroup viewGroup = (ViewGroup) getParent().getParent();
        if (viewGroup != null) {
            LinearLayout paletteContainer = viewGroup.findViewById(R.id.palette_container);

            if (paletteContainer != null) {
                targetScreenHeight = paletteContainer.getY();
            }
        }

        float targetOffsetY = y * -targetScale + targetScreenHeight / 2;

        // The edges are set for the final position before animating, so the clamp on each frame
        // checks against the target layout.
        contentRight = targetScale * gridWidth + DisplayUtils.dpToPx(25.0F) + targetOffsetX;
        contentBottom = targetScale * gridHeight + DisplayUtils.dpToPx(25.0F) + (screenHeight - screenWidth)/2 + targetOffsetY;

        final float deltaX = targetOffsetX - oldOffsetX;
        final float deltaScale = targetScale - oldScale;
        final float deltaY = targetOffsetY - oldOffsetY;

        autoZooming = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                scale = oldScale + deltaScale * progress;
                pendingScale = scale;
                offsetX = oldOffsetX + deltaX * progress;
                offsetY = oldOffsetY + deltaY * progress;
                // Each frame is clamped, then redrawn, and may show or hide the thumbnail as the
                // scale passes its trigger.
                clampOffset();
                requestRedraw();
                updateThumbnailVisibility();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The end state is treated as maximum zoom, so onScale accepts only zoom-out
                // factors until the limit flags are reset.
                atMinZoom = false;
                atMaxZoom = true;
                autoZooming = false;
                // The guide is redrawn on the centre of the target cell and restarted.
                pixelRender.getTapGuide().drawCircles(new PointF(x + 0.5f, y + 0.5f), 0.5f);
                pixelRender.getTapGuide().stop();
                pixelRender.getTapGuide().start();
            }
        });

        animator.setDuration(600);
        animator.start();
    }

    private boolean thumbnailEnabled;

    private ThumbnailView thumbnailView;

    /**
     * Creates the thumbnail on first use and shows it once scale passes a configured fraction of
     * the zoom range, hiding the settings button while it is visible. Below the trigger the two
     * swap back.
     */
    private void updateThumbnailVisibility() {
        if (!thumbnailEnabled){
            return;
        }

        // The lazy creation needs the activity's main_layout to exist.
        if (thumbnailView == null) {
            createThumbnailView();
            refreshThumbnail();
        }

        final float THUMBNAIL_MAX_ZOOM_THRESHOLD = AppConfig.getFloat(12.0F, new String[]{"Application", "thumbnail_scale"}) / 100f;

        // The config value is a percentage that defaults to 12. Example: minScale 9.3 and maxScale
        // 135 give 0.12 * 125.7 + 9.3, about 24.4, as the trigger.
        float trigger = THUMBNAIL_MAX_ZOOM_THRESHOLD * (maxScale - minScale) + minScale;
        if (scale >= trigger) {
            // Visibility is toggled only on a change, so the settings button is not touched on
            // every frame.
            if (thumbnailView.getVisibility() == INVISIBLE) {
                thumbnailView.setVisibility(VISIBLE);
                hideSettingsButton();
            }
        } else {
            if (thumbnailView.getVisibility() == VISIBLE) {
                thumbnailView.setVisibility(INVISIBLE);
                showSettingsButton();
            }
        }
    }

    private ImageButtonView settingsButton;

    public void showSettingsButton(){
        if(settingsButton!=null){
            settingsButton.setVisibility(VISIBLE);
        }
    }

    private void hideSettingsButton(){
        if(settingsButton!=null){
            settingsButton.setVisibility(GONE);
        }
    }

    private void detachSettingsButton(){
        hideSettingsButton();
        settingsButton = null;
    }

    /**
     * Combines the picture's preview and the scene's progress layer into the thumbnail and updates
     * its progress. It does nothing unless the thumbnail exists and the scene has a progress
     * layer.
     */
    public void refreshThumbnail() {
        if (thumbnailEnabled && thumbnailView != null && pixelRender != null && pixelRender.getProgressLayer() != null) {
            Bitmap[] srcBitmaps = {
                    null,
                    null,
            };
            // A fresh token is taken from the thumbnail's image view and handed to displayBitmaps
            // with the two bitmaps.
            long token = thumbnailView.getThumbnailView().nextToken();
            srcBitmaps[0] = picture.getPreview();
            srcBitmaps[1] = pixelRender.getProgressLayer().getBitmap();

            ImageUtils.displayBitmaps(srcBitmaps, thumbnailView.getThumbnailView(), token);
            // The progress is a float division, so a zero cell count yields NaN or infinity
            // instead of throwing.
            int paintedCount = picture.getPaintedCount();
            int cellCount = picture.getCellCount();
            // The ratio is the painted cells over all cells.
            thumbnailView.setProgress((float)paintedCount / cellCount);
        }
    }

    private void createThumbnailView() {
        // The host activity must contain a ConstraintLayout with id main_layout. The thumbnail
        // takes 27.5% of its width and height and sits 11 dp from the top-right corner.
        ConstraintLayout layout = ((Activity)context).findViewById(R.id.main_layout);
        thumbnailView = new ThumbnailView(context);
        thumbnailView.setId(R.id.thumbnail_main);
        layout.addView(thumbnailView);

        ConstraintSet set = new ConstraintSet();
        set.constrainPercentWidth(thumbnailView.getId(), 0.275f);
        set.constrainPercentHeight(thumbnailView.getId(), 0.275f);
        set.connect(thumbnailView.getId(), ConstraintSet.END, R.id.main_layout, ConstraintSet.END, (int) DisplayUtils.dpToPx(11.0F));
        set.connect(thumbnailView.getId(), ConstraintSet.TOP, R.id.main_layout, ConstraintSet.TOP, (int) DisplayUtils.dpToPx(11.0F));
        set.applyTo(layout);
    }

    public void createSettingsButton(){
        ConstraintLayout layout = ((Activity)context).findViewById(R.id.main_layout);
        // Adds a 27 dp settings button to main_layout, 18 dp from the end and 22 dp from the top,
        // using a generated id. It is shown at once.
        settingsButton = new ImageButtonView(context);
        Drawable settingsBackground = context.getResources().getDrawable(R.drawable.ic_settings_btn);
        settingsButton.setBackground(settingsBackground);
        settingsButton.setId(View.generateViewId());
        layout.addView(settingsButton);
        ConstraintSet set = new ConstraintSet();
        set.constrainWidth(settingsButton.getId(), (int)DisplayUtils.dpToPx(27.0F));
        set.constrainHeight(settingsButton.getId(), (int)DisplayUtils.dpToPx(27.0F));
        set.connect(settingsButton.getId(), ConstraintSet.END, R.id.main_layout, ConstraintSet.END, (int) DisplayUtils.dpToPx(18.0F));
        set.connect(settingsButton.getId(), ConstraintSet.TOP, R.id.main_layout, ConstraintSet.TOP, (int) DisplayUtils.dpToPx(22.0F));
        set.applyTo(layout);

        settingsButton.setVisibility(VISIBLE);

        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click opens the settings page.
                PageLauncher.startSettings(context);
            }
        });
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is applied only if it does not push further past a limit already reached:
            // at max zoom only factors of 1 or below, at min zoom only factors of 1 or above.
            float scaleFactor = detector.getScaleFactor();

            //边界判断
            if ((atMaxZoom == false || scaleFactor <= 1) &&
                    (atMinZoom == false || scaleFactor >= 1) ) {
                // On the first pinch, pendingScale is still 1.0, so the product equals scale times
                // the factor.
                if (needsZoomSync) {
                    pendingScale *= scale * scaleFactor;
                    needsZoomSync = false;
                } else {
                    pendingScale *= scaleFactor;
                }
                // zoom in limit
                if (pendingScale > (screenWidth / 8f)) {
                    // The cap equals maxScale, screenWidth / 8. Undoing the factor keeps
                    // pendingScale at its last accepted value.
                    scale = (screenWidth / 8f);
                    atMaxZoom = true;
                    // Returning false leaves the detector's baseline span unchanged, so the next
                    // factor is measured from the last accepted event, and applies to its scale.
                    pendingScale /= scaleFactor;
                    return false;
                }
                // zoom out max to minimum scale
                if (pendingScale < minScale) {
                    // Zooming below the floor snaps to minScale and moves the grid back to its
                    // starting position.
                    scale = minScale;
                    atMinZoom = true;

                    offsetX = boundary.left;
                    offsetY = boundary.top;

                    requestRedraw();
                    pendingScale /= scaleFactor;
                    return false;
                }

                atMinZoom = false;
                atMaxZoom = false;
                // zoom status
                scale = pendingScale;

                // convert 2 fingers center position from screen coordinate to GL offset coordinate
                final float prefocusX = detector.getFocusX();
                final float prefocusY = detector.getFocusY();

                // Zooms around the finger focus so the point under the fingers stays fixed.
                // Example: focus 500, offsetX 100 and factor 1.1 give a distance of 400, a shift
                // of 40, and a new offsetX of 60, so the point is at 60 + 400 * 1.1 = 500 again.
                final float deltaOffsetX = prefocusX - offsetX;
                final float deltaOffsetY = prefocusY - offsetY;

                final float shiftX = deltaOffsetX * (scaleFactor) - deltaOffsetX;
                final float shiftY = deltaOffsetY * (scaleFactor) - deltaOffsetY;
                offsetX -= shiftX;
                offsetY -= shiftY;
                // Edges are refreshed with the new scale before clamping, because clampOffset
                // reads them.
                contentRight = scale * gridWidth + DisplayUtils.dpToPx(25.0F) + offsetX;
                contentBottom = scale * gridHeight + DisplayUtils.dpToPx(25.0F) + (screenHeight - screenWidth)/2 + offsetY;
                //四边不越界
                clampOffset();

                updateThumbnailVisibility();

                // trigger render thread to redraw gl
                requestRedraw();

                EventLogger.logStep9();

                return true;
            }

            return false;
        }

        /**
         * Refuses to start a pinch during animations and pauses the hint guide first. The pinch
         * then starts only if the last event left the state at Scale.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // ensure no scale gesture interruption when playing animations
            if (animating || filling) {
                return false;
            }

            if (pixelRender.isHintActive()) {
                pausePixelPlayback();
            }

            return gestureState == GestureState.Scale;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // After a pinch, the hint target is re-searched and the guide restarted if the hint
            // layer is active.
            refreshHighlight();

            if (pixelRender.isHintActive()) {
                startPixelPlayback();
            }

            return;
        }
    }

    /**
     * Applies animator frames on the handler side. Code 1 interpolates the tap zoom from the
     * starting position, code 2 runs the completion animation back toward it, and any message then
     * updates the thumbnail.
     */
    Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // At fraction 0 this is the starting layout; at 1 it is the starting offsets plus
                // the pan deltas and minScale plus zoomDelta.
                offsetX = boundary.left + panDeltaX * animationFraction;
                offsetY = boundary.top + panDeltaY * animationFraction;
                scale = minScale + zoomDelta * animationFraction;
                pendingScale = scale;
                requestRedraw();
            } else if (msg.what == 2) {
                // Using 1 - fillProgress runs the fit values in reverse, so the scale falls from
                // its level when completion began down to minScale at the end.
                offsetX = boundary.left + fitOffsetX * (1.0f - fillProgress);
                offsetY = boundary.top + fitOffsetY * (1.0f - fillProgress);
                scale = minScale + fitZoomDelta * (1.0f - fillProgress);
                pendingScale = scale;
                requestRedraw();
            }
            updateThumbnailVisibility();

            return true;
        }
    };

    /**
     * Called once on the main thread after the first GL frame is drawn.
     */
    public interface ReadyListener {
        void onReady();
    }

    public void cancelAnimations(){
        if(animatorSet!=null){
            // Listeners are removed first so that ending the set does not trigger their end
            // callbacks.
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    private AnimatorSet animatorSet = null;

}
