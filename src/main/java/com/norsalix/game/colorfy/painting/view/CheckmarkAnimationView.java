/*
 * Draws a checkmark stroke that grows from its first point to its last, then fades the whole view
 * out and hides it. The check is a three-point line sized to the smaller of the measured width and
 * height, and onMeasure rebuilds it so that pathMeasure's length matches the current size. start
 * runs a 0-to-1 ValueAnimator whose updates set progress and invalidate. onDraw copies that
 * fraction of the measured path into the path field and strokes it. When the progress animation
 * ends, the alpha fade starts, and its end sets the view GONE.
 */
package com.norsalix.game.colorfy.painting.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ihs.commons.config.AppConfig;

public class CheckmarkAnimationView extends FrameLayout {

    private ValueAnimator progressAnimator;
    private AlphaAnimation fadeAnimation;
    private float pathLength;
    private Paint paint;
    private float progress;
    private Path path;
    private PathMeasure pathMeasure;
    private int size;

    public CheckmarkAnimationView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // A layout skips onDraw unless told otherwise.
        setWillNotDraw(false);
        // pathMeasure must exist before buildPath runs below, because buildPath calls setPath on
        // it. The path field is only the scratch output that onDraw strokes.
        pathMeasure = new PathMeasure();
        path = new Path();

        initPaint();
        // size is still 0 here, so the first measured length is 0 and nothing is drawn until
        // onMeasure rebuilds the check.
        buildPath();
        prepareAnimations();
        initFadeAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A 200x120 spec gives size 120, so the check spans the points (12, 62.4), (45.6, 96) and
        // (108, 26.4) near the top-left.
        size = Math.min(width, height);
        // Rebuilds the path so that pathLength follows the new size; without this, the stroke
        // would keep the previous scale.
        buildPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (path == null) {
            return;
        }

        // getSegment appends to its destination, so the scratch path is cleared first; otherwise
        // earlier frames would pile up.
        path.reset();
        float length = pathLength * progress;
        // With pathLength 150 and progress 0.4, only the first 60 px are drawn. Passing true
        // starts the segment with a moveTo at its own start.
        pathMeasure.getSegment(0, length, path, true);
        canvas.drawPath(path, paint);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        final int DEFAULT_THICKNESS = 3;
        paint.setStrokeWidth(DEFAULT_THICKNESS);
    }

    private void buildPath() {
        // This local Path shadows the field, which stays the drawing buffer. forceClosed is false,
        // so no closing edge back to the start is measured.
        Path path = new Path();
        path.moveTo((float) (size * 0.1), (float) (size * 0.52));
        path.lineTo((float) (size * 0.38), (float) (size * 0.80));
        path.lineTo((float) (size * 0.9), (float) (size * 0.22));
        pathMeasure.setPath(path, false);
        pathLength = pathMeasure.getLength();
    }

    public void prepareAnimations() {
        // The duration comes from the config keys "Application"/"animation_time", with 500 ms as
        // the fallback.
        final int pathAniDuration = AppConfig.getInt(500, new String[]{"Application", "animation_time"});
        progressAnimator = ValueAnimator.ofFloat(0f, 1f);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This is a view animation on the whole layout, taking alpha from 1 to 0, and it
                // runs only after the stroke is complete.
                startAnimation(fadeAnimation);
            }
        });
        progressAnimator.setDuration(pathAniDuration);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void initFadeAnimation() {
        final int ANIM_DURATION = AppConfig.getInt(300, new String[]{"Application", "finished_fade_time"});
        fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(ANIM_DURATION);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view stays GONE until a caller sets it visible again through
                // applyVisibility.
                applyVisibility(GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Maps a 0–100 progress inversely onto widths 8 down to 3, and the int cast truncates: 0 gives
     * 8, 50 gives 5.5 and so 5, 100 gives 3. Values over 100 go below 3.
     */
    private int thicknessFor(int progress) {
        final int DEFAULT_MIN_THICKNESS = 3;
        final int DEFAULT_MAX_THICKNESS = 8;
        return (int) ((1.0 - (double) progress / 100) * (DEFAULT_MAX_THICKNESS - DEFAULT_MIN_THICKNESS) + DEFAULT_MIN_THICKNESS);
    }

    public void start() {
        progressAnimator.start();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * The argument is a progress value passed to thicknessFor, not a pixel width.
     */
    public void setThickness(int progress) {
        paint.setStrokeWidth(thicknessFor(progress));
    }

    public void applyVisibility(int visibility) {
        setVisibility(visibility);
    }

    public void stop() {
        if (progressAnimator != null) {
            // Removing the listeners first keeps end() from triggering the fade. Because they are
            // not re-added, a later start only fades if prepareAnimations is called again.
            progressAnimator.removeAllListeners();
            progressAnimator.end();
            progressAnimator.cancel();
        }
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
        // Drops any fade already applied to the view, so it is not left partly transparent.
        clearAnimation();
    }

}
